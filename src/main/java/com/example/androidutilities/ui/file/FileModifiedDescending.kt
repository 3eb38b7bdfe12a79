/*
 * Sorts file items newest first, using each path's modification time on disk.
 */
package com.example.androidutilities.ui.file

import com.example.androidutilities.data.FileItem
import java.io.File
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class FileModifiedDescending : Comparator<FileItem> {
    /**
     * Putting b before a reverses the order; File.lastModified gives 0 for missing files, so they
     * sort last.
     */
    override fun compare(a: FileItem, b: FileItem): Int =
        compareValues(File(b.path).lastModified(), File(a.path).lastModified())
}
