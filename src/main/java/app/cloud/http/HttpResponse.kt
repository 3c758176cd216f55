/*
 * Status code and raw body; only 2xx codes count as success.
 */
package app.cloud.http

class HttpResponse(val code: Int, private val body: ByteArray?) {
    fun isSuccessful() = code in 200..299

    fun body(): ByteArray? = body
}
