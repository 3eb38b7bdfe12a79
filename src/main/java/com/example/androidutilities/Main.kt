package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Dashboard listing every tool; the bottom of the back stack once the splash is gone. */
@Serializable
data object Main : NavKey
