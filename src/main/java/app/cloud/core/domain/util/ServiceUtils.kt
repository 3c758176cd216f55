/*
 * Small checks and errors for service declarations: an interface check, warnings tagged with the
 * ApiEnv, and method errors that keep their cause.
 */
package app.cloud.core.domain.util

import app.cloud.domain.ApiEnv
import app.cloud.log.Logger
import java.lang.reflect.Method

fun <T> Class<T>.checkService() {
    require(isInterface) { "API declarations must be interfaces." }
}

fun logWarn(msg: String, env: ApiEnv, logger: Logger) {
    logger.warn("ServiceCheck[$env]", msg)
}

/**
 * Like paramError but without a parameter number; the exception is returned, not thrown.
 */
fun methodError(method: Method, cause: Throwable?, message: String, vararg args: Any?): RuntimeException =
    IllegalArgumentException(
        String.format(message, *args) + "\n    for method " +
            method.declaringClass.simpleName + "." + method.name, cause
    )
