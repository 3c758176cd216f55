package com.heytap.ipswitcher.config

import app.cloud.domain.CloudConfig
import app.config.state.ConfigStateAdapter
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.taphttp.core.HeyCenter
import config.binding.ConfigType
import config.binding.FieldIndex
import dns.strategy.IpStrategyHook
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * The ip switcher's strategy store: the strategy of each host, read from the strategies config through CloudConfig
 * when the plug-in is installed and again each time that config is loaded or updated, and the connection failures
 * reported per address, whose count is the address's route priority (0 first).
 */
class IpStrategyStore private constructor(
    private val heyCenter: HeyCenter,
    private val cloudConfig: CloudConfig
) : IpStrategyHook.StrategyStore {

    @Volatile
    private var strategies: Map<String, String> = emptyMap()
    private val failures = ConcurrentHashMap<String, Int>()

    init {
        cloudConfig.getStateListener().addStateListener(object : ConfigStateAdapter() {
            override fun onCacheLoaded(configList: List<ConfigData>) {
                if (configList.any { it.configId == CONFIG_CODE }) loadStrategies()
            }

            override fun onConfigUpdated(configType: Int, configId: String, version: Int, path: String) {
                if (configId == CONFIG_CODE) loadStrategies()
            }
        })
    }

    /** Loads the host -> strategy table from the strategies config. */
    fun loadStrategies() {
        strategies = cloudConfig.create(StrategyService::class.java).strategies().associate { it.host to it.strategy }
        heyCenter.logger.log(TAG, "strategies: $strategies", null, null)
    }

    /** The host's strategy, or "" when the config gives it none. */
    override fun getStrategy(host: String, defaultValue: Boolean): String = strategies[host] ?: ""

    override fun getPriority(ip: String): Int = failures[normalize(ip)] ?: 0

    override fun reportFailure(ip: String) {
        if (ip.isEmpty()) return
        failures.merge(normalize(ip), 1) { count, one -> count + one }
    }

    /** One spelling per IPv6 address (a literal is only parsed, never looked up). */
    private fun normalize(ip: String): String = if (ip.contains(':')) InetAddress.getByName(ip).hostAddress else ip

    companion object {
        const val CONFIG_CODE = "ipswitcher_strategies"
        private const val TAG = "IpStrategyStore"

        fun create(productId: String, heyCenter: HeyCenter, cloudConfig: CloudConfig): IpStrategyStore =
            IpStrategyStore(heyCenter, cloudConfig)
    }
}

/** The strategies config: a SQLite config whose rows give a host and its strategy. */
@ConfigType(name = IpStrategyStore.CONFIG_CODE, version = 1)
interface StrategyService {
    fun strategies(): List<HostStrategy>
}

class HostStrategy {
    @field:FieldIndex(index = 0)
    var host: String = ""

    @field:FieldIndex(index = 1)
    var strategy: String = ""
}
