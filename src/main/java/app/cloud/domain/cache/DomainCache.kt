package app.cloud.domain.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * 已确认可用的域名
 */
class DomainCache private constructor() {
    private val hosts = ConcurrentHashMap.newKeySet<String>()

    fun contains(host: String): Boolean = hosts.contains(host)

    companion object {
        private val INSTANCE = DomainCache()

        fun getInstance(): DomainCache = INSTANCE
    }
}
