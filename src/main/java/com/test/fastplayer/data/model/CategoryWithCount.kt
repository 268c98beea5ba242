/*
 * Pairs a category name with an item count.
 */
package com.test.fastplayer.data.model

data class CategoryWithCount(
    val name: String,
    val count: Int
)
