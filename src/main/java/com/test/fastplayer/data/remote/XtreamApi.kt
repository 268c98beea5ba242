/*
 * Declares the Retrofit calls to one server's player_api.php. Every call sends the username and
 * password as query parameters. The action fixed in each path chooses the data set, and Retrofit
 * appends the Query values to it. authenticate has no action and returns the account info used to
 * check a login and read its expiry.
 */
package com.test.fastplayer.data.remote

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Xtream Codes player_api.php. The base URL must end in "/".
 */
interface XtreamApi {

    @GET("player_api.php")
    suspend fun authenticate(
        @Query("username") username: String,
        @Query("password") password: String
    ): XtreamAuthResponse

    /**
     * Each content type has its own categories call. A stream refers to its category through
     * categoryId.
     */
    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategory>

    /**
     * Returns live streams as XtreamStream. The VOD call below returns the same type, with
     * containerExtension filled in.
     */
    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamStream>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategory>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamStream>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategory>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamSeries>

    /**
     * seriesId is the string id taken from an XtreamSeries. One response holds all of that series'
     * seasons and episodes.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: String
    ): XtreamSeriesInfo

    /**
     * vodId is a movie's stream id. The response adds details the VOD list does not include.
     */
    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: String
    ): XtreamVodInfo
}
