/*
 * Base for writers that put one service-method argument, possibly null, into QueryParams.
 */
package app.cloud.config.domain.param

import com.heytap.nearx.cloudconfig.bean.QueryParams

/**
 * 把 Service 方法的一个参数写入查询参数
 */
abstract class ParameterHandler<T> {
    abstract fun apply(queryParams: QueryParams, value: T?)
}
