package com.example.androidutilities.ui.main

// ── Storage data ──────────────────────────────────────────────────────────────

private data class StorageData(
    val fraction: Float,
    val usedGb:   Long,
    val totalGb:  Long,
    val freeGb:   Long,
)
