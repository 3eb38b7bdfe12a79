/*
 * Declares developer-tool operations: formatting for JSON, HTML, CSS and JS, Base64 and URL
 * encoding, regex testing, UUID generation, and conversions between RGB, hex and HSL colours.
 */
package com.example.androidutilities.data

import kotlin.text.RegexOption

interface DevRepository {
    fun formatJson(input: String): String
    fun base64Encode(input: String): String
    fun base64Decode(input: String): String
    fun urlEncode(input: String): String
    fun urlDecode(input: String): String
    fun testRegex(pattern: String, text: String, flags: Set<RegexOption>): List<String>
    fun generateUuid(count: Int, uppercase: Boolean): List<String>
    fun formatHtml(input: String): String
    fun formatCss(input: String): String
    fun formatJs(input: String): String
    fun rgbToHex(r: Int, g: Int, b: Int): String
    /**
     * The nullable result lets an implementation report hex text that yields no colour.
     */
    fun hexToRgb(hex: String): Triple<Int, Int, Int>?
    fun rgbToHsl(r: Int, g: Int, b: Int): Triple<Float, Float, Float>
    fun hslToRgb(h: Float, s: Float, l: Float): Triple<Int, Int, Int>
}
