package com.example.androidutilities.ui.common

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Ambient glow drawn with the native framework shadow layer.
 */
fun Modifier.ambientGlow(
    color: Color,
    radius: Dp = 24.dp,
    alpha: Float = 0.15f,
    offsetY: Dp = 8.dp
): Modifier = this.drawBehind {
    // The fill is transparent, so only the blurred shadow shows, offset down by offsetY.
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
    
    // The canvas state is saved and restored around the draw, which leaves later drawing in this
    // scope unchanged.
    drawContext.canvas.save()
    // The corner radius is always 16 dp, whatever shape the modified element has.
    drawContext.canvas.drawRoundRect(
        left = 0f,
        top = 0f,
        right = size.width,
        bottom = size.height,
        radiusX = 16.dp.toPx(),
        radiusY = 16.dp.toPx(),
        paint = shadowPaint
    )
    drawContext.canvas.restore()
}
