/*
 * Handles an unzip request for the query parameter path, resolves the file under root, and then
 * redirects to the listing of its parent directory. Extraction goes through the file repository
 * only for an existing .zip file strictly below root. Root itself fails the check because the
 * prefix ends with a separator.
 */
package com.example.androidutilities.data

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondRedirect
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.net.URLEncoder

class UnzipRoute(private val root: File, private val repository: DefaultNetworkRepository) {

    suspend fun PipelineContext<Unit, ApplicationCall>.handle() {
        val path = call.request.queryParameters["path"] ?: ""

        val file = File(root, path)
        val parentDir = file.parentFile ?: root
        val parentRelPath = parentDir.canonicalPath.removePrefix(root.canonicalPath).trimStart(*charArrayOf())

        if (file.exists() && file.canonicalPath.startsWith(root.canonicalPath + File.separator)) {
            // Only unzip if it's a zip file
            if (file.name.endsWith(".zip")) {
                // Output goes beside the archive, so docs/a.zip extracts into docs/a_extracted.
                val destPath = parentDir.canonicalPath + "/" + file.name.removeSuffix(".zip") + "_extracted"
                repository.fileRepository.unzip(file.canonicalPath, destPath)
            }
        }

        call.respondRedirect("/?path=${URLEncoder.encode(parentRelPath, "UTF-8")}")
    }
}
