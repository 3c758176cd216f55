/*
 * host() reads the property on each call, and defaultProvider() builds a new DynamicAreaHost
 * whatever the area.
 */
package app.cloud.domain

/**
 * 区域。 每个区域的默认域名由设置项（系统属性 key）给出，未设置时为空
 */
enum class AreaCode(private val key: String) {
    CN("cloudconfig.area.cn"),
    SEA("cloudconfig.area.sea");

    fun host(): String = System.getProperty(key, "")

    fun defaultProvider(): AreaHost = DynamicAreaHost()
}
