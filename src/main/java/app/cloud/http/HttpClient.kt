/*
 * Executes a request and returns its status and body; the default uses HttpURLConnection with the
 * request's timeouts and disconnects even when I/O fails.
 */
package app.cloud.http

import java.net.HttpURLConnection
import java.net.URL

/**
 * 网络请求
 */
interface HttpClient {
    fun execute(request: HttpRequest): HttpResponse

    companion object {
        private val defaultClient = object : HttpClient {
            override fun execute(request: HttpRequest): HttpResponse {
                val connection = URL(request.url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = request.connectTimeout
                    connection.readTimeout = request.readTimeout
                    // Reading the code sends the request, so the timeouts must be set before it.
                    val code = connection.responseCode
                    // Error codes (400 and up) read errorStream, which can be null, leaving the
                    // body null.
                    val stream = if (code < 400) connection.inputStream else connection.errorStream
                    return HttpResponse(code, stream?.use { it.readBytes() })
                } finally {
                    connection.disconnect()
                }
            }
        }

        /**
         * 基于 HttpURLConnection 的实现
         */
        fun default(): HttpClient = defaultClient
    }
}
