/*
 * Accepts a multipart upload into the directory given by the path query parameter relative to
 * root. If that directory exists and passes isInsideRoot, each part goes to the handler from
 * uploadPartHandler and the client is redirected to path's listing; otherwise it gets a 400
 * Invalid directory.
 */
package com.example.androidutilities.data

import io.ktor.server.application.call
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.net.URLEncoder
import kotlin.reflect.typeOf

suspend fun PipelineContext<Unit, ApplicationCall>.uploadFile(root: File) {
    val path = call.request.queryParameters["path"] ?: ""
    val uploadDir = if (path.isEmpty()) root else File(root, path)
    if (uploadDir.exists() && isInsideRoot(uploadDir.canonicalPath, root.canonicalPath)) {
        // A body that cannot be received as multipart data throws
        // CannotTransformContentToTypeException, so no parts are handled and no redirect is sent.
        val multipart = call.receiveNullable<MultiPartData>() ?: throw CannotTransformContentToTypeException(typeOf<MultiPartData>())
        multipart.forEachPart(uploadPartHandler(uploadDir))
        call.respondRedirect("/?path=${URLEncoder.encode(path, "UTF-8")}")
    } else {
        call.respondText("Invalid directory.", status = HttpStatusCode.BadRequest)
    }
}
