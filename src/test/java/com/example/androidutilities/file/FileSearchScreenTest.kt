/*
 * Drives the file-search screen end to end. It seeds a folder tree on external storage, opens the
 * screen on that folder and checks which names the result list shows. The seeded files cover a
 * nested match, an upper-case extension, a file of another type and a .txt file outside the search
 * root. One run thus checks recursion, extension matching regardless of case, type filtering and
 * confinement to the root.
 */
package com.example.androidutilities.file

import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.FileSearch
import com.example.androidutilities.showApp
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FileSearchScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun findsFilesOfTheChosenExtensionAndOpensOneInTheEditor() {
        val root = File(Environment.getExternalStorageDirectory(), "SearchHere").apply { mkdirs() }
        File(root, "top.txt").writeText("top")
        File(root, "deep/er").mkdirs()
        File(root, "deep/er/notes.TXT").writeText("deep notes")
        File(root, "readme.md").writeText("# md")
        File(Environment.getExternalStorageDirectory(), "outside.txt").writeText("not under the root")

        rule.showApp(FileSearch(root.path))
        // Results arrive asynchronously, so the test waits up to five seconds for the deepest
        // match before it asserts anything else.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("notes.TXT").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("top.txt").assertExists()
        rule.onNodeWithText("readme.md").assertDoesNotExist()
        rule.onNodeWithText("outside.txt").assertDoesNotExist()

        rule.onNodeWithText("Filter by name").performTextInput("NOTES")
        rule.onNodeWithText("top.txt").assertDoesNotExist()

        // Another type from the picker searches again
        rule.onNodeWithText("Text (.txt)").performClick()
        // Choosing Markdown must run a fresh search, and waiting for readme.md covers that second
        // scan.
        rule.onNodeWithText("Markdown (.md)").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("readme.md").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("readme.md").performClick()
        // "# md" is readme.md's whole text, so seeing it shows the editor loaded the chosen file.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("# md").fetchSemanticsNodes().isNotEmpty() }
    }
}
