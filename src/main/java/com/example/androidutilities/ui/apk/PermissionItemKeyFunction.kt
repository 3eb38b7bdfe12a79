package com.example.androidutilities.ui.apk

// Maps a list index to the key of the item at that index
class PermissionItemKeyFunction(
    private val key: (ApkPermissionInfo) -> Any,
    private val items: List<ApkPermissionInfo>
) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items; key must return distinct
     * values.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
