package com.example.androidutilities.theme

import androidx.compose.ui.graphics.Color

// Base Zinc Neutral Scale (Premium Nexora Foundation)
val Zinc950 = Color(0xFF09090B) // Deep OLED dark background
/**
 * Dark scheme uses this as surface, one step above the Zinc950 background.
 */
val Zinc900 = Color(0xFF18181B) // Surface dark
val Zinc800 = Color(0xFF27272A) // Card elevated dark
val Zinc700 = Color(0xFF3F3F46) // Outline dark
val Zinc600 = Color(0xFF52525B) // Secondary light
val Zinc500 = Color(0xFF71717A) // Secondary text
val Zinc400 = Color(0xFFA1A1AA) // Tertiary text
/**
 * Used as the dark scheme's onSurface and secondary.
 */
val Zinc300 = Color(0xFFD4D4D8) // Surface text dark
val Zinc200 = Color(0xFFE4E4E7) // Outline light
val Zinc100 = Color(0xFFF4F4F5) // Surface variant light
/**
 * Light scheme surface and text on coloured light accents; also onBackground in dark mode.
 */
val Zinc50 = Color(0xFFFAFAFA)  // Surface light

// Indigo Focus Accent Scale (Nexora Signature Focus)
val Indigo700 = Color(0xFF4338CA) // Accent Dark
val Indigo600 = Color(0xFF4F46E5) // Accent Light
val Indigo500 = Color(0xFF6366F1) // Tertiary light
/**
 * Dark scheme primary; Indigo600 takes that role in light mode, each serving as the other's
 * inversePrimary.
 */
val Indigo400 = Color(0xFF818CF8) // Primary Dark
val Indigo300 = Color(0xFFA5B4FC) // Tertiary dark
val Indigo100 = Color(0xFFE0E7FF) // On primary container dark
val Indigo50  = Color(0xFFEEF2FF) // Primary container light

// Subtle Nordic Greys (Background / Light Surface Optimization)
val AppleGrey = Color(0xFFF5F5F7)

// Semantic Status Colors
val NexoraSuccess = Color(0xFF10B981)
/**
 * Lighter variants read better on dark backgrounds; only the error pair is wired into the schemes
 * here.
 */
val NexoraSuccessDark = Color(0xFF34D399)

val NexoraWarning = Color(0xFFF59E0B)
val NexoraWarningDark = Color(0xFFFBBF24)

val NexoraError = Color(0xFFEF4444)
val NexoraErrorDark = Color(0xFFF87171)
