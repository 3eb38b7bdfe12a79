/*
 * Defines how installed apps are read by package name: listing them, exporting an APK copy, and
 * reading signing, icon, permission and manifest details.
 */
package com.example.androidutilities.data

import android.content.Context
import android.graphics.drawable.Drawable

interface ApkRepository {
    fun getInstalledApps(context: Context): List<AppItem>
    /**
     * Returns the exported file's path, or null when the export failed.
     */
    fun exportApk(context: Context, packageName: String, destDirectory: String): String?
    fun getSigningInfo(context: Context, packageName: String): ApkSigningInfo?
    fun getAppIcon(context: Context, packageName: String): Drawable?
    fun getAppPermissions(context: Context, packageName: String): List<PermissionItem>
    /**
     * Unlike the nullable lookups above, this returns a non-null string, so failure cannot be
     * reported as null.
     */
    fun getAppManifestXml(context: Context, packageName: String): String
}
