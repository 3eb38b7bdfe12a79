/*
 * Declares a serializable, stateless navigation key for a single destination.
 */
package com.example.androidutilities

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object WifiShare : NavKey
