/*
 * Shows a long snackbar after a zip or extraction, then opens the destination folder if the user
 * taps its action, suspending until the snackbar is dismissed or acted on.
 */
package com.example.androidutilities.ui.file

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.example.androidutilities.data.FileItem
import java.io.File

internal suspend fun zipResultSnackbar(
    zipPath: String,
    rootPath: String,
    item: FileItem,
    snackbarHostState: SnackbarHostState,
    onNavigateToFolder: (String) -> Unit
) {
    // A zipPath with no parent, such as a bare file name, falls back to rootPath.
    val destinationPath = File(zipPath).parent ?: rootPath
    // The message depends on whether the source item ends in .zip, not on zipPath.
    val destMsg = if (item.path.endsWith(".zip")) {
        "Extracted to: $destinationPath"
    } else {
        "Zip created at: $zipPath"
    }

    val result = snackbarHostState.showSnackbar(
        message = destMsg,
        actionLabel = "Open Folder",
        duration = SnackbarDuration.Long
    )
    if (result == SnackbarResult.ActionPerformed) {
        onNavigateToFolder(destinationPath)
    }
}
