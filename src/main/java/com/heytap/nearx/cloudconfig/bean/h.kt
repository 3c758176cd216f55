package com.heytap.nearx.cloudconfig.bean

import app.cloud.config.domain.param.ParameterHandler

/**
 * 一个 Service 方法解析后的参数
 *
 * @param configCode 方法默认的配置编码
 * @param handlers 按参数顺序的参数处理器
 */
class h(
    private val configCode: String,
    private val handlers: List<ParameterHandler<Any?>?>?
) {
    fun a(): String = configCode

    fun b(): List<ParameterHandler<Any?>?>? = handlers
}
