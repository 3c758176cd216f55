/*
 * loadSource reads getBytes once per source and skips the source when reading or checking it
 * throws.
 */
package app.cloud.domain

/**
 * 内置配置的来源
 */
interface BytesProvider {
    fun getBytes(): ByteArray
}
