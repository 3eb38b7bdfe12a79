/*
 * Answers with the file under root named by the "path" query parameter. A missing file, a
 * directory, or a canonical path outside root gets a 404 text reply instead.
 */
package com.example.androidutilities.data

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext

import java.io.File

suspend fun PipelineContext<Unit, ApplicationCall>.serveFile(root: File) {
    // With no parameter, the target is root itself, which the directory check rejects.
    val path = call.request.queryParameters["path"] ?: ""
    val file = File(root, path)

    // Only existing regular files inside root are served
    if (file.exists() && !file.isDirectory && file.canonicalFile.startsWith(root.canonicalFile)) {
        call.respondFile(file)
    } else {
        call.respondText("File not found or access denied.", status = HttpStatusCode.NotFound)
    }
}
