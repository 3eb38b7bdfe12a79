/*
 * Drives the Wi-Fi share screen through one start and stop cycle. It presses Start Server and
 * waits for the running state and an address on port 8080. It then checks that the server answers
 * a plain HTTP request on loopback. Finally it presses Stop Server and checks that the port no
 * longer accepts connections.
 */
package com.example.androidutilities.network

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.WifiShare
import com.example.androidutilities.showApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

@RunWith(AndroidJUnit4::class)
class WifiShareScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Status text changes asynchronously, so it is polled for up to 15 seconds.
     */
    private fun waitForText(text: String) = rule.waitUntil(timeoutMillis = 15_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startShowsTheAddressAndStopEndsTheServer() {
        rule.showApp(WifiShare)
        rule.onNodeWithText("Server stopped").assertExists()
        rule.onNodeWithText("Start Server").performClick()
        waitForText("Server running")
        // The shown address must carry the fixed port 8080 that the requests below connect to.
        rule.onNodeWithText(":8080", substring = true).assertExists()
        // The server answers on the loopback address, never on the address shown
        val conn = URL("http://127.0.0.1:8080/").openConnection() as HttpURLConnection
        assertEquals(200, conn.responseCode)
        conn.disconnect()

        rule.onNodeWithText("Stop Server").performClick()
        waitForText("Server stopped")
        // After stopping, a connection to 8080 must be refused rather than left open.
        assertTrue(runCatching { Socket("127.0.0.1", 8080).close() }.exceptionOrNull() is ConnectException)
    }
}
