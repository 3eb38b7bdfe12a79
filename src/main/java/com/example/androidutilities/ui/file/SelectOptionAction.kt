/*
 * Click handler for one dropdown option that stores the option's second value as the selected
 * extension, then closes the dropdown and clears the search query.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import kotlin.Pair

internal class SelectOptionAction(private val option: Pair<String, String>, private val selectedExtension: MutableState<String>, private val isDropdownExpanded: MutableState<Boolean>, private val searchQuery: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedExtension.value = option.second
        isDropdownExpanded.value = false
        searchQuery.value = ""
    }
}
