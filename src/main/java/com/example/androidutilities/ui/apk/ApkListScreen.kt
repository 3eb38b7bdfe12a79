package com.example.androidutilities.ui.apk

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the real screen
@Composable
fun ApkListScreen(onBack: () -> Unit, onNavigateToDetail: (String) -> Unit) {}
