/*
 * Shows a Wi-Fi sharing control. WifiShareScreen owns a network repository while composed and
 * mirrors the repository's serverRunning flow into the icon, status text, address and button. It
 * hands every start or stop tap to toggleServer in a coroutine, passing the loading and URL state
 * holders with the running state. The button stays disabled while the loading flag is set. An
 * effect tied to the screen passes the repository to StopServerOnDispose.
 */
package com.example.androidutilities.ui.network

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.example.androidutilities.data.DefaultNetworkRepository
import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraScreenHeader
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import kotlinx.coroutines.launch

@Composable
fun WifiShareScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The scope is tied to this composition, so a toggle still running is cancelled when the
    // screen leaves.
    val scope = rememberCoroutineScope()
    // One server per visit: leaving the screen stops it.
    val networkRepository = remember { DefaultNetworkRepository() }
    // collectAsState without an initial value reads a StateFlow's current value, so the UI starts
    // from the repository's actual state.
    val serverRunning = networkRepository.serverRunning.collectAsState()
    // Both are kept as MutableState holders rather than delegates because toggleServer is handed
    // the holders themselves.
    val isActionLoading = remember { mutableStateOf(false) }
    val serverUrl = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, the effect runs once on entering composition, and its disposal runs only when
    // the screen leaves, never on recomposition.
    DisposableEffect(Unit) { StopServerOnDispose(networkRepository) }

    NexoraScaffold(
        topBar = { NexoraTopBar(onBack = onBack) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(NexoraTokens.sectionGap)
        ) {
            NexoraScreenHeader(title = "Wi-Fi Share", subtitle = "Browse, upload and download files from a browser on the same network.")

            NexoraCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = NexoraTokens.screenHPad)
            ) {
                Column(
                    modifier = Modifier.padding(NexoraTokens.cardPad),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = if (serverRunning.value) Icons.Default.Wifi else Icons.Default.WifiOff,
                            contentDescription = null,
                            modifier = Modifier.size(NexoraTokens.iconSize),
                            tint = if (serverRunning.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = if (serverRunning.value) "Server running" else "Server stopped",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                    }

                    // The address is known only once the server has started.
                    val url = serverUrl.value
                    // An address is shown only while the flow also reports running. A running
                    // server whose URL holder is still null shows no address.
                    if (serverRunning.value && url != null) {
                        Text(
                            text = "Open this address in a browser:",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Text(
                            text = url,
                            style = MaterialTheme.typography.titleLarge,
                            fontFamily = FontFamily.Monospace,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }

                    // One button both starts and stops, depending on serverRunning. It switches to
                    // the error colour while running, marking it as the stop action.
                    Button(
                        onClick = {
                            scope.launch {
                                // This runs in the screen's scope, so the click returns at once
                                // and the work is cancelled if the screen leaves mid-toggle.
                                toggleServer(context, isActionLoading, serverRunning, networkRepository, serverUrl)
                            }
                        },
                        enabled = !isActionLoading.value,
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        colors = if (serverRunning.value) {
                            ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                        } else {
                            ButtonDefaults.buttonColors()
                        }
                    ) {
                        // While loading, a small spinner replaces the label, and the fixed 50 dp
                        // height keeps the button from changing size.
                        if (isActionLoading.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(NexoraTokens.iconSizeSmall),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary
                            )
                        } else {
                            Text(if (serverRunning.value) "Stop Server" else "Start Server")
                        }
                    }
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}
