/*
 * Wraps another RequestBody to report upload progress. writeTo sends the delegate's bytes through
 * a counting sink, which calls the listener after each write with the running byte count and the
 * total length.
 */
package com.selrofen.networking

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink

internal class FileRequestBody(private val delegate: RequestBody, private val progressListener: (bytesSent: Long, total: Long) -> Unit) : RequestBody() {

    /**
     * A delegate that throws is reported as -1, OkHttp's value for unknown length, so the
     * listener's total can be -1.
     */
    override fun contentLength() = try {
        delegate.contentLength()
    } catch (e: Exception) {
        -1L
    }

    override fun contentType() = delegate.contentType()

    override fun writeTo(sink: BufferedSink) {
        val increasingProgress = ProgressSink(sink, progressListener)
        val bufferedIncreasingProgress = increasingProgress.buffer()
        delegate.writeTo(bufferedIncreasingProgress)
        // The flush pushes the last buffered bytes through the counting sink before writeTo
        // returns.
        bufferedIncreasingProgress.flush()
    }

    private inner class ProgressSink(
        delegate: Sink,
        private val progressListener: (bytesSent: Long, total: Long) -> Unit
    ) : ForwardingSink(delegate) {

        private var bytesWritten = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            // contentLength is asked again on each write, which re-runs the delegate's own
            // contentLength.
            progressListener(bytesWritten, contentLength())
        }
    }
}
