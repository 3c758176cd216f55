/*
 * CloudConfigDataSource.requestConfigs asks getHost for the update host and skips the request when
 * it is null or blank.
 */
package app.cloud.domain

/**
 * 配置更新的域名
 */
interface AreaHost {
    fun init(cloudConfig: CloudConfig)

    fun getHost(): String
}
