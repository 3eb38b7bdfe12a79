/*
 * Declares file operations on string paths: listing, creating, deleting, renaming, zipping,
 * unzipping, hashing, searching and MIME lookup, with mutating calls reporting success as a
 * Boolean.
 */
package com.example.androidutilities.data

import kotlinx.coroutines.flow.Flow

interface FileRepository {
    fun listFiles(path: String, showHidden: Boolean): List<FileItem>
    fun getRootPath(): String
    fun createFolder(parentPath: String, name: String): Boolean
    fun createFile(parentPath: String, name: String, content: String): Boolean
    fun delete(path: String): Boolean
    fun rename(path: String, newName: String): Boolean
    fun batchRename(filesList: List<String>, options: RenameOptions): Boolean
    fun zip(sourcePath: String, destZipPath: String): Boolean
    fun zipMultiple(sourcePaths: List<String>, destZipPath: String): Boolean
    fun unzip(zipFilePath: String, destDirPath: String): Boolean
    /**
     * A null result means no FileHashes was produced for the path.
     */
    fun calculateHash(filePath: String): FileHashes?
    fun searchFilesByExtension(rootPath: String, extension: String): Flow<FileItem>
    fun getMimeType(filePath: String): String
}
