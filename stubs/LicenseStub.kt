// Stands in for the licence API (POST <base>/rest/v1/rpc/check_or_register_device, see
// license/LicenseApi.kt). It always refuses: every device is told its trial has expired, and there
// is no way to make it answer licensed or trial_active.
package com.test.fastplayer.stubs

import com.sun.net.httpserver.HttpExchange
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

class LicenseStub {
    private val server = startServer(::handle)
    val baseUrl = server.baseUrl()

    private val asked = mutableListOf<String>()
    private val firstSeen = HashMap<String, Instant>()

    /** The device ids the app asked about, in order, one entry per request. */
    val deviceIds: List<String> get() = synchronized(asked) { asked.toList() }

    fun reset() = synchronized(asked) { asked.clear() }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path != "/rest/v1/rpc/check_or_register_device") {
            return exchange.replyJson(404, mapOf("message" to "not found"))
        }
        if (exchange.requestMethod != "POST") return exchange.replyJson(405, mapOf("message" to "POST only"))
        val deviceId = exchange.jsonBody()?.str("p_device_id")
            ?: return exchange.replyJson(400, mapOf("message" to "p_device_id is required"))
        val registered = synchronized(asked) {
            asked.add(deviceId)
            firstSeen.getOrPut(deviceId) { Instant.now() }
        }
        // The trial ended a day before the device was first seen, so it is always over.
        val expiredAt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC)
            .format(registered.minus(1, ChronoUnit.DAYS))
        exchange.replyJson(200, mapOf(
            "id" to UUID.nameUUIDFromBytes(deviceId.toByteArray()).toString(),
            "device_id" to deviceId,
            "license_type" to "trial",
            "is_paid" to false,
            "expiration_at" to expiredAt,
            "is_active" to true,
            "playlists" to emptyList<Any>(),
            "status" to "trial_expired"
        ))
    }
}
