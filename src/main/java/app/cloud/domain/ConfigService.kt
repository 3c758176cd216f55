package app.cloud.domain

/**
 * 继承此接口的 Service 得到共享的配置接口
 */
interface ConfigService
