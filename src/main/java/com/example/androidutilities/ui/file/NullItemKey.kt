/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.androidutilities.ui.file

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") any: Any?): Any? = null
}
