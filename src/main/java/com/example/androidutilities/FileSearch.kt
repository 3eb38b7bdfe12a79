/*
 * Navigation key for a file search that always carries a root path.
 */
package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * rootPath has no default, so every FileSearch key must supply one.
 */
@Serializable
data class FileSearch(val rootPath: String) : NavKey
