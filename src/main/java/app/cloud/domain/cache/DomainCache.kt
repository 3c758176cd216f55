/*
 * Process-wide set of host names in a concurrent set; contains checks for an exact string match.
 */
package app.cloud.domain.cache

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * 已确认可用的域名
 */
class DomainCache private constructor() {
    private val hosts = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    fun contains(host: String): Boolean = hosts.contains(host)

    companion object {
        private val INSTANCE = DomainCache()

        fun getInstance(): DomainCache = INSTANCE
    }
}
