package com.test.fastplayer.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * category holds the Xtream category id, or the group title for M3U channels.
 */
@Entity(tableName = "channels", indices = [Index("playlistId")])
data class Channel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val playlistId: Long,
    val streamId: String? = null,
    val name: String,
    val streamUrl: String,
    val category: String? = null,
    val logoUrl: String? = null,
    val epgChannelId: String? = null,
    val streamType: String? = null,
    val isFavorite: Boolean = false
)
