package com.example.androidutilities.data

import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider

import java.io.File

/** The part handler that [uploadFile] hands to forEachPart: every part is saved into uploadDir. */
fun uploadPartHandler(uploadDir: File): suspend (PartData) -> Unit = { part -> savePart(part, uploadDir) }

suspend fun savePart(part: PartData, uploadDir: File) {
    if (part is PartData.FileItem) {
        // A file part without a name is saved as "uploaded_file", overwriting any earlier one.
        val fileName = part.originalFileName ?: "uploaded_file"
        // Keep only the last path component so uploads stay in uploadDir
        val file = File(uploadDir, File(fileName).name)

        part.streamProvider().use { input ->
            file.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }
    // Every part, file or not, is disposed to release its resources.
    part.dispose()
}
