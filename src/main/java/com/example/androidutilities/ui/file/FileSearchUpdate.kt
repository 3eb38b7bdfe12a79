/*
 * Stores a finished search's file list in Compose state and clears the searching flag.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import com.example.androidutilities.data.FileItem

fun updateSearchState(list: List<FileItem>, results: MutableState<List<FileItem>>, isSearching: MutableState<Boolean>) {
    results.value = list
    // Cleared only after the new results are stored.
    isSearching.value = false
}
