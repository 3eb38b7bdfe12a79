/*
 * Holds two composable lambdas for the main top bar, the spaced-out title text and the settings
 * icon. Callers pass them as slot content. Both read MaterialTheme colours when they are composed,
 * so they follow the active theme.
 */
package com.example.androidutilities.ui.main

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.androidutilities.ui.common.NexoraTokens

object MainTopBarContent {

    /**
     * As a val on an object this is one lambda instance, handed out unchanged on every use;
     * internal keeps it within the module.
     */
    internal val titleLambda: @Composable () -> Unit = {
        Text(
            text = "N E X O R A",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 4.sp
        )
    }

    /**
     * The icon size comes from NexoraTokens.iconSizeNav, so it tracks that shared token.
     */
    internal val settingsIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "Settings",
            modifier = Modifier.size(NexoraTokens.iconSizeNav),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
