/*
 * Handles a rename request that takes the query parameters path and newName, resolves the file
 * against root, and then redirects to the listing of its parent. The rename runs only when the
 * source exists inside root, newName is non-empty and the destination also stays inside root.
 */
package com.example.androidutilities.data

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondRedirect
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.net.URLEncoder

class RenameRoute(private val root: File) {

    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        val path = call.request.queryParameters["path"] ?: ""
        val newName = call.request.queryParameters["newName"] ?: ""

        val file = File(root, path)
        val parentRelPath = file.parentFile?.canonicalPath?.removePrefix(root.canonicalPath)?.trimStart(*charArrayOf()) ?: ""

        if (file.exists() && isInsideRoot(file) && newName.isNotEmpty()) {
            val destFile = File(file.parentFile, newName)
            // This check catches a newName such as ../../x that would resolve outside root.
            if (isInsideRoot(destFile)) {
                file.renameTo(destFile)
            }
        }

        call.respondRedirect("/?path=${URLEncoder.encode(parentRelPath, "UTF-8")}")
    }

    private fun isInsideRoot(target: File): Boolean {
        val rootPath = root.canonicalPath
        val targetPath = target.canonicalPath
        // The appended separator stops a sibling such as /data/files2 from matching a root of
        // /data/files. Root itself also counts as inside.
        return targetPath == rootPath || targetPath.startsWith(rootPath.trimEnd(File.separatorChar) + File.separator)
    }
}
