package com.test.fastplayer.live

import android.app.Activity
import android.content.Context
import android.widget.EditText
import com.test.fastplayer.AppTest
import com.test.fastplayer.R
import com.test.fastplayer.data.parser.EpgXmlParser
import com.test.fastplayer.ui.live.LiveTVActivity
import com.test.fastplayer.ui.player.FullscreenPlayerActivity
import com.test.fastplayer.util.ParentalHelper
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LiveRulesTest : AppTest() {

    @Test
    fun epgParser_timesCutAndTitles() {
        val now = System.currentTimeMillis()
        val min = 60_000L
        val utc = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        fun programme(start: String, stop: String, body: String) = """<programme start="$start" stop="$stop" channel="b">$body</programme>"""
        fun ago(minutes: Long) = utc.format(Date(now - minutes * min))
        val xml = """<?xml version="1.0" encoding="UTF-8"?>
            <tv>
              <channel id="a"><display-name>A</display-name></channel>
              <channel id="b"><display-name>B</display-name></channel>
              <programme start="20300101120000 +0200" stop="20300101133000 +0200" channel="a"><title>East</title><desc>Two hours ahead</desc></programme>
              <programme start="20300101120000 -0500" stop="20300101130000 -0500" channel="a"><title>West</title></programme>
              <programme start="20300101120000" stop="20300101130000" channel="a"><title>Local</title></programme>
              ${programme(ago(180), ago(61), "<title>Ended 61 min ago</title>")}
              ${programme(ago(120), ago(59), "<title>Ended 59 min ago</title>")}
              ${programme(ago(59), ago(-30), "<desc>No title</desc>")}
              ${programme(ago(-30), ago(-60), "<title>First</title><title>Second</title>")}
            </tv>"""
        val result = EpgXmlParser().parse(xml.byteInputStream(), 7L)
        val programmes = result.programmes
        assertEquals(2, result.channelCount)
        assertEquals(listOf("East", "West", "Local", "Ended 59 min ago", "First"), programmes.map { it.title })
        assertEquals(Instant.parse("2030-01-01T10:00:00Z").toEpochMilli(), programmes[0].startTime)
        assertEquals(Instant.parse("2030-01-01T11:30:00Z").toEpochMilli(), programmes[0].endTime)
        assertEquals(Instant.parse("2030-01-01T17:00:00Z").toEpochMilli(), programmes[1].startTime)
        // Without an offset the time is read in the device's zone.
        assertEquals(SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse("20300101120000")!!.time, programmes[2].startTime)
        assertEquals(listOf("Two hours ahead", null), programmes.take(2).map { it.description })
        assertTrue(programmes.all { it.playlistId == 7L })
        assertEquals("b", programmes[4].epgChannelId)
    }

    @Test
    fun liveFormat_rewrite() {
        val prefs = app.getSharedPreferences("stream_format_prefs", Context.MODE_PRIVATE)
        val ts = "http://portal/live/u/p/101.ts"
        val hls = "http://portal/live/u/p/101.m3u8"
        val bare = "http://portal/live/u/p/101"
        // Neither screen has a channel to play here; each closes itself after setting up its player.
        for (screen in listOf<Activity>(
            Robolectric.buildActivity(LiveTVActivity::class.java).setup().get(),
            Robolectric.buildActivity(FullscreenPlayerActivity::class.java).setup().get()
        )) {
            val rewrite = screen.javaClass.getDeclaredMethod("applyStreamFormat", String::class.java).apply { isAccessible = true }
            fun formatted(format: String?): List<String> {
                prefs.edit().putString("live_stream_format", format).commit()
                return listOf(ts, hls, bare).map { rewrite.invoke(screen, it) as String }
            }
            assertEquals(screen.localClassName, listOf(ts, hls, bare), formatted(null))
            assertEquals(screen.localClassName, listOf(ts, hls, bare), formatted("default"))
            assertEquals(screen.localClassName, listOf(ts, hls, bare), formatted("ts"))
            assertEquals(screen.localClassName, listOf(hls, hls, bare), formatted("m3u8"))
        }
    }

    @Test
    fun parentalGate_lockRule() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.Theme_FastPlayer) }
        for (name in listOf(null, "", "News", "Kids 12")) {
            var ran = false
            ParentalHelper.verifyAndRun(screen, name) { ran = true }
            assertTrue("$name runs at once", ran)
            assertNull(latestDialog())
        }
        for (name in listOf("Adult 18+", "ADULT movies", "XxX", "teens 18+")) {
            var ran = false
            ParentalHelper.verifyAndRun(screen, name) { ran = true }
            val dialog = latestDialog()!!
            assertFalse("$name waits for the PIN", ran)
            dialog.findViewById<EditText>(R.id.etPin).setText("0000")
            click(dialog.findViewById(R.id.btnConfirm))
            assertTrue("$name runs with the default PIN", ran)
            assertFalse(dialog.isShowing)
        }
    }
}
