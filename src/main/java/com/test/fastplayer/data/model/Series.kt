package com.test.fastplayer.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * seriesId is the Xtream series id; id is the local row id.
 */
@Entity(tableName = "series", indices = [Index("playlistId")])
data class Series(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val playlistId: Long,
    val seriesId: String,
    val name: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val categoryId: String? = null,
    val description: String? = null,
    val rating: String? = null,
    val releaseDate: String? = null,
    val genre: String? = null,
    val cast: String? = null,
    val director: String? = null
)
