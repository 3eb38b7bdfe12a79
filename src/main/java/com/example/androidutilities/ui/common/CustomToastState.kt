/*
 * Keeps the visible toast in Compose state so readers recompose when it changes; show replaces it
 * and starts a 2.5-second clearing timer in the caller's scope, while dismiss clears it at once.
 */
package com.example.androidutilities.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State controller for the Custom Toast
 */
class CustomToastState {
    var toastData by mutableStateOf<CustomToastData?>(null)
        private set

    private var job: Job? = null

    fun show(message: String, type: CustomToastType = CustomToastType.INFO, scope: CoroutineScope) {
        // Cancelling first stops an earlier timer from hiding this newer toast early.
        job?.cancel()
        toastData = CustomToastData(message, type)
        job = scope.launch {
            delay(2500L)
            toastData = null
        }
    }

    fun dismiss() {
        job?.cancel()
        toastData = null
    }
}
