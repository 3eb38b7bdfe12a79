/*
 * Describes one file-system entry, as returned by FileRepository listing and search calls.
 */
package com.example.androidutilities.data

data class FileItem(
    val name: String,
    val path: String,
    val isDirectory: Boolean,
    val size: Long,
    val lastModified: Long,
    val mimeType: String
)
