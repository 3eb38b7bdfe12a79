/*
 * Sorts file items newest first, reading each path's modification time from disk on every
 * comparison; missing files report 0 and sort last.
 */
package com.example.androidutilities.ui.file

import com.example.androidutilities.data.FileItem
import java.io.File
import java.util.Comparator

class FileItemsByLastModifiedDesc : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int = compareValues(File(b.path).lastModified(), File(a.path).lastModified())
}
