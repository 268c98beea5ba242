/*
 * Decides whether this device may use the app by posting a derived device ID to a remote license
 * endpoint and caching the answer in LicensePreferences. One process-wide instance builds its HTTP
 * client once. checkLicense tries the cached status first, then the network, and on failure or
 * exception falls back to the last cached status. A successful response overwrites every cached
 * field, including the playlist settings, which are turned into a ServerPlaylist either from the
 * response or from the stored copy. The other public methods read or clear that cache without a
 * network call.
 */
package com.test.fastplayer.license

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.test.fastplayer.BuildConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Main License Manager
 */
class LicenseManager private constructor(private val context: Context) {

    /**
     * Shared cache for status, expiry, playlist settings and device ID; checkLicense writes it and
     * every fallback path reads it.
     */
    private val prefs = LicensePreferences(context)
    /**
     * Assigned once in init and never replaced, so all calls share the same client, headers and
     * timeouts.
     */
    private val api: LicenseApi

    /**
     * The logging interceptor is added before the header interceptor, so it sees each request
     * before the apikey and Content-Type headers are attached.
     */
    init {
        // Configure logging interceptor (disabled for production)
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // BODY for debug (logs everything), NONE for production
            level = if (BuildConfig.DEBUG) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        }

        // Create OkHttp client with timeout and headers
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .addHeader("apikey", "YOUR_SUPABASE_ANON_KEY")
                    .addHeader("Content-Type", "application/json")
                    .build()
                chain.proceed(request)
            }
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        // Build Retrofit
        val retrofit = Retrofit.Builder()
            .baseUrl("${System.getProperty("fastplayer.license.url", "https://license-api.example").trimEnd('/')}/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Create API implementation
        api = retrofit.create(LicenseApi::class.java)
    }

    /**
     * Double-checked locking: the volatile read skips the lock once INSTANCE is set, and the
     * second null check inside synchronized stops two threads from building two managers.
     */
    companion object {
        @Volatile
        private var INSTANCE: LicenseManager? = null

        fun getInstance(context: Context): LicenseManager {
            return INSTANCE ?: synchronized(this) {
                // Keeps only the application context, so the singleton never holds a shorter-lived
                // context such as an Activity.
                INSTANCE ?: LicenseManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }

        private const val TAG = "LicenseManager"
    }

    /**
     * A missing ANDROID_ID becomes "unknown", which formatDeviceId passes through unchanged.
     */
    fun getDeviceId(): String {
        val rawId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "unknown"

        return formatDeviceId(rawId)
    }

    /**
     * Turns the first 12 characters into decimal digits grouped 4-4-4. Each hex digit's value is
     * taken mod 10, and any non-hex character counts as 0. For example, "0123456789ab..." gives
     * "0123-4567-8901" because a is 10 and b is 11. IDs shorter than 12 characters are returned as
     * they are. Different raw IDs can map to the same result.
     */
    private fun formatDeviceId(rawId: String): String {
        if (rawId == "unknown" || rawId.length < 12) return rawId

        val first12 = rawId.take(12)

        val numericChars = first12.map { char ->
            val value = char.digitToIntOrNull(16) ?: 0
            (value % 10).toString()
        }.joinToString("")

        val part1 = numericChars.substring(0, 4)
        val part2 = numericChars.substring(4, 8)
        val part3 = numericChars.substring(8, 12)

        return "$part1-$part2-$part3"
    }

    /**
     * Runs on the IO dispatcher because it reads preferences and may block on the network.
     */
    suspend fun checkLicense(forceCheck: Boolean = false): LicenseResult = withContext(Dispatchers.IO) {
        try {
            // Return cached result if not expired
            if (!forceCheck && !prefs.needsRecheck() && prefs.cachedLicenseStatus != null) {
                val cachedStatus = mapStatusString(prefs.cachedLicenseStatus)
                if (cachedStatus == LicenseStatus.LICENSED || cachedStatus == LicenseStatus.TRIAL_ACTIVE) {
                    return@withContext LicenseResult(
                        status = cachedStatus,
                        expirationAt = prefs.expirationAt,
                        licenseType = prefs.licenseType,
                        playlist = getServerPlaylistFromPrefs(),
                        allPlaylists = prefs.serverPlaylists ?: emptyList()
                    )
                }
            }

            // Get device ID
            val deviceId = getDeviceId()
            // Stored before the request, so getCachedDeviceId has a value even if the call fails.
            prefs.deviceId = deviceId

            // Call API
            val response = api.checkDevice(
                DeviceCheckRequest(deviceId = deviceId)
            )

            Log.d(TAG, "API Response: isSuccessful=${response.isSuccessful}, code=${response.code()}")

            // A successful response with a null body skips the cache update and falls through to
            // the cached fallback below.
            if (response.isSuccessful) {
                val body = response.body()

                Log.d(TAG, "License response body: $body")
                Log.d(TAG, "Playlists in response: ${body?.playlists?.size ?: 0}")
                body?.playlists?.forEach { playlist ->
                    Log.d(TAG, "  - Playlist: id=${playlist.id}, name=${playlist.name}, type=${playlist.playlistType}")
                }

                if (body != null) {
                    // Every field is overwritten, nulls included, so a response without playlist
                    // data clears the stored playlist settings.
                    prefs.cachedLicenseStatus = body.status
                    prefs.licenseType = body.licenseType
                    prefs.expirationAt = body.expirationAt
                    prefs.isPaid = body.isPaid
                    // Records when this successful fetch happened; failed and fallback paths never
                    // update it.
                    prefs.lastCheckTimestamp = System.currentTimeMillis()

                    prefs.serverPlaylistType = body.playlistType
                    prefs.serverPlaylistUrl = body.playlistUrl
                    prefs.serverXtreamHost = body.xtreamHost
                    prefs.serverXtreamUsername = body.xtreamUsername
                    prefs.serverXtreamPassword = body.xtreamPassword
                    prefs.serverPlaylists = body.playlists

                    val result = LicenseResult(
                        status = mapStatusString(body.status),
                        expirationAt = body.expirationAt,
                        licenseType = body.licenseType,
                        playlist = getServerPlaylist(body),
                        allPlaylists = body.playlists ?: emptyList(),
                        message = getStatusMessage(mapStatusString(body.status), body.expirationAt)
                    )

                    return@withContext result
                }
            } else {
                Log.e(TAG, "API call failed: ${response.code()} - ${response.errorBody()?.string()}")
            }

            // Fallback to cache
            if (prefs.cachedLicenseStatus != null) {
                val cachedStatus = mapStatusString(prefs.cachedLicenseStatus)
                return@withContext LicenseResult(
                    status = cachedStatus,
                    expirationAt = prefs.expirationAt,
                    licenseType = prefs.licenseType,
                    playlist = getServerPlaylistFromPrefs(),
                    allPlaylists = prefs.serverPlaylists ?: emptyList(),
                    message = "Using cached license (offline mode)"
                )
            }

            LicenseResult(
                status = LicenseStatus.ERROR,
                message = "Failed to check license"
            )

        } catch (e: Exception) {
            // The same fallback as above, but the message names a network error; with no cache,
            // the exception message is returned inside an ERROR result.
            if (prefs.cachedLicenseStatus != null) {
                val cachedStatus = mapStatusString(prefs.cachedLicenseStatus)
                LicenseResult(
                    status = cachedStatus,
                    expirationAt = prefs.expirationAt,
                    licenseType = prefs.licenseType,
                    playlist = getServerPlaylistFromPrefs(),
                    allPlaylists = prefs.serverPlaylists ?: emptyList(),
                    message = "Using cached license (network error)"
                )
            } else {
                LicenseResult(
                    status = LicenseStatus.ERROR,
                    message = "Network error: ${e.message}"
                )
            }
        }
    }

    /**
     * Any unknown or null string maps to ERROR, so isLicenseValid is false when nothing is cached.
     */
    private fun mapStatusString(status: String?): LicenseStatus {
        return when (status) {
            "licensed" -> LicenseStatus.LICENSED
            "trial_active" -> LicenseStatus.TRIAL_ACTIVE
            "trial_expired" -> LicenseStatus.TRIAL_EXPIRED
            "expired" -> LicenseStatus.EXPIRED
            "blocked" -> LicenseStatus.BLOCKED
            else -> LicenseStatus.ERROR
        }
    }

    private fun getStatusMessage(status: LicenseStatus, expirationAt: String?): String {
        return when (status) {
            // A LICENSED expiry more than 365 days away is shown as unlimited rather than as a day
            // count.
            LicenseStatus.LICENSED -> {
                if (expirationAt == null) {
                    "Unlimited license"
                } else {
                    val daysLeft = calculateDaysLeft(expirationAt)
                    if (daysLeft > 365) "Licensed (Unlimited)" else "Licensed: $daysLeft days remaining"
                }
            }
            LicenseStatus.TRIAL_ACTIVE -> {
                // With a null expiry this reports 999 days, the value calculateDaysLeft returns
                // for null.
                val daysLeft = calculateDaysLeft(expirationAt)
                "Trial: $daysLeft days remaining"
            }
            LicenseStatus.TRIAL_EXPIRED -> "Trial expired. Please activate your device."
            LicenseStatus.EXPIRED -> "License expired. Please renew."
            LicenseStatus.BLOCKED -> "Device blocked. Contact support."
            else -> "License check failed"
        }
    }

    /**
     * Whole days left, truncated. For example, 36 hours left gives 1 and 20 hours gives 0. A past
     * date is clamped to 0, and an unparseable string also gives 0.
     */
    private fun calculateDaysLeft(expirationAt: String?): Int {
        if (expirationAt == null) return 999

        return try {
            // The pattern is read as UTC. DateFormat.parse reads from the start of the string and
            // ignores any trailing characters after the seconds field.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")

            val expDate = sdf.parse(expirationAt) ?: return 0
            val now = Date()

            val diffInMillis = expDate.time - now.time
            val days = (diffInMillis / (1000 * 60 * 60 * 24)).toInt()

            max(0, days)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * An m3u type needs a URL and an xtream type needs host, username and password all non-null.
     * Anything else, including a null type, yields no playlist.
     */
    private fun getServerPlaylist(response: LicenseResponse): ServerPlaylist? {
        return when (response.playlistType) {
            "m3u" -> response.playlistUrl?.let { ServerPlaylist.M3U(it) }
            "xtream" -> {
                val host = response.xtreamHost
                val username = response.xtreamUsername
                val password = response.xtreamPassword

                if (host != null && username != null && password != null) {
                    ServerPlaylist.Xtream(host, username, password)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    /**
     * Mirrors getServerPlaylist but reads the stored copy, so cached results rebuild the same
     * playlist that the last successful response produced.
     */
    private fun getServerPlaylistFromPrefs(): ServerPlaylist? {
        return when (prefs.serverPlaylistType) {
            "m3u" -> prefs.serverPlaylistUrl?.let { ServerPlaylist.M3U(it) }
            "xtream" -> {
                val host = prefs.serverXtreamHost
                val username = prefs.serverXtreamUsername
                val password = prefs.serverXtreamPassword

                if (host != null && username != null && password != null) {
                    ServerPlaylist.Xtream(host, username, password)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    fun getCachedDeviceId(): String {
        // When no ID has been stored it recomputes one from the system setting without saving it.
        return prefs.deviceId ?: getDeviceId()
    }

    /**
     * Reads only the cached status string; it neither contacts the server nor checks the stored
     * expiration date.
     */
    fun isLicenseValid(): Boolean {
        val status = mapStatusString(prefs.cachedLicenseStatus)
        return status == LicenseStatus.LICENSED || status == LicenseStatus.TRIAL_ACTIVE
    }

    /**
     * After this, checkLicense has no cache to fall back on, so a failed request returns ERROR.
     */
    fun clearCache() {
        prefs.clearAll()
    }
}
