package com.example.androidutilities.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import com.example.androidutilities.theme.NexoraSuccess
import com.example.androidutilities.theme.Zinc950

/**
 * Hosts the app's toasts: hands its state and scope to [CustomToastManager], and draws the current
 * toast over the content, coloured by its type. Tapping the toast dismisses it.
 */
@Composable
fun CustomToastProvider(content: @Composable () -> Unit) {
    val state = remember { CustomToastState() }
    val scope = rememberCoroutineScope()
    DisposableEffect(state, scope) {
        CustomToastManager.toastState = state
        CustomToastManager.coroutineScope = scope
        onDispose {
            // A provider composed since (a recreated activity) keeps its own state
            if (CustomToastManager.toastState === state) {
                CustomToastManager.toastState = null
                CustomToastManager.coroutineScope = null
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        content()
        AnimatedVisibility(
            visible = state.toastData != null,
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(24.dp),
            enter = NexoraMotion.defaultEnter,
            exit = NexoraMotion.defaultExit
        ) {
            state.toastData?.let { toast ->
                val (color, icon) = when (toast.type) {
                    CustomToastType.SUCCESS -> NexoraSuccess to Icons.Default.CheckCircle
                    CustomToastType.ERROR -> MaterialTheme.colorScheme.error to Icons.Default.Error
                    CustomToastType.INFO -> MaterialTheme.colorScheme.primary to Icons.Default.Info
                }
                val textColor = if (color.luminance() > 0.4f) Zinc950 else Color.White
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { state.dismiss() },
                    shape = RoundedCornerShape(NexoraTokens.radiusMedium),
                    color = color,
                    shadowElevation = 6.dp
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(icon, contentDescription = toast.type.name, tint = textColor)
                        Text(toast.message, color = textColor, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
