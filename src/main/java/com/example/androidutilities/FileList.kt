/*
 * Navigation key for a file list that may carry a path string.
 */
package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * path defaults to null, so FileList() is a valid key on its own.
 */
@Serializable
data class FileList(val path: String? = null) : NavKey
