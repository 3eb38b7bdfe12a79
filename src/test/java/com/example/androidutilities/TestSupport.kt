package com.example.androidutilities

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation3.runtime.NavKey
import com.example.androidutilities.theme.AndroidUtilitiesTheme

/** Shows the app's navigation starting at [initialKey], themed as MainActivity shows it. */
fun ComposeContentTestRule.showApp(initialKey: NavKey) = setContent {
    AndroidUtilitiesTheme { MainNavigation(initialKey) }
}
