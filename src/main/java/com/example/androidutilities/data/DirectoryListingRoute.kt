/*
 * Serves an HTML page that lists one directory under a shared root and links each entry to action
 * routes handled elsewhere. respondDirectoryListing reads the "path" query parameter and resolves
 * it against the root. It redirects to "/" when the target is missing or its canonical path falls
 * outside the root, as judged by isInsideRoot. Otherwise it builds the whole page in one string
 * and sends it. The page holds the same sorted entries twice, as a table and as a grid, and inline
 * JavaScript switches between them while keeping the chosen view and colour theme in browser
 * localStorage. Two escaping helpers keep entry names from breaking the markup or the inline
 * handler strings.
 */
package com.example.androidutilities.data

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.comparisons.compareBy

// True when the path is the root itself or lies below it
internal fun isInsideRoot(path: String, rootPath: String): Boolean =
    path == rootPath || path.startsWith(rootPath.trimEnd(File.separatorChar) + File.separator)

// Escapes text for HTML content and attribute values
private fun String.escapeHtml(): String =
    replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")

// Escapes text for a single-quoted JavaScript string inside an HTML attribute
private fun String.escapeJsInHtml(): String =
    replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").escapeHtml()

/**
 * Handles one request inside a Ktor pipeline. root is the directory the listing must stay within,
 * and repository supplies MIME types for files through its fileRepository. The call always ends
 * with either a redirect or an HTML response. The filesystem is read afresh on every request, so
 * the page shows the directory as it is at that moment.
 */
