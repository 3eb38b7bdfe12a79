package com.example.androidutilities.ui.apk

import com.example.androidutilities.data.PermissionItem

// Maps a list index to the key of the item at that index
class PermissionItemKeyFunction(
    private val key: (PermissionItem) -> Any,
    private val items: List<PermissionItem>
) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items; key must return distinct
     * values.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
