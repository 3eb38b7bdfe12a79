/*
 * Sets the hue from where a press lands. detectTapGestures calls the companion helper on each
 * press, and the helper maps x across the element's width to 0..360 degrees and passes the result
 * to setHue.
 */
package com.example.androidutilities.ui.dev

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Updates hue from the press position.
 */
internal class ColorViewHueTouch(private val localHue: androidx.compose.runtime.MutableState<Float>) :
    PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // onPress fires when the pointer goes down, before any tap is recognised, so the hue
        // follows the finger at once.
        detectTapGestures(
            onPress = { pos -> updateHue(this@invoke, localHue, pos) }
        )
    }

    companion object {
        private fun updateHue(
            pointerInput: PointerInputScope,
            localHue: androidx.compose.runtime.MutableState<Float>,
            pos: Offset,
        ) {
            // A press left of the area or past its right edge clamps to 0 or 1, so the hue stays
            // within 0..360.
            val fraction = (pos.x / pointerInput.size.width).coerceIn(0f, 1f)
            setHue(localHue, fraction * 360f)
        }
    }
}
