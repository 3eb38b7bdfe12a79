/*
 * Reads installed-package data from the PackageManager and turns it into list entries, permission
 * lists, a manifest-like text view, exported APK copies and signing details. Each public method
 * takes a Context and does its own PackageManager lookups, and the class holds no state, so the
 * methods can be called in any order. Failures end differently per method. The icon, export and
 * signing lookups return null, the manifest builder returns an error string, and the permission
 * lookup returns whatever it gathered before the failure. getInstalledApps has no catch, so its
 * exceptions reach the caller.
 */
package com.example.androidutilities.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.Build
import java.io.File
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Locale

class DefaultApkRepository : ApkRepository {

    override fun getInstalledApps(context: Context): List<AppItem> {
        val pm = context.packageManager
        // Flags 0 asks for basic package data only. Permissions and components are fetched per
        // package by the other methods.
        val packages = pm.getInstalledPackages(0)
        return packages.mapNotNull { packageInfo ->
            val appInfo = packageInfo.applicationInfo ?: return@mapNotNull null
            val isSystem = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            
            // Calculate size of source APK
            val apkFile = File(appInfo.publicSourceDir)
            // A missing APK file reports size 0, the same value as an empty file.
            val size = if (apkFile.exists()) apkFile.length() else 0L

            // From Android P on, longVersionCode holds the full 64-bit code. Older releases only
            // have the Int versionCode, which is widened here so both branches give a Long.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }

            // A null versionName is shown as "1.0". The list is sorted by name lowercased with
            // Locale.ROOT, so the order does not change with the device language.
            AppItem(
                name = pm.getApplicationLabel(appInfo).toString(),
                packageName = packageInfo.packageName,
                versionName = packageInfo.versionName ?: "1.0",
                versionCode = versionCode,
                installDate = packageInfo.firstInstallTime,
                updateDate = packageInfo.lastUpdateTime,
                apkSize = size,
                isSystemApp = isSystem
            )
        }.sortedBy { it.name.lowercase(Locale.ROOT) }
    }

    override fun getAppIcon(context: Context, packageName: String): Drawable? {
        return try {
            // Any exception, such as an unknown package name, turns into a null icon.
            context.packageManager.getApplicationIcon(packageName)
        } catch (e: Exception) {
            null
        }
    }

