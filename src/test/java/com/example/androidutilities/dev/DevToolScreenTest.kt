/*
 * Drives each developer tool through its Compose screen: it opens the tool with showApp, types
 * into text fields, clicks buttons and reads back the semantics tree or the system clipboard. The
 * code formatter is reached by tapping its entry in DevToolsList. The other tools (Base64, URL,
 * regex, UUID and colour) are opened directly by key. Text fields are located by label and read
 * through their editable text, so a result node that shows the same words is not mistaken for the
 * field.
 */
package com.example.androidutilities.dev

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.DevTool
import com.example.androidutilities.DevToolsList
import com.example.androidutilities.showApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DevToolScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Needs both a set-text action and the label text, so a plain Text node saying "Input" never
     * matches; onNode fails if two editable fields share the label.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Reads the EditableText property, the field's current content rather than its label; toString
     * flattens the annotated string, and an absent property would give the text "null".
     */
    private fun fieldText(label: String): String =
        field(label).fetchSemanticsNode().config.getOrNull(SemanticsProperties.EditableText).toString()

    @Test
    fun formatterFromTheListIndentsJsonAndExplainsBadJson() {
        rule.showApp(DevToolsList)
        rule.onNodeWithText("Code Formatter").performClick()
        field("Input").performTextReplacement("{\"a\":[1,2]}")
        rule.onNodeWithText("Format").performClick()
        // Worked example: {"a":[1,2]} comes back with two-space indents, and each array element
        // sits on its own line.
        rule.onNodeWithText("{\n  \"a\": [\n    1,\n    2\n  ]\n}").assertExists()

        field("Input").performTextReplacement("{\"a\":")
        rule.onNodeWithText("Format").performClick()
        // With substring set, only the words Invalid JSON need to appear somewhere in the node's
        // text.
        rule.onNodeWithText("Invalid JSON", substring = true).assertExists()

        // After switching to CSS the same Input field is reused; the expected output moves the
        // declaration onto an indented line but keeps color:red without a space.
        rule.onNodeWithText("CSS").performClick()
        field("Input").performTextReplacement("a{color:red}")
        rule.onNodeWithText("Format").performClick()
        rule.onNodeWithText("a {\n  color:red\n}").assertExists()
    }

    @Test
    fun base64EncodesDecodesCopiesAndRefusesBadInput() {
        rule.showApp(DevTool("base64"))
        field("Input").performTextReplacement("hello")
        rule.onNodeWithText("Encode").performClick()
        rule.onNodeWithText("aGVsbG8=").assertExists()

        // Freezing the clock lets the short-lived "Copied" state be seen; advanceTimeByFrame lets
        // the click's effects settle before the clipboard is read.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithContentDescription("Copy").performClick()
        rule.mainClock.advanceTimeByFrame()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("aGVsbG8=", clipboard.primaryClip!!.getItemAt(0).text.toString())
        rule.onNodeWithContentDescription("Copied").assertExists()
        // 2,100 ms must be past the revert delay, since the icon is expected to read "Copy" again
        // by then.
        rule.mainClock.advanceTimeBy(2_100)
        rule.onNodeWithContentDescription("Copy").assertExists()
        // Auto-advance is turned back on so the later clicks settle without manual frames.
        rule.mainClock.autoAdvance = true

        field("Input").performTextReplacement("aGVsbG8=")
        rule.onNodeWithText("Decode").performClick()
        rule.onNodeWithText("hello").assertExists()

        // A single character cannot form a Base64 group, so decoding must fail and show the error.
        field("Input").performTextReplacement("a")
        rule.onNodeWithText("Decode").performClick()
        rule.onNodeWithText("Invalid Base64", substring = true).assertExists()
    }

    @Test
    fun urlEncodesAndDecodes() {
        rule.showApp(DevTool("url"))
        field("Input").performTextReplacement("a b&c")
        rule.onNodeWithText("Encode").performClick()
        // Form-style encoding: the space becomes + and the & becomes %26.
        rule.onNodeWithText("a+b%26c").assertExists()
        field("Input").performTextReplacement("a+b%26c")
        rule.onNodeWithText("Decode").performClick()
        rule.onNodeWithText("a b&c").assertExists()
    }

    @Test
    fun regexListsEachMatchAndExplainsABadPattern() {
        rule.showApp(DevTool("regex"))
        field("Pattern").performTextReplacement("\\d+")
        field("Test text").performTextReplacement("a1b22")
        // No button is pressed, so matching runs as the fields change; \d+ over a1b22 finds "1"
        // and then "22".
        rule.onNodeWithText("2 matches").assertExists()
        rule.onNodeWithText("1").assertExists()
        rule.onNodeWithText("22").assertExists()

        field("Pattern").performTextReplacement("B\\d")
        // Matching is case-sensitive until Ignore case is ticked, after which B\d matches the
        // lowercase b2.
        rule.onNodeWithText("0 matches").assertExists()
        rule.onNodeWithText("Ignore case").performClick()
        rule.onNodeWithText("b2").assertExists()

        // An unbalanced "(" cannot compile, so the screen reports the pattern error instead of a
        // match count.
        field("Pattern").performTextReplacement("(")
        rule.onNodeWithText("Invalid pattern", substring = true).assertExists()
    }

    @Test
    fun uuidGeneratorShowsFiveUppercaseUuids() {
        rule.showApp(DevTool("uuid"))
        rule.onNodeWithText("Uppercase").assertExists()
        // Assumes the Uppercase switch is the only toggleable node on screen; onNode throws if
        // more than one matches.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState)).performClick()
        rule.onNodeWithText("Generate").performClick()
        // Version 4 layout with uppercase hex only: the third group starts with 4 and the fourth
        // with 8, 9, A or B, so lowercase output would fail the count.
        val v4 = Regex("[0-9A-F]{8}-[0-9A-F]{4}-4[0-9A-F]{3}-[89AB][0-9A-F]{3}-[0-9A-F]{12}")
        val uuids = rule.onAllNodes(SemanticsMatcher("is an upper-case UUID") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { v4.matches(it.text) } == true
        }).fetchSemanticsNodes()
        assertEquals(5, uuids.size)
    }

    @Test
    fun colourHexFillsRgbAndHslAndTheHueBarChangesIt() {
        rule.showApp(DevTool("color"))
        field("HEX").performTextReplacement("#FF8000")
        // The conversions land through recomposition, so the test waits for idle before reading
        // the other fields.
        rule.waitForIdle()
        // Worked example: FF, 80 and 00 give 255, 128 and 0. Green is half of red, so hue is 30;
        // lightness is (255+0)/2 out of 255, which is 50%.
        assertEquals("255, 128, 0", fieldText("RGB"))
        assertEquals("30, 100%, 50%", fieldText("HSL"))

        field("HSL").performTextReplacement("240, 100%, 50%")
        rule.waitForIdle()
        assertEquals("#0000FF", fieldText("HEX"))

        // A tap one third of the way along the hue bar is expected to give pure green. Saturation
        // 100% and lightness 50% carry over from the HSL entry, so RGB becomes 0, 255, 0.
        rule.onNodeWithContentDescription("Hue").performTouchInput { click(centerLeft + Offset(width / 3f, 0f)) }
        rule.waitForIdle()
        assertNotEquals("#0000FF", fieldText("HEX"))
        assertEquals("0, 255, 0", fieldText("RGB"))
    }
}
