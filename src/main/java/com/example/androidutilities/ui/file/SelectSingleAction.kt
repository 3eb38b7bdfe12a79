/*
 * Turns multi-select on and makes this item's path the only selected entry, discarding any earlier
 * selection.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.androidutilities.data.FileItem

/** Enters multi-select with only this item selected, replacing the current selection. */
private class SelectSingleAction(
    private val selectedPaths: SnapshotStateList<String>,
    private val fileItem: FileItem,
    private val multiSelectState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        multiSelectState.value = true
        // Clearing before adding leaves exactly one path, even if this item was already selected.
        selectedPaths.clear()
        selectedPaths.add(fileItem.path)
    }
}
