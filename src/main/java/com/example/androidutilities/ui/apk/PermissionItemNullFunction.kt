package com.example.androidutilities.ui.apk

// Default content type: null for every item
object PermissionItemNullFunction : Function1<Any?, Nothing?> {
    /**
     * Returns null for any input, so every item shares one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
