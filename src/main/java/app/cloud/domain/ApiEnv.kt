/*
 * Only TEST is debug, and only TEST asks TestEnv for a path.
 */
package app.cloud.domain

import com.heytap.env.TestEnv

/**
 * 接口环境： 正式环境，或从测试环境地址读取配置的调试环境
 */
enum class ApiEnv {
    RELEASE,
    TEST;

    fun isDebug(): Boolean = this == TEST

    /** 调试环境的配置地址 */
    fun path(): String = if (isDebug()) TestEnv.cloudConfigUrl() else ""
}
