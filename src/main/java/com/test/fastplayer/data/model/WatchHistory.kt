package com.test.fastplayer.data.model

import androidx.room.Entity

/**
 * One row per watched item; contentType is "movie" or "episode".
 */
@Entity(tableName = "watch_history", primaryKeys = ["contentType", "contentId"])
data class WatchHistory(
    val contentType: String,
    val contentId: Long,
    val playlistId: Long,
    val title: String,
    val posterUrl: String?,
    val streamUrl: String,
    val position: Long,
    val duration: Long,
    val seriesId: Long?,
    val seriesName: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val lastWatched: Long = System.currentTimeMillis()
)
