package com.example.androidutilities.ui.file

object FileItemsNullKeyNested : Function1<Any?, Any?> {
    /**
     * Ignores its argument and yields null for every item, whatever it is.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