    override fun getAppPermissions(context: Context, packageName: String): List<PermissionItem> {
        val pm = context.packageManager
        val permissionsList = mutableListOf<PermissionItem>()
        try {
            val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            val requestedPermissions = packageInfo.requestedPermissions
            val requestedPermissionsFlags = packageInfo.requestedPermissionsFlags

            if (requestedPermissions != null && requestedPermissionsFlags != null) {
                for (i in requestedPermissions.indices) {
                    // Indexes the name and flag arrays together. Names without a matching flag
                    // entry are skipped rather than read out of bounds.
                    if (i < requestedPermissionsFlags.size) {
                        val permName = requestedPermissions[i]
                        // A permission is reported as granted only when the
                        // REQUESTED_PERMISSION_GRANTED bit is set in its flag word.
                        val isGranted = (requestedPermissionsFlags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0
                        val category = categorizePermission(permName)
                        permissionsList.add(PermissionItem(permName, category, isGranted))
                    }
                }
            }
        } catch (e: Exception) {
            // After a failure the method still returns the entries collected so far, which is an
            // empty list if the lookup itself failed.
            e.printStackTrace()
        }
        // Sorts by category, then by permission name, both as plain string order. For example,
        // "Other / System" lands between "Notifications" and "Phone & SMS" because 'O' comes
        // before 'P'.
        return permissionsList.sortedWith(compareBy({ it.category }, { it.permissionName }))
    }

    /**
     * Case-sensitive substring checks run on the full permission name, and the first matching
     * branch wins. For example, ACCESS_FINE_LOCATION maps to "Location", RECORD_AUDIO to
     * "Microphone", READ_MEDIA_IMAGES to "Storage" and READ_CALL_LOG to "Phone & SMS".
     */
    private fun categorizePermission(permission: String): String {
        return when {
            permission.contains("CAMERA") -> "Camera"
            permission.contains("LOCATION") || permission.contains("COARSE") || permission.contains("FINE") -> "Location"
            permission.contains("CONTACTS") -> "Contacts"
            permission.contains("CALENDAR") -> "Calendar"
            permission.contains("MICROPHONE") || permission.contains("RECORD") -> "Microphone"
            permission.contains("STORAGE") || permission.contains("MEDIA") -> "Storage"
            permission.contains("PHONE") || permission.contains("CALL") || permission.contains("SMS") -> "Phone & SMS"
            permission.contains("NOTIFICATION") -> "Notifications"
            else -> "Other / System"
        }
    }

    /**
     * Builds a readable manifest-like XML view of the package's permissions
     * and declared components from its package info.
     */
    override fun getAppManifestXml(context: Context, packageName: String): String {
        val pm = context.packageManager
        return try {
            val packageInfo = pm.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS or
                PackageManager.GET_ACTIVITIES or
                PackageManager.GET_SERVICES or
                PackageManager.GET_RECEIVERS or
                PackageManager.GET_PROVIDERS
            )
            // This return leaves the whole function with the error text, not just the try
            // expression.
            val applicationInfo = packageInfo.applicationInfo ?: return "Error: applicationInfo is null"
            val builder = StringBuilder()
            builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
            builder.append("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n")
            builder.append("    package=\"${packageInfo.packageName}\"\n")
            builder.append("    android:versionName=\"${packageInfo.versionName}\"\n")
            
            // Below P the Int versionCode is used as is; both types print the same way when
            // interpolated.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode
            }
            // Closes the opening manifest tag and adds a blank line before the permission entries.
            builder.append("    android:versionCode=\"$versionCode\">\n\n")

            // Permissions
            packageInfo.requestedPermissions?.forEach { permission ->
                builder.append("    <uses-permission android:name=\"$permission\" />\n")
            }
            // The blank separator line is written only when the package requests permissions.
            if (packageInfo.requestedPermissions != null) builder.append("\n")

            builder.append("    <application\n")
            builder.append("        android:label=\"${pm.getApplicationLabel(applicationInfo)}\"\n")
            // Infix `and` binds tighter than `!=`, so this prints whether the FLAG_ALLOW_BACKUP
            // bit is set.
            builder.append("        android:allowBackup=\"${applicationInfo.flags and ApplicationInfo.FLAG_ALLOW_BACKUP != 0}\">\n\n")

            // Activities
            packageInfo.activities?.forEach { activity ->
                builder.append("        <activity\n")
                // Each component becomes a self-closing element holding the class name from its
                // component info.
                builder.append("            android:name=\"${activity.name}\"\n")
                builder.append("            android:exported=\"${activity.exported}\" />\n")
            }

            // Services
            packageInfo.services?.forEach { service ->
                builder.append("        <service\n")
                builder.append("            android:name=\"${service.name}\"\n")
                builder.append("            android:exported=\"${service.exported}\" />\n")
            }

            // Receivers
            packageInfo.receivers?.forEach { receiver ->
                builder.append("        <receiver\n")
                builder.append("            android:name=\"${receiver.name}\"\n")
                builder.append("            android:exported=\"${receiver.exported}\" />\n")
            }

            // Providers
            packageInfo.providers?.forEach { provider ->
                builder.append("        <provider\n")
                builder.append("            android:name=\"${provider.name}\"\n")
                // The authority string from ProviderInfo is written exactly as stored.
                builder.append("            android:authorities=\"${provider.authority}\"\n")
                builder.append("            android:exported=\"${provider.exported}\" />\n")
            }

            builder.append("    </application>\n")
            builder.append("</manifest>")
            builder.toString()
        } catch (e: Exception) {
            "Error decoding manifest: ${e.message}"
        }
    }

    /**
     * Copies the installed APK file into the destination directory and returns its path.
     */
    override fun exportApk(context: Context, packageName: String, destDirectory: String): String? {
        return try {
            val pm = context.packageManager
            val appInfo = pm.getApplicationInfo(packageName, 0)
            val sourceFile = File(appInfo.publicSourceDir)
            // Returns null when the APK file cannot be found at publicSourceDir.
            if (!sourceFile.exists()) return null

            val destDir = File(destDirectory)
            if (!destDir.exists()) {
                // The result of mkdirs is not checked. If the directory is still missing, opening
                // the output stream throws and the catch returns null.
                destDir.mkdirs()
            }

            val appLabel = pm.getApplicationLabel(appInfo).toString()
            // Keeps only ASCII letters and digits. For example, the label "My App 2!" with package
            // com.example.app gives "MyApp2_com.example.app.apk". An existing file with that name
            // is overwritten.
            val safeAppName = appLabel.replace("[^a-zA-Z0-9]".toRegex(), "")
            val destFile = File(destDir, "${safeAppName}_${packageName}.apk")
            
            // The nested use blocks close both streams even when the copy throws.
            sourceFile.inputStream().use { input ->
                destFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            destFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Analyzes APK signing certificate.
     */
    override fun getSigningInfo(context: Context, packageName: String): ApkSigningInfo? {
        return try {
            val pm = context.packageManager
            // On P and later the current signers come from signingInfo. Older releases use the
            // deprecated signatures array. Both branches fall back to an empty array when nothing
            // is present.
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val signingInfo = packageInfo.signingInfo
                signingInfo?.apkContentsSigners ?: emptyArray()
            } else {
                @Suppress("DEPRECATION")
                val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                packageInfo.signatures ?: emptyArray()
            }

            // Having no signer at all is reported as null, not as an error.
            if (signatures.isEmpty()) return null

            // Only the first signer is described, even when there are several.
            val signature = signatures[0]
            val certFactory = CertificateFactory.getInstance("X.509")
            // The signature bytes are parsed as an X.509 certificate. A parse failure lands in the
            // catch and returns null.
            val cert = certFactory.generateCertificate(signature.toByteArray().inputStream()) as X509Certificate
            // Validity dates are formatted in the device's default time zone and locale.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            // Both fingerprints are computed over the certificate's encoded form.
            val rawCertBytes = cert.encoded

            // Determine signature scheme
            var schemeStr = "Scheme v1"
            // The scheme label comes from the API level and signer count only, using a second
            // package lookup. Below P it always stays "Scheme v1".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val signingInfo = packageInfo.signingInfo
                if (signingInfo != null) {
                    schemeStr = if (signingInfo.hasMultipleSigners()) "Scheme v3 (Multiple Signers)" else "Scheme v2 / v3"
                }
            }

            ApkSigningInfo(
                subject = cert.subjectDN.name,
                issuer = cert.issuerDN.name,
                validFrom = dateFormat.format(cert.notBefore),
                validUntil = dateFormat.format(cert.notAfter),
                sha1Fingerprint = getFingerprint(rawCertBytes, "SHA-1"),
                sha256Fingerprint = getFingerprint(rawCertBytes, "SHA-256"),
                signingSchemeVersion = schemeStr
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Each digest byte becomes two uppercase hex digits joined by colons. For example, bytes 0x0A
     * and 0xFF give "0A:FF", and a 20-byte SHA-1 gives 59 characters.
     */
    private fun getFingerprint(bytes: ByteArray, algorithm: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        val hash = digest.digest(bytes)
        return hash.joinToString(":") { "%02X".format(it) }
    }
}
