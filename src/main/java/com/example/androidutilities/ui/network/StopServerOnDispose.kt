/*
 * Compose disposal callback that stops the repository's server when the owning effect leaves
 * composition.
 */
package com.example.androidutilities.ui.network

import androidx.compose.runtime.DisposableEffectResult
import com.example.androidutilities.data.NetworkRepository

class StopServerOnDispose(private val networkRepository: NetworkRepository): DisposableEffectResult {
    override fun dispose() {
        networkRepository.stopServer()
    }
}
