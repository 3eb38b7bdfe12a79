/*
 * Turns the horizontal drag position into a hue in degrees and passes it to setHue with the shared
 * hue state.
 */
package com.example.androidutilities.ui.dev

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Updates hue as the user drags.
 */
internal class ColorViewHueDrag(private val localHue: androidx.compose.runtime.MutableState<Float>) :
    PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, _ ->
            val fraction = (change.position.x / size.width).coerceIn(0f, 1f)
            // The clamped 0..1 fraction scales to 0..360, so x = 150 on a 300-pixel-wide area
            // gives 0.5 and a hue of 180.
            setHue(localHue, fraction * 360f)
        }
    }
}
