/*
 * Classifies type codes: 1 is local, 2 and 3 are network; others neither.
 */
package com.heytap.nearx.cloudconfig.bean

/**
 * 配置类型：1 文件集合（本地目录），2 单个文件，3 数据库
 */
object ConfigTypes {
    fun isLocalType(configType: Int) = configType == 1

    fun isNetworkType(configType: Int) = configType == 2 || configType == 3
}
