/*
 * Lists the three theme choices; AUTO follows the system dark setting.
 */
package com.example.androidutilities.theme

enum class ThemeMode { LIGHT, DARK, AUTO }
