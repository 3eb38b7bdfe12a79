package com.example.androidutilities.ui.apk

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the real screen
@Composable
fun ApkDetailScreen(packageName: String, onBack: () -> Unit, onNavigateToSignatures: (String) -> Unit, onNavigateToDataDir: (String) -> Unit) {}
