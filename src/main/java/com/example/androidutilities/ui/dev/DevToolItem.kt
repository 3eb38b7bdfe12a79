/*
 * Groups an id, text, a vector icon and a Compose color into one immutable value.
 */
package com.example.androidutilities.ui.dev

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality and hashing compare all five fields, not just id.
 */
data class DevToolItem(
    val id: String,
    val title: String,
    val description: String,
    val icon: ImageVector,
    val color: Color
)
