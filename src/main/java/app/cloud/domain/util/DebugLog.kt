/*
 * Global debug sink: d forwards to the Logger given to attach and drops messages until one is
 * attached.
 */
package app.cloud.domain.util

import app.cloud.log.Logger

/**
 * 调试日志， 输出到 attach 的 Logger
 */
class DebugLog {
    @Volatile
    private var logger: Logger? = null

    fun attach(logger: Logger) {
        this.logger = logger
    }

    companion object {
        val instance = DebugLog()

        fun d(tag: String, msg: String) {
            instance.logger?.debug(tag, msg)
        }
    }
}
