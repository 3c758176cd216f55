package com.heytap.nearx.cloudconfig.bean

/**
 * 检测更新返回的配置项：ID、类型、版本及下载地址
 */
data class ConfigItem(
    val configId: String? = null,
    val configType: Int? = null,
    val configVersion: Int? = null,
    val downloadUrl: String? = null
)
