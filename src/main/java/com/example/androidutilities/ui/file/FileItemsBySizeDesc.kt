/*
 * Sorts file items by their stored size, largest first, without touching the file system.
 */
package com.example.androidutilities.ui.file

import com.example.androidutilities.data.FileItem
import java.util.Comparator

class FileItemsBySizeDesc : Comparator<FileItem> {
    /**
     * Swapped operands sort largest first.
     */
    override fun compare(a: FileItem, b: FileItem): Int = compareValues(b.size, a.size)
}
