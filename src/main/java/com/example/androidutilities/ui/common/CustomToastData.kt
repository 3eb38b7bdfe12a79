package com.example.androidutilities.ui.common

/**
 * Data holder for toast content
 */
data class CustomToastData(
    val message: String,
    val type: CustomToastType
)
