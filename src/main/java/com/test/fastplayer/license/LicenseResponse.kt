/*
 * Gson fills this from the license server's JSON, with snake_case keys mapped through
 * SerializedName. id, playlists and status have no annotation, so they match their own names. All
 * String fields are nullable, so absent keys leave them null.
 */
package com.test.fastplayer.license

import com.google.gson.annotations.SerializedName

data class LicenseResponse(
    val id: String?,
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("license_type") val licenseType: String?,
    @SerializedName("is_paid") val isPaid: Boolean = false,
    @SerializedName("expiration_at") val expirationAt: String?,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("playlist_type") val playlistType: String?,
    @SerializedName("playlist_url") val playlistUrl: String?,
    @SerializedName("xtream_host") val xtreamHost: String?,
    @SerializedName("xtream_username") val xtreamUsername: String?,
    @SerializedName("xtream_password") val xtreamPassword: String?,
    val playlists: List<PlaylistItem>? = null,
    val status: String?
)
