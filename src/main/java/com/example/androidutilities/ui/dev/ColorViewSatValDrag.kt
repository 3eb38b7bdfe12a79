/*
 * Maps a drag across a two-dimensional area to saturation along x and value along y, and writes
 * both through setSat and setVal on every drag movement.
 */
package com.example.androidutilities.ui.dev

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Updates saturation/value as the user drags.
 */
internal class ColorViewSatValDrag(
    private val localSat: androidx.compose.runtime.MutableState<Float>,
    private val localVal: androidx.compose.runtime.MutableState<Float>,
) :
    PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, _ ->
            val newX = change.position.x.coerceIn(0f, size.width.toFloat())
            // The pointer is clamped to the element bounds before dividing, so both ratios below
            // stay within 0..1.
            val newY = change.position.y.coerceIn(0f, size.height.toFloat())
            setSat(localSat, newX / size.width)
            // Y is inverted so the top edge gives value 1 and the bottom edge 0. y = 75 in a
            // 100-pixel-high area yields 0.25.
            setVal(localVal, 1f - (newY / size.height))
        }
    }
}
