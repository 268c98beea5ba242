/*
 * Mirrors local playlist changes to a remote HTTP endpoint, sending one JSON request per call.
 * Every request goes to the same base URL and is told apart by its HTTP method and body fields.
 * Each suspend method switches to the IO dispatcher, builds a JSONObject keyed by device id and
 * runs a blocking OkHttp call on the shared client. Any exception or non-2xx status becomes null
 * or false rather than being thrown. addPlaylist returns the server id that the other methods
 * later send as playlist_id.
 */
package com.test.fastplayer.data.remote

import android.util.Log
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object PlaylistSyncService {

    private const val TAG = "PlaylistSyncService"
    /**
     * The endpoint can be overridden with the fastplayer.sync.url system property; otherwise the
     * built-in default is used.
     */
    private val BASE_URL = System.getProperty("fastplayer.sync.url", "https://playlist-sync.example/api/public/playlists")
    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * One client is shared by every call so its connection pool is reused; connecting, reading and
     * writing each give up after 15 seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    suspend fun addPlaylist(deviceId: String, playlist: Playlist): String? = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply {
                put("device_id", deviceId)
                put("name", playlist.name)
                // Any type other than M3U is sent as "xtream", so the else branch below carries
                // the portal host and credentials instead of a url.
                put("playlist_type", if (playlist.type == PlaylistType.M3U) "m3u" else "xtream")
                if (playlist.type == PlaylistType.M3U) {
                    put("url", playlist.url)
                } else {
                    put("xtream_host", playlist.portalUrl)
                    put("xtream_username", playlist.username)
                    put("xtream_password", playlist.password)
                }
            }

            val request = Request.Builder()
                .url(BASE_URL)
                .post(json.toString().toRequestBody(JSON_TYPE))
                .build()

            // execute blocks the calling thread, which is why the whole body runs inside
            // withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // string() reads the whole body and closes the response; a missing body is parsed
                // as an empty object.
                val body = response.body?.string() ?: "{}"
                val resp = JSONObject(body)
                // Yields null when the reply has no "playlist" object, so callers get the same
                // null as on a failed request.
                val serverId = resp.optJSONObject("playlist")?.optString("id")
                Log.d(TAG, "Playlist added to server: $serverId")
                serverId
            } else {
                Log.e(TAG, "Failed to add playlist: ${response.code}")
                response.close()
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error adding playlist to server", e)
            null
        }
    }

    suspend fun updatePlaylist(deviceId: String, playlist: Playlist): Boolean = withContext(Dispatchers.IO) {
        // A playlist with no serverId has never been stored on the server, so the method returns
        // false without sending anything.
        val serverId = playlist.serverId ?: return@withContext false
        try {
            val json = JSONObject().apply {
                put("device_id", deviceId)
                put("playlist_id", serverId)
                put("name", playlist.name)
                put("playlist_type", if (playlist.type == PlaylistType.M3U) "m3u" else "xtream")
                if (playlist.type == PlaylistType.M3U) {
                    put("url", playlist.url)
                } else {
                    put("xtream_host", playlist.portalUrl)
                    put("xtream_username", playlist.username)
                    put("xtream_password", playlist.password)
                }
            }

            val request = Request.Builder()
                .url(BASE_URL)
                .patch(json.toString().toRequestBody(JSON_TYPE))
                .build()

            val response = client.newCall(request).execute()
            // use closes the response once the status is read; code is a plain property, so
            // logging it afterwards still works.
            val success = response.use { it.isSuccessful }
            Log.d(TAG, "Playlist updated on server: $success (${response.code})")
            success
        } catch (e: Exception) {
            Log.e(TAG, "Error updating playlist on server", e)
            false
        }
    }

    suspend fun setActivePlaylist(deviceId: String, serverId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply {
                put("device_id", deviceId)
                put("playlist_id", serverId)
                // This goes to the same PATCH endpoint as updatePlaylist; the body differs by
                // carrying is_active and no name or source fields.
                put("is_active", true)
            }

            val request = Request.Builder()
                .url(BASE_URL)
                .patch(json.toString().toRequestBody(JSON_TYPE))
                .build()

            val response = client.newCall(request).execute()
            val success = response.use { it.isSuccessful }
            Log.d(TAG, "Active playlist set on server: $success (${response.code})")
            success
        } catch (e: Exception) {
            Log.e(TAG, "Error setting active playlist on server", e)
            false
        }
    }

    suspend fun deletePlaylist(deviceId: String, serverId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply {
                put("device_id", deviceId)
                put("playlist_id", serverId)
            }

            // The playlist to remove is identified in the JSON body of the DELETE request rather
            // than in the URL.
            val request = Request.Builder()
                .url(BASE_URL)
                .delete(json.toString().toRequestBody(JSON_TYPE))
                .build()

            val response = client.newCall(request).execute()
            val success = response.use { it.isSuccessful }
            Log.d(TAG, "Playlist deleted on server: $success (${response.code})")
            success
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting playlist from server", e)
            false
        }
    }
}
