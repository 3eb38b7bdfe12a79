package com.example.androidutilities.ui.file

import com.example.androidutilities.data.FileItem
import java.util.Comparator

public class FileItemsBySizeDesc<T> : Comparator<T> {
    /**
     * Swapped operands sort largest first; non-FileItem elements throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as FileItem).size, (a as FileItem).size)
}
