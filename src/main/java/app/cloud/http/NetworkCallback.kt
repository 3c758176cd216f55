/*
 * Network gate; the shared default always reports available.
 */
package app.cloud.http

/**
 * 联网开关：是否允许联网检测更新
 */
interface NetworkCallback {
    fun isAvailable(): Boolean

    companion object {
        private val defaultCallback = object : NetworkCallback {
            override fun isAvailable() = true
        }

        fun default(): NetworkCallback = defaultCallback
    }
}
