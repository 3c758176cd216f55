/*
 * Resolves a service interface to its config id and version; the shared default reads @ConfigType
 * on every call.
 */
package app.cloud.domain

import config.binding.ConfigType

/**
 * 解析 Service 对应的 配置ID + 版本号
 */
interface ConfigParser {
    fun getConfigIdAndVersion(service: Class<*>): Pair<String, Int>

    companion object {
        private val DEFAULT = object : ConfigParser {
            override fun getConfigIdAndVersion(service: Class<*>): Pair<String, Int> {
                val type = service.getAnnotation(ConfigType::class.java)
                // A service without the annotation yields ("", 0) instead of an error.
                return (type?.name ?: "") to (type?.version ?: 0)
            }
        }

        /** 读取 @ConfigType 的默认解析器 */
        fun defaultParser(): ConfigParser = DEFAULT
    }
}
