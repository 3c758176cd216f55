/*
 * Immutable request made through Builder: a URL plus connect and read timeouts in milliseconds.
 */
package app.cloud.http

class HttpRequest private constructor(val url: String, val connectTimeout: Int, val readTimeout: Int) {

    class Builder {
        private var url = ""
        /**
         * Timeouts default to 0, which HttpURLConnection treats as no timeout; url defaults to "".
         */
        private var connectTimeout = 0
        private var readTimeout = 0

        fun url(url: String) = apply { this.url = url }

        /**
         * 超时（毫秒）；HttpURLConnection 没有写超时，writeTimeout 不生效
         */
        fun timeouts(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) = apply {
            this.connectTimeout = connectTimeout
            this.readTimeout = readTimeout
        }

        fun build() = HttpRequest(url, connectTimeout, readTimeout)
    }
}
