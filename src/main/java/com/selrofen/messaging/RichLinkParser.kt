/*
 * Turns a list of URLs into preview metadata plus one uploaded image bundle. parseCoroutine
 * fetches every page concurrently through parseLink, which pulls tags out with regular expressions
 * rather than an HTML parser. downloadImages then fetches each preview's Open Graph image and icon
 * one link at a time, and uploadImageData serializes the collected items, encrypts them through
 * FileManager and uploads the result. The page and image fetches catch and log their own
 * exceptions, so a bad link only loses its preview or its images instead of failing the whole
 * batch.
 */
package com.selrofen.messaging

import com.google.protobuf.ByteString
import com.selrofen.files.FileEncryptionRequest
import com.selrofen.files.FileManager
import com.selrofen.proto.LinkProto.LinkImageData
import com.selrofen.proto.LinkProto.LinkImageDataItem
import java.io.FileOutputStream
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Builds link previews: fetches each page, reads its Open Graph tags, title and icon, and uploads
 * the preview images as one encrypted LinkImageData file (one item per link) that receivers
 * download through the returned image metadata.
 */
class RichLinkParser(
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()
) {

    companion object {
        private const val TIMEOUT_SECONDS = 10L
        /**
         * Only the start of a page is read; the head holds the tags looked for here.
         */
        private const val MAX_PAGE_CHARS = 512 * 1024
        /**
         * 2 MiB, that is 2,097,152 bytes; checked against the declared length and again against
         * the bytes actually read.
         */
        private const val MAX_IMAGE_BYTES = 2L * 1024 * 1024

        /**
         * Captures a whole opening meta tag up to the first '>', so a '>' inside an attribute
         * value ends the match early and the attributes after it are lost.
         */
        private val META_TAG = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE)
        private val LINK_TAG = Regex("<link\\s[^>]*>", RegexOption.IGNORE_CASE)
        /**
         * Lazy and DOT_MATCHES_ALL, so it takes the text of the first title element even when that
         * text spans several lines.
         */
        private val TITLE_TAG = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        /**
         * Only quoted values match, double-quoted in group 3 and single-quoted in group 4; an
         * unquoted value such as content=foo is ignored.
         */
        private val ATTRIBUTE = Regex("([a-zA-Z:_-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')")
    }

    /**
     * Fetches the links in parallel and blocks until all are done. Links whose page can't be read
     * are left out. Preview images are uploaded through the file proxy for file API version 2 and
     * directly otherwise.
     */
    fun parseCoroutine(
        links: List<String>,
        fileManager: FileManager,
        vGroupID: String,
        isFileApiV2: Boolean
    ): RichLinkInfo = runBlocking(Dispatchers.IO) {
        // Each parseLink runs as its own async on the IO dispatcher; awaitAll keeps the input
        // order and filterNotNull drops links that returned null, so parsed can be shorter than
        // links.
        val parsed = links.map { url -> async { parseLink(url) } }.awaitAll().filterNotNull()
        // Images are fetched sequentially, only after every page is parsed; a link with no fetched
        // image adds no item, so item positions need not match parsed, and each item records the
        // URLs it came from.
        val imageItems = parsed.mapNotNull { downloadImages(it) }
        // Nothing is uploaded when no image was fetched; the result then carries null image
        // metadata.
        val imageMeta = if (imageItems.isNotEmpty()) {
            uploadImageData(LinkImageData.newBuilder().addAllDataItem(imageItems).build(), fileManager, vGroupID, isFileApiV2)
        } else {
            null
        }
        RichLinkInfo(parsed, imageMeta)
    }

    private fun parseLink(url: String): RichLinkMetaData? {
        val html = try {
            httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body
                // Because use is inline, this return leaves parseLink itself, so a failed status
                // is treated like an unreachable page.
                if (!response.isSuccessful || body == null) {
                    Timber.w("Unable to fetch link preview, code ${response.code}")
                    return null
                }
                // One read may return fewer chars than asked, so the loop keeps reading until end
                // of stream or a full buffer; a 600,000-char page keeps only its first 524,288
                // chars.
                body.charStream().use { reader ->
                    val buffer = CharArray(MAX_PAGE_CHARS)
                    var total = 0
                    while (total < buffer.size) {
                        val read = reader.read(buffer, total, buffer.size - total)
                        if (read < 0) break
                        total += read
                    }
                    String(buffer, 0, total)
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "Unable to fetch link preview")
            return null
        }

        val meta = HashMap<String, String>()
        META_TAG.findAll(html).forEach { tag ->
            val attributes = attributes(tag.value)
            // property is preferred over name and lowercased, so OG:Title and og:title share a
            // key; the first tag seen for a key wins and later duplicates are skipped.
            val name = (attributes["property"] ?: attributes["name"])?.lowercase()
            val content = attributes["content"]
            if (name != null && content != null && !meta.containsKey(name)) {
                meta[name] = unescape(content)
            }
        }
        // Takes the first link whose rel, split on spaces, contains the token icon: "shortcut
        // icon" matches, "apple-touch-icon" does not.
        val favIcon = LINK_TAG.findAll(html)
            .map { attributes(it.value) }
            .firstOrNull { it["rel"]?.lowercase()?.split(' ')?.contains("icon") == true && it["href"] != null }
            ?.get("href")
        val title = TITLE_TAG.find(html)?.groupValues?.get(1)?.trim()?.let { unescape(it) }

        // Relative og:image and icon hrefs are resolved against the page URL; with no icon link,
        // /favicon.ico at the root of the page's host is tried. siteName falls back to the URL's
        // host, which is null for a URL that has none.
        return RichLinkMetaData(
            url = url,
            ogTitle = meta["og:title"],
            ogSiteName = meta["og:site_name"],
            siteName = meta["application-name"] ?: try { URI(url).host } catch (e: Exception) { null },
            ogDescription = meta["og:description"] ?: meta["description"],
            ogImage = meta["og:image"]?.let { resolve(url, it) },
            titleTag = title,
            favIconUrl = resolve(url, favIcon ?: "/favicon.ico")
        )
    }

    /**
     * Names are lowercased for lookup but values keep their case; an attribute repeated in one tag
     * keeps its last value, since associate overwrites.
     */
    private fun attributes(tag: String): Map<String, String> =
        ATTRIBUTE.findAll(tag).associate { match ->
            match.groupValues[1].lowercase() to (match.groups[3]?.value ?: match.groups[4]?.value ?: "")
        }

    /**
     * &amp; is replaced last so text is not decoded twice: &amp;lt; becomes &lt;, not <. Any other
     * entity is left as it is.
     */
    private fun unescape(text: String): String = text
        .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
        .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    /**
     * Both parsing the base and resolving can throw on malformed input; such references come back
     * as null and are left out of the preview.
     */
    private fun resolve(base: String, reference: String): String? = try {
        URI(base).resolve(reference.trim()).toString()
    } catch (e: Exception) {
        null
    }

    /**
     * The Open Graph image and the icon of one link; null when neither could be fetched.
     */
    private fun downloadImages(link: RichLinkMetaData): LinkImageDataItem? {
        val item = LinkImageDataItem.newBuilder()
        var hasImage = false
        // Fields are set only when a fetch succeeds, so an item can hold just the icon when the
        // og:image fetch failed, and no item is built when both fail.
        link.ogImage?.let { url ->
            fetchBytes(url)?.let {
                item.imageUrl = url
                item.ogImage = ByteString.copyFrom(it)
                hasImage = true
            }
        }
        link.favIconUrl?.let { url ->
            fetchBytes(url)?.let {
                item.favIconUrl = url
                item.faviconImage = ByteString.copyFrom(it)
                hasImage = true
            }
        }
        return if (hasImage) item.build() else null
    }

    private fun fetchBytes(url: String): ByteArray? = try {
        httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            val body = response.body
            // contentLength is -1 when the server sends no length, which passes this check; the
            // size is then checked again after the whole body has been read. Empty bodies are
            // rejected too.
            if (response.isSuccessful && body != null && body.contentLength() <= MAX_IMAGE_BYTES) {
                body.bytes().takeIf { it.isNotEmpty() && it.size <= MAX_IMAGE_BYTES }
            } else {
                null
            }
        }
    } catch (e: Exception) {
        Timber.w(e, "Unable to fetch link image")
        null
    }

    /**
     * Writes the image data to a temporary file, encrypts and uploads it. The plaintext file is
     * deleted either way.
     */
    private fun uploadImageData(
        imageData: LinkImageData,
        fileManager: FileManager,
        vGroupID: String,
        isFileApiV2: Boolean
    ): RichLinkImageMetaData? {
        // The serialized proto is written in plaintext only so encryptFile can read it from a
        // path.
        val tempFile = fileManager.createTemporaryFile()
        try {
            FileOutputStream(tempFile).use { it.write(imageData.toByteArray()) }
        } catch (e: Exception) {
            Timber.e(e, "Unable to write link image data")
            tempFile.delete()
            return null
        }
        val encrypted = fileManager.encryptFile(FileEncryptionRequest(tempFile.absolutePath))
        // The plaintext copy is deleted right after encryption, before the result is checked, so
        // it is removed on success and failure alike.
        tempFile.delete()
        if (!encrypted.success) {
            Timber.e("Unable to encrypt link image data")
            return null
        }
        // Version 2 uploads go through the proxy and identify the file by the guid the proxy
        // returns; a null response or a blank guid counts as failure.
        return if (isFileApiV2) {
            val response = fileManager.uploadFileWithProxy(encrypted.guid, vGroupID)
            if (response == null || response.guid.isBlank()) {
                Timber.e("Unable to upload link image data through the file proxy")
                null
            } else {
                RichLinkImageMetaData(response.guid, encrypted.decryptionKey, encrypted.fileHash, response.domain)
            }
        } else {
            // The direct upload keeps the guid produced by encryption; both branches take the
            // domain from the upload response.
            val response = fileManager.uploadFile(encrypted.guid)
            if (!response.success) {
                Timber.e("Unable to upload link image data")
                null
            } else {
                RichLinkImageMetaData(encrypted.guid, encrypted.decryptionKey, encrypted.fileHash, response.domain)
            }
        }
    }
}
