package com.example.androidutilities.data

import android.util.Base64
import androidx.core.graphics.ColorUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

/**
 * The developer tools' conversions. Bad input (JSON, Base64, URL escapes, a pattern) throws, so the
 * screen can show the reason to the user.
 */
class DefaultDevRepository : DevRepository {

    override fun formatJson(input: String): String =
        when (val value = JSONTokener(input.trim()).nextValue()) {
            is JSONObject -> value.toString(2)
            is JSONArray -> value.toString(2)
            else -> throw JSONException("Not a JSON object or array")
        }

    override fun base64Encode(input: String): String =
        Base64.encodeToString(input.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    // android.util.Base64 throws IllegalArgumentException on a bad length but skips characters
    // outside the alphabet, so those are refused first (java.util.Base64 needs API 26).
    override fun base64Decode(input: String): String {
        val text = input.trim()
        require(text.all { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it in "+/=\r\n" }) { "not a Base64 character" }
        return String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)
    }

    override fun urlEncode(input: String): String = URLEncoder.encode(input, "UTF-8")

    // Throws IllegalArgumentException on a broken "%" escape
    override fun urlDecode(input: String): String = URLDecoder.decode(input, "UTF-8")

    // Throws PatternSyntaxException (an IllegalArgumentException) on an invalid pattern
    override fun testRegex(pattern: String, text: String, flags: Set<RegexOption>): List<String> =
        Regex(pattern, flags).findAll(text).map { it.value }.toList()

    override fun generateUuid(count: Int, uppercase: Boolean): List<String> =
        List(count) { UUID.randomUUID().toString().let { if (uppercase) it.uppercase() else it } }

    /** One tag or text run per line, indented two spaces per open element. */
    override fun formatHtml(input: String): String {
        val voidTags = setOf("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "source", "track", "wbr")
        val out = StringBuilder()
        var depth = 0
        Regex("<[^>]*>|[^<]+").findAll(input).forEach { match ->
            val token = match.value.trim()
            if (token.isEmpty()) return@forEach
            val name = token.removePrefix("<").removePrefix("/").takeWhile { it.isLetterOrDigit() || it == '-' }.lowercase()
            val closing = token.startsWith("</")
            val opening = token.startsWith("<") && !closing && !token.startsWith("<!") && !token.startsWith("<?") &&
                !token.endsWith("/>") && name !in voidTags
            if (closing) depth = (depth - 1).coerceAtLeast(0)
            out.append("  ".repeat(depth)).append(token).append('\n')
            if (opening) depth++
        }
        return out.toString().trimEnd()
    }

    override fun formatCss(input: String): String = reindentBraces(input, javaScript = false)

    override fun formatJs(input: String): String = reindentBraces(input, javaScript = true)

    override fun rgbToHex(r: Int, g: Int, b: Int): String =
        String.format("#%02X%02X%02X", r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))

    /** "#RRGGBB" or "#RGB", the "#" optional; null when the text is no colour. */
    override fun hexToRgb(hex: String): Triple<Int, Int, Int>? {
        val digits = hex.trim().removePrefix("#")
        if (!digits.matches(Regex("[0-9a-fA-F]{3}|[0-9a-fA-F]{6}"))) return null
        val full = if (digits.length == 3) digits.map { "$it$it" }.joinToString("") else digits
        return Triple(full.substring(0, 2).toInt(16), full.substring(2, 4).toInt(16), full.substring(4, 6).toInt(16))
    }

    /** Hue in degrees 0..360, saturation and lightness as fractions 0..1. */
    override fun rgbToHsl(r: Int, g: Int, b: Int): Triple<Float, Float, Float> {
        val hsl = FloatArray(3)
        ColorUtils.RGBToHSL(r, g, b, hsl)
        return Triple(hsl[0], hsl[1], hsl[2])
    }

    override fun hslToRgb(h: Float, s: Float, l: Float): Triple<Int, Int, Int> {
        val color = ColorUtils.HSLToColor(floatArrayOf(h, s, l))
        return Triple(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color))
    }

    /**
     * Breaks lines after "{", ";" and "}" and indents by brace depth. In JavaScript, quoted text
     * and // comments stay as they are, ";" inside parentheses (a for loop) does not break, and
     * "}" stays on the line with a following ")", ";", ",", "." or else / catch / finally / while.
     */
    private fun reindentBraces(input: String, javaScript: Boolean): String {
        val out = StringBuilder()
        val line = StringBuilder()
        var depth = 0
        // Open parentheses at this brace depth; an enclosing level's count waits on the stack
        var parens = 0
        val outerParens = ArrayDeque<Int>()
        var quote: Char? = null
        var afterBrace = false

        fun flush() {
            val text = line.toString().trim()
            if (text.isNotEmpty()) out.append("  ".repeat(depth)).append(text).append('\n')
            line.clear()
        }

        var i = 0
        while (i < input.length) {
            val c = input[i]
            if (quote != null) {
                line.append(c)
                if (c == '\\' && i + 1 < input.length) line.append(input[++i])
                else if (c == quote) quote = null
                i++
                continue
            }
            if (afterBrace && !c.isWhitespace()) {
                afterBrace = false
                val joins = c in ");,." || listOf("else", "catch", "finally", "while").any { input.startsWith(it, i) }
                if (!joins) flush() else if (c.isLetter()) line.append(' ')
            }
            when {
                javaScript && (c == '"' || c == '\'' || c == '`') -> { quote = c; line.append(c) }
                c == '(' -> { parens++; line.append(c) }
                c == ')' -> { parens = (parens - 1).coerceAtLeast(0); line.append(c) }
                javaScript && c == '/' && input.getOrNull(i + 1) == '/' -> {
                    // A line comment runs to the end of the line
                    val end = input.indexOf('\n', i).let { if (it < 0) input.length else it }
                    line.append(input, i, end)
                    flush()
                    i = end
                }
                c == '{' -> {
                    val head = line.toString().trim()
                    line.clear()
                    line.append(if (head.isEmpty()) "{" else "$head {")
                    flush()
                    depth++
                    outerParens.addLast(parens)
                    parens = 0
                }
                c == '}' -> {
                    flush()
                    depth = (depth - 1).coerceAtLeast(0)
                    parens = outerParens.removeLastOrNull() ?: 0
                    line.append('}')
                    if (javaScript) afterBrace = true else flush()
                }
                c == ';' && (!javaScript || parens == 0) -> { line.append(';'); flush() }
                c == '\n' -> if (!afterBrace) flush()
                else -> line.append(c)
            }
            i++
        }
        flush()
        return out.toString().trimEnd()
    }
}
