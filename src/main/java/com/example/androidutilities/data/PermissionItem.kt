/*
 * Pairs one permission name and its category with whether it is granted.
 */
package com.example.androidutilities.data

data class PermissionItem(
    val permissionName: String,
    val category: String,
    val isGranted: Boolean
)
