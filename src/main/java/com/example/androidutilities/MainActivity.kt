/*
 * The app's single activity: it switches to the app theme, initialises ThemeManager with itself,
 * then composes MainNavigation inside AndroidUtilitiesTheme, starting on Splash.
 */
package com.example.androidutilities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.androidutilities.theme.AndroidUtilitiesTheme
import com.example.androidutilities.theme.ThemeManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts on Theme.App.Starting; the app's own theme takes over once created.
        setTheme(R.style.Theme_AndroidUtilities)
        super.onCreate(savedInstanceState)
        // ThemeManager is set up after super.onCreate and before setContent, ahead of the first
        // composition.
        ThemeManager.init(this)
        setContent {
            AndroidUtilitiesTheme {
                MainNavigation(initialKey = Splash)
            }
        }
    }
}
