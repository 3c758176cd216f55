package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * 一次查询的参数
 *
 * @param configCode 配置编码
 * @param resultTypes 返回类型、实体类型、元素类型
 * @param defaultValue 查询的默认结果
 */
data class g(
    val configCode: String,
    val resultTypes: List<Type> = emptyList(),
    val defaultValue: Any? = null
) {
    private val extras = LinkedHashMap<String, Any?>()
    private val conditions = LinkedHashMap<String, String>()
    private val interceptions = LinkedHashMap<String, String>()

    /** 附加参数 */
    fun c(key: String, value: Any?) {
        extras[key] = value
    }

    fun k(): Map<String, Any?> = extras

    fun g(): String = configCode

    /** 元素类型，查询结果转换成的实体类型 */
    fun e(): Type = resultTypes[2]

    /** 查询条件： 字段 -> 值 */
    fun i(): MutableMap<String, String> = conditions

    fun h(): MutableMap<String, String> = interceptions

    fun j(): Any? = defaultValue

    override fun toString(): String =
        "g(configCode=$configCode, conditions=$conditions, extras=$extras)"
}
