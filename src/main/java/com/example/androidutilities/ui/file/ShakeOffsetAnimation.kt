/*
 * Shakes a value horizontally by driving the caller's Animatable through alternating swings and
 * back to zero, and suspends until done, so callers launch it in a coroutine.
 */
package com.example.androidutilities.ui.file

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun shakeOffsetAnimation(shakeOffset: Animatable<Float, AnimationVector1D>) {
    // Six 50 ms swings alternate 10 and -10, about 300 ms, then settle at 0.
    repeat(6) { i ->
        shakeOffset.animateTo(
            targetValue = if (i % 2 == 0) 10f else -10f,
            animationSpec = tween(durationMillis = 50)
        )
    }
    shakeOffset.animateTo(0f)
}
