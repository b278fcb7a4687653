/*
 * Wraps each response body in a counting source. Bytes are added to the caller's per-URL map only
 * as the body is actually consumed.
 */
package com.app.module.common

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer

/** A network interceptor that adds up, per URL, the bytes of each response body as they are read. */
class SpeedRecorderInterceptor(private val bytesPerUrl: HashMap<HttpUrl, Long>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url
        val response = chain.proceed(chain.request())
        // A response without a body passes through uncounted.
        val body = response.body ?: return response
        val counting = object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                // Only positive reads count, since the end of stream returns -1. For example,
                // reads of 8192 then 100 bytes add 8292. The map is locked because bodies may be
                // read on other threads.
                if (read > 0) synchronized(bytesPerUrl) { bytesPerUrl[url] = (bytesPerUrl[url] ?: 0L) + read }
                return read
            }
        }
        return response.newBuilder().body(counting.buffer().asResponseBody(body.contentType(), body.contentLength())).build()
    }
}
