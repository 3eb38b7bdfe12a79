package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Screen for renaming multiple files at once.
 *
 * @property paths Files to modify.
 */
@Serializable
data class BatchRename(val paths: List<String>) : NavKey
