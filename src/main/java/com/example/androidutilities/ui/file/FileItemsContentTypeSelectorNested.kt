package com.example.androidutilities.ui.file

class FileItemsContentTypeSelectorNested(private val contentType: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws; otherwise returns that item's content type.
        return contentType(items[index])
    }
}
