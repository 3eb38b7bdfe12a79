/*
 * Shared spacing, corner radius and icon size values in dp; radiusMedium also sets the corners of
 * the ambientGlow shadow.
 */
package com.example.androidutilities.ui.common

import androidx.compose.ui.unit.dp

object NexoraTokens {
    val screenHPad   = 20.dp
    val sectionGap   = 28.dp
    val cardPad      = 20.dp
    val rowPadV      = 14.dp
    val radiusSmall  = 12.dp
    val radiusMedium = 16.dp
    val radiusLarge  = 20.dp
    val radiusXL     = 28.dp
    val iconSize     = 22.dp
    val iconSizeSmall= 18.dp
    val iconSizeNav  = 20.dp
}
