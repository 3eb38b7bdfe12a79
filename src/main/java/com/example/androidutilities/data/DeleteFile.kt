/*
 * Deletes the file or directory tree at the path query parameter under root, then redirects to its
 * parent's listing.
 */
package com.example.androidutilities.data

import io.ktor.server.application.call
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondRedirect
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.net.URLEncoder

suspend fun PipelineContext<Unit, ApplicationCall>.deleteFile(root: File){
    val path = call.request.queryParameters["path"] ?: ""
    val file = File(root, path)
    // Computed before deletion, so for path a/b.txt the redirect goes to a.
    val parentRelPath = file.parentFile?.canonicalPath?.removePrefix(root.canonicalPath)?.trimStart('/') ?: ""
    // Requiring the separator excludes root itself, so an empty path deletes nothing.
    if (file.exists() && file.canonicalPath.startsWith(root.canonicalPath + File.separator)) {
        file.deleteRecursively()
    }
    call.respondRedirect("/?path=${URLEncoder.encode(parentRelPath, "UTF-8")}")
}
