/*
 * Collects shared animation specs and a glow modifier. The three springs get slower and calmer as
 * stiffness drops and damping rises. Enter and exit pairs add a fade to either a short vertical
 * slide for content or a slight scale for dialogs; entering uses a spring and leaving uses a quick
 * tween. ambientGlow paints a blurred, coloured shadow behind its content, shaped as a rounded
 * rectangle with the medium corner radius token.
 */
package com.example.androidutilities.ui.common

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object NexoraMotion {
    val defaultSpring = spring<Float>(dampingRatio = 0.8f, stiffness = 380f)
    val smoothSpring = spring<Float>(dampingRatio = 0.85f, stiffness = 300f)
    val slowSpring = spring<Float>(dampingRatio = 0.9f, stiffness = 200f)
    
    /**
     * The lambda returns the starting offset in pixels, so content rises 20 px into place whatever
     * its height.
     */
    val defaultEnter = fadeIn(animationSpec = tween(250)) + 
        slideInVertically(animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f)) { 20 }
        
    /**
     * Exit is shorter than enter (200 vs 250 ms) and drifts only 10 px down.
     */
    val defaultExit = fadeOut(animationSpec = tween(200)) + 
        slideOutVertically(animationSpec = tween(200)) { 10 }
        
    val dialogEnter = fadeIn(animationSpec = tween(250)) + scaleIn(animationSpec = spring(dampingRatio = 0.8f, stiffness = 400f), initialScale = 0.95f)
    val dialogExit = fadeOut(animationSpec = tween(200)) + scaleOut(animationSpec = tween(200), targetScale = 0.98f)
}

/**
 * Ambient glow drawn with the native framework shadow layer.
 */
fun Modifier.ambientGlow(
    color: Color,
    radius: Dp = 24.dp,
    alpha: Float = 0.15f,
    offsetY: Dp = 8.dp
): Modifier = this.drawBehind {
    val shadowPaint = Paint().apply {
        this.asFrameworkPaint().apply {
            // Transparent base color so only the shadow layer is drawn
            this.color = Color.Transparent.toArgb()
            // Set the shadow layer on the native Android Paint
            this.setShadowLayer(
                radius.toPx(),
                0f,
                offsetY.toPx(),
                color.copy(alpha = alpha).toArgb()
            )
        }
    }
    
    drawContext.canvas.save()
    // The shape always fills the full draw bounds with 16 dp corners from radiusMedium; the radius
    // parameter sets only the shadow blur, not the corners.
    drawContext.canvas.drawRoundRect(
        left = 0f,
        top = 0f,
        right = size.width,
        bottom = size.height,
        radiusX = NexoraTokens.radiusMedium.toPx(),
        radiusY = NexoraTokens.radiusMedium.toPx(),
        paint = shadowPaint
    )
    drawContext.canvas.restore()
}
