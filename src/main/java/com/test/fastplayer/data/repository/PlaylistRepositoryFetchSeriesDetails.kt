/*
 * Rebuilds the stored seasons and episodes of one series from an Xtream series-info response. For
 * Xtream playlists only, it fetches the info, deletes the series' existing season and episode
 * rows, and inserts seasons taken from both the season list and the episode map keys. It then
 * reads the seasons back and inserts episodes linked to them. Seasons must be inserted and re-read
 * before episodes are built, so that each episode can take a stored season id.
 */
package com.test.fastplayer.data.repository

import com.test.fastplayer.data.model.Episode
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.data.model.Season
import com.test.fastplayer.data.remote.RetrofitClient

/**
 * xtreamSeriesId is the remote id sent to the API, while seriesId is the local key used for every
 * DAO row.
 */
suspend fun PlaylistRepository.fetchSeriesDetailsBody(playlist: Playlist, xtreamSeriesId: String, seriesId: Long) {
        if (playlist.type != PlaylistType.XTREAM) return
        
        val baseUrl = if (!playlist.portalUrl!!.endsWith("/")) "${playlist.portalUrl}/" else playlist.portalUrl
        val api = RetrofitClient.createXtreamApi(baseUrl)
        
        val seriesInfo = api.getSeriesInfo(
            username = playlist.username!!,
            password = playlist.password!!,
            seriesId = xtreamSeriesId
        )
        
        // Clear existing episodes and seasons
        seriesDao.deleteEpisodesBySeries(seriesId)
        // The deletes run only after getSeriesInfo returns, so if the call throws, the stored rows
        // stay as they were.
        seriesDao.deleteSeasonsBySeries(seriesId)
        
        // Step 1: Collect season metadata from seriesInfo.seasons
        val seasonsFromInfo = seriesInfo.seasons?.mapIndexed { index, seasonInfo ->
            Season(
                seriesId = seriesId,
                seasonNumber = seasonInfo.seasonNumber ?: (index + 1),
                name = seasonInfo.name ?: "Season ${seasonInfo.seasonNumber ?: (index + 1)}",
                episodeCount = seasonInfo.episodeCount
            )
        } ?: emptyList()
        
        // Step 2: Check which season numbers we already have
        val existingSeasonNumbers = seasonsFromInfo.map { it.seasonNumber }.toSet()
        
        // Step 3: Add seasons from episodes map that aren't in seriesInfo.seasons
        val seasonsFromEpisodes = seriesInfo.episodes?.keys?.mapNotNull { it.toIntOrNull() }
            ?.filter { it !in existingSeasonNumbers }
            ?.map { seasonNum ->
                Season(
                    seriesId = seriesId,
                    seasonNumber = seasonNum,
                    name = "Season $seasonNum",
                    episodeCount = seriesInfo.episodes?.get(seasonNum.toString())?.size
                )
            } ?: emptyList()
        
        // Step 4: Combine all seasons and insert
        val allSeasons = seasonsFromInfo + seasonsFromEpisodes
        // Episode-map keys are added only when missing from the season list. If the list has
        // seasons 1 and 2 and the map has keys "1", "2" and "3", season 3 is added with
        // episodeCount set to the size of entry "3".
        seriesDao.insertSeasons(allSeasons)
        
        // Map for episode linking
        val seasons = seriesDao.getSeasonsBySeriesSync(seriesId).associateBy { it.seasonNumber.toString() }
        
        // Process episodes
        val allEpisodes = mutableListOf<Episode>()
        seriesInfo.episodes?.forEach { (seasonKey, episodesList) ->
            val season = seasons[seasonKey.toIntOrNull()?.toString() ?: "0"] ?: return@forEach
            episodesList.forEach { ep ->
                allEpisodes.add(
                    Episode(
                        seasonId = season.id,
                        seriesId = seriesId,
                        playlistId = playlist.id,
                        xtreamEpisodeId = ep.id ?: "",
                        episodeNumber = ep.episodeNum ?: 0,
                        name = ep.title ?: "Episode ${ep.episodeNum}",
                        streamUrl = "${baseUrl}series/${playlist.username}/${playlist.password}/${ep.id}.${ep.containerExtension}",
                        posterUrl = ep.info?.coverBig,
                        plot = ep.info?.plot,
                        duration = ep.info?.duration,
                        releaseDate = ep.info?.releaseDate
                    )
                )
            }
        }
        // Episodes from every season are collected first and written in a single insert.
        seriesDao.insertEpisodes(allEpisodes)
    }
