/*
 * Checks batch renaming in two ways, through BatchRenameScreen and through
 * DefaultFileRepository.batchRename, all within one Rename folder in external storage. The screen
 * test confirms that the previewed names are exactly the names found on disk after confirming. The
 * repository tests pin three things: removal runs before replacement, padding is only a minimum
 * width, and a dot file keeps its name as the extension. names() sorts the listing so the
 * assertions do not depend on directory order.
 */
package com.example.androidutilities.file

import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.data.DefaultFileRepository
import com.example.androidutilities.data.RenameOptions
import com.example.androidutilities.theme.AndroidUtilitiesTheme
import com.example.androidutilities.ui.file.BatchRenameScreen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BatchRenameTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Assertions on names() assume this folder holds only the files the current test created.
     */
    private val dir = File(Environment.getExternalStorageDirectory(), "Rename").apply { mkdirs() }

    private fun names() = dir.list()!!.sorted()

    @Test
    fun previewedNamesAreTheNamesGivenOnDisk() {
        // Each file's content is its original name, so reading a renamed file shows which original
        // it came from.
        val paths = listOf("b.txt", "a.jpg", "notes").map { File(dir, it).apply { writeText(it) }.path }
        var left = false
        // The back callback only sets a flag, which later proves the screen left after renaming.
        rule.setContent { AndroidUtilitiesTheme { BatchRenameScreen(filePaths = paths, onBack = { left = true }) } }
        rule.onNodeWithText("Prefix").performTextInput("trip_")
        // The numbering switch is taken to be the only toggleable node; it is scrolled into view
        // before the click.
        rule.onNode(isToggleable()).performScrollTo().performClick() // Add Sequential Numbers
        // numbering follows the list order, padded to 2
        listOf("→ trip_b_01.txt", "→ trip_a_02.jpg", "→ trip_notes_03").forEach {
            // The preview lives in a scrollable list, so each expected line is scrolled to; this
            // fails if the line is absent.
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it))
        }

        // The count-labelled button is tapped first, then the exact-text Rename button, before the
        // result is checked.
        rule.onNodeWithText("Rename 3 Files").performClick()
        rule.onNodeWithText("Rename").performClick()
        rule.waitForIdle()
        assertTrue("the screen leaves after a rename", left)
        // Sorted by name, so a comes before b even though b was numbered 01 from its list
        // position.
        assertEquals(listOf("trip_a_02.jpg", "trip_b_01.txt", "trip_notes_03"), names())
        assertEquals("b.txt", File(dir, "trip_b_01.txt").readText())
    }

    @Test
    fun removeRunsBeforeReplaceAndPaddingIsAMinimumWidth() {
        val repository = DefaultFileRepository()
        // Worked example: removing a turns ab into b, then replacing b with a gives a; the .txt
        // extension is left alone.
        val ab = File(dir, "ab.txt").apply { writeText("") }.path
        // "a" is removed first, so the "b" -> "a" replacement is not removed again
        assertTrue(repository.batchRename(listOf(ab), RenameOptions(removeChars = "a", replaceTarget = "b", replaceValue = "a")))
        assertEquals(listOf("a.txt"), names())

        val a = File(dir, "a.txt").path
        // Numbering appends _ and the index padded to three digits, before the extension: a.txt
        // becomes a_007.txt.
        assertTrue(repository.batchRename(listOf(a), RenameOptions(startIndex = 7, padding = 3)))
        assertEquals(listOf("a_007.txt"), names())
        // The suffix x comes before the number, and 1234 keeps all four digits because padding 2
        // is only a minimum.
        assertTrue(repository.batchRename(listOf(File(dir, "a_007.txt").path), RenameOptions(suffix = "x", startIndex = 1234, padding = 2)))
        assertEquals(listOf("a_007x_1234.txt"), names())
    }

    @Test
    fun dotFilesKeepTheirNameAsExtension() {
        // .bashrc is split into an empty base with extension bashrc, so the prefix x yields
        // x.bashrc.
        val bashrc = File(dir, ".bashrc").apply { writeText("") }.path
        assertTrue(DefaultFileRepository().batchRename(listOf(bashrc), RenameOptions(prefix = "x")))
        assertEquals(listOf("x.bashrc"), names())
    }
}
