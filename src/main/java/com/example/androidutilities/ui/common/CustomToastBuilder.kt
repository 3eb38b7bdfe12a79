package com.example.androidutilities.ui.common

/**
 * Picks a toast type from keywords in the message and shows it
 * through [CustomToastManager].
 */
class CustomToastBuilder(val message: String) {
    fun show() {
        // The first match wins and failure words come first, so a message containing both "saved"
        // and "error" is treated as ERROR. Matching is by substring, so "restart" matches "start".
        val type = when {
            message.contains("fail", ignoreCase = true) -> CustomToastType.ERROR
            message.contains("could not", ignoreCase = true) -> CustomToastType.ERROR
            message.contains("error", ignoreCase = true) -> CustomToastType.ERROR
            message.contains("success", ignoreCase = true) -> CustomToastType.SUCCESS
            message.contains("created", ignoreCase = true) -> CustomToastType.SUCCESS
            message.contains("copied", ignoreCase = true) -> CustomToastType.SUCCESS
            message.contains("start", ignoreCase = true) -> CustomToastType.SUCCESS
            message.contains("save", ignoreCase = true) -> CustomToastType.SUCCESS
            else -> CustomToastType.INFO
        }
        
        CustomToastManager.show(message, type)
    }
}
