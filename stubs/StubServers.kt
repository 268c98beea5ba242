// Starts the three stand-in servers (licence API, playlist sync, Xtream portal) once per JVM on
// 127.0.0.1 and points the app at them through the system properties it reads.
package com.test.fastplayer.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object StubServers {
    lateinit var license: LicenseStub
        private set
    lateinit var sync: PlaylistSyncStub
        private set
    lateinit var xtream: XtreamStub
        private set
    private var started = false

    @Synchronized
    fun start(): StubServers {
        if (!started) {
            license = LicenseStub()
            sync = PlaylistSyncStub()
            xtream = XtreamStub(File(System.getProperty("basedir") ?: ".", "stubs/catalogue.json"))
            started = true
        }
        System.setProperty("fastplayer.license.url", license.baseUrl)
        System.setProperty("fastplayer.sync.url", sync.url)
        return this
    }

    /** Forgets what the servers recorded and the playlists the sync server holds. */
    @Synchronized
    fun reset() {
        if (!started) return
        license.reset()
        sync.reset()
        xtream.reset()
    }
}

internal val gson = Gson()

/** An HttpServer on 127.0.0.1, a free port, every path going to [handler]. */
internal fun startServer(handler: (HttpExchange) -> Unit): HttpServer {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    server.createContext("/") { exchange ->
        try {
            handler(exchange)
        } catch (e: Exception) {
            runCatching { exchange.replyJson(500, mapOf("message" to e.toString())) }
        } finally {
            exchange.close()
        }
    }
    server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
    server.start()
    return server
}

internal fun HttpServer.baseUrl() = "http://127.0.0.1:${address.port}"

internal fun HttpExchange.reply(code: Int, body: ByteArray, type: String) {
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.write(body)
}

internal fun HttpExchange.replyJson(code: Int, json: Any) =
    reply(code, gson.toJson(json).toByteArray(), "application/json; charset=utf-8")

internal fun HttpExchange.query(): Map<String, String> =
    (requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

/** The request body as a JSON object, or null when it is not one. */
internal fun HttpExchange.jsonBody(): JsonObject? = try {
    JsonParser.parseString(requestBody.readBytes().toString(Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject
} catch (e: Exception) {
    null
}

internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
