package app.cloud.domain

/**
 * 检测更新时带上的设备和应用信息
 */
data class ConfigSettings(
    val utdid: String,
    val region: String,
    val appVersion: String,
    val appVersionCode: Int,
    val channel: String,
    val appId: String,
    val osVersion: Int,
    val timeout: Int,
    val extra: Map<String, String>
)
