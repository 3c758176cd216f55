package com.heytap.nearx.cloudconfig.bean

import app.cloud.config.domain.param.ParameterHandler

/**
 * 一个 Service 方法解析后的参数
 *
 * @param configCode 方法默认的配置编码
 * @param handlers 按参数顺序的参数处理器
 */
class MethodParams(
    val configCode: String,
    val handlers: List<ParameterHandler<Any?>?>?
)
