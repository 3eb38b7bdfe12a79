/*
 * Computes hashes for one file item through the repository and stores them in a shared Compose
 * state.
 */
package com.example.androidutilities.ui.file

import androidx.compose.runtime.MutableState
import com.example.androidutilities.data.FileHashes
import com.example.androidutilities.data.FileItem
import com.example.androidutilities.data.FileRepository

class FileListHashCalculation(
    private val item: FileItem,
    private val fileRepository: FileRepository,
    private val fileHashes: MutableState<FileHashes?>
) {
    suspend operator fun invoke() {
        // For a directory nothing is written, so fileHashes keeps its previous value.
        if (!item.isDirectory) {
            val hashes = fileRepository.calculateHash(item.path)
            fileHashes.value = hashes
        }
    }
}
