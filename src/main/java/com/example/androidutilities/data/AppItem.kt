/*
 * Describes one installed app, with its version, install and update times, APK size and system
 * flag.
 */
package com.example.androidutilities.data

data class AppItem(
    val name: String,
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val installDate: Long,
    val updateDate: Long,
    val apkSize: Long,
    val isSystemApp: Boolean
)
