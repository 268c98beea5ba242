/*
 * Tells whether a playlist is loaded from an M3U URL or from a player_api.php account.
 */
package com.test.fastplayer.data.model

enum class PlaylistType {
    M3U,
    XTREAM
}
