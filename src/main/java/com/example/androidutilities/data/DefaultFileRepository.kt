/*
 * Implements FileRepository on java.io.File paths under the shared storage root. Single-entry
 * operations check for blank names and existing targets before the platform call, so nothing is
 * overwritten. batchRename builds each new name and hands it to rename, and zip wraps zipMultiple.
 * listFiles and searchFilesByExtension both build FileItems through toFileItem, which calls
 * getMimeType.
 */
package com.example.androidutilities.data

import android.os.Environment
import android.webkit.MimeTypeMap
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * File operations on the device's external storage, each reporting failure as false or null.
 */
class DefaultFileRepository : FileRepository {

    /**
     * A path that is not a readable folder makes File.listFiles return null, which becomes an
     * empty list. Folders come first because false sorts before true, and names then sort ignoring
     * case: folder "b", "C.txt", "a.txt" come out as b, a.txt, C.txt.
     */
    override fun listFiles(path: String, showHidden: Boolean): List<FileItem> =
        (File(path).listFiles() ?: emptyArray())
            .filter { showHidden || !it.name.startsWith(".") }
            .sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase(Locale.ROOT) }))
            .map { it.toFileItem() }

    override fun getRootPath(): String = Environment.getExternalStorageDirectory().absolutePath

    override fun createFolder(parentPath: String, name: String): Boolean {
        val folder = File(parentPath, name)
        // Blank names and existing entries are refused; mkdirs also creates any missing folders in
        // parentPath.
        return name.isNotBlank() && !folder.exists() && folder.mkdirs()
    }

    override fun createFile(parentPath: String, name: String, content: String): Boolean = try {
        val file = File(parentPath, name)
        // An existing file is never overwritten; writeText writes UTF-8, and an I/O failure lands
        // in the catch as false.
        if (name.isBlank() || file.exists()) false else { file.writeText(content); true }
    } catch (e: Exception) {
        false
    }

    override fun delete(path: String): Boolean {
        val file = File(path)
        return file.exists() && file.deleteRecursively()
    }

    override fun rename(path: String, newName: String): Boolean {
        val file = File(path)
        // The target sits in the same folder, so only the name changes; an existing target makes
        // this fail rather than be replaced.
        val target = File(file.parentFile, newName)
        return file.exists() && newName.isNotBlank() && !target.exists() && file.renameTo(target)
    }

    /**
     * Renames with the rule BatchRenameScreen previews: remove, then find/replace, then prefix and
     * suffix, then "_" and the number, with the extension kept; one counter runs in list order.
     */
    override fun batchRename(filesList: List<String>, options: RenameOptions): Boolean {
        var count = options.startIndex
        var allRenamed = true
        for (path in filesList) {
            val file = File(path)
            // Only the last dot splits the name: "a.tar.gz" gives base "a.tar" and ext "gz"; with
            // no dot, ext is empty and the whole name is the base.
            val ext = file.name.substringAfterLast(".", "")
            var base = file.name.substringBeforeLast(".", file.name)
            // removeChars is removed as one literal substring wherever it appears, and
            // replaceTarget is matched literally too.
            if (options.removeChars.isNotEmpty()) base = base.replace(options.removeChars, "")
            if (options.replaceTarget.isNotEmpty()) base = base.replace(options.replaceTarget, options.replaceValue)
            base = options.prefix + base + options.suffix
            // A negative startIndex turns numbering off. With startIndex 1, padding 3 and prefix
            // "x_", "photo.jpg" becomes "x_photo_001.jpg" and the next file gets 002.
            if (options.startIndex >= 0) {
                val number = if (options.padding > 0) String.format("%0${options.padding}d", count) else count.toString()
                base = "${base}_$number"
                count++
            }
            val newName = if (ext.isNotEmpty()) "$base.$ext" else base
            // Unchanged names are skipped; a failed rename does not stop the loop and only makes
            // the result false.
            if (newName != file.name && !rename(path, newName)) allRenamed = false
        }
        return allRenamed
    }

    override fun zip(sourcePath: String, destZipPath: String): Boolean = zipMultiple(listOf(sourcePath), destZipPath)

    /** Each source goes in under its own name; a folder brings its whole tree. */
    override fun zipMultiple(sourcePaths: List<String>, destZipPath: String): Boolean = try {
        val sources = sourcePaths.map { File(it) }
        if (sources.isEmpty() || sources.any { !it.exists() }) false else {
            ZipOutputStream(File(destZipPath).outputStream().buffered()).use { zip ->
                for (source in sources) {
                    // The archive is left out of the walk when it lies inside a source folder, so
                    // it is never read into itself.
                    source.walkTopDown().filter { it.canonicalPath != File(destZipPath).canonicalPath }.forEach { file ->
                        val name = file.relativeTo(source.parentFile ?: source).invariantSeparatorsPath
                        // Names are relative to the source's parent, so zipping /sdcard/Docs gives
                        // "Docs/" and "Docs/a.txt"; a trailing "/" marks a folder entry.
                        if (file.isDirectory) {
                            zip.putNextEntry(ZipEntry("$name/"))
                        } else {
                            zip.putNextEntry(ZipEntry(name))
                            file.inputStream().use { it.copyTo(zip) }
                        }
                        zip.closeEntry()
                    }
                }
            }
            true
        }
    } catch (e: Exception) {
        false
    }

    override fun unzip(zipFilePath: String, destDirPath: String): Boolean = try {
        val destDir = File(destDirPath)
        destDir.mkdirs()
        ZipInputStream(File(zipFilePath).inputStream().buffered()).use { zip ->
            var entries = 0
            // nextEntry returns null after the last entry, which ends the sequence; copyTo reads
            // only the current entry's bytes. Entries written before a rejected one remain on
            // disk.
            generateSequence { zip.nextEntry }.forEach { entry ->
                entries++
                val out = File(destDir, entry.name)
                // An entry may not climb out of the destination ("../x")
                if (!out.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) return@use false
                if (entry.isDirectory) out.mkdirs() else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
            }
            // A file that is no zip reads as one with no entries
            entries > 0
        }
    } catch (e: Exception) {
        false
    }

    override fun calculateHash(filePath: String): FileHashes? = try {
        val file = File(filePath)
        if (!file.isFile) null else {
            // One read pass feeds all three digests in 64 KiB chunks, so memory use stays flat
            // whatever the file size.
            val digests = listOf("MD5", "SHA-1", "SHA-256").map { MessageDigest.getInstance(it) }
            file.inputStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digests.forEach { it.update(buffer, 0, read) }
                }
            }
            // Each digest becomes lowercase hex, two digits per byte (0x0A gives "0a"): 32
            // characters for MD5, 40 for SHA-1 and 64 for SHA-256.
            val (md5, sha1, sha256) = digests.map { d -> d.digest().joinToString("") { "%02x".format(it) } }
            FileHashes(md5, sha1, sha256)
        }
    } catch (e: Exception) {
        null
    }

    override fun searchFilesByExtension(rootPath: String, extension: String): Flow<FileItem> = flow {
        // Items are emitted as the walk finds them, on the IO dispatcher; "txt" and ".txt" ask for
        // the same thing, and "A.TXT" matches either.
        val wanted = extension.removePrefix(".")
        File(rootPath).walkTopDown()
            .filter { it.isFile && it.extension.equals(wanted, ignoreCase = true) }
            .forEach { emit(it.toFileItem()) }
    }.flowOn(Dispatchers.IO)

    /**
     * The extension is lowercased before lookup; a missing or unknown extension falls back to
     * application/octet-stream.
     */
    override fun getMimeType(filePath: String): String {
        val extension = File(filePath).extension.lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }

    private fun File.toFileItem() = FileItem(
        name = name,
        path = absolutePath,
        isDirectory = isDirectory,
        size = if (isDirectory) 0L else length(),
        lastModified = lastModified(),
        mimeType = if (isDirectory) "" else getMimeType(absolutePath)
    )
}
