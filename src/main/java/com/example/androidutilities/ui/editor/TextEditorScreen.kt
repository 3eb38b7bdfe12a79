package com.example.androidutilities.ui.editor

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the real screen
@Composable
fun TextEditorScreen(filePath: String, onBack: () -> Unit) {}
