package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Sub-screen showing detailed information for single APK.
 *
 * @property packageName APK package to inspect.
 */
@Serializable
data class ApkDetail(val packageName: String) : NavKey
