/*
 * Tells which kind of listing a category belongs to.
 */
package com.test.fastplayer.data.model

enum class CategoryType {
    LIVE,
    VOD,
    SERIES
}
