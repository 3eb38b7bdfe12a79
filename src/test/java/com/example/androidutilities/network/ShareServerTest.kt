/*
 * Runs the real share server from DefaultNetworkRepository on a free local port and talks to it
 * over HTTP. It checks the HTML listing, byte-exact download and multipart upload, folder and file
 * operations, text viewing and saving, confinement to external storage, the Origin check and
 * shutdown. Each test gets a fresh server and a docs folder holding notes.txt, from start, and
 * stop shuts the server down afterwards. Every call goes through request, which returns status,
 * body and Location without following redirects, so the 302 replies of changing endpoints can be
 * checked.
 */
package com.example.androidutilities.network

import android.os.Environment
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.androidutilities.data.DefaultNetworkRepository
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlin.random.Random

/** The share server for real, on a free port; every request goes to 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class ShareServerTest {
    private val root: File = Environment.getExternalStorageDirectory()
    private val repository = DefaultNetworkRepository()
    /**
     * Binding port 0 lets the system pick a free port, and the socket is closed at once so the
     * server can bind that port in start.
     */
    private val port = ServerSocket(0).use { it.localPort }

    private class Reply(val code: Int, val body: ByteArray, val location: String?) {
        /**
         * Decodes with the platform default charset, which is enough for the ASCII replies
         * compared here.
         */
        val text get() = String(body)
    }

    @Before
    fun start() {
        File(root, "docs").mkdirs()
        File(root, "docs/notes.txt").writeText("first line\n")
        repository.startServer(port)
        assertTrue(repository.serverRunning.value)
    }

    @After
    fun stop() = repository.stopServer()

    /**
     * Paths are form-encoded into query strings, so "/docs/notes.txt" is sent as
     * %2Fdocs%2Fnotes.txt.
     */
    private fun q(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun request(path: String, body: ByteArray? = null, contentType: String? = null): Reply {
        val conn = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        // Without this, the connection would follow 302 replies, and the Location header the tests
        // compare would be lost.
        conn.instanceFollowRedirects = false
        if (body != null) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", contentType)
            conn.outputStream.use { it.write(body) }
        }
        val code = conn.responseCode
        // For status 400 and above the body comes from the error stream. That stream can be null
        // when the server sends no body, in which case an empty array is used.
        val bytes = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
        return Reply(code, bytes, conn.getHeaderField("Location")).also { conn.disconnect() }
    }

    @Test
    fun listingShowsListAndGridAndItsScriptsParse() {
        val page = request("/").text
        assertTrue(page.contains("id=\"list-view-div\"") && page.contains("id=\"grid-view-div\""))
        // The folder's link closes before its buttons, in the list row and in the grid card
        assertTrue(page.contains("<span class=\"file-name\">docs</span>\n</a>\n"))
        assertTrue(page.contains("<a class=\"grid-name\" href=\"/?path=%2Fdocs\">docs</a>\n"))

        // Exactly two inline scripts are expected. Each is written to a temp file and
        // syntax-checked with node --check, so node must be on the PATH, and its output becomes
        // the failure message.
        val scripts = Regex("<script>(.*?)</script>", RegexOption.DOT_MATCHES_ALL).findAll(page).map { it.groupValues[1] }.toList()
        assertEquals(2, scripts.size)
        scripts.forEach { script ->
            val file = File.createTempFile("page", ".js").apply { writeText(script) }
            val node = ProcessBuilder("node", "--check", file.path).redirectErrorStream(true).start()
            val output = node.inputStream.bufferedReader().readText()
            assertEquals(output, 0, node.waitFor())
        }

        File(root, "docs/two.bin").writeBytes(ByteArray(2048))
        val inFolder = request("/?path=${q("docs")}").text
        assertTrue(inFolder.contains("<span class=\"file-name\">notes.txt</span>"))
        assertTrue(inFolder.contains("/download?path=${q("/docs/notes.txt")}"))
        // Every breadcrumb link closes, and sizes carry their unit in list and grid
        val crumbs = inFolder.substringAfter("<div class=\"path-breadcrumbs\">").substringBefore("</div>")
        // Splitting on "<a " and on "</a>" gives the same number of pieces only when every opening
        // tag has a closing one.
        assertEquals(crumbs, crumbs.split("<a ").size, crumbs.split("</a>").size)
        // notes.txt holds "first line\n", 11 bytes, shown as "11 B"; two.bin has 2048 bytes, shown
        // as "2 KB" in the grid.
        assertTrue(inFolder.contains("<span class=\"file-size\">11 B</span>"))
        assertTrue(inFolder.contains("<div class=\"grid-meta\">2 KB</div>"))
    }

    @Test
    fun downloadAndUploadKeepEveryByte() {
        // A fixed seed makes the 200 000 bytes the same on every run, and their size spans many
        // buffers.
        val bytes = Random(7).nextBytes(200_000)
        File(root, "data.bin").writeBytes(bytes)
        val download = request("/download?path=${q("data.bin")}")
        assertEquals(200, download.code)
        assertArrayEquals(bytes, download.body)
        assertEquals(404, request("/download?path=missing.bin").code)

        val boundary = "----share-test"
        // The multipart body is built by hand: part headers, a blank line, the raw bytes, then
        // CRLF and the closing boundary. up.bin must match the sent bytes exactly.
        val body = "--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.bin\"\r\n" +
            "Content-Type: application/octet-stream\r\n\r\n"
        val upload = request(
            "/upload?path=docs",
            body.toByteArray() + bytes + "\r\n--$boundary--\r\n".toByteArray(),
            "multipart/form-data; boundary=$boundary"
        )
        // A successful upload redirects to the listing of the target folder.
        assertEquals(302, upload.code)
        assertEquals("/?path=docs", upload.location)
        assertArrayEquals(bytes, File(root, "docs/up.bin").readBytes())
    }

    @Test
    fun createRenameZipUnzipAndDelete() {
        assertEquals(302, request("/create-folder?path=docs&name=new").code)
        assertTrue(File(root, "docs/new").isDirectory)
        request("/create-file?path=docs&name=a.txt")
        assertTrue(File(root, "docs/a.txt").isFile)
        request("/rename?path=${q("docs/a.txt")}&newName=b.txt")
        assertTrue(File(root, "docs/b.txt").isFile && !File(root, "docs/a.txt").exists())

        request("/zip?path=docs")
        val zip = File(root, "docs.zip")
        // Zipping docs writes docs.zip beside the folder with entries under a docs/ prefix, which
        // is why the extracted copy lands in docs_extracted/docs.
        assertTrue(ZipFile(zip).use { z -> z.getEntry("docs/notes.txt") != null && z.getEntry("docs/b.txt") != null })
        val unzip = request("/unzip?path=docs.zip")
        assertEquals(302, unzip.code)
        assertEquals("first line\n", File(root, "docs_extracted/docs/notes.txt").readText())

        val delete = request("/delete?path=${q("docs/new")}")
        assertEquals("/?path=docs", delete.location)
        assertFalse(File(root, "docs/new").exists())
        request("/delete?path=docs.zip")
        assertFalse(zip.exists())
    }

    @Test
    fun viewRawAndSaveFileRewriteText() {
        val view = request("/view-raw?path=${q("docs/notes.txt")}")
        assertEquals(200, view.code)
        assertEquals("first line\n", view.text)

        val save = request("/save-file?path=${q("docs/notes.txt")}", "new text ✓".toByteArray(), "text/plain; charset=UTF-8")
        assertEquals("Saved successfully", save.text)
        assertEquals("new text ✓", File(root, "docs/notes.txt").readText())
        assertEquals(404, request("/save-file?path=docs", "x".toByteArray(), "text/plain").code)
    }

    @Test
    fun pathsOutsideTheStorageRootAreRefused() {
        // The decoy sits one level above the storage root, and the encoded "../outside.txt"
        // carries the traversal to the server intact. Reads and saves must answer 404, while
        // delete and rename are judged only by the file keeping its text.
        val outside = File(root.parentFile, "outside.txt").apply { writeText("secret") }
        val path = q("../outside.txt")
        assertEquals(404, request("/download?path=$path").code)
        assertEquals(404, request("/view-raw?path=$path").code)
        assertEquals(404, request("/save-file?path=$path", "x".toByteArray(), "text/plain").code)
        request("/delete?path=$path")
        request("/rename?path=$path&newName=moved.txt")
        assertEquals("secret", outside.readText())
        request("/create-folder?path=..&name=escaped")
        assertFalse(File(root.parentFile, "escaped").exists())
        // Listing a parent of the root redirects to the root listing.
        assertEquals("/", request("/?path=..").location)
        assertEquals(400, request("/upload?path=..", ByteArray(0), "multipart/form-data; boundary=x").code)
    }

    @Test
    fun theRootItselfAndASiblingSharingItsNamePrefixAreOutOfReach() {
        // With no path parameter the target is the root itself. The server must neither delete its
        // contents nor zip it into a file beside it.
        request("/delete")
        assertTrue(File(root, "docs/notes.txt").isFile)
        request("/zip")
        assertFalse(File(root.parentFile, root.name + ".zip").exists())

        // The sibling's name starts with the root's name, so a check that compares path strings
        // only by prefix would treat it as inside the root. Every operation on it must leave its
        // two files as they were.
        val sibling = File(root.parentFile, root.name + "-other").apply { mkdirs() }
        File(sibling, "keep.txt").writeText("keep")
        ZipOutputStream(File(sibling, "pack.zip").outputStream()).use { it.putNextEntry(ZipEntry("x.txt")) }
        val inSibling = "../${sibling.name}"
        assertEquals(404, request("/view-raw?path=${q("$inSibling/keep.txt")}").code)
        request("/rename?path=${q("$inSibling/keep.txt")}&newName=moved.txt")
        request("/zip?path=${q("$inSibling/keep.txt")}")
        request("/unzip?path=${q("$inSibling/pack.zip")}")
        assertEquals(400, request("/upload?path=${q(inSibling)}", ByteArray(0), "multipart/form-data; boundary=x").code)
        assertEquals(listOf("keep.txt", "pack.zip"), sibling.list()!!.sorted())
    }

    @Test
    fun onlyThePagesOwnOriginMayCallTheServer() {
        // A raw socket sends the request byte for byte, so the Origin header goes out exactly as
        // given. Connection: close makes readText end when the server closes the stream.
        fun viewRawFrom(origin: String) = Socket("127.0.0.1", port).use { socket ->
            socket.getOutputStream().write(
                ("GET /view-raw?path=${q("docs/notes.txt")} HTTP/1.1\r\nHost: 127.0.0.1:$port\r\n" +
                    "Origin: $origin\r\nConnection: close\r\n\r\n").toByteArray()
            )
            socket.getInputStream().bufferedReader().readText()
        }
        assertTrue(viewRawFrom("http://127.0.0.1:$port").startsWith("HTTP/1.1 200"))
        val foreign = viewRawFrom("http://example.com")
        // A foreign origin must get 403 and none of the file's text.
        assertTrue(foreign, foreign.startsWith("HTTP/1.1 403") && !foreign.contains("first line"))
    }

    @Test
    fun stopEndsTheServer() {
        assertEquals(200, request("/").code)
        repository.stopServer()
        assertFalse(repository.serverRunning.value)
        // Once stopped, nothing listens on the port, so a new connection is refused.
        assertTrue(runCatching { Socket("127.0.0.1", port).close() }.exceptionOrNull() is ConnectException)
    }
}
