/*
 * Opens the text editor on a real file in external storage and follows the save path end to end.
 * The file's text has to appear first, and an edit saved with the Save action must reach disk. A
 * success toast must show, and an "Edited" entry must head the recents that
 * DefaultPreferenceRepository returns. A path that was never created must instead raise an error
 * toast naming the file.
 */
package com.example.androidutilities.editor

import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.TextEditor
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.showApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TextEditorScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun editsAreSavedToDiskWithAToastAndARecentEntry() {
        // The file is written before showApp so the editor has existing text to load.
        val file = File(Environment.getExternalStorageDirectory(), "todo.txt").apply { writeText("old line") }
        rule.showApp(TextEditor(file.path))
        // Loading is asynchronous, so the test polls for up to five seconds instead of asserting
        // at once.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("old line").fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("old line").performTextReplacement("new line\nsecond")
        rule.onNodeWithContentDescription("Save").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("File saved successfully").fetchSemanticsNodes().isNotEmpty() }

        assertEquals("new line\nsecond", file.readText())
        // Expects the saved file at the head of the recents list, paired with the action Edited.
        val recent = DefaultPreferenceRepository(rule.activity).getRecents().first()
        assertEquals(file.path to "Edited", recent.path to recent.action)
        // Tapping the toast dismisses it
        rule.onNodeWithText("File saved successfully").performClick()
        rule.onNodeWithText("File saved successfully").assertDoesNotExist()
    }

    @Test
    fun aFileThatCannotBeReadGivesAnErrorToast() {
        // missing.txt is never created, so the read fails and only the toast can appear.
        rule.showApp(TextEditor(File(Environment.getExternalStorageDirectory(), "missing.txt").path))
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Could not open missing.txt").fetchSemanticsNodes().isNotEmpty() }
    }
}
