/*
 * Deletes one favourite path from preferences and then calls refreshFiles with the current folder
 * and every state holder the action was built with. Because the class is itself a no-argument
 * function, it can be passed directly as a click handler.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.data.FileItem
import com.example.androidutilities.data.FileRepository
import com.example.androidutilities.data.RecentItem

class FileListRemoveFavourite(
    private val preferenceRepository: DefaultPreferenceRepository,
    private val favPath: String,
    private val fileRepository: FileRepository,
    private val currentPath: String,
    private val hasPermission: MutableState<Boolean>,
    private val showHidden: MutableState<Boolean>,
    private val filesList: MutableState<List<FileItem>>,
    private val favourites: MutableState<List<String>>,
    private val recentsList: MutableState<List<RecentItem>>
) : () -> Unit {
    override fun invoke() {
        preferenceRepository.removeFavourite(favPath)
        // This runs after the removal, so anything the refresh reads from preferences already
        // lacks favPath.
        refreshFiles(fileRepository, currentPath, preferenceRepository, hasPermission, showHidden, filesList, favourites, recentsList)
    }
}
