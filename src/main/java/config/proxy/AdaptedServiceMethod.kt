/*
 * Pairs a call adapter, chosen from a service method's generic return type and annotations, with
 * that method's parsed params. build resolves the adapter once, and each invoke forwards the
 * config id and arguments to it.
 */
package config.proxy

import app.cloud.domain.CloudConfig.CallAdapter
import app.cloud.domain.CloudConfig
import app.cloud.core.domain.util.methodError
import com.heytap.nearx.cloudconfig.bean.MethodParams
import java.io.IOException
import java.lang.reflect.Method

class AdaptedServiceMethod<ResultT, ReturnT> private constructor(
    private val adapter: CallAdapter<ResultT, ReturnT>, private val params: MethodParams
) : ServiceMethod<ReturnT>() {

  @Throws(IOException::class)
  override fun invoke(configId: String?, args: Array<Any>): ReturnT? {
    // The non-null argument array is passed on as the nullable array type the adapter takes.
    return adapter.invoke(configId, params, args as Array<Any?>)
  }


  companion object {

    private fun <ResultT, ReturnT> createAdapter(
        context: CloudConfig,
        method: Method
    ): CallAdapter<ResultT, ReturnT> {
      try {
        return context.getCallAdapter(
            method.genericReturnType, method.annotations) as CallAdapter<ResultT, ReturnT>
      } catch (e: RuntimeException) {
        // A RuntimeException from the lookup is rethrown as a method error naming the return type,
        // so the failure shows up when the method is built, not when it is called.
        throw methodError(method, e, "Unable to just call adapter for %s",
            method.genericReturnType)
      }

    }

    fun <ResultT, ReturnT> build(
        cloudConfig: CloudConfig,
        method: Method,
        params: MethodParams
    ): AdaptedServiceMethod<ResultT, ReturnT> {

      val adapter = createAdapter<ResultT, ReturnT>(cloudConfig, method)
      return AdaptedServiceMethod(adapter, params)
    }
  }
}
