/*
 * Exports an installed app's APK into the shared Download folder and reports the outcome to the
 * UI. It runs as a suspend extension on the caller's CoroutineScope. It sets isExporting around
 * the repository call, which runs on the IO dispatcher. A non-null path turns exportSuccess on for
 * 1.5 seconds, fires haptic feedback and shows a snackbar whose action opens the folder. A null
 * path shows a toast instead.
 */
package com.example.androidutilities.ui.apk

import android.content.Context
import android.os.Environment
import android.widget.Toast
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.example.androidutilities.data.ApkRepository
import com.example.androidutilities.data.AppItem
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.exportApkAndNotify(
    haptic: HapticFeedback,
    snackbarHostState: SnackbarHostState,
    onNavigateToFolder: (String) -> Unit,
    context: Context,
    isExporting: MutableState<Boolean>,
    apkRepository: ApkRepository,
    app: AppItem,
    exportSuccess: MutableState<Boolean>
) {
    isExporting.value = true
    // Use public Download directory
    val downloadDir = File(Environment.getExternalStorageDirectory(), "Download")
    if (!downloadDir.exists()) downloadDir.mkdirs()
    // Only the copy leaves the caller's dispatcher, so the state writes and UI calls after it run
    // back on the caller's dispatcher.
    val exportedPath = withContext(Dispatchers.IO) {
        apkRepository.exportApk(context, app.packageName, downloadDir.absolutePath)
    }
    isExporting.value = false

    if (exportedPath != null) {
        exportSuccess.value = true
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Launched as a child coroutine so the 1.5 s reset runs while showSnackbar below stays
        // suspended until the snackbar is dismissed.
        launch {
            delay(1500)
            exportSuccess.value = false
        }
        val snackbarResult = snackbarHostState.showSnackbar(
            message = "Exported to: $exportedPath",
            actionLabel = "Open Folder",
            duration = SnackbarDuration.Long
        )
        // Only tapping Open Folder navigates, and a timeout or swipe does nothing.
        if (snackbarResult == SnackbarResult.ActionPerformed) {
            onNavigateToFolder(downloadDir.absolutePath)
        }
    } else {
        Toast.makeText(context, "Export failed.", Toast.LENGTH_SHORT).show()
    }
}
