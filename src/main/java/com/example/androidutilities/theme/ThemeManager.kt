/*
 * Keeps the theme mode as Compose state, restored by init from "theme_prefs" and written back by
 * setThemeMode, which updates the state and the stored value together.
 */
package com.example.androidutilities.theme

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ThemeManager {

    var themeMode: MutableState<ThemeMode> = mutableStateOf(ThemeMode.AUTO)
 
    fun init(context: Context) {
        val prefs = context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE)
        val saved = prefs.getString("theme_mode", ThemeMode.AUTO.name)
        // A stored name that matches no ThemeMode makes valueOf throw, so AUTO is used instead.
        themeMode.value = try {
            ThemeMode.valueOf(saved ?: ThemeMode.AUTO.name)
        } catch (e: Exception) {
            ThemeMode.AUTO
        }
    }
 
    fun setThemeMode(context: Context, mode: ThemeMode) {
        themeMode.value = mode
        context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE)
            .edit().putString("theme_mode", mode.name).apply()
    }
}
