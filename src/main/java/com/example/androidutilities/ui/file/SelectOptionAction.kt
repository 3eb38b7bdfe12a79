package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import kotlin.Pair

internal class SelectOptionAction(private val option: Pair<String, String>, private val selectedExtensionDelegate: MutableState<String>, private val isDropdownExpandedDelegate: MutableState<Boolean>, private val searchQueryDelegate: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Only the pair's second element is stored; the first is never read here.
        selectedExtensionDelegate.value = option.second
        isDropdownExpandedDelegate.value = false
        searchQueryDelegate.value = ""
    }
}
