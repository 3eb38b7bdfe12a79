/*
 * Extracts a zip archive into a destination folder on the IO dispatcher, then updates the shared
 * state. The extracting flag is cleared whatever the outcome. On success the success flag is set
 * and the current folder is refreshed; on failure a short toast is shown.
 */
package com.example.androidutilities.ui.file

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.data.FileItem
import com.example.androidutilities.data.FileRepository
import com.example.androidutilities.data.RecentItem
import com.example.androidutilities.ui.common.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileListUnzip(
    private val context: Context,
    private val fileRepository: FileRepository,
    private val zipItem: FileItem,
    private val destination: String,
    private val isExtracting: MutableState<Boolean>,
    private val extractionSuccess: MutableState<Boolean>,
    private val currentPath: String,
    private val preferenceRepository: DefaultPreferenceRepository,
    private val hasPermission: MutableState<Boolean>,
    private val showHidden: MutableState<Boolean>,
    private val filesList: MutableState<List<FileItem>>,
    private val favourites: MutableState<List<String>>,
    private val recentsList: MutableState<List<RecentItem>>
) {
    suspend operator fun invoke() {
        // Only the repository call moves to IO; the state writes below happen after withContext
        // has returned to the caller's context.
        val success = withContext(Dispatchers.IO) {
            fileRepository.unzip(zipItem.path, destination)
        }
        // This is cleared before branching so that a failed extraction does not leave the flag
        // set.
        isExtracting.value = false
        
        if (success) {
            // This flag is only ever set to true here; this class never resets it.
            extractionSuccess.value = true
            refreshFiles(fileRepository, currentPath, preferenceRepository, hasPermission, showHidden, filesList, favourites, recentsList)
        } else {
            Toast.makeText(context, "Unzip failed", Toast.LENGTH_SHORT).show()
        }
    }
}
