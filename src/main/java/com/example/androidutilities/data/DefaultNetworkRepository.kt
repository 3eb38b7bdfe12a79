/*
 * Runs an embedded Ktor Netty HTTP server that exposes the device's external storage root to
 * browsers on the local network, and reports the URL a client should open. startServer builds the
 * routes, each bound to the same root directory, starts the engine without blocking, and sets the
 * serverRunning flow that observers read. stopServer undoes this. Both methods check that flow
 * first, so a repeated start only returns the URL again and a repeated stop does nothing.
 * getLocalIpAddress supplies the host part of the URL on both start paths.
 */
package com.example.androidutilities.data

import io.ktor.server.application.call
import android.os.Environment
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DefaultNetworkRepository : NetworkRepository {
    /**
     * Kept so that stopServer can stop the same engine; it is null while no server is running.
     */
    private var server: NettyApplicationEngine? = null
    private val _serverRunning = MutableStateFlow(false)
    /**
     * Exposed read-only, so only this class changes the running state.
     */
    override val serverRunning: StateFlow<Boolean> = _serverRunning

    internal val fileRepository = DefaultFileRepository()

    override fun startServer(port: Int): String? {
        if (_serverRunning.value) {
            val ip = getLocalIpAddress()
            return if (ip != null) "http://$ip:$port" else null
        }

        try {
            val rootDir = Environment.getExternalStorageDirectory()
            // Every handler receives rootDir, so request paths resolve relative to the storage
            // root.
            server = embeddedServer(Netty, port = port) {
                install(CORS) {
                    // No other host is allowed: requests from another site's pages are refused
                    allowSameOrigin = true
                }
                routing {
                    get("/", indexPage(rootDir, this@DefaultNetworkRepository))
                    get("/download", download(rootDir))
                    post("/upload", upload(rootDir))
                    get("/delete", delete(rootDir))
                    get("/create-folder", createFolder(rootDir))
                    get("/create-file", createFile(rootDir, this@DefaultNetworkRepository))
                    get("/rename", rename(rootDir))
                    get("/zip", zip(rootDir, this@DefaultNetworkRepository))
                    get("/unzip", unzip(rootDir, this@DefaultNetworkRepository))
                    get("/view-raw") {
                        // A missing path parameter becomes the empty string, which resolves to
                        // rootDir itself and then fails the isDirectory test.
                        val relPath = call.request.queryParameters["path"] ?: ""
                        val file = File(rootDir, relPath)
                        // Canonical paths are compared, so ".." segments are resolved before
                        // isInsideRoot checks them.
                        if (file.exists() && !file.isDirectory && isInsideRoot(file.canonicalPath, rootDir.canonicalPath)) {
                            call.respondText(file.readText(), ContentType.Text.Plain)
                        } else {
                            call.respondText("File not found or access denied.", status = HttpStatusCode.NotFound)
                        }
                    }
                    post("/save-file", saveFile(rootDir))
                }
            }
            // With wait = false the call returns at once instead of blocking the caller's thread.
            server?.start(wait = false)
            // Set only after start returns without throwing; any exception leaves the flag false
            // and returns null.
            _serverRunning.value = true
            val ip = getLocalIpAddress()
            // A null result can mean the server is up but no suitable address was found.
            return if (ip != null) "http://$ip:$port" else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun stopServer() {
        if (!_serverRunning.value) return

        try {
            // Grace period of 1000 ms and timeout of 2000 ms. If stop throws, the flag stays true
            // and the engine reference is kept.
            server?.stop(1000, 2000)
            server = null
            _serverRunning.value = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLocalIpAddress(): String? {
        try {
            val interfaces = java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                // Names are lowercased so the substring matches ignore case.
                val name = intf.name.lowercase()
                // Prefer Wi-Fi, hotspot or Ethernet interfaces first
                if (name.contains("wlan") || name.contains("ap") || name.contains("eth")) {
                    for (addr in java.util.Collections.list(intf.inetAddresses)) {
                        if (!addr.isLoopbackAddress) {
                            val sAddr = addr.hostAddress
                            // Addresses containing ':' are IPv6 and are skipped; the first IPv4
                            // match is returned.
                            if (sAddr != null && sAddr.indexOf(':') < 0) {
                                return sAddr
                            }
                        }
                    }
                }
            }
            // Fallback: any non-loopback IPv4 address outside tunnel, VPN, peer-to-peer and mobile data interfaces
            for (intf in interfaces) {
                val name = intf.name.lowercase()
                if (!name.contains("tun") && !name.contains("ppp") && !name.contains("p2p") && 
                    !name.contains("rmnet") && !name.contains("tailscale")) {
                    for (addr in java.util.Collections.list(intf.inetAddresses)) {
                        if (!addr.isLoopbackAddress) {
                            val sAddr = addr.hostAddress
                            if (sAddr != null && sAddr.indexOf(':') < 0) {
                                // Addresses starting with "100." are passed over, but only in this
                                // fallback pass.
                                if (sAddr.startsWith("100.")) continue
                                return sAddr
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when no interface qualifies or enumeration throws.
        return null
    }
}
