/*
 * Thread-safe map from class to one service instance; put replaces, and get returns null when
 * absent.
 */
package app.cloud.domain

import java.util.concurrent.ConcurrentHashMap

class ServiceRegistry {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(clazz: Class<T>): T? = services[clazz] as T?

    fun <T> put(clazz: Class<T>, service: T) {
        services[clazz] = service as Any
    }
}
