package com.heytap.nearx.cloudconfig.bean

/**
 * 文件配置中的一个文件：文件名前缀与解析出的路径
 */
data class ConfigFileEntry(val name: String? = null, val path: String? = null)
