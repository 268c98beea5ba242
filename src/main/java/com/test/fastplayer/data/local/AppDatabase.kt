/*
 * Defines the one Room database that holds playlists and everything loaded for them: channels,
 * categories, movies, series, seasons, episodes, EPG programmes and watch history. Each area gets
 * its own DAO, and the DAOs share tables that are keyed by playlistId. Callers reach the database
 * only through getDatabase, which builds it once per process and returns that same instance on
 * every later call.
 */
package com.test.fastplayer.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.test.fastplayer.data.local.dao.CategoryDao
import com.test.fastplayer.data.local.dao.ChannelDao
import com.test.fastplayer.data.local.dao.EpgDao
import com.test.fastplayer.data.local.dao.MovieDao
import com.test.fastplayer.data.local.dao.PlaylistDao
import com.test.fastplayer.data.local.dao.SeriesDao
import com.test.fastplayer.data.local.dao.WatchHistoryDao
import com.test.fastplayer.data.model.Category
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.data.model.EpgProgramme
import com.test.fastplayer.data.model.Episode
import com.test.fastplayer.data.model.Movie
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.Season
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.data.model.WatchHistory

/**
 * Version 1 with no exported schema. A version change with no matching migration is handled by the
 * destructive fallback set below.
 */
@Database(
    entities = [
        Playlist::class,
        Channel::class,
        Category::class,
        Movie::class,
        Series::class,
        Season::class,
        Episode::class,
        EpgProgramme::class,
        WatchHistory::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun playlistDao(): PlaylistDao
    abstract fun channelDao(): ChannelDao
    abstract fun categoryDao(): CategoryDao
    abstract fun movieDao(): MovieDao
    abstract fun seriesDao(): SeriesDao
    abstract fun epgDao(): EpgDao
    abstract fun watchHistoryDao(): WatchHistoryDao

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking. The first read skips the lock once the database exists. The
            // second check inside the lock stops two threads that both saw null from building two
            // databases.
            return INSTANCE ?: synchronized(this) {
                // fallbackToDestructiveMigration lets Room drop and recreate the tables instead of
                // failing when no migration covers a version change. Raising the version therefore
                // discards all stored playlists and history.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "fastplayer_database"
                )
                    .fallbackToDestructiveMigration(true)
                    .build()
                    .also {
                        INSTANCE = it
                    }
            }
        }
    }
}
