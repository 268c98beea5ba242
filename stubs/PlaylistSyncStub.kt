// Stands in for the playlist-sync server that data/remote/PlaylistSyncService.kt calls at
// <base>/api/public/playlists: one URL, the HTTP method and the JSON body select the operation.
// It keeps each device's playlists in memory.
package com.test.fastplayer.stubs

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange

class PlaylistSyncStub {
    data class Request(val method: String, val body: JsonObject)

    private val server = startServer(::handle)
    val url = server.baseUrl() + PATH

    private val lock = Any()
    private val log = mutableListOf<Request>()
    private val devices = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private var nextId = 1

    /** Every request received, in order: method and parsed JSON body (empty when none). */
    val requests: List<Request> get() = synchronized(lock) { log.toList() }

    /** Copies of the playlists the server holds for [deviceId], in the order they were added. */
    fun playlists(deviceId: String): List<JsonObject> =
        synchronized(lock) { devices[deviceId]?.values?.map { it.deepCopy() } ?: emptyList() }

    fun reset() = synchronized(lock) {
        log.clear()
        devices.clear()
        nextId = 1
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path != PATH) return exchange.replyJson(404, mapOf("error" to "not found"))
        val body = exchange.jsonBody() ?: JsonObject()
        val (code, answer) = synchronized(lock) {
            log.add(Request(exchange.requestMethod, body))
            operate(exchange.requestMethod, body)
        }
        exchange.replyJson(code, answer)
    }

    private fun operate(method: String, body: JsonObject): Pair<Int, Any> {
        val deviceId = body.str("device_id") ?: return 400 to mapOf("error" to "device_id is required")
        val mine = devices.getOrPut(deviceId) { LinkedHashMap() }
        if (method == "POST") {
            val playlist = JsonObject().apply {
                addProperty("id", "pl-${nextId++}")
                addProperty("is_active", false)
            }
            mine[playlist.str("id")!!] = playlist
            update(mine, playlist, body)
            return 201 to mapOf("playlist" to playlist)
        }
        if (method != "PATCH" && method != "DELETE") return 405 to mapOf("error" to "method not allowed")
        val id = body.str("playlist_id") ?: return 400 to mapOf("error" to "playlist_id is required")
        val playlist = mine[id] ?: return 404 to mapOf("error" to "playlist not found")
        if (method == "DELETE") {
            mine.remove(id)
            return 200 to mapOf("success" to true)
        }
        update(mine, playlist, body)
        return 200 to mapOf("playlist" to playlist)
    }

    /** Copies the body's playlist fields; is_active true leaves this one the device's only active one. */
    private fun update(mine: Map<String, JsonObject>, playlist: JsonObject, body: JsonObject) {
        for ((key, value) in body.entrySet()) {
            when (key) {
                "device_id", "playlist_id", "id" -> {}
                "is_active" -> if (value.asBoolean) {
                    mine.values.forEach { it.addProperty("is_active", it === playlist) }
                } else {
                    playlist.addProperty("is_active", false)
                }
                else -> playlist.add(key, value)
            }
        }
    }

    private companion object {
        const val PATH = "/api/public/playlists"
    }
}
