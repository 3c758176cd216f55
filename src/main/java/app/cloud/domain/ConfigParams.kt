/*
 * Per-instance defaults, timeout 5000; buildKey wraps them with a product id.
 */
package app.cloud.domain

/**
 * 实例的默认配置信息
 */
data class ConfigParams(
    val region: String = "",
    val channel: String = "",
    val appId: String = "",
    val timeout: Int = 5000,
    val extras: Map<String, String> = emptyMap()
) {
    fun buildKey(productId: String): ConfigKey = ConfigKey(productId, this)
}
