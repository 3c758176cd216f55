/*
 * Connects an IP strategy store to HTTP calls: it adds a lookup interceptor, and on each
 * connection failure it reports the failing address to the store and sends a stat event.
 * handleInterception creates the store and the reporter. Before it runs, failures are dropped,
 * resolveHost gives "default" and getRouteIndex gives 0. Both fields are volatile, so event
 * threads see the values written there.
 */
package dns.strategy

import app.cloud.domain.CloudConfig
import app.net.core.CallEvent
import app.net.core.call.CallPlugin
import app.net.core.call.HttpCall
import com.heytap.ipswitcher.config.IpStrategyStore
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.net.InetSocketAddress
import java.util.concurrent.Executors

class DnsPlugin: CallPlugin, IpStrategyHook {
    @Volatile
    private var statReporter: IpStatReporter? = null

    @Volatile
    private var ipSwitcher: IpStrategyHook.StrategyStore? = null


    override fun initialize(heytapCenter: HeyCenter) {
        heytapCenter.addLookupInterceptors(
            StrategyInterceptor(this, heytapCenter.logger))
    }



    /**
     * 事件回调：连接失败时上报失败地址并记录埋点
     */
    override fun onEvent(event: CallEvent, call: HttpCall, vararg args: Any?) {

        when (event) {


            CallEvent.CONNECTION_FAILED -> {
                // Only a first argument that is an InetSocketAddress is handled; any other event
                // payload is ignored.
                if (args.isEmpty() || args[0] !is InetSocketAddress) {
                    return
                }
                val inetSocketAddress = args[0] as InetSocketAddress
                // An unresolved socket address has no InetAddress, so an empty string is reported
                // instead.
                val address = inetSocketAddress.address?.hostAddress ?: ""
                // 上报连接失败的地址
                ipSwitcher?.reportFailure(address)

                statReporter?.let { reporter ->

                    val host = inetSocketAddress.address?.hostName ?: ""
                    // InetAddress.getHostName may do a reverse lookup when no host name is cached.
                    reporter.reportEvent("10002", *arrayOf("host" to host, "address" to address))
                }
            }

            else -> {

            }
        }
    }

    override fun handleInterception(
        cloudConfigCtrl: CloudConfig,
        heytapCenter: HeyCenter,
        productId: String
    ){

        /**注册事件监听*/
        heytapCenter.registerEvent(this)


        // also runs before the assignment, so ipSwitcher is published only after loadStrategies() has returned
        // on the new instance.
        ipSwitcher = IpStrategyStore.create(productId, heytapCenter, cloudConfigCtrl).also {
            it.loadStrategies()
        }


        //初始化IP状态数据上报器
        val statisticCallback = heytapCenter.getComponent(StatisticCallback::class.java)
        // The reporter is set after ipSwitcher, so a failure arriving in between updates the store
        // but sends no stat event.
        statReporter = IpStatReporter(
            heytapCenter.context,
            HttpStatHelper.APP_CODE,
            statisticCallback,
            heytapCenter.logger,
            Executors.newSingleThreadExecutor()
        )
    }

    fun getStatReporter(): IpStatReporter? = statReporter


    fun resolveHost(hostName: String): String {
        val switcher = ipSwitcher ?: return "default"
        return switcher.getStrategy(hostName, false)
    }


    /**地址为空或未初始化时返回 0 */
    fun getRouteIndex(address: String): Int {
        if (address.isEmpty()) return 0
        // Reads the volatile field once, so the null check and the call use the same instance.
        val switcher = ipSwitcher
        return switcher?.getPriority(address) ?: 0
    }
}
