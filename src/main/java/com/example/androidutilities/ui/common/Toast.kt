/*
 * Offers a platform-style makeText that wraps the text, converted to a String, in a
 * CustomToastBuilder.
 */
package com.example.androidutilities.ui.common

import android.content.Context

object Toast {
    const val LENGTH_SHORT = 0
    const val LENGTH_LONG = 1

    fun makeText(context: Context, text: CharSequence, duration: Int): CustomToastBuilder {
        return CustomToastBuilder(text.toString())
    }
}
