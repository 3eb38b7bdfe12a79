/*
 * Shows one saved folder path as a tappable card in a lazy list. invoke takes the item's index,
 * looks up the path in items and passes it on to FavouriteItemBody. It also passes the shortened
 * name, both repositories, currentPath and the MutableState holders. The caller creates those
 * state holders and hands them in, so the body gets the same state objects the caller reads. A tap
 * on the card passes the full path to onNavigateToFolder.
 */
package com.example.androidutilities.ui.file

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.data.FileItem
import com.example.androidutilities.data.FileRepository
import com.example.androidutilities.data.RecentItem
import java.io.File

internal class FavouriteItemContent(
    private val items: List<String>,
    private val onNavigateToFolder: (String) -> Unit,
    private val preferenceRepository: DefaultPreferenceRepository,
    private val fileRepository: FileRepository,
    private val currentPath: String,
    private val hasPermission: MutableState<Boolean>,
    private val showHidden: MutableState<Boolean>,
    private val filesList: MutableState<List<FileItem>>,
    private val favourites: MutableState<List<String>>,
    private val recentsList: MutableState<List<RecentItem>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or the list lookup throws
        // IndexOutOfBoundsException.
        val path = items[index]
        // File.name keeps only the last path segment, so "/storage/emulated/0/Download" is shown
        // as "Download".
        val name = File(path).name
        Card(
            modifier = Modifier.clickable { onNavigateToFolder(path) },
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f)
            )
        ) {
            FavouriteItemBody(
                name = name,
                preferenceRepository = preferenceRepository,
                path = path,
                fileRepository = fileRepository,
                currentPath = currentPath,
                hasPermission = hasPermission,
                showHidden = showHidden,
                filesList = filesList,
                favourites = favourites,
                recentsList = recentsList
            )
        }
    }
}
