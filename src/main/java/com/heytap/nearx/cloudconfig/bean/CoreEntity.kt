package com.heytap.nearx.cloudconfig.bean

/**
 * 配置中的一行数据， 按列的顺序保存 列名 -> 值
 */
data class CoreEntity(val columns: LinkedHashMap<String, String?>)
