/*
 * Toggles the server: stops it when running, else starts it on port 8080, doing repository calls
 * on the IO dispatcher and showing a toast for each outcome.
 */
package com.example.androidutilities.ui.network

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.androidutilities.data.NetworkRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleServer(
    context: Context,
    isActionLoading: MutableState<Boolean>,
    serverRunning: State<Boolean>,
    networkRepository: NetworkRepository,
    serverUrl: MutableState<String?>
) {
    // Set before either IO call and cleared at the end of each branch, so the flag covers the
    // whole toggle.
    isActionLoading.value = true
    if (serverRunning.value) {
        withContext(Dispatchers.IO) { networkRepository.stopServer() }
        serverUrl.value = null
        Toast.makeText(context, "Server stopped", Toast.LENGTH_SHORT).show()
        isActionLoading.value = false
    } else {
        val url = withContext(Dispatchers.IO) { networkRepository.startServer(8080) }
        // Null means the start failed; serverUrl then keeps its previous value.
        if (url != null) {
            serverUrl.value = url
            Toast.makeText(context, "Server started!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Could not start server.", Toast.LENGTH_LONG).show()
        }
        isActionLoading.value = false
    }
}
