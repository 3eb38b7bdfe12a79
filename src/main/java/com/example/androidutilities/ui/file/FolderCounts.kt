package com.example.androidutilities.ui.file

import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Returns the number of entries in the folder, or 0 when it cannot be read. */
fun countFiles(path: String): Int {
    // A null listing (not a directory, I/O error) and any exception both give 0.
    return try { File(path).list()?.size ?: 0 } catch (_: Exception) { 0 }
}

suspend fun countFolderItems(
    folderCountMap: SnapshotStateMap<String, Int>,
    path: String,
) {
    val count = withContext(Dispatchers.IO) { countFiles(path) }
    folderCountMap[path] = count
}
