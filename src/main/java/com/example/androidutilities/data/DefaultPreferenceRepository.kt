/*
 * Stores a delete-confirmation flag, a favourites list and a recents list in one private
 * SharedPreferences file, and keeps both lists as JSON strings. Every change to a list reads the
 * whole stored list, edits it in memory and writes it back with commit(), so each mutator returns
 * whether that synchronous write succeeded.
 */
package com.example.androidutilities.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class DefaultPreferenceRepository(context: Context) : PreferenceRepository {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * Defaults to true when the key has never been written.
     */
    override fun getShowDeleteConfirmation(): Boolean =
        prefs.getBoolean("show_delete_confirmation", true)

    override fun setShowDeleteConfirmation(show: Boolean): Boolean =
        prefs.edit().putBoolean("show_delete_confirmation", show).commit()

    override fun getFavourites(): List<String> {
        val json = prefs.getString("favourites", "[]")
        // A stored value that is not a JSON array of strings makes the whole list read as empty
        // instead of throwing.
        return try {
            val jsonArray = JSONArray(json ?: "[]")
            (0 until jsonArray.length()).map { jsonArray.getString(it) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    override fun addFavourite(path: String): Boolean {
        val current = getFavourites().toMutableList()
        // A duplicate counts as success with no write, so each path is stored once.
        if (current.contains(path)) return true
        current.add(path)
        return saveFavourites(current)
    }

    override fun removeFavourite(path: String): Boolean {
        val current = getFavourites().toMutableList()
        if (current.remove(path)) {
            return saveFavourites(current)
        }
        // The path was not in the list, so nothing is written and false is returned.
        return false
    }

    override fun isFavourite(path: String): Boolean {
        return getFavourites().contains(path)
    }

    /**
     * Replaces the whole stored array, in the order of the list passed in.
     */
    private fun saveFavourites(list: List<String>): Boolean {
        val jsonArray = JSONArray()
        list.forEach { jsonArray.put(it) }
        return prefs.edit().putString("favourites", jsonArray.toString()).commit()
    }

    override fun getRecents(): List<RecentItem> {
        val json = prefs.getString("recents", "[]") ?: "[]"
        // Any entry missing path, action or timestamp, or any malformed JSON, makes the whole list
        // read as empty; otherwise entries come back newest first.
        return try {
            val jsonArray = JSONArray(json)
            (0 until jsonArray.length()).map {
                val obj = jsonArray.getJSONObject(it)
                RecentItem(
                    path = obj.getString("path"),
                    action = obj.getString("action"),
                    timestamp = obj.getLong("timestamp")
                )
            }.sortedByDescending { it.timestamp }
        } catch (e: Exception) {
            emptyList()
        }
    }

    override fun addRecent(path: String, action: String): Boolean {
        val current = getRecents().toMutableList()
        // Removing the older entry for the same path keeps one entry per path and moves it to the
        // front with a fresh timestamp.
        current.removeAll { it.path == path }
        current.add(0, RecentItem(path, action, System.currentTimeMillis()))
        
        // Caps history at 50 entries. With 50 stored entries and a new path the list reaches 51,
        // and take(50) drops the last and oldest one.
        val finalCurrent = if (current.size > 50) current.take(50) else current

        val jsonArray = JSONArray()
        finalCurrent.forEach {
            val obj = JSONObject()
            obj.put("path", it.path)
            obj.put("action", it.action)
            obj.put("timestamp", it.timestamp)
            jsonArray.put(obj)
        }
        return prefs.edit().putString("recents", jsonArray.toString()).commit()
    }

    override fun clearRecents(): Boolean {
        // Writes an empty array instead of removing the key, so getRecents then returns an empty
        // list.
        return prefs.edit().putString("recents", "[]").commit()
    }
}
