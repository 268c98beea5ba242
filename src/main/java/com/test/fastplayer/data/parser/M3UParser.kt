package com.test.fastplayer.data.parser

import com.test.fastplayer.data.model.Channel
import java.io.BufferedReader

/**
 * M3U Playlist Parser
 * 
 * Parses standard M3U playlist files with support for extended tags like:
 * - #EXTM3U (header with optional x-tvg-url/url-tvg/tvg-url for EPG)
 * - #EXTINF (channel metadata)
 * - tvg-id, tvg-logo, group-title
 */
class M3UParser {

    data class M3UParseResult(
        val channels: List<Channel>,
        val categories: Set<String>,
        val epgUrl: String? = null
    )

    companion object {
        // Regex patterns for parsing M3U attributes
        private val ATTRIBUTE_PATTERN = Regex("""(\w+[-\w]*)="([^"]*)"""")
        
        // EPG URL patterns in #EXTM3U header
        private val EPG_PATTERNS = listOf(
            Regex("""x-tvg-url="([^"]*)""""),
            Regex("""url-tvg="([^"]*)""""),
            Regex("""tvg-url="([^"]*)"""")
        )
    }

    /**
     * Parse M3U content string into list of channels
     * 
     * @param m3uContent The raw M3U file content
     * @param playlistId The playlist ID to associate with channels
     * @return Parsed channels, their categories and the EPG URL, if any
     */
    fun parse(m3uContent: String, playlistId: Long): M3UParseResult {
        val channels = mutableListOf<Channel>()
        val categories = mutableSetOf<String>()
        var epgUrl: String? = null
        // lines() splits on \n, \r\n and \r, so every line-ending style parses alike.
        val lines = m3uContent.lines()
        
        var currentChannelInfo: ChannelInfo? = null

        for (line in lines) {
            val trimmedLine = line.trim()
            
            when {
                // Each #EXTM3U line overwrites epgUrl, with null if it has no usable URL, so the
                // last header wins.
                trimmedLine.startsWith("#EXTM3U") -> {
                    // Extract EPG URL from header
                    epgUrl = parseEpgUrl(trimmedLine)
                }
                
                // A second #EXTINF before any URL replaces the pending info, and the first entry
                // is lost.
                trimmedLine.startsWith("#EXTINF:") -> {
                    // Parse channel info line
                    currentChannelInfo = parseExtInf(trimmedLine)
                }
                
                // Other # lines fall through without clearing the pending info. A URL line with no
                // preceding #EXTINF is ignored.
                trimmedLine.isNotEmpty() && 
                !trimmedLine.startsWith("#") && 
                currentChannelInfo != null -> {
                    // This is the stream URL line
                    val channel = Channel(
                        playlistId = playlistId,
                        name = currentChannelInfo.name,
                        streamUrl = trimmedLine,
                        category = currentChannelInfo.group,
                        logoUrl = currentChannelInfo.logo,
                        epgChannelId = currentChannelInfo.tvgId
                    )
                    // categories is a set, so each group is recorded once. An empty group-title is
                    // added, but a missing one is not.
                    channels.add(channel)
                    
                    // Track category
                    currentChannelInfo.group?.let { categories.add(it) }
                    
                    // Reset for next channel
                    currentChannelInfo = null
                }
            }
        }

        return M3UParseResult(channels, categories, epgUrl)
    }

    /**
     * Parse M3U from BufferedReader line by line
     * 
     * @param reader BufferedReader with M3U content
     * @param playlistId The playlist ID to associate with channels
     * @return Parsed channels, their categories and the EPG URL, if any
     */
    fun parse(reader: BufferedReader, playlistId: Long): M3UParseResult {
        val channels = mutableListOf<Channel>()
        val categories = mutableSetOf<String>()
        var epgUrl: String? = null
        var currentChannelInfo: ChannelInfo? = null

        // forEachLine closes the reader when it finishes.
        reader.forEachLine { line ->
            val trimmedLine = line.trim()
            
            when {
                trimmedLine.startsWith("#EXTM3U") -> {
                    epgUrl = parseEpgUrl(trimmedLine)
                }
                
                trimmedLine.startsWith("#EXTINF:") -> {
                    currentChannelInfo = parseExtInf(trimmedLine)
                }
                
                trimmedLine.isNotEmpty() && 
                !trimmedLine.startsWith("#") && 
                currentChannelInfo != null -> {
                    // The !! are needed because currentChannelInfo is a var captured and changed
                    // inside the lambda, so Kotlin cannot smart-cast it.
                    val channel = Channel(
                        playlistId = playlistId,
                        name = currentChannelInfo!!.name,
                        streamUrl = trimmedLine,
                        category = currentChannelInfo!!.group,
                        logoUrl = currentChannelInfo!!.logo,
                        epgChannelId = currentChannelInfo!!.tvgId
                    )
                    channels.add(channel)
                    
                    currentChannelInfo!!.group?.let { categories.add(it) }
                    // Clearing the info lets each #EXTINF yield at most one channel, so any
                    // further URL line is skipped.
                    currentChannelInfo = null
                }
            }
        }

        return M3UParseResult(channels, categories, epgUrl)
    }

    private data class ChannelInfo(
        val name: String,
        val logo: String?,
        val group: String?,
        val tvgId: String?
    )

    /**
     * Extract EPG URL from #EXTM3U header
     */
    private fun parseEpgUrl(line: String): String? {
        /**
         * Patterns are tried in list order, and a blank value falls through to the next one.
         */
        for (pattern in EPG_PATTERNS) {
            pattern.find(line)?.let { matchResult ->
                val url = matchResult.groupValues[1]
                if (url.isNotBlank()) return url
            }
        }
        return null
    }

    /**
     * Parse #EXTINF line to extract channel metadata
     * 
     * Format: #EXTINF:duration tvg-id="" tvg-name="" tvg-logo="" group-title="",Channel Name
     * Example: #EXTINF:-1 tvg-id="CNN.us" tvg-name="CNN" tvg-logo="logo.png" group-title="News",CNN News
     */
    private fun parseExtInf(line: String): ChannelInfo {
        var name = ""
        var logo: String? = null
        var group: String? = null
        var tvgId: String? = null
        
        // Extract attributes like tvg-id, tvg-logo, group-title
        val matches = ATTRIBUTE_PATTERN.findAll(line)
        for (match in matches) {
            // Keys are lowercased, so attribute names match regardless of case. A repeated
            // attribute keeps its later value.
            val key = match.groupValues[1].lowercase()
            val value = match.groupValues[2]
            
            when {
                // Checks run in order, so a key containing both "logo" and "group" sets only logo.
                key.contains("logo") || key.contains("icon") -> logo = value
                key.contains("group") -> group = value
                key.contains("tvg-id") || key == "tvg-id" -> tvgId = value
            }
        }
        
        // Channel name is after the last comma
        val lastCommaIndex = line.lastIndexOf(',')
        // With no comma, or a comma as the last character, the name stays empty.
        if (lastCommaIndex != -1 && lastCommaIndex < line.length - 1) {
            name = line.substring(lastCommaIndex + 1).trim()
        }

        return ChannelInfo(name, logo, group, tvgId)
    }
}
