/*
 * Declares control of a server on a given port, publishing whether it runs through a StateFlow.
 */
package com.example.androidutilities.data

import kotlinx.coroutines.flow.StateFlow

interface NetworkRepository {
    val serverRunning: StateFlow<Boolean>
    fun getLocalIpAddress(): String?
    fun startServer(port: Int): String?
    fun stopServer()
}
