/*
 * Streams an XMLTV document through an Android pull parser, counting channel elements and turning
 * each programme element into an EpgProgramme tagged with the playlist id. parse drives the event
 * loop and hands control to parseProgramme at each programme start tag. parseProgramme reads the
 * attributes, converts start and stop through parseXmltvDateTime, then consumes the element's
 * children so the outer loop resumes after it. A programme is dropped if it lacks a channel, valid
 * times or a title, or if it ended over an hour ago.
 */
package com.test.fastplayer.data.parser

import android.util.Log
import android.util.Xml
import com.test.fastplayer.data.model.EpgProgramme
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import org.xmlpull.v1.XmlPullParser

class EpgXmlParser {

    companion object {
        private const val TAG = "EpgXmlParser"
        
        // Format: "yyyyMMddHHmmss Z" (timestamp followed by a timezone offset)
        private val SDF_WITH_TZ = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        // Format: "yyyyMMddHHmmss" (no timezone suffix)
        private val SDF_WITHOUT_TZ = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
    }

    /**
     * Parses an XMLTV InputStream and returns a list of [EpgProgramme].
     * Programmes that ended more than an hour ago are skipped.
     *
     * @param inputStream The XML input stream.
     * @param playlistId  The playlist these programmes belong to.
     * @return A [EpgParseResult] with programmes and channel count.
     */
    fun parse(inputStream: InputStream, playlistId: Long): EpgParseResult {
        val programmes = mutableListOf<EpgProgramme>()
        var channelCount = 0

        // Any error ends the walk, but the programmes and channel count gathered up to that point
        // are still returned.
        try {
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(inputStream, "UTF-8")

            var eventType = parser.eventType
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "channel" -> {
                            channelCount++
                        }
                        "programme" -> {
                            // When parseProgramme reads the body, it leaves the parser on the
                            // programme's end tag, so next() below moves past it. On an early null
                            // it leaves the parser on the start tag, and this loop walks the
                            // children itself; they match neither case.
                            val programme = parseProgramme(parser, playlistId)
                            if (programme != null) {
                                programmes.add(programme)
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing EPG XML: ${e.message}", e)
        }

        Log.d(TAG, "Parsed ${programmes.size} programmes from $channelCount channels")
        return EpgParseResult(programmes, channelCount)
    }

    private fun parseProgramme(parser: XmlPullParser, playlistId: Long): EpgProgramme? {
        val channelId = parser.getAttributeValue(null, "channel") ?: return null
        val startStr = parser.getAttributeValue(null, "start") ?: return null
        val stopStr = parser.getAttributeValue(null, "stop") ?: return null

        val startTime = parseXmltvDateTime(startStr) ?: return null
        val endTime = parseXmltvDateTime(stopStr) ?: return null

        // Discard programmes that already ended more than 1 hr ago
        val now = System.currentTimeMillis()
        // 3600000 ms is one hour: a programme that ended 90 minutes ago is dropped, while one that
        // ended 30 minutes ago is kept.
        if (endTime < now - 3600000) {
            return null
        }

        var title = ""
        var description: String? = null

        // depth starts at 1 for the open programme tag, and the loop stops when that tag's
        // matching end tag brings it back to 0.
        var depth = 1
        while (depth > 0) {
            val event = parser.next()
            when (event) {
                XmlPullParser.START_TAG -> {
                    depth++
                    when (parser.name) {
                        "title" -> {
                            if (title.isEmpty()) {
                                title = parser.nextText()
                                // nextText consumes through the title's end tag, so no END_TAG
                                // event arrives to undo the depth++ above; this decrement does
                                // that. Later titles are only counted through their tag events.
                                depth--
                            }
                        }
                        "desc" -> {
                            if (description == null) {
                                description = parser.nextText()
                                depth--
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> depth--
            }
        }

        // A programme with no non-empty title is dropped.
        if (title.isEmpty()) return null

        return EpgProgramme(
            epgChannelId = channelId,
            title = title,
            description = description,
            startTime = startTime,
            endTime = endTime,
            playlistId = playlistId
        )
    }

    private fun parseXmltvDateTime(dateStr: String): Long? {
        return try {
            // A string with an offset suffix parses here. Otherwise the exception falls through to
            // the format without a zone, which reads the time in the formatter's default time
            // zone.
            SDF_WITH_TZ.parse(dateStr)?.time
        } catch (e: Exception) {
            try {
                SDF_WITHOUT_TZ.parse(dateStr)?.time
            } catch (e2: Exception) {
                // Returning null makes parseProgramme skip the programme.
                Log.w(TAG, "Failed to parse datetime: $dateStr")
                null
            }
        }
    }

    /**
     * Result container for EPG parsing.
     */
    data class EpgParseResult(
        val programmes: List<EpgProgramme>,
        val channelCount: Int
    )
}
