/*
 * Settings passed to batchRename; every field has a default, so callers set only those they need.
 */
package com.example.androidutilities.data

data class RenameOptions(
    val prefix: String = "",
    val suffix: String = "",
    val replaceTarget: String = "",
    val replaceValue: String = "",
    val removeChars: String = "",
    val startIndex: Int = -1,
    val padding: Int = 0
)
