package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Splash video shown at launch; replaces itself with Main when it finishes. */
@Serializable
data object Splash : NavKey
