/*
 * Keeps license state and the playlist connection data sent by the server in a private
 * SharedPreferences file. Each property reads and writes its own key directly, so values survive
 * process restarts. Setters use apply(), which updates the in-memory copy at once and writes to
 * disk in the background. The playlist list is stored as one Gson JSON string. needsRecheck
 * measures the stored check time against a six-hour window, and clearAll wipes every key.
 */
package com.test.fastplayer.license

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * SharedPreferences wrapper para cache de licença no device.
 */
class LicensePreferences(context: Context) {

    companion object {
        private const val PREFS_NAME = "license_prefs"
        private const val KEY_LICENSE_STATUS = "license_status"
        private const val KEY_LICENSE_TYPE = "license_type"
        private const val KEY_EXPIRATION_AT = "expiration_at"
        private const val KEY_IS_PAID = "is_paid"
        private const val KEY_LAST_CHECK = "last_check_timestamp"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_SERVER_PLAYLIST_TYPE = "server_playlist_type"
        private const val KEY_SERVER_PLAYLIST_URL = "server_playlist_url"
        private const val KEY_SERVER_XTREAM_HOST = "server_xtream_host"
        private const val KEY_SERVER_XTREAM_USERNAME = "server_xtream_username"
        private const val KEY_SERVER_XTREAM_PASSWORD = "server_xtream_password"
        private const val KEY_SERVER_PLAYLISTS = "server_playlists"

        // 6 horas
        private const val RECHECK_INTERVAL = 6L * 60L * 60L * 1000L
    }

    /**
     * MODE_PRIVATE limits the "license_prefs" file to this app's own user ID.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val gson = Gson()

    /**
     * Returns null until the key is first written; passing null to putString removes the key,
     * which holds for every String property here.
     */
    var cachedLicenseStatus: String?
        get() = prefs.getString(KEY_LICENSE_STATUS, null)
        set(value) = prefs.edit().putString(KEY_LICENSE_STATUS, value).apply()

    var licenseType: String?
        get() = prefs.getString(KEY_LICENSE_TYPE, null)
        set(value) = prefs.edit().putString(KEY_LICENSE_TYPE, value).apply()

    var expirationAt: String?
        get() = prefs.getString(KEY_EXPIRATION_AT, null)
        set(value) = prefs.edit().putString(KEY_EXPIRATION_AT, value).apply()

    /**
     * Reads false when the key was never written or after clearAll.
     */
    var isPaid: Boolean
        get() = prefs.getBoolean(KEY_IS_PAID, false)
        set(value) = prefs.edit().putBoolean(KEY_IS_PAID, value).apply()

    /**
     * 0L marks "never checked", which needsRecheck treats as due.
     */
    var lastCheckTimestamp: Long
        get() = prefs.getLong(KEY_LAST_CHECK, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_CHECK, value).apply()

    var deviceId: String?
        get() = prefs.getString(KEY_DEVICE_ID, null)
        set(value) = prefs.edit().putString(KEY_DEVICE_ID, value).apply()

    // Servidor playlist cache
    var serverPlaylistType: String?
        get() = prefs.getString(KEY_SERVER_PLAYLIST_TYPE, null)
        set(value) = prefs.edit().putString(KEY_SERVER_PLAYLIST_TYPE, value).apply()

    var serverPlaylistUrl: String?
        get() = prefs.getString(KEY_SERVER_PLAYLIST_URL, null)
        set(value) = prefs.edit().putString(KEY_SERVER_PLAYLIST_URL, value).apply()

    var serverXtreamHost: String?
        get() = prefs.getString(KEY_SERVER_XTREAM_HOST, null)
        set(value) = prefs.edit().putString(KEY_SERVER_XTREAM_HOST, value).apply()

    var serverXtreamUsername: String?
        get() = prefs.getString(KEY_SERVER_XTREAM_USERNAME, null)
        set(value) = prefs.edit().putString(KEY_SERVER_XTREAM_USERNAME, value).apply()

    var serverXtreamPassword: String?
        get() = prefs.getString(KEY_SERVER_XTREAM_PASSWORD, null)
        set(value) = prefs.edit().putString(KEY_SERVER_XTREAM_PASSWORD, value).apply()

    var serverPlaylists: List<PlaylistItem>?
        get() {
            // Returns null when the key is absent.
            val json = prefs.getString(KEY_SERVER_PLAYLISTS, null) ?: return null
            return try {
                // The anonymous TypeToken subclass keeps the List<PlaylistItem> element type,
                // which erasure would otherwise lose.
                val type = object : TypeToken<List<PlaylistItem>>() {}.type
                gson.fromJson(json, type)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            // A null list stores null, removing the key so the getter returns null.
            val json = if (value != null) gson.toJson(value) else null
            prefs.edit().putString(KEY_SERVER_PLAYLISTS, json).apply()
        }

    fun clearAll() {
        // Also removes deviceId and lastCheckTimestamp, so the next needsRecheck returns true.
        prefs.edit().clear().apply()
    }

    fun needsRecheck(): Boolean {
        val lastCheck = lastCheckTimestamp
        if (lastCheck == 0L) return true
        // Example: last check at 1,000 ms and now at 21,601,001 ms gives an elapsed time of
        // 21,600,001 ms, which exceeds the interval and returns true; exactly six hours returns
        // false. A clock set backwards makes elapsed negative and returns false.
        val elapsed = System.currentTimeMillis() - lastCheck
        return elapsed > RECHECK_INTERVAL
    }
}
