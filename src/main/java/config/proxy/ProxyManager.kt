/*
 * Creates dynamic proxies for config service interfaces and caches what they need: a parsed
 * ServiceMethod per reflective Method, a config id and version per service class, and a custom
 * parser per class. A proxy call goes through loadServiceMethod, which parses annotations on first
 * use, then invokes the result with the config code given to createService. Interfaces assignable
 * to ConfigService get the shared, lazily built ConfigApi instead of a proxy. Registered parameter
 * handler factories are tried in insertion order.
 */
package config.proxy

import app.cloud.domain.ApiEnv
import app.cloud.domain.CloudConfig
import app.cloud.domain.ConfigParser
import app.cloud.domain.ConfigService
import config.binding.ParameterHandlerFactory
import app.config.state.ConfigApi
import app.cloud.core.domain.util.checkService
import app.cloud.core.domain.util.logWarn
import app.cloud.log.Logger
import app.cloud.config.domain.param.ParameterHandler
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProxyManager(private val cloudConfigCtrl: CloudConfig) :
    ConfigParser {

  private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<*>>()

  private val annotationParsers =
      CopyOnWriteArrayList<ParameterHandlerFactory>()

  private val configParsers = ConcurrentHashMap<Class<*>, ConfigParser>()
  private val configServiceCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

  val configApi: ConfigApi by lazy {
    ConfigApi(cloudConfigCtrl, cloudConfigCtrl.logger)
  }

  /**
   * The first result for a class is cached for good, so parsers registered for it later are not
   * consulted again.
   */
  override fun getConfigIdAndVersion(service: Class<*>): Pair<String, Int> {
    if (configServiceCache.containsKey(service)) {
      return configServiceCache[service]!!
    } else {
      val pair =
          (configParsers[service] ?: ConfigParser.defaultParser()).getConfigIdAndVersion(service)
      configServiceCache[service] = pair
      return pair
    }
  }

  /**
   * Synchronized so that concurrent first calls for the same method parse its annotations only
   * once.
   */
  @Synchronized
  private fun loadServiceMethod(method: Method): ServiceMethod<*> {
    var result = serviceMethodCache[method]
    if (result == null) {
      ServiceMethod.parseAnnotations(cloudConfigCtrl, method)
          .also { result = it }
          .let { serviceMethodCache.put(method, it) }
    }
    return result!!
  }

    fun <H> findAnnotationParser(
        method: Method,
        idx: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H>? {
        // The first factory, in insertion order, that accepts the annotation builds the handler;
        // null if none accepts it.
        return annotationParsers.firstOrNull {
            it.accepts(annotation)
        }?.createHandler(this.cloudConfigCtrl, method, idx, type, annotations, annotation)
    }

  fun <T> createService(service: Class<T>, configCode: String? = null, version: Int = 1): T {
    service.checkService()

    if (ConfigService::class.java.isAssignableFrom(service)) {
      // ConfigService subtypes get the shared configApi cast to T, and no proxy is made.
      return configApi as T
    }
    return Proxy.newProxyInstance(
        service.classLoader,
        arrayOf<Class<*>>(service),
        object : InvocationHandler {
          private val emptyArgs = emptyArray<Any>()

          override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
            // If the method is a method from Object then defer to normal invocation.
            if (method.declaringClass == Any::class.java) {
              // Object methods such as equals, hashCode and toString run on the handler object
              // itself, not on the proxy.
              return method(this, *(args ?: emptyArgs))
            }
            // The configCode passed to createService is captured and sent with every call from
            // this proxy.
            return loadServiceMethod(method).invoke(
                configCode, args ?: emptyArgs
            )
          }
        }) as T
  }

    fun addAnnotationParser(annotationParser: ParameterHandlerFactory) {
        // A factory equal to one already added is ignored.
        if (!this.annotationParsers.contains(annotationParser)) {
            this.annotationParsers.add(annotationParser)
        }
    }


  fun registerConfigParsers(configParser: ConfigParser?, apiEnv: ApiEnv, logger: Logger, vararg clazz: Class<*>) {
    configParser?.let { parser ->
      clazz.forEach { c ->
        if (parser.getConfigIdAndVersion(c).first.isNullOrEmpty()) {
          // An empty config code only logs a warning; the class is still registered with this
          // parser below.
          logWarn(
              "custom configParser ${c.name} configCode must not be null or empty !!!", apiEnv, logger
          )
        }
      }
    }
    // Classes that already have a parser keep it, so the first registration wins; a null parser
    // registers the default one.
    val filter = clazz.filter {
      !configParsers.containsKey(it)
    }
    filter.forEach {
      configParsers[it] = configParser ?: ConfigParser.defaultParser()
    }
  }

  fun registerService(service: Class<*>, configId: String, version: Int) {
    // The first registration wins and a repeat only logs a warning; a class already resolved
    // through getConfigIdAndVersion counts as registered.
    if (!configServiceCache.containsKey(service)) {
      configServiceCache[service] = Pair(configId, version)
    } else {
      cloudConfigCtrl.logger.warn("ProxyManager",
          "you have already registered $service, ${configServiceCache[service]}")
    }
  }
}
