package com.example.androidutilities.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Premium Nexora Dark Palette (OLED Optimized)
 */
private val NexoraDarkColorScheme = darkColorScheme(
    primary = Indigo400,                  // Semantic focus primary
    onPrimary = Zinc950,                  // Dark text on primary accents
    primaryContainer = Indigo700,         // Strong container emphasis
    onPrimaryContainer = Indigo100,       // Light text on primary container
    
    secondary = Zinc300,                  // Secondary accent
    onSecondary = Zinc900,                // Secondary accent text
    secondaryContainer = Zinc800,         // Surface tonal container
    onSecondaryContainer = Zinc200,       // Secondary container text
    
    tertiary = Indigo300,                 // High-contrast tertiary highlight
    onTertiary = Zinc950,                 // Tertiary text
    tertiaryContainer = Zinc800,          // Soft tertiary container
    onTertiaryContainer = Indigo300,      // Tertiary highlight text
    
    background = Zinc950,                 // Main OLED dark background
    onBackground = Zinc50,                // Main dark text
    
    surface = Zinc900,                    // Card surface dark
    onSurface = Zinc300,                  // Standard surface text
    surfaceVariant = Zinc800,             // Elevated surface or hover layer
    onSurfaceVariant = Zinc400,           // Secondary / caption text
    
    outline = Zinc700,                    // Outlines & borders
    outlineVariant = Zinc800,             // Secondary soft borders
    inverseSurface = Zinc100,             // High contrast snackbar / tooltip
    inverseOnSurface = Zinc800,           // Inverted text
    inversePrimary = Indigo600,           // Inverse emphasis primary
    
    error = NexoraErrorDark,              // Vibrant error highlight
    onError = Zinc950,                    // Action text on error background
    errorContainer = Zinc800,             // Error containers
    onErrorContainer = NexoraErrorDark,   // Error container text
    
    scrim = Zinc950                       // Modal overlays
)

/**
 * Premium Nexora Light Palette (Flawless Contrast)
 */
private val NexoraLightColorScheme = lightColorScheme(
    primary = Indigo600,                  // Semantic focus primary
    onPrimary = Zinc50,                   // Light text on primary accents
    primaryContainer = Indigo50,          // Highly tinted primary containers
    onPrimaryContainer = Indigo700,       // Contrast text on containers
    
    secondary = Zinc600,                  // Secondary accent
    onSecondary = Zinc50,                 // Secondary accent text
    secondaryContainer = Zinc100,         // Tonal surface container
    onSecondaryContainer = Zinc700,       // Secondary container text
    
    tertiary = Indigo500,                 // Tertiary accent
    onTertiary = Zinc50,                  // Tertiary action text
    tertiaryContainer = Indigo50,         // Soft tertiary container
    onTertiaryContainer = Indigo600,      // Tertiary container text
    
    background = AppleGrey,               // Subtle soft gray background
    onBackground = Zinc950,               // Primary deep black text
    
    surface = Zinc50,                     // Pure white surface for floating cards
    onSurface = Zinc700,                  // Dark surface text
    surfaceVariant = Zinc100,             // Subtle gray hover/details layer
    onSurfaceVariant = Zinc500,           // Secondary gray caption text
    
    outline = Zinc200,                    // Elegant borders
    outlineVariant = Zinc100,             // Soft inner card divisions
    inverseSurface = Zinc900,             // High contrast dark tooltips
    inverseOnSurface = Zinc100,           // Light text on dark tooltips
    inversePrimary = Indigo400,           // Inverted primary color
    
    error = NexoraError,                  // Semantic style error color
    onError = Zinc50,                     // Initial error text
    errorContainer = Color(0xFFFEF2F2),   // Soft error container background
    onErrorContainer = NexoraError,       // Strong error container text
    
    scrim = Zinc950                       // Overlays
)

// ── Theme Checker ─────────────────────────────────────────────────────────────

@Composable
fun isAppInDarkTheme(): Boolean {
    // The state object is remembered but read with .value each recomposition, so a ThemeManager
    // change recomposes callers; it must match the same mode logic used by AndroidUtilitiesTheme.
    val mode = remember { ThemeManager.themeMode }.value
    return when (mode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        // AUTO follows the system setting and updates when the device switches between light and
        // dark.
        ThemeMode.AUTO -> isSystemInDarkTheme()
    }
}

/**
 * Reads the scheme installed by AndroidUtilitiesTheme, so it must be called inside that theme to
 * get Nexora colours.
 */
@Composable
fun getNexoraBackground(): Color = MaterialTheme.colorScheme.background

@Composable
fun getAppBackgroundGradient(): Brush {
    val bg = MaterialTheme.colorScheme.background
    // Both stops are the same colour, so this brush paints a flat background that still changes
    // with the active scheme.
    return Brush.verticalGradient(listOf(bg, bg))
}

/**
 * The main entry-point for the Nexora polished design system.
 */
@Composable
fun AndroidUtilitiesTheme(
    dynamicColor: Boolean = false, // Currently unused
    content: @Composable () -> Unit
) {
    // Same mode resolution as isAppInDarkTheme; keep both in step or screens can disagree with the
    // applied palette.
    val mode = remember { ThemeManager.themeMode }.value
    val darkTheme = when (mode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.AUTO -> isSystemInDarkTheme()
    }
    
    // Only the two fixed Nexora schemes are used; dynamicColor has no effect on the choice.
    val colorScheme = if (darkTheme) {
        NexoraDarkColorScheme
    } else {
        NexoraLightColorScheme
    }
    
    // Typography comes from the same package; content sees the chosen scheme through
    // MaterialTheme.colorScheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
