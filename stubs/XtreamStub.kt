// Stands in for an Xtream Codes portal: player_api.php, get.php (M3U), xmltv.php (EPG) and the
// /live|movie|series/<user>/<pass>/<id>.<ext> stream URLs, all built from stubs/catalogue.json.
package com.test.fastplayer.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class XtreamStub(catalogueFile: File) {
    private val catalogue = JsonParser.parseString(catalogueFile.readText()).asJsonObject
    private val server = startServer(::handle)
    val baseUrl = server.baseUrl()

    private val streams = mutableListOf<String>()

    /** The path of every stream request (live, movie, series), in order, refused ones included. */
    val streamRequests: List<String> get() = synchronized(streams) { streams.toList() }

    fun reset() = synchronized(streams) { streams.clear() }

    private fun handle(exchange: HttpExchange) {
        val q = exchange.query()
        val account = account(q["username"], q["password"])
        when (val path = exchange.requestURI.path.replace(Regex("/+"), "/")) {
            "/player_api.php" -> exchange.replyJson(200, if (account == null) notAuthorised() else playerApi(account, q))
            "/get.php" -> if (account == null) exchange.replyText(401, "Unauthorized")
                else exchange.reply(200, m3u(account).toByteArray(), "audio/x-mpegurl; charset=utf-8")
            // The first account's playlist as a hosted M3U file: a link with no credentials in it.
            "/playlist.m3u" -> exchange.reply(200, m3u(catalogue.list("accounts").first()).toByteArray(), "audio/x-mpegurl; charset=utf-8")
            "/xmltv.php" -> if (account == null) exchange.replyText(401, "Unauthorized")
                else exchange.reply(200, xmltv().toByteArray(), "application/xml; charset=utf-8")
            else -> stream(exchange, path)
        }
    }

    private fun account(user: String?, pass: String?) =
        catalogue.list("accounts").firstOrNull { it.str("username") == user && it.str("password") == pass }

    private fun notAuthorised() = mapOf("user_info" to mapOf("auth" to 0))

    private fun playerApi(account: JsonObject, q: Map<String, String>): Any = when (q["action"]) {
        null, "" -> login(account)
        "get_live_categories" -> catalogue["live_categories"]
        "get_live_streams" -> numbered("live_streams", "live")
        "get_vod_categories" -> catalogue["vod_categories"]
        "get_vod_streams" -> numbered("movies", "movie").onEach { it.remove("info") }
        "get_series_categories" -> catalogue["series_categories"]
        "get_series" -> numbered("series", null).onEach { it.remove("seasons") }
        "get_series_info" -> seriesInfo(q["series_id"])
        "get_vod_info" -> vodInfo(q["vod_id"])
        else -> mapOf("error" to "unknown action")
    }

    private fun login(account: JsonObject): Any {
        val now = Instant.now()
        val expires = account.str("exp_date")?.toLongOrNull()
        // is_trial and active_cons are always "0" here, whatever the account, unlike a real Xtream
        // portal, which reports the account's own trial flag and open connections.
        return mapOf(
            "user_info" to mapOf(
                "username" to account.str("username"),
                "password" to account.str("password"),
                "message" to "",
                "auth" to 1,
                "status" to if (expires == null || expires > now.epochSecond) "Active" else "Expired",
                "exp_date" to account.str("exp_date"),
                "is_trial" to "0",
                "active_cons" to "0",
                "max_connections" to account.str("max_connections"),
                "allowed_output_formats" to listOf("m3u8", "ts")
            ),
            "server_info" to mapOf(
                "url" to "127.0.0.1",
                "port" to server.address.port.toString(),
                "https_port" to "",
                "server_protocol" to "http",
                "timezone" to "UTC",
                "timestamp_now" to now.epochSecond,
                "time_now" to DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(now)
            )
        )
    }

    /** Copies of a catalogue list with "num" (1-based position) and, when given, "stream_type". */
    private fun numbered(key: String, streamType: String?) = catalogue.list(key).mapIndexed { i, item ->
        item.deepCopy().apply {
            addProperty("num", i + 1)
            if (streamType != null) addProperty("stream_type", streamType)
        }
    }

    private fun seriesInfo(seriesId: String?): Any {
        val series = catalogue.list("series").firstOrNull { it.str("series_id") == seriesId } ?: return JsonObject()
        val seasons = JsonArray()
        val episodes = JsonObject()
        for (season in series.list("seasons")) {
            val number = season.str("season_number")!!
            val eps = season.list("episodes")
            seasons.add(JsonObject().apply {
                addProperty("id", number.toInt())
                addProperty("season_number", number.toInt())
                addProperty("name", season.str("name"))
                addProperty("episode_count", eps.size)
                addProperty("cover", series.str("cover"))
            })
            episodes.add(number, JsonArray().apply {
                eps.forEachIndexed { i, ep ->
                    add(ep.deepCopy().apply {
                        addProperty("episode_num", (i + 1).toString())
                        addProperty("season", number.toInt())
                    })
                }
            })
        }
        val info = series.deepCopy().apply { remove("seasons") }
        return mapOf("seasons" to seasons, "info" to info, "episodes" to episodes)
    }

    private fun vodInfo(vodId: String?): Any {
        val movie = catalogue.list("movies").firstOrNull { it.str("stream_id") == vodId } ?: return JsonObject()
        val info = movie.getAsJsonObject("info").deepCopy().apply {
            addProperty("name", movie.str("name"))
            addProperty("movie_image", movie.str("stream_icon"))
            add("rating", movie["rating"])
            add("backdrop_path", JsonArray())
        }
        val data = movie.deepCopy().apply { remove("info"); remove("stream_icon"); remove("rating") }
        return mapOf("info" to info, "movie_data" to data)
    }

    private fun m3u(account: JsonObject): String {
        val user = account.str("username")!!
        val pass = account.str("password")!!
        val groups = catalogue.list("live_categories").associate { it.str("category_id") to it.str("category_name") }
        val epg = "$baseUrl/xmltv.php?username=${enc(user)}&password=${enc(pass)}"
        return buildString {
            append("#EXTM3U x-tvg-url=\"$epg\"\n")
            for (ch in catalogue.list("live_streams")) {
                val name = ch.str("name")
                append("#EXTINF:-1 tvg-id=\"${ch.str("epg_channel_id") ?: ""}\" tvg-name=\"$name\" ")
                append("tvg-logo=\"${ch.str("stream_icon") ?: ""}\" group-title=\"${groups[ch.str("category_id")] ?: ""}\",$name\n")
                append("$baseUrl/live/$user/$pass/${ch.str("stream_id")}.ts\n")
            }
        }
    }

    /** Half-hour programmes per channel: the one that just ended, the one running now, five next. */
    private fun xmltv(): String {
        val time = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)
        val slotNow = Instant.now().epochSecond / SLOT
        val titles = catalogue.getAsJsonObject("epg_titles")
        val channels = catalogue.list("live_streams").filter { !it.str("epg_channel_id").isNullOrEmpty() }
        return buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"fastplayer-stub\">\n")
            for (ch in channels) {
                append("  <channel id=\"${xml(ch.str("epg_channel_id")!!)}\"><display-name>${xml(ch.str("name")!!)}</display-name></channel>\n")
            }
            for (ch in channels) {
                val id = ch.str("epg_channel_id")!!
                val names = titles?.getAsJsonArray(id)?.map { it.asString }.orEmpty().ifEmpty { listOf(ch.str("name")!!) }
                // Unlike a portal's stored guide, the schedule is rebuilt from the clock on each
                // request. Slots slotNow - 1 to slotNow + 5 give seven programmes of 1800 s.
                // Titles rotate by absolute slot number, so with three titles, slot 100 takes
                // names[1].
                for (slot in slotNow - 1..slotNow + 5) {
                    val title = names[(slot % names.size).toInt()]
                    append("  <programme start=\"${time.format(Instant.ofEpochSecond(slot * SLOT))}\" ")
                    append("stop=\"${time.format(Instant.ofEpochSecond((slot + 1) * SLOT))}\" channel=\"${xml(id)}\">")
                    append("<title>${xml(title)}</title><desc>${xml("$title on ${ch.str("name")}.")}</desc></programme>\n")
                }
            }
            append("</tv>\n")
        }
    }

    private fun stream(exchange: HttpExchange, path: String) {
        val m = Regex("^/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.(\\w+)$").find(path)
            ?: return exchange.replyText(404, "Not found")
        synchronized(streams) { streams.add(path) }
        val (kind, user, pass, id, ext) = m.destructured
        if (account(user, pass) == null) return exchange.replyText(401, "Unauthorized")
        val known = when (kind) {
            "live" -> catalogue.list("live_streams").any { it.str("stream_id") == id }
            "movie" -> catalogue.list("movies").any { it.str("stream_id") == id }
            else -> catalogue.list("series").flatMap { it.list("seasons") }.flatMap { it.list("episodes") }.any { it.str("id") == id }
        }
        if (!known) return exchange.replyText(404, "Not found")
        // Some bytes: MPEG-TS null packets (sync byte 0x47, PID 0x1FFF), the same for every kind.
        val packet = ByteArray(188) { -1 }.apply { this[0] = 0x47; this[1] = 0x1F; this[3] = 0x10 }
        // A real portal sends the title's media; here every known id gets the same 64 packets
        // (12,032 bytes), and the reply ends there.
        val bytes = ByteArray(188 * 64).also { for (i in 0 until 64) packet.copyInto(it, i * 188) }
        exchange.reply(200, bytes, if (ext == "ts") "video/mp2t" else "video/$ext")
    }

    private fun HttpExchange.replyText(code: Int, text: String) = reply(code, text.toByteArray(), "text/plain")

    private fun JsonObject.list(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private companion object {
        const val SLOT = 1800L
    }
}
