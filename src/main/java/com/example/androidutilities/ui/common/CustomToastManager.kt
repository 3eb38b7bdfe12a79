package com.example.androidutilities.ui.common

import kotlinx.coroutines.CoroutineScope

/**
 * Global toast manager
 * Use this to show toasts from anywhere
 */
object CustomToastManager {
    var toastState: CustomToastState? = null
    var coroutineScope: CoroutineScope? = null
    
    /**
     * Does nothing if either the state or the scope is unset, so toasts shown before both are
     * assigned are lost.
     */
    fun show(
        message: String,
        type: CustomToastType = CustomToastType.INFO
    ) {
        toastState?.let { state ->
            coroutineScope?.let { scope ->
                state.show(message, type, scope)
            }
        }
    }
}
