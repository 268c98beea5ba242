package com.test.fastplayer.ui.player

/**
 * One row of the track dialog. groupIndex -1 is the subtitle "OFF" entry.
 */
data class TrackOption(
    val name: String,
    val groupIndex: Int,
    val trackIndex: Int,
    val isSelected: Boolean
)
