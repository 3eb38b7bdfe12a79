/*
 * Shares an app's APK by exporting it into the app's cache directory and sending a FileProvider
 * content URI through a system chooser. The export runs on the calling thread. A null export path
 * ends without feedback, while a failure to build the URI or start the chooser shows a toast.
 */
package com.example.androidutilities.ui.apk

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.androidutilities.data.ApkRepository
import com.example.androidutilities.data.AppItem
import java.io.File

fun shareApk(context: Context, apkRepository: ApkRepository, app: AppItem) {
    // Export APK to a temp directory for sharing
    val tempDir = context.cacheDir
    val exportedPath = apkRepository.exportApk(context, app.packageName, tempDir.absolutePath)
    if (exportedPath != null) {
        val apkFile = File(exportedPath)
        try {
            // getUriForFile throws if no provider with this authority covers the cache path, and
            // the catch below turns that into the toast.
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/vnd.android.package-archive"
                putExtra(Intent.EXTRA_STREAM, apkUri)
                // Grants the receiving app read access to this URI only.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share APK"))
        } catch (e: Exception) {
            Toast.makeText(context, "Share failed.", Toast.LENGTH_SHORT).show()
        }
    }
}
