/*
 * Turns a call on a config interface method into a config query. invoke builds QueryParams for the
 * region (or the method's config code), lets each parameter handler write into it from its
 * argument, then runs an ObservableQuery with this adapter as the callback. The query hands its
 * results back through adapt, which here forwards them unchanged to the shared RequestDispatcher;
 * subclasses override adapt to rewrite the results first. The factory derives the entity type from
 * the declared return type, unwrapping Observable<Foo> to Foo and switching on observable mode.
 */
package app.config.state

import app.cloud.domain.CloudConfig
import app.cloud.domain.CloudConfig.CallAdapter
import app.cloud.config.domain.observable.Observable
import app.cloud.config.domain.util.ConfigUtils
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

public open class BaseCallAdapter<T, R> protected constructor(
  private val cloudConfig: CloudConfig,
  private val returnType: Type,
  private val entityType: Type,
  private val observable: Boolean) : CallAdapter<T, R>, RequestDispatcher {

  public override fun <ResultT, ReturnT> adapt(
    queryParams: QueryParams,
    list: List<ResultT>?): ReturnT {
    return RequestDispatcher.instance.adapt(queryParams, list)
  }

  @Throws(IOException::class)
  public override fun invoke(
    regionParam: String?,
    methodParams: MethodParams,
    args: Array<Any?>): R {

    // Only null falls back to the config code; an empty region string is used as is.
    val regionParams = regionParam ?: methodParams.configCode
    val queryParams = QueryParams(
      regionParams, resultTypes = listOf(
        returnType,
        entityType,
        responseType))
    // each non-null handler consumes the next argument
    var index = 0
    // args must hold at least one entry per non-null handler, otherwise the indexing throws.
    methodParams.handlers?.forEach {
      it?.apply(queryParams, args[index++])
    }
    // Written after the handlers run so that adapt, which only gets the QueryParams back, can read
    // the config code from extras.
    queryParams.extras["config_code"] = queryParams.configCode
    return ObservableQuery.create<Any>(cloudConfig, regionParam
      ?: methodParams.configCode, observable).query(queryParams, this)
  }

  public open val responseType: Type
    get() {
      // For List<Foo> the element type is reported; with Observable<List<Foo>> the entity type is
      // already List, so two levels are unwrapped to reach Foo.
      if (entityType == List::class.java) {
        var responseType = ConfigUtils.getParameterUpperBound(0, returnType as ParameterizedType)
        if (observable) {
          responseType = ConfigUtils.getParameterUpperBound(0, responseType as ParameterizedType)
        }
        return ConfigUtils.getRawType(responseType)
      }
      return entityType
    }

  public companion object {

    private val FACTORY: CallAdapter.CallAdapterFactory = object : CallAdapter.CallAdapterFactory {
      override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        cloudConfig: CloudConfig): CallAdapter<*, *>? {
        val rawType = ConfigUtils.getRawType(returnType)
        // Non-Observable return types keep their raw type as the entity, so List<Foo> gives List.
        if (rawType != Observable::class.java) {
          return BaseCallAdapter<Any, Any>(cloudConfig, returnType, rawType, false)
        }
        // A raw Observable carries no element type to query for, so it is rejected.
        return if (returnType is ParameterizedType) {
          val observableType = ConfigUtils.getParameterUpperBound(0, returnType)
          val entityType = ConfigUtils.getRawType(observableType)
          BaseCallAdapter<Any, Any>(cloudConfig, returnType, entityType, true)
        } else throw IllegalStateException(
          "Observable return type must be parameterized"
            + " as Observable<Foo> or Observable<? extends Foo>")
      }
    }

    public fun getFactory(): CallAdapter.CallAdapterFactory {
      return FACTORY
    }
  }

}
