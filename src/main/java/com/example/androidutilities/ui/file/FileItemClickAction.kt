/*
 * Handles a tap on a file row. While multi-select is on, it gives haptic feedback and toggles the
 * item's path in the shared selection list; otherwise it opens a folder through onNavigateToFolder
 * or a file through openFileItem.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.example.androidutilities.data.FileItem

internal class FileItemClickAction(
    private val haptic: HapticFeedback,
    private val isSelected: Boolean,
    private val selectedPaths: SnapshotStateList<String>,
    private val fileItem: FileItem,
    private val onNavigateToFolder: (String) -> Unit,
    private val openFileItem: (FileItem) -> Unit,
    private val isMultiSelectActive: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (isMultiSelectActive.value) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            // Toggles by the isSelected flag captured when this action was built, not by checking
            // the list itself.
            if (isSelected) selectedPaths.remove(fileItem.path)
            else selectedPaths.add(fileItem.path)
        } else if (fileItem.isDirectory) {
            onNavigateToFolder(fileItem.path)
        } else {
            openFileItem(fileItem)
        }
    }
}