suspend fun PipelineContext<Unit, ApplicationCall>.respondDirectoryListing(
    root: File,
    repository: DefaultNetworkRepository
) {
    // A missing parameter and an empty one both select the root itself. The value is relative and
    // may contain ".." segments, which is why the check below compares canonical paths rather than
    // the raw join.
    val relPath = context.request.queryParameters["path"] ?: ""
    // File(root, relPath) joins without normalising. For example, root /srv/share with path
    // "a/../.." gives /srv/share/a/../.., whose canonical form /srv is then rejected below.
    val targetDir = if (relPath.isEmpty()) root else File(root, relPath)

    // Both sides are canonicalised so ".." segments are resolved before the prefix test.
    // isInsideRoot adds a separator after the root, so /srv/share2 is not counted as inside
    // /srv/share.
    if (!targetDir.exists() || 
        !isInsideRoot(targetDir.canonicalPath, root.canonicalPath)) {
        // The redirect is temporary, so browsers do not remember it. The return that follows stops
        // before any listing work is done.
        context.respondRedirect("/", permanent = false)
        return
    }

    // listFiles returns null when the target is a regular file or cannot be read. The empty
    // fallback then renders a page with no entries instead of failing.
    val files = targetDir.listFiles() ?: emptyArray()
    // false sorts before true, so directories (for which !isDirectory is false) come first, then
    // names compare case-insensitively. For example, [b.txt, Docs, a.txt, apps] becomes [apps,
    // Docs, a.txt, b.txt].
    val sortedFiles = files.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))

    // The page is assembled in this order: head with styles and theme setup, breadcrumbs, action
    // bar, upload form, table view, grid view, details modal, editor overlay, then the main
    // script. That script looks up elements by id when it runs, so those elements must stay above
    // it.
    val html = buildString {
        append("<!DOCTYPE html>\n")
        append("<html lang=\"en\">\n<head>\n")
        append("<meta charset=\"utf-8\">\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
        append("<title>Orbitly workspace Share</title>\n")
        append("<link href=\"https://fonts.googleapis.com/css2?family=Inter:wght@400;500;600;700;800&display=swap\" rel=\"stylesheet\">\n")
        append("<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/6.4.0/css/all.min.css\">\n")
        append("<style>\n")
        // The dark palette is the default. The light block below overrides the same custom
        // properties whenever the root element carries the "light" class.
        append(":root {\n")
        append("")
        append("  --container-bg: rgba(30, 41, 59, 0.7);\n")
        append("")
        append("  --text-muted: #94a3b8;\n")
        append("  --border: rgba(255, 255, 255, 0.1);\n")
        append("  --primary: #6366f1;\n")
        append("  --primary-hover: #4f46e5;\n")
        append("  --card-bg: rgba(15, 23, 42, 0.4);\n")
        append("  --action-hover: rgba(255, 255, 255, 0.08);\n")
        append("}\n")
        append(":root.light {\n")
        append("")
        append("  --container-bg: rgba(255, 255, 255, 0.85);\n")
        append("")
        append("  --text-muted: #64748b;\n")
        append("  --border: rgba(0, 0, 0, 0.08);\n")
        append("  --primary: #4f46e5;\n")
        append("  --primary-hover: #3730a3;\n")
        append("  --card-bg: rgba(241, 245, 249, 0.7);\n")
        append("  --action-hover: rgba(0, 0, 0, 0.05);\n")
        append("}\n")
        append("body { font-family: 'Inter', sans-serif; background: var(--bg); color: var(--text); min-height: 100vh; margin: 0; padding: 24px; box-sizing: border-box; transition: background 0.3s, color 0.3s; }\n")
        append(".container { max-width: 1000px; margin: 0 auto; background: var(--container-bg); backdrop-filter: blur(16px); -webkit-backdrop-filter: blur(16px); border-radius: 20px; border: 1px solid var(--border); padding: 32px; box-shadow: 0 20px 40px -15px rgba(0,0,0,0.5); }\n")
        append(".header { display: flex; align-items: center; justify-content: space-between; margin-bottom: 24px; }\n")
        append("h1 { font-size: 26px; font-weight: 800; margin: 0; background: linear-gradient(to right, #38bdf8, #818cf8); -webkit-background-clip: text; -webkit-text-fill-color: transparent; letter-spacing: -0.5px; display: flex; align-items: center; gap: 10px; }\n")
        append(".theme-toggle { background: var(--card-bg); border: 1px solid var(--border); color: var(--text); border-radius: 50%; width: 42px; height: 42px; display: flex; align-items: center; justify-content: center; cursor: pointer; transition: all 0.2s; font-size: 16px; }\n")
        append(".theme-toggle:hover { transform: scale(1.05); background: var(--action-hover); }\n")
        append(".path-breadcrumbs { font-size: 14px; background: var(--card-bg); padding: 12px 18px; border-radius: 12px; border: 1px solid var(--border); margin-bottom: 24px; font-family: monospace; display: flex; align-items: center; gap: 8px; flex-wrap: wrap; }\n")
        append(".path-breadcrumbs a { color: #38bdf8; text-decoration: none; font-weight: 600; display: inline-flex; align-items: center; gap: 4px; }\n")
        append(".path-breadcrumbs a:hover { text-decoration: underline; }\n")
        append(".controls-row { display: flex; align-items: center; justify-content: space-between; gap: 16px; margin-bottom: 24px; flex-wrap: wrap; }\n")
        append(".actions-left { display: flex; gap: 12px; }\n")
        append(".btn { background: var(--primary); color: white; border: none; padding: 10px 18px; border-radius: 8px; font-weight: 600; font-size: 13px; cursor: pointer; display: inline-flex; align-items: center; gap: 8px; transition: all 0.2s; text-decoration: none; }\n")
        append(".btn:hover { background: var(--primary-hover); transform: translateY(-1px); }\n")
        append(".btn-secondary { background: var(--card-bg); color: var(--text); border: 1px solid var(--border); }\n")
        append(".btn-secondary:hover { background: var(--action-hover); }\n")
        append(".view-toggle { display: flex; background: var(--card-bg); border: 1px solid var(--border); padding: 3px; border-radius: 8px; }\n")
        append(".view-btn { background: transparent; border: none; color: var(--text-muted); padding: 6px 12px; border-radius: 6px; cursor: pointer; transition: all 0.2s; font-size: 12px; font-weight: 600; display: inline-flex; align-items: center; gap: 6px; }\n")
        append(".view-btn.active { background: var(--primary); color: white; }\n")
        append(".upload-zone { border: 2px dashed var(--border); border-radius: 14px; padding: 24px; text-align: center; margin-bottom: 24px; background: var(--card-bg); transition: border-color 0.2s; }\n")
        append(".upload-zone input[type=file] { display: none; }\n")
        append(".upload-title { font-size: 15px; font-weight: 600; margin-top: 0; margin-bottom: 6px; }\n")
        append(".upload-sub { font-size: 12px; color: var(--text-muted); margin-bottom: 14px; }\n")
        append(".file-list-container { margin-top: 16px; }\n")
        append(".file-table { width: 100%; border-collapse: collapse; text-align: left; }\n")
        append(".file-table th { padding: 12px 16px; font-size: 12px; text-transform: uppercase; color: var(--text-muted); font-weight: 700; border-bottom: 1px solid var(--border); }\n")
        append(".file-table tr { border-bottom: 1px solid var(--border); transition: background 0.15s; }\n")
        append(".file-table tr:hover { background: var(--action-hover); }\n")
        append(".file-table td { padding: 14px 16px; vertical-align: middle; }\n")
        append(".file-item-name-col { display: flex; align-items: center; gap: 12px; text-decoration: none; color: var(--text); font-weight: 500; }\n")
        append(".file-item-name-col:hover { color: #38bdf8; }\n")
        append(".file-item-icon { width: 20px; height: 20px; text-align: center; display: inline-flex; align-items: center; justify-content: center; font-size: 16px; }\n")
        append(".action-buttons { display: flex; gap: 8px; }\n")
        append(".action-icon-btn { background: var(--card-bg); border: 1px solid var(--border); color: var(--text); border-radius: 6px; padding: 8px; cursor: pointer; transition: all 0.2s; text-decoration: none; display: inline-flex; align-items: center; justify-content: center; width: 34px; height: 34px; box-sizing: border-box; font-size: 14px; }\n")
        append(".action-icon-btn:hover { background: var(--action-hover); transform: translateY(-1px); }\n")
        append(".action-icon-btn svg, .action-icon-btn i { width: 16px; height: 16px; display: inline-flex; align-items: center; justify-content: center; }\n")
        append(".action-icon-btn.delete { color: #ef4444; border-color: rgba(239, 68, 68, 0.2); }\n")
        append(".action-icon-btn.delete:hover { background: rgba(239, 68, 68, 0.1); }\n")
        append(".action-icon-btn.download { color: #10b981; border-color: rgba(16, 185, 129, 0.2); }\n")
        append(".action-icon-btn.download:hover { background: rgba(16, 185, 129, 0.1); }\n")
        append(".grid-layout { display: grid; grid-template-columns: repeat(auto-fill, minmax(180px, 1fr)); gap: 16px; }\n")
        append(".grid-card { background: var(--card-bg); border: 1px solid var(--border); border-radius: 12px; padding: 16px; display: flex; flex-direction: column; gap: 12px; transition: all 0.2s; position: relative; }\n")
        append(".grid-card:hover { transform: translateY(-2px); border-color: var(--primary); }\n")
        append(".grid-icon-box { text-align: center; margin-top: 10px; display: flex; justify-content: center; font-size: 40px; }\n")
        append(".grid-icon-box i { display: inline-flex; align-items: center; justify-content: center; }\n")
        append(".grid-name { font-weight: 600; font-size: 14px; text-align: center; word-break: break-all; text-decoration: none; color: var(--text); display: block; overflow: hidden; text-overflow: ellipsis; white-space: nowrap; }\n")
        append(".grid-meta { font-size: 11px; color: var(--text-muted); text-align: center; }\n")
        append(".grid-actions { display: flex; justify-content: center; gap: 6px; margin-top: auto; }\n")
        // !important lets this class win over the display:flex set by .modal and .editor-overlay,
        // so adding or removing "hidden" alone shows or hides those layers.
        append(".hidden { display: none !important; }\n")

        append(".modal { position: fixed; top: 0; left: 0; width: 100%; height: 100%; background: rgba(0, 0, 0, 0.6); display: flex; align-items: center; justify-content: center; z-index: 1000; transition: opacity 0.2s; }\n")
        append(".modal-content { background: var(--container-bg); backdrop-filter: blur(20px); -webkit-backdrop-filter: blur(20px); border: 1px solid var(--border); border-radius: 16px; padding: 24px; max-width: 440px; width: 90%; box-shadow: 0 10px 30px rgba(0,0,0,0.5); display: flex; flex-direction: column; gap: 16px; color: var(--text); }\n")
        append(".modal-header { display: flex; align-items: center; justify-content: space-between; }\n")
        append(".modal-title { margin: 0; font-size: 18px; font-weight: 700; background: linear-gradient(to right, #38bdf8, #818cf8); -webkit-background-clip: text; -webkit-text-fill-color: transparent; }\n")
        append(".modal-body { display: flex; flex-direction: column; gap: 10px; font-size: 14px; word-break: break-all; }\n")
        append(".modal-row { display: flex; justify-content: space-between; border-bottom: 1px solid var(--border); padding-bottom: 6px; }\n")
        append(".modal-row strong { color: var(--text-muted); }\n")

        append(".editor-overlay { position: fixed; top: 0; left: 0; width: 100%; height: 100%; background: var(--bg); display: flex; flex-direction: column; z-index: 2000; padding: 24px; box-sizing: border-box; }\n")
        append(".editor-textarea { flex-grow: 1; width: 100%; background: var(--card-bg); color: var(--text); border: 1px solid var(--border); border-radius: 12px; padding: 16px; font-family: monospace; font-size: 14px; resize: none; outline: none; margin-bottom: 16px; }\n")
        append("</style>\n")
        append("<script>\n")
        // This runs in the head before the body is parsed, so a saved light theme is applied
        // before the first paint instead of the page showing dark first.
        append("  if (localStorage.getItem('theme') === 'light') {\n")
        append("    document.documentElement.classList.add('light');\n")
        append("  }\n")
        append("</script>\n")
        append("</head>\n<body>\n")
        append("<div class=\"container\">\n")
        append("<div class=\"header\">\n")
        append("<h1><i class=\"fa-solid fa-share-nodes\" style=\"color:#818cf8;margin-right:4px\"></i> Orbitly Workspace Share</h1>\n")
        append("<button class=\"theme-toggle\" onclick=\"toggleTheme()\" title=\"Toggle Theme\">\n")
        append("<i id=\"theme-icon\" class=\"fa-solid fa-moon\"></i>\n")
        append("</button>\n")
        append("</div>\n")

        // Breadcrumbs
        val currentPathStr = targetDir.canonicalPath.removePrefix(root.canonicalPath).trimStart(*charArrayOf())
        // currentPathStr is the target's canonical path with the root's canonical prefix removed.
        // For the root itself it is empty, and only the Home link is shown. The same string feeds
        // the upload form action and the create-folder and create-file URLs in the script.
        append("<div class=\"path-breadcrumbs\">\n")
        append("<a href=\"/\"><i class=\"fa-solid fa-house\"></i> Home</a>")
        if (currentPathStr.isNotEmpty()) {
            val parts = currentPathStr.split(*charArrayOf())
            var path = ""
            for (part in parts) {
                // Each crumb links to the cumulative path. Parts [a, b] yield links for "a" and
                // "a/b", always joined with "/".
                path = if (path.isEmpty()) part else "$path/$part"
                // URLEncoder applies form encoding, so "/" becomes %2F and a space becomes "+".
                // The visible crumb text is HTML-escaped separately.
                val encodedPath = URLEncoder.encode(path, "UTF-8")
                append(" <span>/</span> <a href=\"/?path=$encodedPath\">${part.escapeHtml()}</a>")
            }
        }
        append("</div>\n")

        // Actions bar
        append("<div class=\"controls-row\">\n")
        append("<div class=\"actions-left\">\n")
        // These buttons call createFolder and createFile in the script block. Each prompts for a
        // name and then navigates to its route.
        append("<button class=\"btn\" onclick=\"createFolder()\"><i class=\"fa-solid fa-folder-plus\"></i> New Folder</button>\n")
        append("<button class=\"btn btn-secondary\" onclick=\"createFile()\"><i class=\"fa-solid fa-file-circle-plus\"></i> New File</button>\n")
        append("</div>\n")
        append("<div class=\"view-toggle\">\n")
        // The markup starts with the list view active. The script switches to grid on load only if
        // localStorage holds that choice.
        append("<button class=\"view-btn active\" id=\"list-btn\" onclick=\"setView('list')\"><i class=\"fa-solid fa-list\"></i> List</button>\n")
        append("<button class=\"view-btn\" id=\"grid-btn\" onclick=\"setView('grid')\"><i class=\"fa-solid fa-table-cells\"></i> Grid</button>\n")
        append("</div>\n")
        append("</div>\n")

        // Upload Zone
        append("<div class=\"upload-zone\" id=\"drop-zone\">\n")
        // Uploads post to the current directory as multipart form data, with the path encoded the
        // same way as the breadcrumb links.
        append("<form id=\"upload-form\" action=\"/upload?path=${URLEncoder.encode(currentPathStr, "UTF-8")}\" method=\"post\" enctype=\"multipart/form-data\">\n")
        append("<p class=\"upload-title\">Drag & Drop files here or click to upload</p>\n")
        append("<p class=\"upload-sub\">Support all standard formats & directories</p>\n")
        append("<label class=\"btn btn-secondary\">\n")
        append("<i class=\"fa-solid fa-cloud-arrow-up\"></i> Choose Files\n")
        // Choosing files submits the form at once, so there is no separate upload button. The
        // drag-and-drop handler at the end reuses this input and form.
        append("<input type=\"file\" name=\"file\" multiple required onchange=\"this.form.submit()\">\n")
        append("</label>\n")
        append("</form>\n")
        append("</div>\n")

        // LIST VIEW
        append("<div class=\"file-list-container\" id=\"list-view-div\">\n")
        append("<table class=\"file-table\">\n")
        append("")
        append("<tbody>\n")

        // One formatter serves both loops. It uses the JVM's default locale and time zone, so
        // timestamps follow the server's settings. Because it is local to this call, no other
        // thread shares it.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // Builds the table rows. The grid loop below repeats the same per-entry steps, so any
        // change to paths, icons, size text or actions must be made in both loops to keep the two
        // views alike.
        for (file in sortedFiles) {
            // The relative path for this entry's action links is derived the same way as
            // currentPathStr, then form-encoded once and reused in every link and handler call of
            // the row.
            val relPathStr = file.canonicalPath.removePrefix(root.canonicalPath).trimStart(*charArrayOf())
            val isDir = file.isDirectory
            val encodedPath = URLEncoder.encode(relPathStr, "UTF-8")
            val modDate = dateFormat.format(Date(file.lastModified()))
            // Directories get the fixed label "directory" without asking the repository. Files get
            // their MIME type from repository.fileRepository, looked up by canonical path. The
            // value steers the icon choice and appears in the details modal.
            val mime = if (isDir) "directory" else repository.fileRepository.getMimeType(file.canonicalPath)
            val extension = file.name.substringAfterLast(".", "").lowercase()
            // Decides whether the edit button appears. extension is the lowercased text after the
            // last dot, so "Notes.TXT" gives "txt", which is in the list.
            val isTextFile = extension in listOf("txt", "html", "css", "", "json", "xml", "", "", "", "java")

            // Icon Map
            val (iconClass, iconColor) = when {
                // The first matching branch wins, so order matters. A directory never reaches the
                // MIME checks, and a file whose MIME type starts with "image/" gets the image icon
                // even if a later extension branch would also match. The second element of each
                // pair goes into the icon's inline colour style.
                isDir -> "fa-solid fa-folder" to ""
                mime.startsWith("image/") || extension in listOf("png", "jpg", "jpeg", "", "gif") -> "fa-solid fa-file-image" to ""
                mime.startsWith("audio/") || extension in listOf("", "", "", "") -> "fa-solid fa-file-audio" to ""
                mime.startsWith("video/") || extension in listOf("", "", "") -> "fa-solid fa-file-video" to ""
                mime == "application/zip" || extension in listOf("", "", "", "", "") -> "fa-solid fa-file-zipper" to ""
                extension in listOf("", "", "", "", "", "", "", "", "", "", "", "", "") -> "fa-solid fa-file-code" to ""
                extension == "pdf" -> "fa-solid fa-file-pdf" to ""
                extension in listOf("", "") -> "fa-solid fa-file-excel" to ""
                extension in listOf("doc", "") -> "fa-solid fa-file-word" to ""
                extension in listOf("", "") -> "fa-solid fa-file-powerpoint" to ""
                extension in listOf("txt", "log", "") -> "fa-solid fa-file-lines" to ""
                else -> "fa-solid fa-file" to ""
            }

            // Directories show the number of direct children from list(), or 0 when the listing
            // cannot be read. Files show a whole-number size, truncated by integer division.
            val sizeDisplay = if (isDir) {
                "${file.list()?.size ?: 0} items"
            } else {
                val size = file.length()
                // Worked examples: 500 bytes gives "500 B" and 2,048 gives "2 KB". For 1,048,576,
                // size/1024 is 1024, which is not above 1024, so it gives "1024 KB". For
                // 5,000,000, the KB value 4882 is above 1024, so it gives "4 MB".
                if (size / 1024 > 1024) "${size / 1024 / 1024} MB" else if (size >= 1024) "${size / 1024} KB" else "$size B"
            }

            append("")
            append("")
            // Only directories become links back into this listing. File names are inert because
            // pointer-events are disabled; files are fetched through the download button instead.
            if (isDir) {
                append("<a class=\"file-item-name-col\" href=\"/?path=$encodedPath\">\n")
                append("<span class=\"file-item-icon\"><i class=\"$iconClass\" style=\"color: $iconColor\"></i></span>\n")
                append("<span class=\"file-name\">${file.name.escapeHtml()}</span>\n")
                append("</a>\n")
            } else {
                append("<div class=\"file-item-name-col\" style=\"pointer-events: none;\">\n")
                append("<span class=\"file-item-icon\"><i class=\"$iconClass\" style=\"color: $iconColor\"></i></span>\n")
                append("<span class=\"file-name\">${file.name.escapeHtml()}</span>\n")
                append("</div>\n")
            }
            append("")
            append("")
            append("<span class=\"file-size\">$sizeDisplay</span>\n")
            append("")
            append("")
            append("<div class=\"action-buttons\">\n")
            // Download is offered for files only, and the download attribute tells the browser to
            // save the response rather than navigate to it.
            if (!isDir) {
                append("<a class=\"action-icon-btn download\" href=\"/download?path=$encodedPath\" download title=\"Download\"><i class=\"fa-solid fa-download\"></i></a>\n")
            }
            if (isTextFile) {
                // Names go through escapeJsInHtml because they sit in a single-quoted JavaScript
                // string inside a double-quoted HTML attribute. JavaScript escaping runs first,
                // with backslashes handled before quotes so added backslashes are not doubled.
                // HTML escaping runs second, and the browser undoes it when it reads the
                // attribute, before the script runs. The encoded path needs neither step, since
                // form encoding already turns quotes and backslashes into percent codes.
                append("<button class=\"action-icon-btn\" onclick=\"editFile('$encodedPath', '${file.name.escapeJsInHtml()}')\" title=\"Edit Text Content\"><i class=\"fa-solid fa-file-pen\"></i></button>\n")
            }
            append("<button class=\"action-icon-btn\" onclick=\"renameItem('$encodedPath', '${file.name.escapeJsInHtml()}')\" title=\"Rename\"><i class=\"fa-solid fa-pen-to-square\"></i></button>\n")
            // The suffix test is case-sensitive, so "a.ZIP" is offered zipping rather than
            // extraction. Every other entry, directories included, gets the zip action.
            if (file.name.endsWith(".zip")) {
                append("<a class=\"action-icon-btn\" href=\"/unzip?path=$encodedPath\" title=\"Extract Archive\"><i class=\"fa-solid fa-folder-open\"></i></a>\n")
            } else {
                append("<a class=\"action-icon-btn\" href=\"/zip?path=$encodedPath\" title=\"Zip Archive\"><i class=\"fa-solid fa-file-zipper\"></i></a>\n")
            }
            // Passes the values already computed for this row to showDetails. That function copies
            // them into the modal, so the modal shows the same size and date as the list.
            append("<button class=\"action-icon-btn\" onclick=\"showDetails('${file.name.escapeJsInHtml()}', '$sizeDisplay', '${if (isDir) "Folder" else "File"}', '$modDate', '$mime')\" title=\"Info\"><i class=\"fa-solid fa-circle-info\"></i></button>\n")
            // deleteItem asks the user to confirm in the browser before it navigates to the delete
            // route.
            append("<button class=\"action-icon-btn delete\" onclick=\"deleteItem('$encodedPath', '${file.name.escapeJsInHtml()}')\" title=\"Delete\"><i class=\"fa-solid fa-trash-can\"></i></button>\n")
            append("</div>\n")
            append("")
            append("")
        }
        append("</tbody></table></div>\n")

        // GRID VIEW
        append("<div class=\"file-list-container hidden\" id=\"grid-view-div\">\n")
        // The grid container starts hidden. setView moves the "hidden" class between it and the
        // list container.
        append("<div class=\"grid-layout\">\n")

        // Does the same per-entry work as the table loop but renders cards, so both loops must
        // change together.
        for (file in sortedFiles) {
            val relPathStr = file.canonicalPath.removePrefix(root.canonicalPath).trimStart(*charArrayOf())
            val isDir = file.isDirectory
            val encodedPath = URLEncoder.encode(relPathStr, "UTF-8")
            val modDate = dateFormat.format(Date(file.lastModified()))
            val mime = if (isDir) "directory" else repository.fileRepository.getMimeType(file.canonicalPath)
            val extension = file.name.substringAfterLast(".", "").lowercase()
            val isTextFile = extension in listOf("txt", "html", "css", "", "json", "xml", "", "", "", "java")

            // Icon Map
            val (iconClass, iconColor) = when {
                isDir -> "fa-solid fa-folder" to ""
                mime.startsWith("image/") || extension in listOf("png", "jpg", "jpeg", "", "gif") -> "fa-solid fa-file-image" to ""
                mime.startsWith("audio/") || extension in listOf("", "", "", "") -> "fa-solid fa-file-audio" to ""
                mime.startsWith("video/") || extension in listOf("", "", "") -> "fa-solid fa-file-video" to ""
                mime == "application/zip" || extension in listOf("", "", "", "", "") -> "fa-solid fa-file-zipper" to ""
                extension in listOf("", "", "", "", "", "", "", "", "", "", "", "", "") -> "fa-solid fa-file-code" to ""
                extension == "pdf" -> "fa-solid fa-file-pdf" to ""
                extension in listOf("", "") -> "fa-solid fa-file-excel" to ""
                extension in listOf("doc", "") -> "fa-solid fa-file-word" to ""
                extension in listOf("", "") -> "fa-solid fa-file-powerpoint" to ""
                extension in listOf("txt", "log", "") -> "fa-solid fa-file-lines" to ""
                else -> "fa-solid fa-file" to ""
            }

            val sizeDisplay = if (isDir) {
                "${file.list()?.size ?: 0} items"
            } else {
                val size = file.length()
                if (size / 1024 > 1024) "${size / 1024 / 1024} MB" else if (size >= 1024) "${size / 1024} KB" else "$size B"
            }

            append("<div class=\"grid-card\">\n")
            append("<div class=\"grid-icon-box\"><i class=\"$iconClass\" style=\"color: $iconColor\"></i></div>\n")
            if (isDir) {
                // As in the table, only directory names link back into the listing; file names are
                // plain text.
                append("<a class=\"grid-name\" href=\"/?path=$encodedPath\">${file.name.escapeHtml()}</a>\n")
            } else {
                append("<span class=\"grid-name\">${file.name.escapeHtml()}</span>\n")
            }
            append("<div class=\"grid-meta\">$sizeDisplay</div>\n")

            append("<div class=\"grid-actions\">\n")
            if (!isDir) {
                append("<a class=\"action-icon-btn download\" href=\"/download?path=$encodedPath\" download title=\"Download\"><i class=\"fa-solid fa-download\"></i></a>\n")
            }
            if (isTextFile) {
                append("<button class=\"action-icon-btn\" onclick=\"editFile('$encodedPath', '${file.name.escapeJsInHtml()}')\" title=\"Edit Text Content\"><i class=\"fa-solid fa-file-pen\"></i></button>\n")
            }
            append("<button class=\"action-icon-btn\" onclick=\"renameItem('$encodedPath', '${file.name.escapeJsInHtml()}')\" title=\"Rename\"><i class=\"fa-solid fa-pen-to-square\"></i></button>\n")
            if (file.name.endsWith(".zip")) {
                append("<a class=\"action-icon-btn\" href=\"/unzip?path=$encodedPath\" title=\"Extract Archive\"><i class=\"fa-solid fa-folder-open\"></i></a>\n")
            } else {
                append("<a class=\"action-icon-btn\" href=\"/zip?path=$encodedPath\" title=\"Zip Archive\"><i class=\"fa-solid fa-file-zipper\"></i></a>\n")
            }
            append("<button class=\"action-icon-btn\" onclick=\"showDetails('${file.name.escapeJsInHtml()}', '$sizeDisplay', '${if (isDir) "Folder" else "File"}', '$modDate', '$mime')\" title=\"Info\"><i class=\"fa-solid fa-circle-info\"></i></button>\n")
            append("<button class=\"action-icon-btn delete\" onclick=\"deleteItem('$encodedPath', '${file.name.escapeJsInHtml()}')\" title=\"Delete\"><i class=\"fa-solid fa-trash-can\"></i></button>\n")
            append("</div>\n")
            append("</div>\n")
        }
        append("</div></div>\n")

        // File Details modal
        append("<div id=\"details-modal\" class=\"modal hidden\" onclick=\"closeDetailsOnOuter(event)\">\n")
        // The details modal starts hidden. Clicking the dim backdrop closes it through
        // closeDetailsOnOuter, while clicks inside this content box do not, because their event
        // target has a different id.
        append("<div class=\"modal-content\">\n")
        append("<div class=\"modal-header\">\n")
        append("<h3 class=\"modal-title\"><i class=\"fa-solid fa-circle-info\" style=\"margin-right:6px\"></i> Properties</h3>\n")
        append("<button class=\"action-icon-btn\" onclick=\"closeDetails()\" style=\"width:28px;height:28px\"><i class=\"fa-solid fa-xmark\"></i></button>\n")
        append("</div>\n")
        append("<div class=\"modal-body\">\n")
        append("<div class=\"modal-row\"><strong>Name</strong><span id=\"detail-name\"></span></div>\n")
        append("<div class=\"modal-row\"><strong>Type</strong><span id=\"detail-type\"></span></div>\n")
        append("<div class=\"modal-row\"><strong>Size</strong><span id=\"detail-size\"></span></div>\n")
        append("<div class=\"modal-row\"><strong>Last Modified</strong><span id=\"detail-modified\"></span></div>\n")
        append("<div class=\"modal-row\"><strong>MIME Type</strong><span id=\"detail-mime\"></span></div>\n")
        append("</div>\n")
        append("<button class=\"btn\" onclick=\"closeDetails()\" style=\"margin-top:8px\"><i class=\"fa-solid fa-check\" style=\"margin-right:4px\"></i> Close</button>\n")
        append("</div>\n")
        append("</div>\n")

        // Text editor overlay
        append("<div id=\"editor-modal\" class=\"editor-overlay hidden\">\n")
        // The editor overlay sits above the details modal in z-order. editFile fills it and shows
        // it, and gives the Save button a fresh handler bound to the file being edited.
        append("<div class=\"editor-header\">\n")
        append("<h3><i class=\"fa-solid fa-file-pen\" style=\"vertical-align:middle;margin-right:6px;color:#818cf8\"></i> Editing: <span id=\"editor-file-name\" style=\"font-weight:700\"></span></h3>\n")
        append("<div style=\"display:flex;gap:12px\">\n")
        append("<button class=\"btn\" id=\"editor-save-btn\"><i class=\"fa-solid fa-floppy-disk\"></i> Save</button>\n")
        append("<button class=\"btn btn-secondary\" onclick=\"closeEditor()\"><i class=\"fa-solid fa-xmark\"></i> Cancel</button>\n")
        append("</div>\n")
        append("</div>\n")
        append("<textarea id=\"editor-textarea\" class=\"editor-textarea\"></textarea>\n")
        append("</div>\n")

        // JS Scripting
        append("<script>\n")
        // The icon reflects the current theme: a sun when light, a moon when dark.
        append("function updateThemeIcon(isLight) {\n")
        append("  const icon = document.getElementById('theme-icon');\n")
        append("  if (icon) {\n")
        append("    icon.className = isLight ? 'fa-solid fa-sun' : 'fa-solid fa-moon';\n")
        append("  }\n")
        append("}\n")
        append("function toggleTheme() {\n")
        // classList.toggle returns whether the class is now present. That result drives both the
        // stored preference and the icon.
        append("  const isLight = document.documentElement.classList.toggle('light');\n")
        append("  localStorage.setItem('theme', isLight ? 'light' : 'dark');\n")
        append("  updateThemeIcon(isLight);\n")
        append("}\n")
        // Brings the icon in line with the theme set by the head script, since the markup always
        // starts with the moon.
        append("const isLightInitial = document.documentElement.classList.contains('light');\n")
        append("updateThemeIcon(isLightInitial);\n")

        append("function setView(view) {\n")
        append("  const listDiv = document.getElementById('list-view-div');\n")
        append("  const gridDiv = document.getElementById('grid-view-div');\n")
        append("  const listBtn = document.getElementById('list-btn');\n")
        append("  const gridBtn = document.getElementById('grid-btn');\n")
        append("  if (view === 'grid') {\n")
        append("    listDiv.classList.add('hidden');\n")
        append("    gridDiv.classList.remove('hidden');\n")
        append("    gridBtn.classList.add('active');\n")
        append("    listBtn.classList.remove('active');\n")
        append("    localStorage.setItem('viewMode', 'grid');\n")
        append("  } else {\n")
        append("    listDiv.classList.remove('hidden');\n")
        append("    gridDiv.classList.add('hidden');\n")
        append("    listBtn.classList.add('active');\n")
        append("    gridBtn.classList.remove('active');\n")
        append("    localStorage.setItem('viewMode', 'list');\n")
        append("  }\n")
        append("}\n")
        // Restores the saved view on load. With no saved value, the list view from the markup
        // stays.
        append("if (localStorage.getItem('viewMode') === 'grid') { setView('grid'); }\n")

        append("function createFolder() {\n")
        append("  const name = prompt('Enter folder name:');\n")
        append("  if (name && name.trim()) {\n")
        // The current directory is written into the script at render time, already URL-encoded,
        // while the typed name is encoded in the browser. A blank or cancelled prompt leads to no
        // navigation.
        append("    window.location.href = '/create-folder?path=${URLEncoder.encode(currentPathStr, "UTF-8")}&name=' + encodeURIComponent(name);\n")
        append("  }\n")
        append("}\n")

        append("function createFile() {\n")
        append("  const name = prompt('Enter file name (with extension, e.g. script.js):');\n")
        append("  if (name && name.trim()) {\n")
        append("    window.location.href = '/create-file?path=${URLEncoder.encode(currentPathStr, "UTF-8")}&name=' + encodeURIComponent(name);\n")
        append("  }\n")
        append("}\n")

        append("function renameItem(path, oldName) {\n")
        // The path argument arrives already URL-encoded from the server and is joined as is; only
        // the new name is encoded here. Cancelling, entering a blank name or keeping the old one
        // does nothing.
        append("  const newName = prompt('Rename \"' + oldName + '\" to:', oldName);\n")
        append("  if (newName && newName.trim() && newName !== oldName) {\n")
        append("    window.location.href = '/rename?path=' + path + '&newName=' + encodeURIComponent(newName);\n")
        append("  }\n")
        append("}\n")

        append("function deleteItem(path, name) {\n")
        append("  if (confirm('Are you sure you want to delete \"' + name + '\"?')) {\n")
        append("    window.location.href = '/delete?path=' + path;\n")
        append("  }\n")
        append("}\n")

        append("function showDetails(name, size, type, modified, mime) {\n")
        // innerText writes plain text, so names and other values are not parsed as markup inside
        // the modal.
        append("  document.getElementById('detail-name').innerText = name;\n")
        append("  document.getElementById('detail-size').innerText = size;\n")
        append("  document.getElementById('detail-type').innerText = type;\n")
        append("  document.getElementById('detail-modified').innerText = modified;\n")
        append("  document.getElementById('detail-mime').innerText = mime;\n")
        append("  document.getElementById('details-modal').classList.remove('hidden');\n")
        append("}\n")
        append("function closeDetails() {\n")
        append("  document.getElementById('details-modal').classList.add('hidden');\n")
        append("}\n")
        append("function closeDetailsOnOuter(e) {\n")
        append("  if (e.target.id === 'details-modal') {\n")
        append("    closeDetails();\n")
        append("  }\n")
        append("}\n")

        append("function editFile(path, name) {\n")
        // Loads the file's current content before opening the editor. A non-OK status or a network
        // error raises an alert, and the editor stays closed.
        append("  fetch('/view-raw?path=' + path)\n")
        append("    .then(r => {\n")
        append("       if (!r.ok) throw new Error('Failed to load file');\n")
        append("       return r.text();\n")
        append("    })\n")
        append("    .then(text => {\n")
        append("       document.getElementById('editor-file-name').innerText = name;\n")
        append("       document.getElementById('editor-textarea').value = text;\n")
        // Assigning onclick replaces any earlier handler, so after opening a second file, Save
        // never writes to the first.
        append("       document.getElementById('editor-save-btn').onclick = () => saveFile(path);\n")
        append("       document.getElementById('editor-modal').classList.remove('hidden');\n")
        append("    })\n")
        append("    .catch(e => alert(e.message));\n")
        append("}\n")

        append("function saveFile(path) {\n")
        append("  const text = document.getElementById('editor-textarea').value;\n")
        // The textarea text is sent as the raw POST body. On success the editor closes without
        // reloading the page, so the listed size and date keep their rendered values. On failure
        // the editor stays open with the text intact.
        append("  fetch('/save-file?path=' + path, {\n")
        append("    method: 'POST',\n")
        append("    body: text\n")
        append("  }).then(r => {\n")
        append("    if (r.ok) {\n")
        append("      alert('File saved successfully!');\n")
        append("      closeEditor();\n")
        append("    } else {\n")
        append("      alert('Save operation failed.');\n")
        append("    }\n")
        append("  });\n")
        append("}\n")

        append("function closeEditor() {\n")
        append("  document.getElementById('editor-modal').classList.add('hidden');\n")
        append("}\n")

        // Drag and drop
        append("const dropZone = document.getElementById('drop-zone');\n")
        // The drop zone reuses the hidden file input of the upload form.
        append("const fileInput = dropZone.querySelector('input[type=file]');\n")
        // Calling preventDefault on dragover is what lets the element accept a drop. The border
        // colour is only a hover cue, reset on dragleave.
        append("dropZone.addEventListener('dragover', (e) => { e.preventDefault(); dropZone.style.borderColor = 'var(--primary)'; });\n")
        append("dropZone.addEventListener('dragleave', () => { dropZone.style.borderColor = 'var(--border)'; });\n")
        append("dropZone.addEventListener('drop', (e) => {\n")
        append("  e.preventDefault();\n")
        // Dropped files are placed in the input, and the form is submitted directly. submit() does
        // not fire the input's change handler, so this is the only submission for a drop.
        append("  fileInput.files = e.dataTransfer.files;\n")
        append("  document.getElementById('upload-form').submit();\n")
        append("});\n")
        append("</script>\n")
        append("</div>\n</body>\n</html>")
    }

    // The finished string is sent as one text/html response.
    context.respondText(html, ContentType.Text.Html)
}
