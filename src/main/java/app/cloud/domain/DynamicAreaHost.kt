/*
 * DynamicAreaHost chooses the base host used for cloud config requests, from two sources. The
 * first is a CDN host derived from the country code, checked by DNS lookup and cached in cdnHost.
 * The second is the host from the area config entity, stored in currentHost. init registers the
 * bundled hardcode resource and a state listener. The listener's callbacks run refreshHost, which
 * sets currentHost; getHost returns currentHost once it is non-empty, otherwise cdnHost. The
 * updating flag links the two paths: refreshHost sets it when no entity is found, and the next
 * network change clears it and retries once.
 */
package app.cloud.domain

import android.net.Uri
import android.os.Looper
import app.config.state.ConfigStateAdapter
import app.config.state.CountryCodeParamHandler
import app.config.state.FallbackHostAdapter
import app.config.text.TextCodec
import app.cloud.log.Logger
import app.cloud.domain.executor.MainThreadExecutor
import app.cloud.domain.cache.DomainCache
import app.cloud.config.domain.util.ConfigUtils
import app.cloud.domain.util.DebugLog
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.bean.ConfigData
import java.io.InputStream
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean

class DynamicAreaHost(private val fallbackAction: (() -> Unit)? = null) : AreaHost {

    /**
     * defaultHost serves as the suffix of the hardcode resource name, the base CDN host outside CN
     * and OC, the config code passed to create, and the config id matched in onConfigUpdated.
     */
    private val defaultHost = configHost
    /**
     * Set by refreshHost when no entity exists; onNetworkChanged clears it with
     * compareAndSet(true, false), so each set flag triggers at most one retry.
     */
    private val updating = AtomicBoolean(false)
    /**
     * Written only by refreshHost; once non-empty it overrides cdnHost in getHost.
     */
    private var currentHost = ""
    private var cloudConfig: CloudConfig? = null
    @Volatile
    private var cdnHost = ""
    @Volatile
    private var lastCountryCode = ""
    @Volatile
    private var needsRefresh = false

    /**
     * In debug the resource comes from TestEnv and any failure is logged and yields null.
     * Otherwise the class loader is used, and a missing resource also yields null. The caller
     * closes the stream.
     */
    private fun loadHardcodeStream(debugMode: Boolean, logger: Logger): InputStream? {
        val resource = "hardcode_$defaultHost"
        if (debugMode) {
            try {
                return TestEnv.cloudConfigResource(resource)
            } catch (e: Exception) {
                logger.e("DynamicAreaHost", "无可用hardcode 配置:$resource, $e")
            }
        } else {
            val classLoader = ConfigController::class.java.classLoader
            return classLoader?.getResourceAsStream(resource)
        }
        return null
    }

    override fun init(cloudConfig: CloudConfig) {
        val log = cloudConfig.logger
        this.cloudConfig = cloudConfig
        val countryCode = cloudConfig.country
        val inputStream = loadHardcodeStream(cloudConfig.isDebugEnv, log)
        // Without a hardcode resource no bytes source is added, but the adapter, parser and
        // listener are still registered.
        if (inputStream != null) {
            val source = ConfigBytesSource(inputStream.readBytes(), cloudConfig, log)
            cloudConfig.addSource(source)
            inputStream.close()
        }
        cloudConfig.addEntityAdapterFactory(0, FallbackHostAdapter.getFactory())
        cloudConfig.setAnnotationParser(CountryCodeParamHandler.getAnnotationFactory())
        log.d("DynamicAreaHost", ">>>>> 初始化域名服务，默认国家码为： $countryCode<")
        // The listener keeps the country code read here, so refreshHost only resolves a region
        // code when that value was null or empty.
        cloudConfig.getStateListener().addStateListener(CloudConfigListener(cloudConfig, countryCode, log))
    }

    private fun addScheme(domain: String): String {
        return if (!domain.startsWith("http")) {
            "https://$domain"
        } else {
            domain
        }
    }

