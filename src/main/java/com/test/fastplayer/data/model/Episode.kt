/*
 * One playable episode row with a local generated id. It is indexed on seasonId, seriesId and
 * playlistId, the columns the list and delete queries filter on.
 */
package com.test.fastplayer.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "episodes", indices = [Index("seasonId"), Index("seriesId"), Index("playlistId")])
data class Episode(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val seasonId: Long,
    val seriesId: Long,
    val playlistId: Long,
    val xtreamEpisodeId: String,
    val episodeNumber: Int,
    val name: String,
    val streamUrl: String,
    val posterUrl: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    val releaseDate: String? = null
)
