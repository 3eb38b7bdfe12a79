package com.example.androidutilities.ui.apk

import com.example.androidutilities.data.PermissionItem

// Maps a list index to the content type of the item at that index
class PermissionItemContentTypeFunction(
    private val contentType: (PermissionItem) -> Any?,
    private val items: List<PermissionItem>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items; a null result is a valid
     * content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