    /**
     * CN and OC map to cnHost and every other country to defaultHost. A null countryCode that is
     * not equal to cnEntity.area makes the !! throw.
     */
    private fun resolveDomain(countryCode: String?, cloudConfig: CloudConfig): String {
        var cdnPath = when {
            countryCode == cnEntity.area -> cnHost
            countryCode!!.uppercase() == "OC" -> cnHost
            else -> defaultHost
        }
        if (cdnPath.isNotEmpty() && !countryCode.isNullOrEmpty()) {
            var finalHost = ""
            try {
                // Outside CN, a prefix such as conf with country DE becomes conf-de. replace swaps
                // every occurrence of the prefix in the host, not only the first label.
                val prefix = cdnPath.split('.')[0] // 只取前缀
                if (cloudConfig.isDebugEnv) {           //处理测试环境的替换
                    cdnPath = TestEnv.cloudConfigUrl()
                } else if (!prefix.contains("CN".lowercase())) {
                    var replace = "$prefix-${countryCode!!.lowercase()}"
                    cdnPath = cdnPath.replace(prefix, replace)
                }
                // 之后出错时沿用当前域名
                finalHost = cdnPath
                cloudConfig.logger.i("DynamicAreaHost", "根据国家，当前使用的域名是  $cdnPath   ")
                // Here reachable only means DNS returned at least one address; the lookup blocks
                // the calling thread.
                needsRefresh = !isReachable(cdnPath)
                if (needsRefresh) {
                    // On failure the fixed CN host (the test URL in debug) or the SEA host is
                    // used, and needsRefresh stays true so the next getHost retries.
                    finalHost = when {
                        countryCode == cnEntity.area || countryCode.uppercase() == "OC" -> {
                            if (cloudConfig.isDebugEnv) {
                                TestEnv.cloudConfigUrl()
                            } else {
                                cnEntity.host
                            }
                        }
                        else -> seaEntity.host
                    }
                } else {
                    finalHost = addScheme(cdnPath)
                }
            } catch (e: Exception) {
                cloudConfig.logger.i("DynamicAreaHost", "获取CDN域名出现错误  ${e.message}")
            }
            cloudConfig.logger.i("DynamicAreaHost", "域名连通性判断完成，最终使用域名为  $finalHost")
            return finalHost             // 这个返回详情看获取域名 ip 是不是reachable
        }
        // Reached when the chosen base host or the country code is empty.
        return ""
    }

    override fun getHost(): String {
        cloudConfig?.let { cloudConfig ->
            var countryCode = cloudConfig.country
            // An empty country falls back to a region code resolved from the context.
            if (countryCode.isNullOrEmpty()) {
                countryCode = CountryCodeParamHandler.resolveRegionCode(cloudConfig.context, cloudConfig.logger)
            }
            val enabled = ConfigUtils.isNetworkEnabled(cloudConfig.context)
            // Resolution needs both the config's network switch and device connectivity. It reruns
            // when the country changed, when cdnHost is missing from DomainCache, or when the last
            // check failed.
            if (cloudConfig.isNetworkAvailable() && enabled) {
                if (countryCode != lastCountryCode
                    || !DomainCache.getInstance().contains(cdnHost)
                    || needsRefresh
                ) {
                    lastCountryCode = countryCode
                    cdnHost = resolveDomain(lastCountryCode, cloudConfig)
                }
            }
            this.cloudConfig?.let { config ->
                config.logger.i(
                    "DynamicAreaHost",
                    " 获取当前CDN域名为$cdnHost  当前国家为$countryCode    联网开关为${cloudConfig.isNetworkAvailable()}  网络状况为 $enabled"
                )
            }
        }
        // The area config's host wins once it gave one. Offline or before init this returns the
        // last resolved host, or "" if none was ever resolved.
        return currentHost.ifEmpty { cdnHost }
    }

