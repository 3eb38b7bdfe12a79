/*
 * Chooses the icon and tint colour shown for a FileItem in a file list. Both functions make the
 * same two-stage choice. A directory is matched by its whole lowercased name against known folder
 * names. Any other item is classed by MIME prefix or file extension, and the first matching branch
 * wins. The two functions keep their branches in the same order, so a category changed in one
 * needs the same change in the other for icon and colour to stay in step.
 */
package com.example.androidutilities.ui.file

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Podcasts
import androidx.compose.material.icons.filled.RingVolume
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.example.androidutilities.data.FileItem

/**
 * Helper to get the appropriate icon for a FileItem based on its type.
 */
fun getFileIcon(fileItem: FileItem): ImageVector {
    // Directories are handled first, so a folder whose name contains a dot is never classed by
    // extension; for example, a folder named "Music" lowercases to "music" and gets Audiotrack.
    if (fileItem.isDirectory) {
        return when (fileItem.name.lowercase()) {
            "alarms", "alarm" -> Icons.Default.Alarm
            "audios", "audio", "music" -> Icons.Default.Audiotrack
            "camera", "pictures", "picture", "dcim" -> Icons.Default.Image
            "ringtone", "ringtones" -> Icons.Default.RingVolume
            "movies", "videos", "clips", "video" -> Icons.Default.VideoFile
            "android" -> Icons.Default.Android
            "podcast", "podcasts" -> Icons.Default.Podcasts
            "books", "document", "documents" -> Icons.Default.Description
            "audiobook", "audiobooks" -> Icons.Default.MenuBook
            "notification", "notifications" -> Icons.Default.Notifications
            "downloads", "download" -> Icons.Default.DownloadForOffline
            else -> Icons.Default.Folder
        }
    }

    // With no dot the default "" is used and no extension list matches; "backup.tar.gz" yields
    // "gz", "Photo.JPG" yields "jpg", and ".bashrc" yields "bashrc".
    val extension = fileItem.name.substringAfterLast(".", "").lowercase()
    val mime = fileItem.mimeType.lowercase()

    // Order decides ties: a file with MIME "image/svg+xml" named "icon.xml" stops at the image
    // branch and never reaches the code branch.
    return when {
        mime.startsWith("image/") || extension in listOf("png", "jpg", "jpeg", "webp", "gif") -> Icons.Default.Image
        mime.startsWith("audio/") || extension in listOf("mp3", "wav", "ogg", "m4a") -> Icons.Default.Audiotrack
        mime.startsWith("video/") || extension in listOf("mp4", "mkv", "webm") -> Icons.Default.VideoFile
        // Only the exact MIME "application/zip" is recognised here; tar, gz, rar and 7z files are
        // caught only by their extension.
        mime == "application/zip" || extension in listOf("zip", "tar", "gz", "rar", "7z") -> Icons.Default.FolderZip
        // From this branch on only the extension counts, so an item with MIME "application/pdf"
        // but no ".pdf" in its name falls through to InsertDriveFile.
        extension in listOf("html", "css", "js", "json", "py", "kt", "xml", "java", "sh", "bat", "c", "cpp", "ts") -> Icons.Default.Code
        extension == "pdf" -> Icons.Default.PictureAsPdf
        extension in listOf("xls", "xlsx") -> Icons.Default.Assessment
        extension in listOf("doc", "docx") -> Icons.Default.Description
        extension in listOf("ppt", "pptx") -> Icons.Default.Slideshow
        extension in listOf("txt", "log", "md") -> Icons.Default.Article
        else -> Icons.Default.InsertDriveFile
    }
}

/**
 * Mirrors getFileIcon branch for branch. Every named folder except "android" gets 0xFFE2E8F0,
 * "android" gets 0xFF3DDC84, and unknown folders share 0xFF94A3B8 with the unknown-file fallback.
 */
fun getFileIconColor(fileItem: FileItem): Color {
    if (fileItem.isDirectory) {
        return when (fileItem.name.lowercase()) {
            "alarms", "alarm", "audios", "audio", "music", "camera", "pictures", "picture", "dcim" -> Color(0xFFE2E8F0)
            "ringtone", "ringtones" -> Color(0xFFE2E8F0)
            "movies", "videos", "clips", "video" -> Color(0xFFE2E8F0)
            "android" -> Color(0xFF3DDC84)
            "podcast", "podcasts" -> Color(0xFFE2E8F0)
            "books", "document", "documents" -> Color(0xFFE2E8F0)
            "audiobook", "audiobooks" -> Color(0xFFE2E8F0)
            "notification", "notifications" -> Color(0xFFE2E8F0)
            "downloads", "download" -> Color(0xFFE2E8F0)
            else -> Color(0xFF94A3B8)
        }
    }

    val extension = fileItem.name.substringAfterLast(".", "").lowercase()
    val mime = fileItem.mimeType.lowercase()

    // Same order as the icon chooser, so the svg example above is tinted 0xFF34D399 rather than
    // 0xFF60A5FA.
    return when {
        mime.startsWith("image/") || extension in listOf("png", "jpg", "jpeg", "webp", "gif") -> Color(0xFF34D399)
        mime.startsWith("audio/") || extension in listOf("mp3", "wav", "ogg", "m4a") -> Color(0xFFF472B6)
        mime.startsWith("video/") || extension in listOf("mp4", "mkv", "webm") -> Color(0xFFEF4444)
        mime == "application/zip" || extension in listOf("zip", "tar", "gz", "rar", "7z") -> Color(0xFFA78BFA)
        extension in listOf("html", "css", "js", "json", "py", "kt", "xml", "java", "sh", "bat", "c", "cpp", "ts") -> Color(0xFF60A5FA)
        extension == "pdf" -> Color(0xFFF87171)
        extension in listOf("xls", "xlsx") -> Color(0xFF107C41)
        extension in listOf("doc", "docx") -> Color(0xFF185ABD)
        extension in listOf("ppt", "pptx") -> Color(0xFFC43E1C)
        extension in listOf("txt", "log", "md") -> Color(0xFF64748B)
        else -> Color(0xFF94A3B8)
    }
}
