package com.example.androidutilities.ui.file

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.androidutilities.data.FileItem

/** Adds or removes this item as the checked state says. */
private class SelectionToggleAction(
    private val selectedPaths: SnapshotStateList<String>,
    private val fileItem: FileItem,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // The path is the selection key; the checked flag alone decides add or remove.
        if (checked) selectedPaths.add(fileItem.path) else selectedPaths.remove(fileItem.path)
    }
}
