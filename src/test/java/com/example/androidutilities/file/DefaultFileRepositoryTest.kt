/*
 * Exercises DefaultFileRepository directly against a temporary folder and checks every outcome on
 * disk. The tests cover zip and unzip round trips, content hashes, the batch rename rules and
 * extension search. They also cover the hidden-file filter of listFiles and the false or null
 * results for bad input. JUnit builds a new instance for each test, so each test gets its own
 * fresh temporary root.
 */
package com.example.androidutilities.file

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.data.DefaultFileRepository
import com.example.androidutilities.data.RenameOptions
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DefaultFileRepositoryTest {
    private val repo = DefaultFileRepository()
    private val root = Files.createTempDirectory("repo").toFile()

    /**
     * Creates missing parent folders; the default content is the relative path itself.
     */
    private fun file(path: String, text: String = path) = File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    @Test
    fun zipAndUnzipRoundTripAFolderAndASelection() {
        file("Docs/a.txt", "alpha")
        file("Docs/sub/b.txt", "beta")
        file("c.md", "gamma")
        // Zipping a folder keeps its name as the top entry, so unzipping into out yields
        // out/Docs/....
        assertTrue(repo.zip(File(root, "Docs").path, File(root, "Docs.zip").path))
        assertTrue(repo.unzip(File(root, "Docs.zip").path, File(root, "out").path))
        assertEquals("alpha", File(root, "out/Docs/a.txt").readText())
        assertEquals("beta", File(root, "out/Docs/sub/b.txt").readText())

        // zipMultiple puts each source at the top of the archive, a folder and a loose file alike.
        assertTrue(repo.zipMultiple(listOf(File(root, "Docs").path, File(root, "c.md").path), File(root, "all.zip").path))
        assertTrue(repo.unzip(File(root, "all.zip").path, File(root, "all").path))
        assertEquals(setOf("Docs", "c.md"), File(root, "all").list()!!.toSet())
        assertEquals("gamma", File(root, "all/c.md").readText())
    }

    @Test
    fun hashesOfKnownContent() {
        // Fixed expected hex digests of the three-byte text abc.
        val hashes = repo.calculateHash(file("abc.txt", "abc").path)!!
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hashes.md5)
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hashes.sha1)
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hashes.sha256)
    }

    @Test
    fun batchRenameFollowsThePreviewRuleInListOrder() {
        // Worked example: "img one" becomes "pic one", then with spaces removed "picone", then
        // x_picone! and finally _07 before .jpg. For "img two.tar.gz" only the last dot splits off
        // the extension, so the name is x_pictwo.tar!_08.gz.
        val paths = listOf(file("img one.jpg"), file("img two.tar.gz"), file("notes")).map { it.path }
        val options = RenameOptions(prefix = "x_", suffix = "!", replaceTarget = "img", replaceValue = "pic", removeChars = " ", startIndex = 7, padding = 2)
        assertTrue(repo.batchRename(paths, options))
        assertEquals(setOf("x_picone!_07.jpg", "x_pictwo.tar!_08.gz", "x_notes!_09"), root.list()!!.toSet())
        // Without numbering, only the text options apply
        assertTrue(repo.batchRename(listOf(File(root, "x_notes!_09").path), RenameOptions(replaceTarget = "_09")))
        assertTrue(File(root, "x_notes!").exists())
    }

    @Test
    fun searchByExtensionWalksTheTreeAndListingHidesDotFiles() = runBlocking {
        file("a/b/deep.TXT"); file("top.txt"); file("other.md"); file(".hidden.txt")
        // The extension match ignores case, descends into subfolders and includes dot files, while
        // other.md is left out.
        val found = repo.searchFilesByExtension(root.path, ".txt").toList().map { it.name }.toSet()
        assertEquals(setOf("deep.TXT", "top.txt", ".hidden.txt"), found)
        // Without hidden files the listing holds only top-level entries in this order; with them
        // there are four, counting .hidden.txt.
        assertEquals(listOf("a", "other.md", "top.txt"), repo.listFiles(root.path, false).map { it.name })
        assertEquals(4, repo.listFiles(root.path, true).size)
    }

    @Test
    fun failuresGiveFalseOrNull() {
        val f = file("f.txt")
        File(root, "dir").mkdirs()
        val missing = File(root, "missing").path
        // An existing name and a blank name are both refused.
        assertFalse(repo.createFolder(root.path, "dir"))
        assertFalse(repo.createFolder(root.path, " "))
        assertFalse(repo.createFile(root.path, "f.txt", ""))
        assertFalse(repo.createFile(missing, "x.txt", ""))
        assertFalse(repo.rename(missing, "y"))
        // Renaming onto the name of an existing folder is refused.
        assertFalse(repo.rename(f.path, "dir"))
        assertFalse(repo.delete(missing))
        assertFalse(repo.zip(missing, File(root, "m.zip").path))
        assertFalse(repo.unzip(missing, File(root, "u").path))
        // A plain text file is not an archive, so unzipping it fails.
        assertFalse(repo.unzip(f.path, File(root, "u").path))
        // Hashing gives null for a folder and for a missing path.
        assertNull(repo.calculateHash(File(root, "dir").path))
        assertNull(repo.calculateHash(missing))
        file("g.txt")
        // g.txt now exists, so renaming f.txt to g.txt would collide and the call returns false.
        assertFalse(repo.batchRename(listOf(f.path), RenameOptions(replaceTarget = "f", replaceValue = "g")))
    }
}
