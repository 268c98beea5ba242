package com.test.fastplayer.data.model

/**
 * One row of a per-category count query.
 */
data class CategoryCount(
    val categoryId: String,
    val count: Int
)
