/*
 * Draws the leading part of a file row: a checkbox bound to the item's selection state, followed
 * by an 8 dp gap.
 */
package com.example.androidutilities.ui.file

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.androidutilities.data.FileItem

@Composable
internal fun AnimatedVisibilityScope.FileItemRowContent(
    isSelected: Boolean,
    fileItem: FileItem,
    selectedPaths: SnapshotStateList<String>
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The checkbox shows isSelected as passed in by the caller. A change adds or removes this
        // item's path in the shared list, and the box shows the new state only once the caller
        // recomposes it with an updated isSelected.
        Checkbox(
            checked = isSelected,
            onCheckedChange = { isChecked ->
                if (isChecked) {
                    selectedPaths.add(fileItem.path)
                } else {
                    selectedPaths.remove(fileItem.path)
                }
            },
            modifier = Modifier
        )
        Spacer(modifier = Modifier.width(8.dp))

    }
}
