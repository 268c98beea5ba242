package com.test.fastplayer.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One category row per playlist and type. id is generated locally, and categoryId is a separate
 * nullable string.
 */
@Entity(tableName = "categories", indices = [Index("playlistId")])
data class Category(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val playlistId: Long,
    val categoryId: String? = null,
    val name: String,
    val type: CategoryType
)
