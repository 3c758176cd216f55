/*
 * Single-method contract: load returns what it loaded, possibly null.
 */
package config

/**
 * 配置加载器
 */
interface ConfigLoader {
    fun load(): Any?
}
