/*
 * Fills in hosts for AreaEntity queries before their results reach the dispatcher. If a queried
 * entity has a region but no host, or if nothing is found at all, a country-specific host is
 * derived from the area host passed in extras by appending "-<country>" to its first label. A
 * derived host is used only when DNS resolves it. The factory picks this adapter for AreaEntity,
 * List<AreaEntity> and the Observable forms of both. For any other type it returns null so that
 * another factory can handle it.
 */
package app.config.state

import android.net.Uri
import app.cloud.domain.AreaEntity
import app.cloud.domain.CloudConfig
import app.cloud.domain.CloudConfig.CallAdapter
import app.cloud.config.domain.observable.Observable
import app.cloud.config.domain.util.ConfigUtils
import app.cloud.log.Logger
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress
import java.util.Locale

public class FallbackHostAdapter<T, R>(
  private val cloudConfig: CloudConfig,
  returnType: Type,
  entityType: Type,
  observable: Boolean) : BaseCallAdapter<T, R>(cloudConfig, returnType, entityType, observable) {

  private val logger: Logger = cloudConfig.logger

  /**
   * matches requires the whole string to fit: an optional scheme, at least one dotted label and an
   * optional path or query.
   */
  private val hostRegex = Regex("((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?")

  // The host name alone: at the start or after "//", never the scheme, without a port.
  private val hostNameRegex = Regex("(?<=^|//)(?>[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*)(?!:/)")

  public override fun <ResultT, ReturnT> adapt(
    queryParams: QueryParams,
    list: List<ResultT>?): ReturnT {
    // The query's default value contributes an area code only when it is an AreaEntity.
    val queryResult = queryParams.defaultValue
    val annotatedParams = queryParams.extras
    val tag = annotatedParams["config_code"]?.toString() ?: ""
    val params = Pair(annotatedParams["countryCode"]?.toString()
      , annotatedParams["areaHost"]?.toString())

    val singleResult: Pair<String, String?> = if (queryResult is AreaEntity) {
      Pair(queryResult.area ?: "", queryResult.host)
    } else Pair("", "")
    val defaultCountryCode = singleResult.first
    val areaHost: String? = singleResult.second
    val countryCode: String? = params.first
    val userAreaHost = params.second

    // With no results, an empty requested country counts as missing; e.g. countryCode "" and
    // default area "IN" derive a host for "IN".
    val resultList: List<ResultT>? = if (list.isNullOrEmpty()) {
      logMessage("①>> 未查询到匹配的国家码和对应域名", tag)
      buildFallbackHost(tag, countryCode?.ifEmpty { null } ?: defaultCountryCode, userAreaHost) as List<ResultT>?
    } else {
      list.map {
        if (it is AreaEntity) {
          // Mutates every AreaEntity in the queried list, including the ones kept unchanged.
          it.strategy = 1
          val fallbackCountry = it.host
          // An entity with a region but no host is replaced by the first entity derived for that
          // region, and kept when none is derived.
          if (fallbackCountry.isNullOrEmpty() && it.region.isNotEmpty()) {
            (buildFallbackHost(tag, it.region, userAreaHost)?.firstOrNull() ?: it) as ResultT
          } else it
        } else it
      }.also {
        logMessage("①>> 查询匹配的国家码和对应域名为： $list", tag)
      }
    }

    return super.adapt(queryParams, resultList)
  }


  private fun buildFallbackHost(
    tag: String,
    defaultCountryCode: String,
    areaHost: String?): List<T>? {
    // With no network the DNS check cannot succeed, so it returns an empty list without trying.
    if (!cloudConfig.isNetworkAvailable()) {
      logMessage("②>> 降级拼接域名失败，无可用网络", tag)
    } else {
      if (areaHost.isNullOrEmpty() || !hostRegex.matches(areaHost)) {
        logMessage("②>> 降级拼接域名失败，未知的域名: $areaHost", tag)
      } else {
        // Falls back to Uri parsing only when the regex finds no host name.
        val hostNameResult = hostNameRegex.find(areaHost)

        return (hostNameResult
          ?.run {
            groupValues[0]
          }
          ?: Uri.parse(areaHost)?.host)
          ?.let { hostName ->
            val prefixHostName = hostName.split(".")[0]
            val replaceHostName = hostName.replace(
              prefixHostName, "$prefixHostName-${defaultCountryCode.lowercase(Locale.getDefault())}")


            try {
              // Blocking DNS lookup on the calling thread; a lookup error is treated like an
              // unknown host.
              InetAddress.getAllByName(replaceHostName)
            } catch (e: Exception) {
              arrayOf<InetAddress>()
            }.let {
              if (it.isEmpty()) {
                logMessage("②>> 降级拼接域名失败，未知的域名: $replaceHostName", tag)
                //域名不存在。
                mutableListOf()
              } else {
                logMessage("②>> 使用域名降级策略, 尝试拼接域名: $replaceHostName", tag)
                //如果存在，替换 countryCode 和 hostName
                val replaceAreaHost = areaHost.replaceFirst(
                  prefixHostName, "$prefixHostName-${
                    defaultCountryCode.lowercase(Locale.getDefault())
                  }")
                // The country code goes into both the first and the third constructor arguments.
                mutableListOf(
                  AreaEntity(defaultCountryCode,
                    replaceAreaHost, defaultCountryCode, 2)) as List<T>
              }
            }
          }
      }
    }
    // Reached without a network or with an empty or non-matching area host. If no host name can be
    // extracted, the earlier return gives null instead.
    return mutableListOf()

  }

  /**
   * The tag carries the config code so that logs for different configs can be told apart.
   */
  private fun logMessage(message: String, tag: String) {
    logger.i("DynamicAreaHost[$tag]", message)
  }

  public companion object {

    private val FACTORY: CallAdapter.CallAdapterFactory =
      object : CallAdapter.CallAdapterFactory {
        override fun get(
          returnType: Type,
          annotations: Array<Annotation>,
          cloudConfig: CloudConfig): CallAdapter<*, *>? {

          val entityType: Type = ConfigUtils.getRawType(returnType)

          // Covers AreaEntity and List<AreaEntity> returned directly, without an Observable.
          if (entityType.resolveEntityClassType(
              returnType) == AreaEntity::class.java) return FallbackHostAdapter<Any, Any>(
            cloudConfig, returnType, entityType, false)

          // Returning null, rather than throwing, lets the next registered factory try this type.
          if (!(returnType is ParameterizedType)) return null

          val returnObservableType = ConfigUtils.getParameterUpperBound(0, returnType)
          val observableType = ConfigUtils.getRawType(returnObservableType)

          return if (entityType == Observable::class.java
            && observableType.resolveEntityClassType(
              returnObservableType) == AreaEntity::class.java)
            // The Observable's raw argument (AreaEntity or List) becomes the entity type, matching
            // how responseType unwraps in observable mode.
            FallbackHostAdapter<Any, Any>(cloudConfig, returnType, observableType, true)
          else
            null

        }

        // For List, gives the raw element type from returnType's first argument; any other type is
        // returned as it is.
        private fun Type.resolveEntityClassType(returnType: Type): Type {
          return if (this == List::class.java) {
            ConfigUtils.getRawType(ConfigUtils.getParameterUpperBound(0, returnType as ParameterizedType))
          } else this
        }
      }

    public fun getFactory(): CallAdapter.CallAdapterFactory {
      return FACTORY
    }
  }
}
