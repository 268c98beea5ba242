package com.test.fastplayer.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * startTime and endTime are epoch milliseconds.
 */
@Entity(tableName = "epg_programmes", indices = [Index("epgChannelId"), Index("playlistId")])
data class EpgProgramme(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val playlistId: Long,
    val epgChannelId: String,
    val title: String,
    val description: String? = null,
    val startTime: Long,
    val endTime: Long
)
