/*
 * Runs the file manager list screen on Robolectric's shadowed external storage, with all-files
 * access set through the AppOpsManager shadow. Before each test the storage gets a fixed tree:
 * Docs/notes.txt, an empty Music folder, readme.txt and a hidden .hidden file. Each test acts
 * through menus, dialogs, long presses and multi-select, then checks the results on disk and in
 * DefaultPreferenceRepository. The shown and gone helpers poll for up to five seconds because
 * listing and file work finish asynchronously.
 */
package com.example.androidutilities.file

import android.app.AppOpsManager
import android.content.Context
import android.os.Environment
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.FileList
import com.example.androidutilities.data.DefaultPreferenceRepository
import com.example.androidutilities.showApp
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(AndroidJUnit4::class)
class FileListScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Set in storage() before every test, so it always points at the shadowed external storage
     * root.
     */
    private lateinit var root: File
    /**
     * A getter, so each use builds a new repository that reads the values stored at that moment.
     */
    private val prefs get() = DefaultPreferenceRepository(rule.activity)

    @Before
    fun storage() {
        // Environment.isExternalStorageManager() looks at the first external storage volume
        ShadowEnvironment.addExternalDir("primary")
        // Access is granted by default; only the permission test turns it off first.
        allFilesAccess(true)
        root = Environment.getExternalStorageDirectory()
        File(root, "Docs").mkdirs()
        File(root, "Docs/notes.txt").writeText("hello")
        File(root, "Music").mkdirs()
        File(root, "readme.txt").writeText("read me")
        File(root, ".hidden").writeText("")
    }

    // The host's part: all-files access as the system settings page grants it
    private fun allFilesAccess(granted: Boolean) {
        val app = rule.activity.application
        // Sets the app-op for this app's uid and package; MODE_IGNORED reads as not granted.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            "android:manage_external_storage", app.applicationInfo.uid, app.packageName,
            if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        )
    }
    private fun shown(text: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    /**
     * Restricting to clickable nodes keeps a dialog title with the same words, such as Rename or
     * Delete, from matching.
     */
    private fun button(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasClickAction())
    private fun menu(item: String, action: String) {
        // Each row's overflow menu is found by the content description "Options for" plus the item
        // name.
        rule.onNodeWithContentDescription("Options for $item").performClick()
        rule.onNodeWithText(action).performClick()
    }
    /**
     * readme.txt appearing is taken as the sign that the root listing has loaded.
     */
    private fun start() { rule.showApp(FileList()); shown("readme.txt") }

    @Test
    fun browsesFoldersHiddenFilesAndOpensTextInTheEditor() {
        start()
        // Hidden files start out filtered, so .hidden has no node until the menu option is
        // toggled.
        assertTrue(rule.onAllNodes(hasText(".hidden")).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Show hidden files").performClick()
        shown(".hidden")
        val top = { t: String -> rule.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.top }
        // Default sort puts folders above files.
        assertTrue(top("Docs") < top("readme.txt"))
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Sort by size").performClick()
        // After sorting by size, readme.txt must rise above Docs.
        rule.waitUntil(5_000) { top("readme.txt") < top("Docs") }
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Grid view").performClick()
        // In grid view a folder tile shows its item count, and Docs holds one file.
        shown("1 items")
        rule.onNodeWithText("Docs").performClick()
        shown("notes.txt")
        rule.onNodeWithText("notes.txt").performClick()
        shown("hello") // the editor holds the file's text
        // Opening a file from the list records a recent entry with the action Opened.
        assertEquals("Opened", prefs.getRecents().single { it.path.endsWith("notes.txt") }.action)
        // System back goes one folder up; the in-screen back leaves the chain, to the root's recents
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        shown("notes.txt")
        rule.onNodeWithContentDescription("Back").performClick()
        shown("RECENT")
        shown("Music")
    }

    @Test
    fun asksForStorageAccessAndListsOnceGrantedOnResume() {
        allFilesAccess(false)
        rule.showApp(FileList())
        rule.onNodeWithText("Grant Access").performClick()
        // Grant Access starts the system all-files access settings page, which the activity shadow
        // records.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(rule.activity).nextStartedActivity.action)
        allFilesAccess(true)
        // Moving to STARTED and then RESUMED replays onResume, where the screen checks access
        // again and now lists the files.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        shown("readme.txt")
    }

    @Test
    fun createRefusesAnEmptyNameThenMakesAFolderAndAFile() {
        start()
        rule.onNodeWithContentDescription("New").performClick()
        button("Create").performClick()
        rule.onNodeWithText("Create New").assertExists()
        // An empty name keeps the dialog open and creates nothing: the root still holds Docs,
        // Music, readme.txt and .hidden.
        assertEquals(4, root.list()!!.size)
        rule.onNode(hasSetTextAction()).performTextReplacement("Fresh")
        button("Create").performClick()
        rule.waitUntil(5_000) { File(root, "Fresh").isDirectory }
        shown("Fresh")
        rule.onNodeWithContentDescription("New").performClick()
        // Choosing File switches the dialog from making a folder to making a file.
        rule.onNodeWithText("File").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("todo.txt")
        button("Create").performClick()
        rule.waitUntil(5_000) { File(root, "todo.txt").isFile }
    }

    @Test
    fun renamesAndDeletesWithConfirmationUnlessTurnedOff() {
        start()
        menu("readme.txt", "Rename")
        rule.onNode(hasSetTextAction()).performTextReplacement("guide.txt")
        button("Rename").performClick()
        rule.waitUntil(5_000) { File(root, "guide.txt").exists() }
        assertFalse(File(root, "readme.txt").exists())
        // Renaming keeps the file's content.
        assertEquals("read me", File(root, "guide.txt").readText())

        shown("guide.txt")
        menu("guide.txt", "Delete")
        rule.onNodeWithText("Confirm Delete").assertExists()
        button("Cancel").performClick()
        assertTrue(File(root, "guide.txt").exists())
        menu("guide.txt", "Delete")
        button("Delete").performClick()
        rule.waitUntil(5_000) { !File(root, "guide.txt").exists() }

        // With the confirmation preference off, Delete acts at once and no dialog is shown.
        prefs.setShowDeleteConfirmation(false)
        menu("Docs", "Delete")
        rule.waitUntil(5_000) { !File(root, "Docs").exists() }
        assertTrue(rule.onAllNodes(hasText("Confirm Delete")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun zipsAFolderAndUnzipsItBack() {
        start()
        menu("Docs", "Zip")
        // The snackbar shows the archive's absolute path next to the zipped folder.
        shown("Zip created at: ${File(root, "Docs.zip").absolutePath}")
        assertTrue(File(root, "Docs.zip").isFile)
        // Docs is deleted behind the screen's back, so its absence after Open Folder shows that
        // the listing was read afresh.
        File(root, "Docs").deleteRecursively()
        // "Open Folder" shows the archive's folder, listed afresh
        rule.onNodeWithText("Open Folder").performClick()
        shown("Docs.zip")
        assertTrue(rule.onAllNodes(hasText("Docs")).fetchSemanticsNodes().isEmpty())
        menu("Docs.zip", "Unzip")
        rule.waitUntil(5_000) { File(root, "Docs/notes.txt").exists() }
        assertEquals("hello", File(root, "Docs/notes.txt").readText())
        // The archive is extracted into its own folder, the root.
        shown("Extracted to: ${root.absolutePath}")
    }

    @Test
    fun starsAFolderIntoTheStarredSectionAndUnstarsIt() {
        start()
        menu("Music", "Star")
        shown("STARRED")
        // Favourites are stored as full paths.
        assertEquals(listOf(File(root, "Music").path), prefs.getFavourites())
        rule.onNodeWithContentDescription("Unstar Music").performClick()
        gone("STARRED")
        assertTrue(prefs.getFavourites().isEmpty())

        // With show_starred off the section stays hidden
        rule.activity.getSharedPreferences("file_manager_prefs", Context.MODE_PRIVATE).edit().putBoolean("show_starred", false).commit()
        prefs.addFavourite(File(root, "Music").path)
        // Entering Music and coming back makes the root list again with the new settings.
        rule.onNodeWithText("Music").performClick()
        gone("readme.txt")
        rule.onNodeWithContentDescription("Back").performClick()
        shown("readme.txt")
        assertTrue(rule.onAllNodes(hasText("STARRED")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun multiSelectZipsDeletesAndBatchRenames() {
        start()
        // A long press starts selection, and each later tap adds an item.
        rule.onNodeWithText("Docs").performTouchInput { longClick() }
        rule.onNodeWithText("Music").performClick()
        shown("2 selected")
        rule.onNodeWithContentDescription("Zip selected").performClick()
        // The archive gets a generated Archive_ name, so the test waits for any such file.
        rule.waitUntil(5_000) { root.list()!!.any { it.startsWith("Archive_") } }
        val archive = root.listFiles()!!.single { it.name.startsWith("Archive_") }
        // Folders are stored as entries ending in a slash, so the empty Music folder still appears
        // in the archive.
        ZipFile(archive).use { zip -> assertEquals(setOf("Docs/", "Docs/notes.txt", "Music/"), zip.entries().toList().map { it.name }.toSet()) }

        // Selection ends once the zip finishes.
        gone("2 selected")
        rule.onNodeWithText("readme.txt").performTouchInput { longClick() }
        rule.onNodeWithText(archive.name).performClick()
        rule.onNodeWithContentDescription("Delete selected").performClick()
        // Deleting a selection asks for confirmation, which here is accepted.
        button("Delete").performClick()
        rule.waitUntil(5_000) { !archive.exists() && !File(root, "readme.txt").exists() }

        rule.onNodeWithText("Music").performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Batch rename").performClick()
        // Batch rename opens the rename screen, whose options label shows it has appeared.
        shown("Options:")
    }
}
