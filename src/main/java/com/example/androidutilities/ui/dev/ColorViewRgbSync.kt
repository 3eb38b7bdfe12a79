/*
 * Recomputes red, green and blue from the current hue, saturation and value states and writes each
 * channel into its own state. invoke matches a suspend block that takes a CoroutineScope, so it
 * can be passed wherever such a block is accepted.
 */
package com.example.androidutilities.ui.dev

import android.graphics.Color
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the RGB values in sync with the current HSV values.
 */
internal class ColorViewRgbSync(
    private val localHue: androidx.compose.runtime.MutableState<Float>,
    private val localSat: androidx.compose.runtime.MutableState<Float>,
    private val localVal: androidx.compose.runtime.MutableState<Float>,
    private val rVal: androidx.compose.runtime.MutableState<Float>,
    private val gVal: androidx.compose.runtime.MutableState<Float>,
    private val bVal: androidx.compose.runtime.MutableState<Float>,
) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Color.HSVToColor takes hue in degrees (0..360) and saturation and value as 0..1
        // fractions, and returns a packed ARGB int. For example, hue 0, saturation 1 and value 1
        // give pure red.
        val currentColor =
            Color.HSVToColor(floatArrayOf(readHue(localHue), readSat(localSat), readVal(localVal)))
        // Each channel is pulled out as an integer from 0 to 255 and stored as a float, so that
        // red becomes 255f, 0f and 0f.
        setRed(rVal, Color.red(currentColor).toFloat())
        setGreen(gVal, Color.green(currentColor).toFloat())
        setBlue(bVal, Color.blue(currentColor).toFloat())
    }
}
