package com.example.androidutilities.ui.common

import androidx.compose.ui.unit.dp

/**
 * Spacing, corner and icon sizes are shared in one place so screens stay consistent.
 */
object NexoraTokens {
    val ScreenHPad   = 20.dp
    val SectionGap   = 28.dp
    val CardPad      = 20.dp
    val RowPadV      = 14.dp
    val RadiusSmall  = 12.dp
    val RadiusMedium = 16.dp
    val RadiusLarge  = 20.dp
    val RadiusXL     = 28.dp
    val IconSize     = 22.dp
    val IconSizeSmall= 18.dp
    val IconSizeNav  = 20.dp
}
