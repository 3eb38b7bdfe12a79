/*
 * Declares stored settings (a delete-confirmation flag, favourite paths and recent actions), where
 * each setter returns a Boolean success result.
 */
package com.example.androidutilities.data

interface PreferenceRepository {
    fun getShowDeleteConfirmation(): Boolean
    fun setShowDeleteConfirmation(show: Boolean): Boolean
    fun getFavourites(): List<String>
    fun addFavourite(path: String): Boolean
    fun removeFavourite(path: String): Boolean
    fun isFavourite(path: String): Boolean
    fun getRecents(): List<RecentItem>
    fun addRecent(path: String, action: String): Boolean
    fun clearRecents(): Boolean
}
