package com.example.androidutilities.ui.main

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey
// PLACEHOLDER: replaced by the real screen
@Composable
fun MainScreen(onNavigateTo: (NavKey) -> Unit) {}
