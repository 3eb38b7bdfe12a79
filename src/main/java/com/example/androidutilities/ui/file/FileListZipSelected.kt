/*
 * Packs the paths of the selected items into one archive at zipPath through the repository. On
 * success it gives long-press haptic feedback, shows a confirmation toast and refreshes the
 * current folder. On failure it only shows an error toast.
 */
package com.example.androidutilities.ui.file

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.data.FileItem
import com.example.androidutilities.data.FileRepository
import com.example.androidutilities.data.RecentItem
import com.example.androidutilities.ui.common.Toast

class FileListZipSelected(
    private val fileRepository: FileRepository,
    private val selectedItems: List<FileItem>,
    private val zipPath: String,
    private val haptic: HapticFeedback,
    private val context: Context,
    private val currentPath: String,
    private val preferenceRepository: DefaultPreferenceRepository,
    private val hasPermission: MutableState<Boolean>,
    private val showHidden: MutableState<Boolean>,
    private val filesList: MutableState<List<FileItem>>,
    private val favourites: MutableState<List<String>>,
    private val recentsList: MutableState<List<RecentItem>>
) {
    suspend operator fun invoke() {
        // Only paths are passed to the repository. An empty selection still calls zipMultiple,
        // with an empty list.
        val paths = selectedItems.map { it.path }
        // No dispatcher switch happens here, so the zip runs on whatever coroutine context invoke
        // is called from.
        val success = fileRepository.zipMultiple(paths, zipPath)
        if (success) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            Toast.makeText(context, "Zipped selected items to archive", Toast.LENGTH_SHORT).show()
            // The refresh runs only on success; after a failure the listing state is left
            // untouched.
            refreshFiles(fileRepository, currentPath, preferenceRepository, hasPermission, showHidden, filesList, favourites, recentsList)
        } else {
            Toast.makeText(context, "Zip operation failed", Toast.LENGTH_SHORT).show()
        }
    }
}
