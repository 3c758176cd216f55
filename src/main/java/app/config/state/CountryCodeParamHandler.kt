/*
 * Fills a query's country code from a method argument annotated with CountryCode. apply
 * upper-cases the code and writes it into the conditions under the annotation's key, and into
 * extras as "countryCode" next to the config code as "areaHost"; FallbackHostAdapter reads both of
 * these back. A null or empty argument falls back to the configured country, and if that is empty,
 * to resolveRegionCode. That fallback is computed on first use and cached for the lifetime of the
 * handler instance.
 */
package app.config.state

import android.content.Context
import app.cloud.domain.CloudConfig
import app.cloud.domain.RegionKeyHolder
import app.cloud.domain.RegionKeyHolder.SystemProperties
import config.annotation.CountryCode
import config.binding.ParameterHandlerFactory
import app.cloud.config.domain.param.ParameterHandler
import app.cloud.config.domain.util.ConfigUtils
import app.cloud.log.Logger
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.Locale

public class CountryCodeParamHandler<T>(
  private val cloudConfig: CloudConfig,
  method: Method, parameterIndex: Int,
  private val methodName: String) : ParameterHandler<T>() {

  /**
   * Evaluated only the first time an empty argument is seen; later changes to the device region
   * are not picked up by this instance.
   */
  private val countryLazy: String by lazy<String> {
    val code = cloudConfig.country
    if (code.isEmpty())
      resolveRegionCode(cloudConfig.context, cloudConfig.logger)
    else
      code
  }

  private fun getDefaultCountry() = countryLazy

  public override fun apply(queryParams: QueryParams, value: T?) {
    // Only null and "" fall back; a string of spaces is kept as the code.
    val regionCode = if (value == null || value.toString().isEmpty())
      getDefaultCountry()
    else value.toString()

    // "oc" becomes "CN", any other code is only upper-cased, e.g. "in" gives "IN".
    val countryCode = (if ("OC" == regionCode.uppercase(Locale.getDefault())) "CN" else regionCode).uppercase(Locale.getDefault())


    // methodName holds the annotation's countryCode value, so that value is the condition key.
    queryParams.conditions[methodName] = countryCode
    queryParams.extras["countryCode"] = countryCode
    queryParams.extras["areaHost"] = queryParams.configCode
  }

  public companion object {

    private val ANNOTATION_FACTORY: ParameterHandlerFactory = object : ParameterHandlerFactory {
      override fun accepts(annotation: Annotation): Boolean {
        return annotation is CountryCode
      }

      override fun <T> createHandler(
        cloudConfig: CloudConfig,
        method: Method,
        parameterIndex: Int,
        parameterType: Type,
        annotations: Array<Annotation>,
        annotation: Annotation): ParameterHandler<T> {

        // A type variable or wildcard in the parameter type is rejected when the handler is built,
        // not at call time.
        if (ConfigUtils.containsTypeVariable(parameterType)) {
          throw ConfigUtils.paramError(method, parameterIndex,
            "Parameter type must not include a type variable or wildcard: %s", parameterType)
        }

        // accepts already filters on CountryCode; this check also smart-casts annotation for the
        // next line.
        if (annotation !is CountryCode) {
          throw ConfigUtils.paramError(method, parameterIndex, "Parameter <areaHost> must not be null or empty",
            parameterType)
        }
        return CountryCodeParamHandler<T>(cloudConfig, method, parameterIndex, annotation.countryCode)
      }


    }

    public fun getAnnotationFactory(): ParameterHandlerFactory {
      return ANNOTATION_FACTORY
    }


    /**
     * Tries four sources in order and returns the first non-empty one: the user region property,
     * the track region property, a vendor region property, and then the locale's country. A
     * failure in any source is logged and the next one is tried. If all sources are empty it
     * returns "", which apply then uses as the country code.
     */
    public fun resolveRegionCode(context: Context, logger: Logger?): String {
      try {
        SystemProperties.instance
          .get(RegionKeyHolder.userRegionKey(), "")
          ?.let {
            if (it.isNotEmpty()) {
              logger?.d("DynamicAreaHost", "==== getCountryCode【$it】 from UserRegionCode")
              return it
            }
          }
      } catch (e: Exception) {
        logger?.w("DynamicAreaHost", e.message ?: "getUserRegionError", e)
      }
      try {
        SystemProperties.instance.get(RegionKeyHolder.trackRegionKey(), "").let {
          if (!it.isNullOrEmpty()) {
            logger?.d("DynamicAreaHost", "==== getCountryCode【$it】 from TrackRegionCode")
            return it
          }
        }
      } catch (e: Exception) {
        logger?.w("DynamicAreaHost", e.message ?: "getUserRegionError", e)
      }
      try {

        SystemProperties.instance.get("ro.vendor.oplus.regionmark", "").let {
          if (!it.isNullOrEmpty()) {
            logger?.d("DynamicAreaHost", "==== getCountryCode【$it】 from TrackRegionCode")
            return it
          }
        }
      } catch (e: Exception) {
        logger?.w("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
      }
      try {
        val locale = context.resources.configuration.locale.country
        if (!locale.isNullOrEmpty()) {
          logger?.d("DynamicAreaHost", "==== getCountryCode【$locale】 from SettingRegionCode")
          return locale
        }
      } catch (e: Exception) {
        logger?.w("DynamicAreaHost", e.message ?: "getSettingRegionError", e)
      }

      return ""
    }
  }

}
