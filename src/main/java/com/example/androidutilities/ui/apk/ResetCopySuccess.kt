/*
 * Suspends for 1.5 seconds, then clears the copySuccess flag.
 */
package com.example.androidutilities.ui.apk

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun resetCopySuccess(copySuccess: MutableState<Boolean>) {
    delay(1500)
    copySuccess.value = false
}
