/*
 * Gson data classes for the JSON returned by player_api.php. Every property is nullable with a
 * null default, so a missing or null key leaves the field null instead of failing the parse.
 * SerializedName maps the snake_case keys, and alternate lists other key spellings accepted for
 * the same field.
 */
package com.test.fastplayer.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Responses of the Xtream Codes player_api.php, with only the fields the app reads.
 */
data class XtreamAuthResponse(
    @SerializedName("user_info")
    val userInfo: XtreamUserInfo? = null
)

/**
 * auth and status describe the login result, and message carries the server's text about it.
 */
data class XtreamUserInfo(
    @SerializedName("auth")
    val auth: Int? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("message")
    val message: String? = null,
    /** Unix seconds, sent as a string. */
    @SerializedName("exp_date")
    val expDate: String? = null
)

/**
 * Both the id and the name arrive as strings.
 */
data class XtreamCategory(
    @SerializedName("category_id")
    val categoryId: String? = null,
    @SerializedName("category_name")
    val categoryName: String? = null
)

/** A live or VOD stream. */
data class XtreamStream(
    @SerializedName("stream_id")
    val streamId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("stream_icon")
    val streamIcon: String? = null,
    @SerializedName("category_id")
    val categoryId: String? = null,
    @SerializedName("epg_channel_id")
    val epgChannelId: String? = null,
    @SerializedName("stream_type")
    val streamType: String? = null,
    @SerializedName("container_extension")
    val containerExtension: String? = null,
    @SerializedName("rating")
    val rating: String? = null
)

/**
 * backdrop_path is a JSON array of URLs, not a single string. releaseDate accepts either key
 * spelling, and if a response carries both, Gson keeps whichever it reads last.
 */
data class XtreamSeries(
    @SerializedName("series_id")
    val seriesId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("cover")
    val cover: String? = null,
    @SerializedName("backdrop_path")
    val backdropPath: List<String>? = null,
    @SerializedName("category_id")
    val categoryId: String? = null,
    @SerializedName("plot")
    val plot: String? = null,
    @SerializedName("rating")
    val rating: String? = null,
    @SerializedName(value = "releaseDate", alternate = ["release_date"])
    val releaseDate: String? = null,
    @SerializedName("genre")
    val genre: String? = null,
    @SerializedName("cast")
    val cast: String? = null,
    @SerializedName("director")
    val director: String? = null
)

/**
 * Keys of episodes are season numbers as strings, for example "1" and "2". Matching them to
 * XtreamSeason.seasonNumber means comparing the Int with the parsed key.
 */
data class XtreamSeriesInfo(
    @SerializedName("seasons")
    val seasons: List<XtreamSeason>? = null,
    /** Episodes keyed by season number. */
    @SerializedName("episodes")
    val episodes: Map<String, List<XtreamEpisode>>? = null
)

/**
 * season_number is read as an Int, while episodes are grouped under string keys.
 */
data class XtreamSeason(
    @SerializedName("season_number")
    val seasonNumber: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("episode_count")
    val episodeCount: Int? = null
)

/**
 * info is null when the key is absent, so any read of the nested details needs a null check.
 */
data class XtreamEpisode(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("episode_num")
    val episodeNum: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("container_extension")
    val containerExtension: String? = null,
    @SerializedName("info")
    val info: XtreamEpisodeInfo? = null
)

/**
 * coverBig also accepts movie_image, and releaseDate also accepts releasedate, so either spelling
 * from the server fills the field.
 */
data class XtreamEpisodeInfo(
    @SerializedName(value = "cover_big", alternate = ["movie_image"])
    val coverBig: String? = null,
    @SerializedName("plot")
    val plot: String? = null,
    @SerializedName("duration")
    val duration: String? = null,
    @SerializedName(value = "release_date", alternate = ["releasedate"])
    val releaseDate: String? = null
)

/**
 * Only the info object is read.
 */
data class XtreamVodInfo(
    @SerializedName("info")
    val info: XtreamVodInfoDetails? = null
)

/**
 * Cast and director here fill Movie fields that XtreamStream does not carry.
 */
data class XtreamVodInfoDetails(
    @SerializedName("cast")
    val cast: String? = null,
    @SerializedName("director")
    val director: String? = null
)
