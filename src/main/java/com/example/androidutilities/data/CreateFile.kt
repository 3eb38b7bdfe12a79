/*
 * Creates an empty file, named by the name query parameter, in the directory given by path
 * relative to root, then redirects to the listing of path.
 */
package com.example.androidutilities.data

import io.ktor.server.application.call
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondRedirect
import io.ktor.util.pipeline.PipelineContext
import java.io.File
import java.net.URLEncoder

suspend fun PipelineContext<Unit, ApplicationCall>.createFile(root: File, repository: DefaultNetworkRepository) {
    val path = call.request.queryParameters["path"] ?: ""
    val name = call.request.queryParameters["name"] ?: ""
    val parentDir = if (path.isEmpty()) root else File(root, path)
    // The target check appends a separator, so name cannot resolve to root itself or to a sibling
    // such as root2; for example, ".." from root fails.
    if (parentDir.exists() && parentDir.canonicalPath.startsWith(root.canonicalPath) && name.isNotEmpty() &&
        File(parentDir, name).canonicalPath.startsWith(root.canonicalPath + File.separator)
    ) {
        repository.fileRepository.createFile(parentDir.canonicalPath, name, "")
    }
    call.respondRedirect("/?path=${URLEncoder.encode(path, "UTF-8")}")
}
