package com.example.androidutilities.ui.network

import androidx.compose.runtime.Composable

// PLACEHOLDER: replaced by the real screen
@Composable
fun WifiShareScreen(onBack: () -> Unit) {}
