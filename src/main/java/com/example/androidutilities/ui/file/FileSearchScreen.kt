/*
 * Shows a screen that lists every file with a chosen extension under a root folder, narrows the
 * list by name and can reorder it by size or date. A coroutine asks the repository for matches and
 * collects all of them before handing them to updateSearchState with the results and busy flags.
 * The shown list is rebuilt on each recomposition from those results, the name filter and the sort
 * choice. Tapping a row passes that file's path to onNavigateToEditor.
 */
package com.example.androidutilities.ui.file

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.androidutilities.data.DefaultFileRepository
import com.example.androidutilities.data.FileItem
import com.example.androidutilities.data.FileRepository
import com.example.androidutilities.ui.common.NexoraCard
import com.example.androidutilities.ui.common.NexoraRowDivider
import com.example.androidutilities.ui.common.NexoraScaffold
import com.example.androidutilities.ui.common.NexoraTokens
import com.example.androidutilities.ui.common.NexoraTopBar
import kotlinx.coroutines.flow.toList

// Label and extension of each type the picker offers.
private val searchOptions = listOf(
    "Text" to "txt", "Markdown" to "md", "JSON" to "json", "PDF" to "pdf", "JPEG" to "jpg", "PNG" to "png",
    "MP3" to "mp3", "MP4" to "mp4", "ZIP" to "zip", "APK" to "apk", "Kotlin" to "kt", "HTML" to "html",
)

/** Finds the files of one extension under rootPath; a result opens in the text editor. */
@Composable
fun FileSearchScreen(
    rootPath: String,
    onBack: () -> Unit,
    onNavigateToEditor: (String) -> Unit,
    fileRepository: FileRepository = remember { DefaultFileRepository() }
) {
    // Holds an extension string from searchOptions and starts at the first one, "txt"; the button
    // label looks this value up in searchOptions.
    val selectedExtension = remember { mutableStateOf(searchOptions.first().second) }
    val isDropdownExpanded = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val results = remember { mutableStateOf(emptyList<FileItem>()) }
    // Starts true so the spinner shows, rather than the empty message, before the first search has
    // finished.
    val isSearching = remember { mutableStateOf(true) }
    // An empty string keeps the repository's order; "size" and "date" pick the matching comparator
    // below.
    var sortBy by remember { mutableStateOf("") }

    // Restarts when rootPath or the extension changes, and the earlier search is cancelled.
    // Because toList waits for the flow to complete, results arrive all at once rather than row by
    // row.
    LaunchedEffect(rootPath, selectedExtension.value) {
        isSearching.value = true
        updateSearchState(fileRepository.searchFilesByExtension(rootPath, selectedExtension.value).toList(), results, isSearching)
    }

    // The name match ignores case, so the query "rep" keeps "Report.PDF". An empty query keeps
    // every result. Sorting runs after filtering, on the smaller list.
    val shown = results.value
        .filter { it.name.contains(searchQuery.value, ignoreCase = true) }
        .let { list ->
            when (sortBy) {
                "size" -> list.sortedWith(FileItemsBySizeDesc())
                "date" -> list.sortedWith(FileItemsByLastModifiedDesc())
                else -> list
            }
        }

    NexoraScaffold(
        topBar = {
            NexoraTopBar(onBack = onBack, title = {
                Text("Search Files", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
            })
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = NexoraTokens.screenHPad),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box {
                    OutlinedButton(onClick = { isDropdownExpanded.value = true }) {
                        // The lookup with first throws if selectedExtension is not one of the
                        // listed extensions, so the selection must come from searchOptions.
                        Text(searchOptions.first { it.second == selectedExtension.value }.first + " (.${selectedExtension.value})")
                        Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                    }
                    DropdownMenu(expanded = isDropdownExpanded.value, onDismissRequest = { isDropdownExpanded.value = false }) {
                        // Each item passes its label and extension pair, together with the
                        // extension, menu and query states, to SelectOptionAction.
                        searchOptions.forEach { option ->
                            DropdownMenuItem(
                                text = { Text("${option.first} (.${option.second})") },
                                onClick = SelectOptionAction(option, selectedExtension, isDropdownExpanded, searchQuery)
                            )
                        }
                    }
                }
                // Tapping a chip that is already selected clears sortBy to "". Tapping Size while
                // Date is active switches to size, so at most one sort applies.
                FilterChip(selected = sortBy == "size", onClick = { sortBy = if (sortBy == "size") "" else "size" }, label = { Text("Size") })
                FilterChip(selected = sortBy == "date", onClick = { sortBy = if (sortBy == "date") "" else "date" }, label = { Text("Date") })
            }
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Filter by name") },
                singleLine = true
            )
            // The branch order matters: while a search runs, the spinner replaces both the list
            // and the empty message. Without it, stale or empty results would show.
            when {
                isSearching.value -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // This message also appears when files were found but the name filter hides all of
                // them.
                shown.isEmpty() -> Text(
                    "No .${selectedExtension.value} files found",
                    modifier = Modifier.padding(vertical = 32.dp).align(Alignment.CenterHorizontally),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                else -> NexoraCard(Modifier.fillMaxWidth()) {
                    LazyColumn {
                        // Each path is used as the item key, so paths must be unique within the
                        // list.
                        items(shown, key = { it.path }) { item ->
                            SearchResultRow(item, onClick = { onNavigateToEditor(item.path) })
                            // Adds a divider after every row except the last one.
                            if (item != shown.last()) NexoraRowDivider()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one result as a row that responds to taps across its full width. It shows an icon, the
 * name, the size in kilobytes and the full path.
 */
@Composable
private fun SearchResultRow(item: FileItem, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = NexoraTokens.screenHPad, vertical = NexoraTokens.rowPadV),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its tint are both chosen from the item by getFileIcon and getFileIconColor.
        Icon(getFileIcon(item), contentDescription = null, tint = getFileIconColor(item), modifier = Modifier.size(NexoraTokens.iconSize))
        Spacer(Modifier.width(16.dp))
        Column {
            Text(item.name, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground, maxLines = 1)
            // The size and path share one line that is clipped to a single line, so long paths are
            // cut off.
            Text("${item.size / 1024} KB · ${item.path}", style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        }
    }
}
