/*
 * One search hit. serverIDHash identifies the same hit across repositories when merged, and
 * priority picks which copy wins and sets the sort order.
 */
package com.selrofen.search

data class SearchResult(
    val username: String?, val serverIDHash: String, val alias: String, val priority: Int = 0,
    val inNetwork: Boolean = false, val networkID: String = "", val favorite: Boolean = false,
    val blocked: Boolean = false, val image: ByteArray? = byteArrayOf(),
    val isNew: Boolean = false, val isRecent: Boolean = false,
    val isBot: Boolean = false, val status: Int = -1
)
