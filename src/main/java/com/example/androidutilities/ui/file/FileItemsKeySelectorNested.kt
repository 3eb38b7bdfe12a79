package com.example.androidutilities.ui.file

class FileItemsKeySelectorNested(private val key: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws; otherwise returns the key of that item.
        return key(items[index])
    }
}
