/*
 * Turns each shared-folder action into a Ktor route handler. Every function returns a lambda that
 * captures root, plus the DefaultNetworkRepository where one is needed, and runs the matching
 * call-level function on each request.
 */
package com.example.androidutilities.data

import io.ktor.server.application.ApplicationCall
import io.ktor.util.pipeline.PipelineInterceptor
import java.io.File

// The route handlers DefaultNetworkRepository.startServer hands to Ktor, each bound to its root
// folder and joined to the request handler that does the work.

fun indexPage(root: File, repository: DefaultNetworkRepository): PipelineInterceptor<Unit, ApplicationCall> =
    { respondDirectoryListing(root, repository) }

fun download(root: File): PipelineInterceptor<Unit, ApplicationCall> = { serveFile(root) }

fun upload(root: File): PipelineInterceptor<Unit, ApplicationCall> = { uploadFile(root) }

fun delete(root: File): PipelineInterceptor<Unit, ApplicationCall> = { deleteFile(root) }

/**
 * The explicit this binds the call to a function on the pipeline context, not to this top-level
 * createFolder, which takes the same parameter.
 */
fun createFolder(root: File): PipelineInterceptor<Unit, ApplicationCall> = { this.createFolder(root) }

fun createFile(root: File, repository: DefaultNetworkRepository): PipelineInterceptor<Unit, ApplicationCall> =
    { this.createFile(root, repository) }

/**
 * A fresh RenameRoute is built for each request, and its handle runs with that object in scope;
 * zip and unzip work the same way.
 */
fun rename(root: File): PipelineInterceptor<Unit, ApplicationCall> = { with(RenameRoute(root)) { handle() } }

fun zip(root: File, repository: DefaultNetworkRepository): PipelineInterceptor<Unit, ApplicationCall> =
    { with(ZipRoute(root, repository)) { handle() } }

fun unzip(root: File, repository: DefaultNetworkRepository): PipelineInterceptor<Unit, ApplicationCall> =
    { with(UnzipRoute(root, repository)) { handle() } }

fun saveFile(root: File): PipelineInterceptor<Unit, ApplicationCall> = { this.saveFile(root) }
