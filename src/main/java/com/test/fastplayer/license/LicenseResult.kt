/*
 * Holds the outcome of a license check: a status plus optional expiry, type, playlist and message,
 * with helpers over allPlaylists, which defaults to empty.
 */
package com.test.fastplayer.license

data class LicenseResult(
    val status: LicenseStatus,
    val expirationAt: String? = null,
    val licenseType: String? = null,
    val playlist: ServerPlaylist? = null,
    val allPlaylists: List<PlaylistItem> = emptyList(),
    val message: String? = null
) {
    fun hasPlaylists(): Boolean = allPlaylists.isNotEmpty()

    /**
     * Playlist ativa (a que tem is_active=true)
     */
    fun getActivePlaylist(): PlaylistItem? =
        allPlaylists.find { it.isActive }
}
