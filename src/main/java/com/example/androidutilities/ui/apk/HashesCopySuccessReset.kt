/*
 * Waits 1,500 ms, then clears the flag; if the coroutine is cancelled during the wait, the flag
 * stays true.
 */
package com.example.androidutilities.ui.apk

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetHashesCopySuccess(copySuccess: MutableState<Boolean>) {
    delay(1_500)
    copySuccess.value = false
}
