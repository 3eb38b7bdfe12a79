/*
 * Tests the APK tools against a Robolectric package manager holding one fake app. installApp
 * writes a small zip as base.apk and installs it with three permissions, one not granted, signed
 * by a certificate that keytool generates once per run. The UI tests open the list, detail and
 * signatures screens through showApp and wait for text before asserting. They compare hashes,
 * clipboard contents, the exported copy and the shared URI against that file's bytes. The
 * repository tests call DefaultApkRepository directly.
 */
package com.example.androidutilities.apk

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.ApkDetail
import com.example.androidutilities.ApkList
import com.example.androidutilities.ApkSignatures
import com.example.androidutilities.data.DefaultApkRepository
import com.example.androidutilities.data.PermissionItem
import com.example.androidutilities.showApp
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(AndroidJUnit4::class)
class ApkToolsTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Every package installed here points at this one file, so hashes, export and share are all
     * checked against its bytes.
     */
    private val apk = File(context.getDir("apps", 0), "base.apk")

    // The device: a storage volume and one signed app, installed from a real APK file.
    @Before
    fun installApp() {
        ShadowEnvironment.addExternalDir("primary")
        // Seeded Random writes the same bytes on every run, so the file and its hashes never
        // change.
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml")); zip.write(Random(6).nextBytes(700))
            zip.putNextEntry(ZipEntry("classes.dex")); zip.write(Random(7).nextBytes(4000))
        }
        // CAMERA and INTERNET are granted and ACCESS_FINE_LOCATION is not, which the detail test
        // counts as one "Not granted" row.
        install(
            PKG, "Pixel Notes",
            arrayOf("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET"),
            intArrayOf(REQUESTED_PERMISSION_GRANTED, 0, REQUESTED_PERMISSION_GRANTED),
            cert
        )
    }

    /**
     * Builds a PackageInfo by hand and registers it with the shadow package manager. A null signer
     * leaves both signatures and signingInfo unset, which is how the unsigned app is made.
     */
    private fun install(pkg: String, label: String, permissions: Array<String>, flags: IntArray, signer: X509Certificate?) {
        val info = PackageInfo().apply {
            packageName = pkg
            versionName = "2.1"
            longVersionCode = 21
            requestedPermissions = permissions
            requestedPermissionsFlags = flags
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                sourceDir = apk.path
                publicSourceDir = apk.path
                dataDir = context.getDir(pkg, 0).path
            }
            if (signer != null) {
                val signature = Signature(signer.encoded)
                signatures = arrayOf(signature)
                signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(signature)) }
            }
        }
        shadowOf(context.packageManager).installPackage(info)
    }

    /**
     * Polls the semantics tree for up to 5 s until a node with exactly this text exists, so
     * assertions do not run before it appears.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(timeoutMillis = 5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun digest(algorithm: String, bytes: ByteArray) = MessageDigest.getInstance(algorithm).digest(bytes)

    @Test
    fun listShowsTheInstalledAppAndOpensItsDetail() {
        rule.showApp(ApkList)
        waitForText("Pixel Notes")
        rule.onNodeWithText(PKG).assertExists()
        // The app under test is also installed and listed. The search below matches the fake app's
        // package but not that label.
        rule.onNodeWithText("Android Utilities").assertExists()
        rule.onNodeWithText("Search by name or package").performTextInput("example.notes")
        rule.onNodeWithText("Android Utilities").assertDoesNotExist()
        rule.onNodeWithText("Pixel Notes").performClick()
        waitForText("Export")
        rule.onNodeWithText("Version 2.1 (21)", substring = true).assertExists()
        // The data folder's in-screen back returns to the detail that opened it
        rule.onNodeWithText("Data").performClick()
        waitForText("This folder is empty")
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Export")
        // Scrolls the scrollable container until the button exists, since it may not be composed
        // yet.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("View Signatures"))
        rule.onNodeWithText("View Signatures").performClick()
        waitForText("SHA-256 Fingerprint")
    }

    @Test
    fun detailShowsHashesExportsSharesAndGroupsPermissions() {
        rule.showApp(ApkDetail(PKG))
        val bytes = apk.readBytes()
        // File hashes are expected as lowercase hex with no separators, unlike the colon-separated
        // certificate fingerprints.
        val hex = listOf("MD5", "SHA-1", "SHA-256").map { a -> digest(a, bytes).joinToString("") { "%02x".format(it) } }
        waitForText(hex[0])
        hex.forEach { rule.onNodeWithText(it).assertExists() }

        rule.onNodeWithContentDescription("Copy SHA-256").performScrollTo().performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(hex[2], clipboard.primaryClip!!.getItemAt(0).text)

        // The manifest view, then the permissions in category order, each under its category.
        val list = rule.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("View AndroidManifest.xml"))
        rule.onNodeWithText("View AndroidManifest.xml").performScrollTo().performClick()
        rule.onNodeWithText("<uses-permission android:name=\"android.permission.CAMERA\" />", substring = true).assertExists()
        val rows = listOf(
            "Camera (1)", "android.permission.CAMERA", "Location (1)", "android.permission.ACCESS_FINE_LOCATION",
            "Other / System (1)", "android.permission.INTERNET"
        )
        list.performScrollToNode(hasText(rows.last()))
        // Nodes come back in tree order, so comparing their texts with rows checks both grouping
        // and order. Categories are sorted by name, and each header counts its permissions.
        val shown = rule.onAllNodes(rows.map { hasText(it) }.reduce { a, b -> a or b }).fetchSemanticsNodes()
        assertEquals(rows, shown.map { it.config[SemanticsProperties.Text].first().text })
        assertEquals(1, rule.onAllNodesWithContentDescription("Not granted").fetchSemanticsNodes().size)

        list.performScrollToNode(hasText("Export"))
        // Export: a copy named after the label (letters and digits only) and the package.
        rule.onNodeWithText("Export").performClick()
        // The space is stripped from the label, so "Pixel Notes" becomes
        // PixelNotes_com.example.notes.apk under Download.
        val exported = File(File(Environment.getExternalStorageDirectory(), "Download"), "PixelNotes_$PKG.apk")
        waitForText("Exported to: ${exported.absolutePath}")
        assertArrayEquals(bytes, exported.readBytes())

        // Share: a chooser around a content:// URI that reads back the APK's bytes.
        rule.onNodeWithText("Share").performClick()
        val shadowApp = shadowOf(context)
        // The chooser may start after the click returns, so the test waits for it before taking
        // it.
        rule.waitUntil(timeoutMillis = 5_000) { shadowApp.peekNextStartedActivity() != null }
        val chooser = shadowApp.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent. Its stream URI must use the app's FileProvider
        // authority and read back the APK's bytes.
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.example.androidutilities.fileprovider", "${uri.scheme}://${uri.authority}")
        assertArrayEquals(bytes, context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }

    @Test
    fun signaturesShowTheCertificateSubjectAndFingerprints() {
        rule.showApp(ApkSignatures(PKG))
        waitForText(cert.subjectX500Principal.name)
        // Fingerprints are digests of the encoded certificate, written as uppercase hex pairs
        // joined by colons.
        val sha1 = digest("SHA-1", cert.encoded).joinToString(":") { "%02X".format(it) }
        val sha256 = digest("SHA-256", cert.encoded).joinToString(":") { "%02X".format(it) }
        rule.onNodeWithText(sha1).assertExists()
        rule.onNodeWithText(sha256).assertExists()
        rule.onNodeWithContentDescription("Copy SHA-256 Fingerprint").performScrollTo().performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(sha256, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun unsignedAppHasNoSigningInfo() {
        install("com.example.unsigned", "Unsigned", emptyArray(), IntArray(0), null)
        // The unsigned case is checked in the repository first, then on screen.
        assertNull(DefaultApkRepository().getSigningInfo(context, "com.example.unsigned"))
        rule.showApp(ApkSignatures("com.example.unsigned"))
        waitForText("No signing information available for this app.")
    }

    @Test
    fun repositoryFormatsFingerprintsAsColonSeparatedUppercaseHex() {
        val info = DefaultApkRepository().getSigningInfo(context, PKG)!!
        // SHA-1 is 20 bytes, giving 20 pairs with 19 colons, and SHA-256 is 32 bytes, giving 32
        // pairs with 31 colons. Each fingerprint doubles as the failure message.
        assertTrue(info.sha1Fingerprint, info.sha1Fingerprint.matches(Regex("[0-9A-F]{2}(:[0-9A-F]{2}){19}")))
        assertTrue(info.sha256Fingerprint, info.sha256Fingerprint.matches(Regex("[0-9A-F]{2}(:[0-9A-F]{2}){31}")))
    }

    @Test
    fun repositoryCategorisesPermissionsByFirstMatchAndSortsThem() {
        // A name matching several categories takes the first match. CAMERA_STORAGE is expected
        // under Camera rather than Storage, and FINE_CONTACTS under Location rather than Contacts.
        val expected = listOf(
            "com.example.CAMERA_STORAGE" to "Camera",
            "android.permission.ACCESS_COARSE_LOCATION" to "Location",
            "com.example.FINE_CONTACTS" to "Location",
            "android.permission.READ_CONTACTS" to "Contacts",
            "android.permission.WRITE_CALENDAR" to "Calendar",
            "android.permission.RECORD_AUDIO" to "Microphone",
            "android.permission.READ_MEDIA_IMAGES" to "Storage",
            "android.permission.CALL_PHONE" to "Phone & SMS",
            "android.permission.RECEIVE_SMS" to "Phone & SMS",
            "android.permission.POST_NOTIFICATIONS" to "Notifications",
            "android.permission.INTERNET" to "Other / System"
        )
        // The last permission has no flag, so it is left out.
        install(
            "com.example.perms", "Perms",
            (expected.map { it.first } + "android.permission.VIBRATE").toTypedArray(),
            IntArray(expected.size) { if (it % 2 == 0) REQUESTED_PERMISSION_GRANTED else 0 },
            null
        )
        // Even indices were installed as granted, so the expectation mirrors that. It is then
        // sorted by category, then by name, the order the repository must return.
        val wanted = expected.mapIndexed { i, (name, category) -> PermissionItem(name, category, i % 2 == 0) }
            .sortedWith(compareBy({ it.category }, { it.permissionName }))
        assertEquals(wanted, DefaultApkRepository().getAppPermissions(context, "com.example.perms"))
    }

    /**
     * The certificate is lazy, so keytool runs only once per test JVM, on first use.
     */
    companion object {
        const val PKG = "com.example.notes"
        const val SUBJECT = "CN=Pixel Signer, O=Example Org"

        // A self-signed certificate made for the run with the JDK's keytool.
        val cert: X509Certificate by lazy {
            // Only a unique path is needed, so the empty temp file is removed and keytool creates
            // the keystore there.
            val store = File.createTempFile("signer", ".p12").apply { delete() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            // Generates an EC key pair and a self-signed certificate with the fixed subject, valid
            // for 365 days.
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-keystore", store.path, "-storetype", "PKCS12", "-storepass", "secret",
                "-alias", "signer", "-keyalg", "EC", "-dname", SUBJECT, "-validity", "365"
            ).redirectErrorStream(true).start()
            // Output is read before waitFor, so a full pipe cannot stall keytool. Since stderr is
            // merged in, a failure's message is keytool's own text.
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { output }
            KeyStore.getInstance("PKCS12").run {
                store.inputStream().use { load(it, "secret".toCharArray()) }
                // The keystore is already loaded into memory, so the file can be deleted before
                // the certificate is taken.
                store.delete()
                getCertificate("signer") as X509Certificate
            }
        }
    }
}
