/*
 * Wraps a favourite path in a no-argument callback that navigates to that folder.
 */
package com.example.androidutilities.ui.file

class FileListNavigateFavourite(
    private val onNavigateToFolder: (String) -> Unit,
    private val favPath: String
) : () -> Unit {
    override fun invoke() {
        onNavigateToFolder(favPath)
    }
}
