/*
 * Handles a long press on a file row by giving haptic feedback and, if multi-select is off,
 * turning it on with this item's path as the first selection.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.example.androidutilities.data.FileItem

internal class FileItemLongPressAction(
    private val haptic: HapticFeedback,
    private val selectedPaths: SnapshotStateList<String>,
    private val fileItem: FileItem,
    private val isMultiSelectActive: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // When multi-select is already on, a long press gives feedback only and leaves the
        // selection unchanged.
        if (!isMultiSelectActive.value) {
            isMultiSelectActive.value = true
            selectedPaths.add(fileItem.path)
        }
    }
}
