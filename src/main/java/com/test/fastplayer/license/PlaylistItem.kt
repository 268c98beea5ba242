/*
 * Holds one playlist record parsed with Gson, mapping snake_case JSON keys to properties; address
 * fields are nullable and both flags default to false when omitted in Kotlin.
 */
package com.test.fastplayer.license

import com.google.gson.annotations.SerializedName

data class PlaylistItem(
    val id: String,
    val name: String,
    @SerializedName("playlist_type")
    val playlistType: String,
    val url: String?,
    @SerializedName("xtream_host")
    val xtreamHost: String?,
    @SerializedName("xtream_username")
    val xtreamUsername: String?,
    @SerializedName("xtream_password")
    val xtreamPassword: String?,
    @SerializedName("is_active")
    val isActive: Boolean = false,
    @SerializedName("is_protected")
    val isProtected: Boolean = false
)
