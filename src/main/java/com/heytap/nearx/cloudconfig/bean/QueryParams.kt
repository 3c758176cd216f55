package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * 一次查询的参数
 *
 * @param configCode 配置编码
 * @param resultTypes 返回类型、实体类型、元素类型
 * @param defaultValue 查询的默认结果
 */
data class QueryParams(
    val configCode: String,
    val resultTypes: List<Type> = emptyList(),
    val defaultValue: Any? = null
) {
    /** 查询条件： 字段 -> 值 */
    val conditions: MutableMap<String, String> = LinkedHashMap()

    val interceptions: MutableMap<String, String> = LinkedHashMap()

    /** 附加参数 */
    val extras: MutableMap<String, Any?> = LinkedHashMap()

    /** 元素类型，查询结果转换成的实体类型 */
    val entityType: Type get() = resultTypes[2]

    override fun toString(): String =
        "QueryParams(configCode=$configCode, conditions=$conditions, extras=$extras)"
}
