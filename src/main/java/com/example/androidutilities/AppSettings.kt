package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Settings screen for configuring application behaviour. */
@Serializable
data object AppSettings : NavKey
