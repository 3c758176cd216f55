/*
 * Turns a service interface method into a callable ServiceMethod. parseAnnotations takes the
 * config code from the service name and builds one ParameterHandler per parameter. It hands both,
 * as MethodParams, to AdaptedServiceMethod.build, which performs the calls.
 */
package config.proxy

import app.cloud.config.domain.param.ParameterHandler
import app.cloud.config.domain.util.ConfigUtils
import app.cloud.domain.CloudConfig
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryParams
import config.binding.Named
import java.io.IOException
import java.lang.reflect.Method

abstract class ServiceMethod<ReturnT> {

  @Throws(IOException::class)
  abstract fun invoke(configId: String?, args: Array<Any>): ReturnT?

  /**
   * @Named(name) 参数： 非空的值作为 name 字段的查询条件
   */
  private class NamedHandler(private val name: String) : ParameterHandler<Any?>() {
    // A null argument adds no condition, so the query is not filtered on that field.
    override fun apply(queryParams: QueryParams, value: Any?) {
      if (value != null) {
        queryParams.conditions[name] = value.toString()
      }
    }
  }

  companion object {

    fun parseAnnotations(cloudConfig: CloudConfig, method: Method): ServiceMethod<*> {
      val configCode = cloudConfig.getServiceName(method.declaringClass).first
      val types = method.genericParameterTypes
      val annotations = method.parameterAnnotations
      // Exactly one handler per parameter: the adapter hands the i-th argument to the i-th handler.
      val handlers = types.indices.map { i ->
        annotations[i].asSequence().mapNotNull { annotation ->
          if (annotation is Named) NamedHandler(annotation.name)
          else cloudConfig.parameterHandler<Any?>(method, i, types[i], annotations[i], annotation)
        }.firstOrNull() ?: throw ConfigUtils.paramError(method, i, "No annotation found for %s", types[i])
      }
      return AdaptedServiceMethod.build<Any, Any>(cloudConfig, method, MethodParams(configCode, handlers))
    }
  }
}
