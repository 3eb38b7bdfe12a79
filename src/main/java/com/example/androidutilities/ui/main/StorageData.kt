package com.example.androidutilities.ui.main

// ── Storage data ──────────────────────────────────────────────────────────────

internal data class StorageData(
    val fraction: Float,
    val usedGb:   Long,
    val totalGb:  Long,
    val freeGb:   Long,
)
