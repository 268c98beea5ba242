package com.test.fastplayer.playlist

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.test.fastplayer.stubs.StubServers
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL

/**
 * The Xtream stand-in serves its M3U only on get.php with credentials in the URL, which the app
 * turns into an Xtream playlist. This relay on 127.0.0.1 serves that same M3U text at the plain
 * path /playlist.m3u, and passes every other request on to the stand-in, dropping
 * container_extension from movie 1002 in get_vod_streams (every catalogue movie has one).
 */
object M3uRelay {
    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
            createContext("/") { exchange ->
                val portal = StubServers.xtream.baseUrl
                val query = exchange.requestURI.rawQuery
                var body = if (exchange.requestURI.path == "/playlist.m3u") {
                    URL("$portal/get.php?username=demo&password=demo123&type=m3u_plus").readBytes()
                } else {
                    URL(portal + exchange.requestURI.path + (query?.let { "?$it" } ?: "")).readBytes()
                }
                if (query?.contains("action=get_vod_streams") == true) {
                    val movies = JsonParser.parseString(String(body)).asJsonArray
                    movies.map { it.asJsonObject }.filter { it["stream_id"].asString == "1002" }
                        .forEach { it.remove("container_extension") }
                    body = movies.toString().toByteArray()
                }
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val m3uUrl: String get() = "$baseUrl/playlist.m3u"
}
