/*
 * Sorts file items largest first by their size field.
 */
package com.example.androidutilities.ui.file

import com.example.androidutilities.data.FileItem
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class FileSizeDescending : Comparator<FileItem> {
    /**
     * With sizes 10 and 4, compareValues(4, 10) is negative, so 10 comes first.
     */
    override fun compare(a: FileItem, b: FileItem): Int = compareValues(b.size, a.size)
}
