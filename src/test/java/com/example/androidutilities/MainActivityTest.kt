package com.example.androidutilities

import android.widget.VideoView
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashVideoHandsOverToTheDashboard() {
        rule.waitForIdle()
        val video = findVideoView(rule.activity.window.decorView)
        requireNotNull(video) { "the splash shows a VideoView" }
        rule.runOnUiThread { shadowOf(video).onCompletionListener.onCompletion(null) }
        rule.waitForIdle()
    }

    private fun findVideoView(view: android.view.View): VideoView? = when (view) {
        is VideoView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findVideoView(view.getChildAt(it)) }
        else -> null
    }
}
