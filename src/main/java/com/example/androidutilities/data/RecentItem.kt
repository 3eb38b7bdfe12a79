/*
 * One recents entry: the path, the action taken on it, and a Long timestamp.
 */
package com.example.androidutilities.data

data class RecentItem(
    val path: String,
    val action: String,
    val timestamp: Long
)
