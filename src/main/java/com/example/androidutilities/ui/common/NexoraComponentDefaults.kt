/*
 * Holds shared composable lambdas: no-op defaults for unfilled slots, and a back-arrow icon sized
 * by NexoraTokens.iconSizeNav and tinted with the theme's onBackground color.
 */
package com.example.androidutilities.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Shared composable lambdas used by the Nexora components.
 */
object NexoraComponentDefaults {
    /**
     * Each lambda is stored once in this object, so every caller that passes it gets the same
     * instance.
     */
    internal val emptyTitle: @Composable () -> Unit = {}

    internal val emptyTopBar: @Composable () -> Unit = {}

    internal val emptySnackbarHost: @Composable () -> Unit = {}

    internal val emptySlot: @Composable () -> Unit = {}

    /**
     * Its RowScope receiver lets it fill slots typed as row content.
     */
    internal val emptyActions: @Composable RowScope.() -> Unit = {}

    // Back arrow icon for the navigation button
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack,
            "Back",
            Modifier.size(NexoraTokens.iconSizeNav),
            tint = MaterialTheme.colorScheme.onBackground
        )
    }
}
