package com.example.androidutilities.ui.main

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation3.runtime.NavKey

// ── Dashboard item data model ─────────────────────────────────────────────────

data class DashboardItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val color: Color,
    val containerColor: Color,
    val route: NavKey,
)
