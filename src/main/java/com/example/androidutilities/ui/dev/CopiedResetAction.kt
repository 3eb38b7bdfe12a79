package com.example.androidutilities.ui.dev

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Clears the copied indicator after a short delay.
 */
internal class CopiedResetAction(private val copied: androidx.compose.runtime.MutableState<Boolean>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Two seconds in milliseconds; if the coroutine is cancelled first, the flag stays set.
        delay(2000)
        setCopied(copied, false)
    }
}
