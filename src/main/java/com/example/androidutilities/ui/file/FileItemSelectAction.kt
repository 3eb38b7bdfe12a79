/*
 * Starts multi-select with this item as the only selection.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.androidutilities.data.FileItem

private class FileItemSelectAction(
    private val selectedPaths: SnapshotStateList<String>,
    private val fileItem: FileItem,
    private val isMultiSelectActive: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isMultiSelectActive.value = true
        // Clearing first drops any earlier selection, so after the call the list holds just this
        // item's path.
        selectedPaths.clear()
        selectedPaths.add(fileItem.path)
    }
}
