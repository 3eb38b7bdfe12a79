/*
 * Gives long-press haptic feedback on every call, then starts multi-select with this item's path
 * as the first selection.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.example.androidutilities.data.FileItem

/** A long press enters multi-select and selects this item. */
private class LongPressSelectAction(
    private val haptic: HapticFeedback,
    private val selectedPaths: SnapshotStateList<String>,
    private val fileItem: FileItem,
    private val multiSelectState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Once multi-select is on, further long presses only vibrate, so the same path is never
        // added twice here.
        if (!multiSelectState.value) {
            multiSelectState.value = true
            selectedPaths.add(fileItem.path)
        }
    }
}
