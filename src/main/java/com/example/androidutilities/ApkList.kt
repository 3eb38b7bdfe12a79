package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Sub-screen listing APK packages. */
@Serializable
data object ApkList : NavKey
