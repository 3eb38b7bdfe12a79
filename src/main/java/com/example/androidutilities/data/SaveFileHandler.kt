/*
 * Overwrites an existing file under root with the request body, as a Ktor route handler. The
 * "path" query parameter is resolved against root, and missing files, directories, or paths whose
 * canonical form leaves root get a 404. The body is decoded with the request charset, or UTF-8 if
 * none is given.
 */
package com.example.androidutilities.data

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.BadContentTypeFormatException
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText

import java.io.File

import kotlin.text.Charsets
import kotlin.reflect.typeOf

suspend fun PipelineContext<Unit, ApplicationCall>.saveFile(root: File) {
    // With no "path" parameter, the target is root itself, which then fails the directory check.
    val path = call.request.queryParameters["path"] ?: ""
    val file = File(root, path)

    // Only existing regular files inside root may be overwritten
    if (!file.exists() || file.isDirectory || !file.canonicalFile.startsWith(root.canonicalFile)) {
        call.respondText("File not found or access denied.", status = HttpStatusCode.NotFound)
        return
    }

    val charset = try {
        call.request.contentCharset() ?: Charsets.UTF_8
    } catch (e: BadContentTypeFormatException) {
        // A malformed Content-Type is reported as a bad request that quotes the raw header.
        throw BadRequestException(
            "Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}",
            e
        )
    }
    val content = call.receiveNullable<ByteReadChannel>()?.readRemaining()?.readText(
        charset
    ) ?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())

    // writeText encodes as UTF-8, whatever charset the body arrived in.
    file.writeText(content)
    call.respondText("Saved successfully")
}
