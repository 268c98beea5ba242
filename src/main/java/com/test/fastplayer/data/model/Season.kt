package com.test.fastplayer.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * seriesId is the local Series row id.
 */
@Entity(tableName = "seasons", indices = [Index("seriesId")])
data class Season(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val seriesId: Long,
    val seasonNumber: Int,
    val name: String,
    val episodeCount: Int? = null
)
