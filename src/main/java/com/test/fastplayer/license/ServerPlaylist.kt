/*
 * Sealed choice of playlist source: an M3U URL or Xtream login details.
 */
package com.test.fastplayer.license

sealed class ServerPlaylist {
    data class M3U(val url: String) : ServerPlaylist()
    data class Xtream(val host: String, val username: String, val password: String) : ServerPlaylist()
}
