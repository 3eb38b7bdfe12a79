package com.example.androidutilities.ui.file

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the real screen
@Composable
fun FileSearchScreen(rootPath: String, onBack: () -> Unit, onNavigateToEditor: (String) -> Unit) {}
