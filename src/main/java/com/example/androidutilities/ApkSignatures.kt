package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Sub-screen showing signature details for APK.
 *
 * @property packageName APK package whose signing data is displayed.
 */
@Serializable
data class ApkSignatures(val packageName: String) : NavKey
