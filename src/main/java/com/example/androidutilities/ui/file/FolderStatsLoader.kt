/*
 * load reads the folder on the IO dispatcher, then stores the (count, label) pair in the shared
 * map under the path.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles loading and caching folder statistics (entry count and size of the
 * files directly inside the folder).
 */
internal class FolderStatsLoader(
    private val folderStatsMap: SnapshotStateMap<String, Pair<Int, String>>,
    private val path: String
) {

    suspend fun load() {
        val stats = withContext(Dispatchers.IO) {
            try {
                val directoryFile = File(path)
                // The count includes subfolders, while the size adds only regular files at this
                // level; a null listing gives 0.
                val fileCount = directoryFile.list()?.size ?: 0
                val dirSize =
                    directoryFile.listFiles()?.sumOf { if (it.isFile) it.length() else 0L }
                        ?: 0L

                // Integer division picks the unit: 3,500,000 bytes gives 3 MB, while 900,000 bytes
                // gives 0 MB and so 878 KB.
                fileCount to if (dirSize / (1024 * 1024) > 0) {
                    "${dirSize / (1024 * 1024)} MB"
                } else {
                    "${dirSize / 1024} KB"
                }
            } catch (e: Exception) {
                0 to "0 KB"
            }
        }
        folderStatsMap[path] = stats
    }
}
