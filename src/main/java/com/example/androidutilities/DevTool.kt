/*
 * Navigation key that picks one developer tool by its string toolType.
 */
package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Serializable so kotlinx.serialization can encode and restore the key.
 */
@Serializable
data class DevTool(
    val toolType: String
) : NavKey
