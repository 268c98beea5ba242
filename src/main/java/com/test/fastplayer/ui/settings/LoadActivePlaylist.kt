/*
 * Suspends while the playlist DAO looks up the active playlist, which may be null.
 */
package com.test.fastplayer.ui.settings

import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Playlist

    internal suspend fun loadActivePlaylist(database: AppDatabase): Playlist? =
        database.playlistDao().getActivePlaylist()
