/*
 * Turns an index into the key of the item at that position in items.
 */
package com.example.androidutilities.ui.file

internal class GridItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
