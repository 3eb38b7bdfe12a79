/*
 * Fills Compose state holders with an app's permissions, manifest XML, signing info and APK file
 * hashes, running each query synchronously on the calling thread. A manifest parse failure becomes
 * an error message stored in manifestXml.
 */
package com.example.androidutilities.ui.apk

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.androidutilities.data.ApkRepository
import com.example.androidutilities.data.ApkSigningInfo
import com.example.androidutilities.data.AppItem
import com.example.androidutilities.data.FileHashes
import com.example.androidutilities.data.FileRepository
import com.example.androidutilities.data.PermissionItem

fun loadApkDetails(
    apkRepository: ApkRepository,
    context: Context,
    packageName: String,
    permissions: MutableState<List<PermissionItem>>,
    manifestXml: MutableState<String>,
    signingInfo: MutableState<ApkSigningInfo?>,
    appItem: MutableState<AppItem?>,
    fileRepository: FileRepository,
    fileHashes: MutableState<FileHashes?>
) {
    permissions.value = apkRepository.getAppPermissions(context, packageName)
    manifestXml.value = try {
        apkRepository.getAppManifestXml(context, packageName)
    } catch (e: Exception) {
        "Error parsing AndroidManifest.xml: ${e.message}"
    }
    signingInfo.value = apkRepository.getSigningInfo(context, packageName)
    // Hashes are computed only when appItem already holds a value, and they read the installed
    // base APK at publicSourceDir. getApplicationInfo throws NameNotFoundException for a missing
    // package, and it is not caught here.
    appItem.value?.let {
        val pinfo = context.packageManager.getApplicationInfo(packageName, 0)
        val apkPath = pinfo.publicSourceDir
        fileHashes.value = fileRepository.calculateHash(apkPath)
    }
}
