/*
 * Plays a bundled raw video full screen over the theme background and calls onFinished when
 * playback ends. An AndroidView hosts a VideoView subclass that fills its space, and playback
 * starts once the player is prepared.
 */
package com.example.androidutilities.ui.common

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.example.androidutilities.R

@Composable
fun AnimatedSplashScreen(onFinished: () -> Unit) {
    val context = LocalContext.current

    // Remembered so the URI is built once, not on each recomposition.
    val videoUri = remember {
        Uri.parse("android.resource://${context.packageName}/${R.raw.splash_video}")
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { ctx ->
                object : VideoView(ctx) {
                    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                        // Under exact or at-most constraints getDefaultSize returns the offered
                        // size, so the view fills the box without keeping the video's aspect
                        // ratio.
                        val width = getDefaultSize(0, widthMeasureSpec)
                        val height = getDefaultSize(0, heightMeasureSpec)
                        setMeasuredDimension(width, height)
                    }
                }.apply {
                    setVideoURI(videoUri)

                    setOnCompletionListener { onFinished() }

                    setOnPreparedListener { mp ->
                        mp.isLooping = false
                        start()
                    }
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
