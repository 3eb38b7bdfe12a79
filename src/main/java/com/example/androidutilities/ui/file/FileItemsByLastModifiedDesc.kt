package com.example.androidutilities.ui.file

import com.example.androidutilities.data.FileItem
import java.io.File
import java.util.Comparator

public class FileItemsByLastModifiedDesc<T> : Comparator<T> {
    /**
     * Swapped operands sort newest first; missing files read 0 and sort last.
     */
    override fun compare(a: T, b: T): Int = compareValues(File((b as FileItem).path).lastModified(), File((a as FileItem).path).lastModified())
}
