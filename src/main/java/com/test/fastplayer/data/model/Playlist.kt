package com.test.fastplayer.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * expiryDate is in unix seconds (the Xtream exp_date value).
 */
@Entity(tableName = "playlists")
data class Playlist(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val type: PlaylistType,
    val url: String? = null,
    val portalUrl: String? = null,
    val username: String? = null,
    val password: String? = null,
    val epgUrl: String? = null,
    val expiryDate: Long? = null,
    val isActive: Boolean = false,
    val isSynced: Boolean = false,
    val lastSyncTime: Long? = null,
    val serverId: String? = null,
    val isProtected: Boolean = false
)
