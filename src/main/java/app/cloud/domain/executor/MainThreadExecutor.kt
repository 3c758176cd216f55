/*
 * Posts tasks to the main thread through one Handler created on first use.
 */
package app.cloud.domain.executor

import android.os.Handler
import android.os.Looper

/**
 * 在主线程执行
 */
object MainThreadExecutor {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }
}
