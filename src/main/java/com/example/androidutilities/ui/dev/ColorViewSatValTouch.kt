/*
 * Sets saturation and value from the point where a press lands. x across the width becomes
 * saturation, and y down the height becomes an inverted value. detectTapGestures calls the
 * companion helper on each press, and the pointer scope is passed in explicitly because the helper
 * runs outside that receiver.
 */
package com.example.androidutilities.ui.dev

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Updates saturation/value from the press position.
 */
internal class ColorViewSatValTouch(
    private val localSat: androidx.compose.runtime.MutableState<Float>,
    private val localVal: androidx.compose.runtime.MutableState<Float>,
) :
    PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = { pos -> updatePosition(this@invoke, localSat, localVal, pos) }
        )
    }

    companion object {
        private fun updatePosition(
            pointerInput: PointerInputScope,
            localSat: androidx.compose.runtime.MutableState<Float>,
            localVal: androidx.compose.runtime.MutableState<Float>,
            pos: Offset,
        ) {
            // Saturation is the x fraction clamped to 0..1, so x = 60 on a 240-pixel-wide area
            // gives 0.25.
            val s = (pos.x / pointerInput.size.width).coerceIn(0f, 1f)
            // Value is clamped after inversion, so a press below the bottom edge gives 0 and one
            // above the top edge gives 1. y = 20 on a 200-pixel-high area gives 0.9.
            val v = (1f - pos.y / pointerInput.size.height).coerceIn(0f, 1f)
            setSat(localSat, s)
            setVal(localVal, v)
        }
    }
}
