/*
 * Turns a shared rotation value through one full turn, suspending until the animation ends.
 */
package com.example.androidutilities.ui.file

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

class FileListRotateAnimation(private val rotation: Animatable<Float, AnimationVector1D>) {
    suspend operator fun invoke() {
        rotation.animateTo(
            targetValue = rotation.value + 360f,
            animationSpec = tween(durationMillis = 600, easing = LinearOutSlowInEasing)
        )
    }
}
