/*
 * Runs a configuration query for one config code. The module loaded for that code decides how
 * entities are fetched: list entities go through an optional converter, and config files or
 * config-set items are returned as they are. The result is logged and handed to the dispatcher,
 * which shapes it into the caller's return type. Any exception sends an empty list to the
 * dispatcher instead. Parameter interception runs once per instance, on the first query that
 * carries interceptions or conditions, and rewrites the request maps in place.
 */
package app.config.state

import app.cloud.domain.CloudConfig
import app.cloud.domain.ConfigLoader
import app.cloud.domain.EntityConverter
import app.cloud.domain.ParamsInterceptor
import app.cloud.domain.state.ConfigSetProvider
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.util.concurrent.atomic.AtomicBoolean

/**
 *
 * 配置查询接口层
 *
 * @param cloudConfig 所属配置管理器的实例
 * @param configCode 这个查询对应的配置编码
 *
 */
open class ObservableQuery<T> protected constructor(private val cloudConfig: CloudConfig, val configCode: String) {
  private val observableName = "Observable[$configCode]"
  private val initialized = AtomicBoolean(false)

  /**
   * The module is fetched once, at construction, with version 0, and cast without a check; its
   * runtime type picks the branch in queryEntities.
   */
  private val entityProvider = cloudConfig.getModule(configCode, 0) as ConfigLoader<Any>

  open fun <R> query(queryParams: QueryParams, adapter: RequestDispatcher): R {
    return queryEntities(queryParams, adapter)
  }

  protected fun <R> queryEntities(queryParams: QueryParams, adapter: RequestDispatcher): R {
    return try {
      val entityProvider = this@ObservableQuery.entityProvider
      val result = when (entityProvider) {
        is ListEntityProvider<*> -> {
          val convertor: EntityConverter<CoreEntity, Any>? =
              this.adapterFor(queryParams, CoreEntity::class.java)
          entityProvider.fetch(queryParams).toList().map {
            // An entity is kept unchanged when there is no converter or when the converter returns
            // null.
            convertor?.convert(it) ?: it
          }
        }
        is ConfigFileProvider -> {
          entityProvider.queryConfigs(queryParams)
        }
        is ConfigSetProvider<*> -> {
          entityProvider.queryItems(queryParams)
        }
        else -> emptyList<Any>()
      }
      cloudConfig.logger.info("Query[$configCode]",
          "\n$queryParams, \nEntityProvider：${entityProvider::class.java.simpleName}, \nQueryResult：$result")
      // The cast is unchecked because of erasure, so it only requires that result is a List,
      // whatever its elements are.
      adapter.adapt<T, R>(queryParams, result as List<T>)
    } catch (e: Exception) {
      cloudConfig.logger.error("Query[$configCode]", "query entities failed , reason is $e")
      // Failures still go through the dispatcher, with an empty list, so callers get an adapted
      // empty result rather than the exception.
      adapter.adapt<T, R>(queryParams, emptyList())
    }
  }

  protected fun getObservableName(): String {
    return observableName
  }

  companion object {
    fun <T> create(cloudConfig: CloudConfig, configCode: String, hasCache: Boolean): ObservableQuery<T> {
      return when {
        // With hasCache true the cached subclass is returned; otherwise a plain instance.
        hasCache -> CachedObservableQuery(cloudConfig, configCode)
        else -> ObservableQuery(cloudConfig, configCode)
      }
    }
  }

  private fun <T> adapterFor(request: QueryParams, clazz: Class<T>): EntityConverter<T, Any>? {
    val adapter = cloudConfig.getConverter<T, Any>(clazz, request.entityType)
    // Interception only happens when the request carries interceptions or conditions.
    return if (request.interceptions.isNullOrEmpty() && request.conditions.isNullOrEmpty()) adapter else {
      // 参数拦截只在第一次带参数的查询时执行
      if (!initialized.get()) {
        applyParamsInterceptor(adapter, request.interceptions)
        applyParamsInterceptor(adapter, request.conditions)
        initialized.set(true)
      }
      adapter
    }
  }

  private fun applyParamsInterceptor(target: Any?, params: MutableMap<String, String>?) {
    if (!params.isNullOrEmpty() && target is ParamsInterceptor) {
      // The map's contents are replaced in place, so the caller's QueryParams sees the rewritten
      // values; for example, a map {a=1} that the interceptor returns as {a=2} leaves the request
      // holding {a=2}.
      val tempParams = target.intercept(params)
      params.clear()
      params.putAll(tempParams)
    }
  }
}
