/*
 * Downloads a programme guide over HTTP, parses it with EpgXmlParser and replaces one playlist's
 * stored programmes through EpgDao. The lookup methods reject a null or blank channel id before
 * querying, and most of them pass the current wall-clock time in epoch milliseconds to the DAO.
 * One OkHttp client and one parser are created per repository and shared by every load call.
 */
package com.test.fastplayer.data.repository

import android.util.Log

import com.test.fastplayer.data.local.dao.EpgDao
import com.test.fastplayer.data.model.EpgProgramme
import com.test.fastplayer.data.parser.EpgXmlParser
import com.test.fastplayer.data.remote.RetrofitClient

import java.util.zip.GZIPInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class EpgRepository(
    private val epgDao: EpgDao
) {
    private val client: OkHttpClient = RetrofitClient.createM3UClient()
    private val parser = EpgXmlParser()

    /**
     * Runs on the IO dispatcher and yields the number of programmes stored. Exceptions from the
     * download, decompression, parsing or DAO calls are caught and returned as Result.failure.
     */
    suspend fun loadEpgFromUrl(playlistId: Long, url: String): Result<Int> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Loading EPG from: $url")

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()

            val response = client.newCall(request).execute()

            // use closes the response on every path, including the early returns out of
            // withContext.
            response.use { resp ->
                if (!resp.isSuccessful) {
                    Log.e(TAG, "Failed to fetch EPG: HTTP ${resp.code}")
                    return@withContext Result.failure(Exception("Failed to fetch EPG: ${resp.code}"))
                }

                val body = resp.body ?: return@withContext Result.failure(Exception("Empty response"))

                // Handle both plain XML and GZIP compressed
                val inputStream = if (url.endsWith(".gz") || resp.header("Content-Encoding") == "gzip") {
                    Log.d(TAG, "Decompressing GZIP EPG data")
                    GZIPInputStream(body.byteStream())
                } else {
                    body.byteStream()
                }

                // Parsing finishes before the old rows are deleted, so a parse error leaves the
                // stored guide untouched. The new rows then go in batches of 1000, so 2500
                // programmes are inserted as 1000, 1000 and 500.
                val result = parser.parse(inputStream, playlistId)

                // Clear old EPG data for this playlist
                epgDao.deleteProgrammesByPlaylist(playlistId)

                // Insert new EPG data in batches
                result.programmes.chunked(1000).forEach { batch ->
                    epgDao.insertProgrammes(batch)
                }

                Log.d(TAG, "Loaded ${result.programmes.size} programmes for playlist $playlistId")
                Result.success(result.programmes.size)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load EPG: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * A null or blank id returns null without touching the database.
     */
    suspend fun getCurrentProgramme(epgChannelId: String?): EpgProgramme? {
        if (epgChannelId.isNullOrBlank()) return null
        return epgDao.getCurrentProgramme(epgChannelId, System.currentTimeMillis())
    }

    suspend fun getNextProgramme(epgChannelId: String?): EpgProgramme? {
        if (epgChannelId.isNullOrBlank()) return null
        return epgDao.getNextProgramme(epgChannelId, System.currentTimeMillis())
    }

    /**
     * The limit is passed to the DAO unchanged and defaults to 3.
     */
    suspend fun getUpcomingProgrammes(epgChannelId: String?, limit: Int = 3): List<EpgProgramme> {
        if (epgChannelId.isNullOrBlank()) return emptyList()
        return epgDao.getUpcomingProgrammes(epgChannelId, System.currentTimeMillis(), limit)
    }

    /**
     * Unlike the other lookups, this one uses the bounds the caller supplies rather than the
     * clock.
     */
    suspend fun getProgrammesInRange(epgChannelId: String?, startTime: Long, endTime: Long): List<EpgProgramme> {
        if (epgChannelId.isNullOrBlank()) return emptyList()
        return epgDao.getProgrammesInRange(epgChannelId, startTime, endTime)
    }

    suspend fun getProgrammeCount(playlistId: Long): Int {
        return epgDao.getProgrammeCount(playlistId)
    }

    suspend fun cleanupOldProgrammes() {
        // Delete programmes older than 1 day
        val cutoff = System.currentTimeMillis() - CACHE_DURATION_MS
        epgDao.deleteOldProgrammes(cutoff)
    }

    companion object {
        private const val TAG = "EpgRepository"
        private const val CACHE_DURATION_MS = 24 * 60 * 60 * 1000L // 1 day
    }
}
