package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Text editor for one file.
 *
 * @property filePath Absolute path of the file to edit.
 */
@Serializable
data class TextEditor(val filePath: String) : NavKey
