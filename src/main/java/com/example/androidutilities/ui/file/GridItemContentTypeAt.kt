/*
 * Turns an index into the content type of the item at that position in items.
 */
package com.example.androidutilities.ui.file

internal class GridItemContentTypeAt(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