    private fun refreshHost(cloudConfig: CloudConfig, countryCode: String?, logger: Logger) {
        val areaService = cloudConfig.create(AreaService::class.java, defaultHost, 1)
        var countryCode = countryCode
        var entity: AreaEntity? = areaService.getEntity(countryCode)
        // A null entity or an empty host with a fallbackAction runs that action and returns,
        // leaving currentHost and updating untouched.
        if (entity?.host.isNullOrEmpty() && fallbackAction != null) {
            logger.w("DynamicAreaHost", "③>> 无默认域名，域名降级失败....")
            fallbackAction.invoke()
            return
        }
        if (countryCode.isNullOrEmpty()) {
            countryCode = CountryCodeParamHandler.resolveRegionCode(cloudConfig.context, logger)
        }
        // Reached only when fallbackAction is null. Setting updating lets the next network change
        // retry. With no network, currentHost is left unchanged.
        if (entity == null) {
            updating.compareAndSet(false, true)
            if (ConfigController.NetworkStatusKey.getStatus(cloudConfig.context) == NetworkType.none()) {
                logger.i("DynamicAreaHost", "③>> 无网络连接，没有可用的云控更新URL")
                return
            }
        }
        // This fallback uses the same CN/OC versus SEA rule as resolveDomain when DNS fails.
        val realHost =
            if (!entity?.host.isNullOrEmpty()) {
                addScheme(entity!!.host)
            } else {
                val config = when {
                    countryCode == cnEntity.area || countryCode!!.uppercase() == "OC" -> {
                        if (cloudConfig.isDebugEnv) {
                            TestEnv.cloudConfigUrl()
                        } else {
                            cnEntity.host
                        }
                    }
                    else -> {
                        seaEntity.host
                    }
                }
                config
            }
        currentHost = realHost
        logger.i(
            "DynamicAreaHost", "③>> 当前国家码是： $countryCode, " +
                    "使用的配置更新域名为： $currentHost"
        )
    }

    /**
     *  判断连通性函数
     */
    private fun isReachable(address: String?): Boolean {
        var inetAddresses : Array<out InetAddress>
        DebugLog.d("DynamicAreaHost"," 当前正在检查的host is  $address ")
        // Any lookup exception, unknown host included, becomes an empty array and so counts as
        // unreachable.
        inetAddresses = try {
            InetAddress.getAllByName(address)
        } catch (ex: Exception) {
            emptyArray()
        }
        // 如果能获取到ip  就可连通
        return inetAddresses.isNotEmpty()
    }


    private inner class ConfigBytesSource constructor(
        private val rawBytes: ByteArray,
        cloudConfig: CloudConfig,
        private val logger: Logger
    ) : BytesProvider {
        /**
         * Returns the same array on every call, read once in init.
         */
        override fun getBytes(): ByteArray {
            logger.d("DynamicAreaHost", ">>>>> 复制内置域名服务[$defaultHost] <<<<<<")
            return rawBytes
        }
    }

    private inner class CloudConfigListener constructor(
        private val cloudConfig: CloudConfig,
        private val country: String?,
        private val logger: Logger
    ) : ConfigStateAdapter() {

        override fun onNetworkChanged(networkType: String) {
            // Only a change to a connected network consumes the updating flag. Calls on the main
            // looper go to MainThreadExecutor, others refresh inline; both paths then request an
            // immediate update check.
            if (networkType != NetworkType.none() && updating.compareAndSet(true, false)) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    MainThreadExecutor.post(MainThreadReload())
                } else {
                    refreshHost(cloudConfig, country, logger)
                    cloudConfig.checkUpdateNow()
                }
            }
        }

        /**
         * Loading the local cache is the first point where the area entity can be read, so the
         * host is refreshed here.
         */
        override fun onCacheLoaded(configList: List<ConfigData>) {
            refreshHost(cloudConfig, country, logger)
        }

        override fun onConfigUpdated(moduleVersion: Int, configId: String, cloudVersion: Int, path: String) {
            // Only an update to the area config, whose id is defaultHost, refreshes the host.
            if (configId == defaultHost) {
                refreshHost(cloudConfig, country, logger)
            }
        }
        private inner class MainThreadReload : Runnable {
            override fun run() {
                refreshHost(cloudConfig, country, logger)
                cloudConfig.checkUpdateNow()
            }
        }
    }


    /**
     * cnEntity and seaEntity are fixed fallbacks. configHost and cnHost are the host parts of
     * parsed URLs, and are empty when the parse gives no host.
     */
    companion object {
        private val cnEntity = AreaEntity("CN", AreaCode.CN.host())
        private val seaEntity = AreaEntity("SEA", AreaCode.SEA.host())
        //硬编码域名
        private val  configHost = Uri.parse(TextCodec.format("")).host ?: ""
        //中国的域名。
        private val cnHost = Uri.parse(TextCodec.getTag()).host ?: ""
    }

}
