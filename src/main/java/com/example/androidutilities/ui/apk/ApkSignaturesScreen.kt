package com.example.androidutilities.ui.apk

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the real screen
@Composable
fun ApkSignaturesScreen(packageName: String, onBack: () -> Unit) {}
