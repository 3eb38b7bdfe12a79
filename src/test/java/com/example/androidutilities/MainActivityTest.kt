/*
 * Drives the whole app through MainActivity under Robolectric. Each test first runs finishSplash,
 * which fakes a 64 GiB storage volume, completes the splash video by hand and waits for the
 * dashboard title. The tests check the dashboard's text, and that each tool card opens its screen
 * and back returns. They also check that a home option switched off in Settings hides its card
 * while the battery broadcast still updates the health card, and that the dark theme choice
 * survives activity recreation.
 */
package com.example.androidutilities

import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import android.widget.VideoView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.theme.ThemeManager
import com.example.androidutilities.theme.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun finishSplash() {
        // The device: its primary storage volume, 64 GB of which 16 GB are free
        ShadowEnvironment.addExternalDir("primary")
        // The count assumes 4096-byte blocks: 262144 blocks per GiB. The volume is therefore 64
        // GiB with 16 GiB free and available, which the dashboard shows as 48 GB used of 64 GB and
        // 16 GB free.
        val blocksPerGb = 1024 * 1024 * 1024 / 4096
        // The stats are registered before the dashboard composes, because the storage card reads
        // StatFs once and keeps the result.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 64 * blocksPerGb, 16 * blocksPerGb, 16 * blocksPerGb)
        rule.waitForIdle()
        val video = requireNotNull(findVideoView(rule.activity.window.decorView)) { "the splash shows a VideoView" }
        // Nothing plays under Robolectric: finish the clip as the player would.
        rule.runOnUiThread { shadowOf(video).onCompletionListener.onCompletion(null) }
        rule.onNodeWithText("N E X O R A").assertIsDisplayed()
    }

    /**
     * Depth-first search of the view tree for the first VideoView, returning null if there is
     * none.
     */
    private fun findVideoView(view: android.view.View): VideoView? = when (view) {
        is VideoView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findVideoView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Goes through the activity's back dispatcher on the UI thread, as a system back press would.
     */
    private fun pressBack() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** The README's start command: launch, finish the splash, print what the dashboard shows. */
    @Test
    fun launchShowsTheDashboard() {
        finishSplash()
        // Prints the full semantics tree, so the run's output shows what the dashboard rendered.
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        listOf("File Manager", "APK Tools", "Developer Tools", "Wi-Fi Share", "48 GB used of 64 GB", "16 GB free").forEach {
            rule.onNodeWithText(it, substring = true).assertExists()
        }
    }

    @Test
    fun dashboardCardsOpenTheirScreensAndBackReturns() {
        finishSplash()
        listOf(
            "File Manager" to "This folder is empty",
            "APK Tools" to "Search by name or package",
            "Developer Tools" to "Utilities for formatting, encoding, and testing.",
            "Wi-Fi Share" to "Start Server",
        ).forEach { (card, shownThere) ->
            rule.onNodeWithText(card).performScrollTo().performClick()
            rule.onNodeWithText(shownThere, substring = true).assertExists()
            pressBack()
            rule.onNodeWithText("N E X O R A").assertIsDisplayed()
        }
    }

    @Test
    fun homeOptionTurnedOffInSettingsHidesItsCard() {
        finishSplash()
        rule.onNodeWithText("STORAGE").assertExists()
        rule.onNodeWithContentDescription("Settings").performClick()
        // the last switch: Show Free Space Insights
        rule.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("N E X O R A").assertIsDisplayed()
        // The dashboard rereads the option on return, so the storage header is gone while the
        // health header stays.
        rule.onNodeWithText("STORAGE").assertDoesNotExist()
        rule.onNodeWithText("DEVICE HEALTH").assertExists()
        // The battery level follows the system's battery broadcast
        rule.activity.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
        // 42 * 100 / 100 gives 42, shown as "42%".
        rule.onNodeWithText("42%").assertExists()
    }

    @Test
    fun darkThemeChosenInSettingsIsStillSetAfterARestart() {
        finishSplash()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Dark").performClick()
        assertEquals(ThemeMode.DARK, ThemeManager.themeMode.value)
        // A new process starts from AUTO; MainActivity must read the saved choice back.
        ThemeManager.themeMode.value = ThemeMode.AUTO
        // recreate rebuilds the activity in the same process after the reset to AUTO, so only
        // reading the saved choice back can restore DARK.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        assertEquals(ThemeMode.DARK, ThemeManager.themeMode.value)
    }
}
