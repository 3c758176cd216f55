/*
 * Writes log lines to Android's log at or above a minimum level. Each level method formats the
 * caller's tag, the message, an optional object and a stack trace into one line and emits it under
 * the instance tag. The one-letter methods are shorthands that take no object.
 */
package app.cloud.log

import android.util.Log
import app.log.LogLevel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 日志输出，低于 level 的日志不输出
 *
 * @param level 最低输出级别
 * @param tag 实例的日志标签，每条日志写作 "[tag] msg"
 */
class Logger(private val level: LogLevel, private val tag: String) {

    interface Builder

    /**
     * Copy-on-write list; addIfAbsent keeps each builder once.
     */
    private val builders = CopyOnWriteArrayList<Builder>()

    fun addBuilder(builder: Builder) {
        builders.addIfAbsent(builder)
    }

    @JvmOverloads
    fun debug(tag: String, msg: String, throwable: Throwable? = null, obj: Any? = null) =
        print(LogLevel.LEVEL_DEBUG, Log.DEBUG, tag, msg, throwable, obj)

    @JvmOverloads
    fun info(tag: String, msg: String, throwable: Throwable? = null, obj: Any? = null) =
        print(LogLevel.LEVEL_INFO, Log.INFO, tag, msg, throwable, obj)

    @JvmOverloads
    fun warn(tag: String, msg: String, throwable: Throwable? = null, obj: Any? = null) =
        print(LogLevel.LEVEL_WARNING, Log.WARN, tag, msg, throwable, obj)

    @JvmOverloads
    fun error(tag: String, msg: String, throwable: Throwable? = null, obj: Any? = null) =
        print(LogLevel.LEVEL_ERROR, Log.ERROR, tag, msg, throwable, obj)

    @JvmOverloads
    fun d(tag: String, msg: String, t: Throwable? = null) = debug(tag, msg, t)

    @JvmOverloads
    fun i(tag: String, msg: String, t: Throwable? = null) = info(tag, msg, t)

    @JvmOverloads
    fun w(tag: String, msg: String, t: Throwable? = null) = warn(tag, msg, t)

    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) = error(tag, msg, t)

    private fun print(
        msgLevel: LogLevel,
        priority: Int,
        tag: String,
        msg: String,
        throwable: Throwable?,
        obj: Any?
    ) {
        // Compares enum order, so with level LEVEL_INFO a debug call is dropped and warn passes.
        if (msgLevel < level) return
        // E.g. tag Net, msg open, obj 42 gives "[Net] open 42", with any stack trace on the
        // following lines.
        val text = StringBuilder("[").append(tag).append("] ").append(msg)
        obj?.let { text.append(' ').append(it) }
        throwable?.let { text.append('\n').append(Log.getStackTraceString(it)) }
        // this.tag is the Android log tag; the caller's tag stays inside the text.
        Log.println(priority, this.tag, text.toString())
    }
}
