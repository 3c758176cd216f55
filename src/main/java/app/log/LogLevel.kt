/*
 * Ordered lowest first; Logger filters by this order.
 */
package app.log

/**
 * 日志级别，由低到高
 */
enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR
}
