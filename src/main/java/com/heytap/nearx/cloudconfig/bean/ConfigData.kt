package com.heytap.nearx.cloudconfig.bean

/**
 * 配置项：ID、类型、版本
 */
data class ConfigData(val configId: String, val configType: Int, val configVersion: Int)
