/*
 * Receives an error message together with its throwable.
 */
package app.cloud.domain

interface ErrorLogger {
    fun logError(msg: String, throwable: Throwable)
}
