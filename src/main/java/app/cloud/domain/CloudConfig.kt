/*
 * Builds and runs a per-product cloud configuration client: the nested Builder checks its
 * settings, reuses a live instance registered under the same key or creates a new one, registers
 * pluggable services, then starts initialization. Initialization runs on the main thread, loads
 * local sources and service defaults, marks the client started and, if the network is up, requests
 * remote configs. Later updates come from explicit calls, network or gateway notifications and
 * config checks, each gated by a network check and, except client commands, a time window kept in
 * lastCheckTime. Service interfaces are proxied through ProxyManager, which uses getModule to
 * obtain cached per-config loaders, plus the call adapter and converter lookups.
 */
package app.cloud.domain

import android.content.Context
import android.content.IntentFilter
import config.binding.ParameterHandlerFactory
import app.cloud.domain.executor.MainThreadExecutor
import app.cloud.domain.network.NetworkReceiver
import app.cloud.config.domain.param.ParameterHandler
import app.cloud.domain.ConfigController.NetworkStatusKey
import config.proxy.ProxyManager
import app.cloud.domain.retry.DefaultRetryPolicy
import app.cloud.domain.retry.RetryPolicy
import app.config.state.BaseCallAdapter
import app.config.state.ConfigFileProvider
import app.cloud.domain.state.ConfigSetProvider
import app.cloud.domain.state.EntityConverters
import app.config.state.ListEntityProvider
import app.cloud.domain.state.LocalConfigProvider
import app.cloud.domain.util.DebugLog
import app.cloud.domain.util.DeviceInfo
import app.cloud.domain.version.VersionChecker
import app.cloud.http.HttpClient
import app.cloud.http.NetworkCallback
import app.log.LogLevel
import app.cloud.log.Logger
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.ConfigTypes
import com.heytap.nearx.cloudconfig.bean.MethodParams
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Instances are only made by Builder.build, which also fills the service registry before calling
 * initializeCloudConfig, because initialization reads AreaHost, RetryPolicy and NetworkCallback
 * from that registry.
 */
class CloudConfig private constructor(
    val context: Context,
    private val env: ApiEnv,
    val logger: Logger,
    batchSize: Int,
    private val dataProviderFactory: ConfigLoader.Factory<Any>,
    private val entityConverterFactory: EntityConverter.ConverterFactory,
    private val entityAdapterFactories: MutableList<CallAdapter.CallAdapterFactory>,
    private val sources: MutableList<BytesProvider>,
    private val serviceClasses: List<Class<*>>,
    private val productId: String,
    suffix: String,
    private val config: ConfigSettings,
    private val debug: Boolean,
    private val networkEnabled: Boolean
) : ErrorLogger, EventReporter {

    /**
     * Holds a single factory, so findConverter tries only the converter factory passed to the
     * constructor.
     */
    private val converterFactories = listOf(entityConverterFactory)
    /**
     * Receives this instance so the service proxies it creates can reach getModule,
     * parameterHandler and the call adapter and converter lookups.
     */
    private val serviceMethodFactory = ProxyManager(this)
    /**
     * Backs getService and putService; a class with no registered service yields null, which
     * callers treat as the service being absent.
     */
    private val serviceRegistry = ServiceRegistry()
    /**
     * Maps a config or module id to its loader; getModule fills it and may replace an entry when
     * asked to reload.
     */
    private val moduleCache = ConcurrentHashMap<String, ConfigLoader<Any>>()
    /**
     * Local per-product state such as the stored product version, keyed by environment, product
     * id, suffix and the text form of the settings.
     */
    private val moduleState =
        ConfigStorage(context, env, productId, suffix, config.toString(), logger, networkEnabled)
    /**
     * Loads local sources, tracks each config's state and performs the network requests; batchSize
     * is the Builder's task count, already clamped to 1..100.
     */
    private val dataSourceManager =
        CloudConfigDataSource.create(this, productId, batchSize, moduleState, config)
    /**
     * Becomes true once the first local load completes; getModule and updateConfig skip network
     * updates until then.
     */
    private val started = AtomicBoolean(false)

    /**
     * Set only after a request the data source accepted; both throttle checks measure from it, and
     * 0 means no request has been made yet.
     */
    private var lastCheckTime = 0L
    private var networkReceiver: NetworkReceiver? = null
    /**
     * 检测更新， 网络状态变化、 客户端指令、网关推送
     *
     * skipFilter = 是否考虑控制策略 (120s间隔检测 ,除客户端指令外控制策略不生效)
     */

    private fun isUpdateAllowed(skipFilter: Boolean): Boolean {
        // With lastCheckTime = 1 000 000 and now = 1 090 000 the gap of 90 000 ms is within the
        // 120 000 ms window, so the call is refused unless skipFilter is true.
        if (System.currentTimeMillis() - lastCheckTime <= 120 * 1000 && !skipFilter) {
            logWarn(
                "you has already requested in last 90 seconds [Gateway version checker] from CheckUpdate",
                "Update($productId)"
            )
            return false
        }
        return true
    }

    /**
     * 以下是配置加载步骤构衔接核心功能
     * 1、初始化CloudConfig-SDK 核心功能
     * 2、拉取网关更新功能
     */


    private fun initializeCloudConfig() {

        // AreaHost is registered by build before this runs, so it is normally present; the safe
        // call just skips init if not.
        val areaHost = getService(AreaHost::class.java)
        areaHost?.init(this)
        DebugLog.instance.attach(logger)
        // The steps below run later on the main thread, so build returns before the receiver
        // exists and before started can become true.
        MainThreadExecutor.post {
            if(networkEnabled){
                // Network change broadcasts are watched only when the Builder enabled it;
                // otherwise the receiver stays null.
                val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                networkReceiver = NetworkReceiver(this, moduleState)
                // Uses the overload that takes a broadcast permission, so only senders holding
                // that permission can deliver to this receiver.
                context.registerReceiver(
                    networkReceiver,
                    intentFilter,
                    "android.permission.CHANGE_NETWORK_STATE",
                    null
                )
            }
            //check sdk update
            VersionChecker.instance.check(context, "2.3.3")
            // The retry policy is attached with the configured channel before any config is loaded
            // or requested.
            getService(RetryPolicy::class.java)?.onAttach(this, context, config.channel)
            // Each service class is reduced to its config id, the first element of the pair
            // getServiceName returns.
            val services = serviceClasses.map { cls -> getServiceName(cls).first }
            dataSourceManager.loadConfigs(
                context,
                sources,
                services
            ) { _, reportState ->
                if (!isFetchUntilFetched()) {
                    // Without the fetch-until-fetched flag the client counts as started as soon as
                    // the local load finishes, before any network request.
                    started.set(true)
                }
                // Reports the local load state before the network check.
                reportState.invoke()
                //判断是否允许联网更新本地配置
                if (isNetworkAvailable()) {
                    // A new empty list means no particular config ids are sent with the request.
                    val success = checkUpdate(CopyOnWriteArrayList())
                    // With the flag set, started flips only here, after the first network attempt;
                    // compareAndSet leaves it unchanged if already true.
                    started.compareAndSet(false, true)
                    logDebug(
                        "on ConfigInstance initialized , net checkUpdating ${if (success) "success" else "failed"}, " +
                                "and fireUntilFetched[${isFetchUntilFetched()}]\n"
                    )
                    if (success) {
                        // A successful request returns early, so failPending is skipped.
                        return@loadConfigs
                    }
                } else {
                    // Without network, started is still set so later updates are not blocked
                    // forever.
                    started.compareAndSet(false, true)
                }
                // Reached when there is no network or the request was not accepted; the data
                // source's pending work is failed instead of waiting.
                dataSourceManager.failPending()

            }
        }
    }


    /**
     * The checks run in order network, time window, request, and the first failure returns false;
     * true means the data source accepted the request.
     */
    fun tryUpdate(isClientCmd: Boolean): Boolean {
        //检测网络状态
        if (!isNetworkAvailable()) {
            return false
        }
        //检测允许更新
        if (!isUpdateAllowed(isClientCmd)) {
            return false
        }
        if (!checkUpdate(CopyOnWriteArrayList())) {
            return false
        }
        return true
    }

    /**
     * Used by build on a cached instance: stores default configs for the given services, then
     * tries an update subject to network and the 120 s window; a null or empty array does nothing.
     */
    private fun registerServices(services: Array<out Class<*>>?) {
        if (services.isNullOrEmpty()) return
        dataSourceManager.storeDefaults(services.map { getServiceName(it).first })
        checkUpdateNow()
    }

    /**
     * The service's config id and type come from ProxyManager's lookup for that class.
     */
    fun <T> create(service: Class<T>): T {
        return serviceMethodFactory.createService( service )
    }

    fun <T> create(service: Class<T>, configId: String, configType: Int): T {
        // An empty configId is logged as an error but the service is still created with that empty
        // id.
        if (configId.isNotEmpty()) {
            serviceMethodFactory.registerService(service, configId, configType)
        } else {
            logger.error("Create", "create方法中配置项config_code 参数没有设置，请检查设置...")
        }
        return serviceMethodFactory.createService(service, configId, configType)
    }

    /**
     * 检测业务配置版本并更新
     * @param configId 配置项ID
     */
    fun updateConfig(configId: String) {
            // Does nothing before the first local load completes; the current network state is
            // passed on for the data source to decide.
            if (!isStarted()) return
            dataSourceManager.checkConfigUpdate(context, configId, isNetworkAvailable())
    }


    fun isStarted(): Boolean {
        return started.get()
    }

    /**
     * 获取Service对应的配置
     *
     * @return Pair<String, Int> 配置ID + 版本号
     */
    fun getServiceName(service: Class<*>): Pair<String, Int?> {
        // The version half of the pair is nullable, so callers must handle a service with no
        // version.
        return serviceMethodFactory.getConfigIdAndVersion(service)
    }

    val isDebugEnv: Boolean get() = env.isDebug()

    /**
     * 触发检测. 触发网络检测来触发
     */
    fun checkUpdateNow(): Boolean {
        // Equivalent to tryUpdate(false), so it is always subject to the 120 s window.
        return tryUpdate(false)
    }

    val country: String get() = config.region


    fun getStateListener(): ConfigStateListener {
        return dataSourceManager.getStateListener()
    }

    fun isNetworkAvailable(): Boolean {
        val callback = getService(NetworkCallback::class.java)
        // With no NetworkCallback registered this returns false, which blocks every network update
        // path.
        return callback?.isAvailable() == true
    }

    /**
     * Creates a trace for an unknown id rather than returning null, so getModule always has a
     * state object to read.
     */
    fun getConfigState(configId: String): ConfigTrace = dataSourceManager.getStateListener()
        .getOrCreateTrace(configId)

    /**
     * 日志
     */
    private fun logWarn(msg: String, tag: String) {
        logger.warn(tag, msg)
    }
    private fun logDebug(msg: String, tag: String = "CloudConfig") {
        logger.debug(tag, msg)
    }

    private fun logCloudConfig(msg: String) {
        logger.warn("CloudConfig", msg)
    }

    /**
     * Starts the search from the first registered factory.
     */
    fun getCallAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> =
        findCallAdapter(null, returnType, annotations)

    /**
     * Starts the search from the first registered factory.
     */
    fun <In, Out> getConverter(inType: Type, outType: Type): EntityConverter<In, Out> =
        findConverter(null, inType, outType)

    /**
     * 异常上报方法
     *
     * @param msg 异常信息
     * @param throwable Exception
     */
    override fun logError(msg: String, throwable: Throwable) {
        // Errors are dropped when no ErrorLogger was registered; build registers one only if the
        // Builder was given an exception handler.
        getService(ErrorLogger::class.java)?.logError(msg, throwable)
    }

    /**
     * 事件上报方法
     *
     * @param context
     * @param categoryId 分类标识
     * @param eventId 事件标识
     * @param map
     */
    override fun logEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String?>
    ) {
        // build always registers a StatisticHandler, either the one supplied or a default, so
        // events are normally forwarded.
        getService(StatisticHandler::class.java)
            ?.onEvent(context, 20246, categoryId, eventId, map)
    }

    /**
     * Pairs the product id with the product version held in local storage.
     */
    fun getVersionInfo(): Pair<String, Int> = productId to moduleState.getProductVersion()

    /**
     * Synchronized so overlapping notifications cannot both pass the time check and request twice.
     */
    @Synchronized
    fun notifyUpdate(version: Int) {
        logDebug("notify Update :productId $productId, new version $version")
        if (!isNetworkAvailable() || !isGatewayUpdateAllowed())
            return
        val deviceVers = moduleState.getProductVersion()
        // Only a newer version triggers a request: with stored version 5, a notification of 6
        // requests and a notification of 5 or lower does nothing.
        if (version > deviceVers) {
            checkUpdate(CopyOnWriteArrayList())
        }
    }

    /**
     *  检测是否可以执行更新
     *  90秒
     */
    private fun isGatewayUpdateAllowed(): Boolean {
        // Uses a 90 s window, shorter than the 120 s one in isUpdateAllowed; a gap of exactly 90
        // 000 ms is still refused.
        if (System.currentTimeMillis() - lastCheckTime
            > 90 * 1000
        ) return true
        logWarn(
            "you has already requested in last 90 seconds [Gateway version checker] form Gateway",
            "Update($productId)"
        )
        return false
    }

    private fun findCallAdapter(
        skipPast: CallAdapter.CallAdapterFactory?,
        returnType: Type?,
        annotations: Array<Annotation>?
    ): CallAdapter<*, *> {
        if (returnType == null) throw IllegalArgumentException("returnType == null")
        if (annotations == null) throw IllegalArgumentException("annotations == null")
        // indexOfFirst gives -1 when skipPast is null or not in the list, so the search starts at
        // 0; if skipPast is at index 1 it starts at 2.
        val start = entityAdapterFactories.indexOfFirst { it == skipPast } + 1
        for (i in start until entityAdapterFactories.size) {
            // The first factory returning a non-null adapter wins, so list order decides priority;
            // addEntityAdapterFactory controls that order.
            val adapter = entityAdapterFactories[i].get(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
        }

        // Reaching here means no factory matched; the message names the skipped factories and the
        // ones tried.
        val builder = StringBuilder("Could not locate call adapter for ")
            .append(returnType)
            .append(".\n")
        // Factories skipped appear only when skipPast was given; with skipPast at index 1, indices
        // 0 and 1 are listed as skipped.
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(entityAdapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until entityAdapterFactories.size) {
            builder.append("\n   * ").append(entityAdapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }


    /**
     * 是否设置了fireUntilFetched
     */
    fun isFetchUntilFetched(): Boolean {
        // Returns the constructor's debug flag, which decides whether started waits for the first
        // network attempt.
        return debug
    }

    private fun checkUpdate(notifyList: List<String>): Boolean {
        // The data source decides whether the request goes ahead; only an accepted request moves
        // lastCheckTime, so a refused one does not start a throttle window.
        val allow = dataSourceManager.requestConfigs(context, notifyList)
        if (allow)
            lastCheckTime = System.currentTimeMillis()
        return allow
    }

    private fun <In, Out> findConverter(
        skipPast: EntityConverter.ConverterFactory?,
        inType: Type,
        outType: Type
    ): EntityConverter<In, Out> {
        // Same start rule as findCallAdapter; with one factory and skipPast null, only index 0 is
        // tried.
        val start = converterFactories.indexOfFirst { it == skipPast } + 1
        for (i in start until converterFactories.size) {
            // A factory returns null when it cannot convert between the given types, and the next
            // one is tried.
            val converter = converterFactories[i].create<In, Out>(this, inType, outType)
            if (converter != null) {
                return converter
            }
        }

        // Reaching here means no factory produced a converter; the message lists factories skipped
        // and tried.
        val builder = StringBuilder("Could not locate converter from ")
            .append(inType)
            .append(" to ")
            .append(outType)
            .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ")
                    .append(converterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until converterFactories.size) {
            builder.append("\n   * ")
                .append(converterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }



    /**
     * 把 Service 方法的调用适配成查询
     */
    interface CallAdapter<T, R> {
        /**
         * The service's config id, the parsed method details and the raw call arguments are given;
         * the adapter returns the value for the proxied method.
         */
        fun invoke(configId: String?, params: MethodParams, args: Array<Any?>): R

        interface CallAdapterFactory {
            /**
             * Returns null when this factory cannot handle the return type, letting
             * findCallAdapter move on.
             */
            fun get(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>?
        }
    }

    companion object {
        /**
         * Created lazily on first access; instances are held weakly, so one no longer referenced
         * elsewhere can be collected and a later build with the same key creates a fresh one.
         */
        private val instances =
            lazy { ConcurrentHashMap<ConfigKey, WeakReference<CloudConfig>>() }

        val instanceMap: ConcurrentHashMap<ConfigKey, WeakReference<CloudConfig>> by instances
    }

    /**
     * 当前模块配置
     *
     * @param moduleId 模块名
     * @param type 配置类型
     * @param reloadOld 是否重新加载 默认false
     *
     * @return 模块的配置加载器
     */
    fun getModule(moduleId: String, type: Int, reloadOld: Boolean = false): ConfigLoader<Any>? {
        // 配置模块指定类型，如果存在直接获取，否则新建
        // 直接取出
        return if (!reloadOld && moduleCache.containsKey(moduleId)) {
            // A cached loader is returned as is; its state is not read and no update is triggered.
            moduleCache[moduleId]
        } else {
            // Reached on a cache miss or a forced reload; the trace is created if the id is new.
            val configState = getConfigState(moduleId)
            // Type is only assigned while state is 0, so a later call cannot change the type of
            // a module past that state.
            if (configState.state == 0) {
                configState.configType = type
            }
            // Before the first local load completes no update is requested here, even if the state
            // needs one.
            if (started.get()) {
                if (configState.needsUpdate()) {
                    updateConfig(moduleId)
                }
            }
            // A new loader is created on every miss or reload, even when an entry already exists.
            val configurator = dataProviderFactory.create(context, configState)
            // The listener belongs to the config state, so a reload adds another listener to the
            // same state.
            configState.addListener {
                // Only network and local config types forward file changes to the loader; other
                // types ignore the notification.
                if (ConfigTypes.isNetworkType(configState.configType) ||
                    ConfigTypes.isLocalType(configState.configType)
                ) {
                    configurator.onFileUpdated(
                        configState.configId, configState.configVersion,
                        configState.configPath
                    )
                }
            }
            //保存mapping关系
            serviceMethodFactory.configApi.register(configurator)
            // Replaces any previous loader for this id, so later cache hits return the new one.
            moduleCache[moduleId] = configurator
            configurator
        }
    }

    /**
     * Returns this for chaining; the sources list is the same one passed to the data source.
     */
    fun addSource(iSource: BytesProvider): CloudConfig {
        sources.add(iSource)
        return this
    }

    fun <H> parameterHandler(
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H>? {
        // Delegates to ProxyManager, which returns null when no registered parser handles the
        // annotation.
        return serviceMethodFactory.findAnnotationParser(method, index, type, annotations, annotation)
    }

    fun <T> getService(clazz: Class<T>): T? {
        return serviceRegistry.get(clazz)
    }

    fun <T> putService(clazz: Class<T>, service: T) {
        serviceRegistry.put(clazz, service)
    }

    fun addEntityAdapterFactory(index: Int, entityAdapterFactory: CallAdapter.CallAdapterFactory) {
        // A factory already in the list is ignored, so calling this twice with one factory changes
        // nothing.
        if (entityAdapterFactories.contains(entityAdapterFactory)) return
        // With 2 factories, index 5 appends at the end and index -3 is raised to 0, putting the
        // factory first.
        if (index >= entityAdapterFactories.size) {
            entityAdapterFactories.add(entityAdapterFactory)
        } else {
            entityAdapterFactories.add(Math.max(0, index), entityAdapterFactory)
        }
    }

    fun onConfigChecked(configType: Int, configId: String, version: Int) {
        logDebug(
            "onConfigChecked: NetWork configType:$configType, configId:$configId, version:$version",
            "ConfigState"
        )
        // 已加载同类型的配置时不重新加载
        when (configType) {
            // A missing entry also counts as not being a ConfigFileProvider, so an unknown id of
            // type 1 is loaded here.
            1 -> if (moduleCache[configId] !is ConfigFileProvider) {
                getModule(configId, 1, true)
            }
            // Same rule for type 2: reload unless the cached loader is already a
            // ConfigSetProvider.
            2 -> if (moduleCache[configId] !is ConfigSetProvider) {
                getModule(configId, 2, true)
            }
            // Same rule for type 3: reload unless the cached loader is already a
            // ListEntityProvider.
            3 -> if (moduleCache[configId] !is ListEntityProvider) {
                getModule(configId, 3, true)
            }
            else -> logDebug(
                "NewWork excation configType：$configType,configId:$configId,version:$version",
                "ConfigCheck"
            )
        }
    }

    fun setAnnotationParser(annotationParser: ParameterHandlerFactory) {
        serviceMethodFactory.addAnnotationParser(annotationParser)
    }

    fun setServices(parser: ConfigParser?, vararg clazz: Class<*>) {
        // A null or default parser registers nothing, so services are only handed to ProxyManager
        // with a custom parser.
        if (parser != null && parser != ConfigParser.defaultParser()) {
            serviceMethodFactory.registerConfigParsers(parser, env, logger, *clazz)
        }
    }




    /**
     * Each setter returns the Builder for chaining; nothing takes effect until build.
     */
    class Builder {

        private var areaCode: AreaCode = AreaCode.CN
        private var params: ConfigParams = ConfigParams()
        private var client: HttpClient = HttpClient.default()
        private var areaHost: AreaHost? = null
        private var env: ApiEnv = ApiEnv.RELEASE
        private var logLevel: LogLevel = LogLevel.LEVEL_ERROR
        private var exceptionHandler: ErrorLogger? = null
        private var statisticHandler: StatisticHandler? = null
        private var assetNames: Array<String>? = null
        private var configParser: ConfigParser = ConfigParser.defaultParser()
        private var services: Array<out Class<*>>? = null
        private var loggerBuilder: Logger.Builder? = null
        /**
         * Empty by default, and build refuses a blank product id.
         */
        private var productId: String = ""

        /**
         * 配置文件夹
         */
        private var suffix: String = ""

        /**
         * 是否启用异步模式， 启动时强制拉取配置文件
         */
        private var debug: Boolean = false

        /**
         * Asset sources are added here during build, so building twice with the same Builder adds
         * its asset sources again.
         */
        private val sources = CopyOnWriteArrayList<BytesProvider>()


        /**
         * 批量任务数, min=1， max=100
         */
        private var maxTasks: Int = 100

        private var retryPolicy: RetryPolicy? = null

        private var networkEnabled: Boolean = false;

        private var dataProviderFactory: ConfigLoader.Factory<Any> = ConfigLoader.default()
        private var entityConverterFactory: EntityConverter.ConverterFactory =
            EntityConverters.instance.defaultConverter()
        private var entityAdapterFactories: MutableList<CallAdapter.CallAdapterFactory> =
            CopyOnWriteArrayList<CallAdapter.CallAdapterFactory>().apply {
                add(BaseCallAdapter.getFactory())
            }
        private var networkCallback: NetworkCallback = NetworkCallback.default();

        fun setLogLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        /**
         * 设置HttpClient
         */

        fun setClient(client: HttpClient): Builder {
            this.client = client
            return this
        }

        /**
         * 设置AreaHost
         */
        fun setAreaHost(areaHost: AreaHost): Builder {
            this.areaHost = areaHost
            return this
        }

        /**
         * 配置Service 动态化支持
         */
        fun setServices(parser: ConfigParser?, vararg clazz: Class<*>): Builder {
            // The classes are replaced on each call; a null parser keeps the previously set one.
            this.services = clazz
            if (parser != null) {
                this.configParser = parser
            }
            return this
        }


        /**
         * 设置异常捕抓器
         */

        fun setExceptionHandler(exceptionHandler: ErrorLogger): Builder {
            this.exceptionHandler = exceptionHandler
            return this
        }

        /**
         * 设置统计上报处理器
         */
        fun setStatisticHandler(statisticHandler: StatisticHandler, maxBatchTasks: Int): Builder {
            this.statisticHandler = statisticHandler
            // Clamped to 1..100: 0 becomes 1, 250 becomes 100 and 40 stays 40.
            maxTasks = Math.min(Math.max(1, maxBatchTasks), 100)
            return this
        }

        /**
         * 设置默认配置信息
         */
        fun setParams(params: ConfigParams): Builder {
            this.params = params
            return this
        }

        /**
         * 设置环境
         */
        fun setEnv(env: ApiEnv): Builder {
            this.env = env
            // A debug environment raises logging to verbose; calling setLogLevel afterwards
            // overrides this.
            if (env.isDebug()) {
                setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
            return this
        }

        /**
         * 设置是否监听网络变化
         */
        fun setNetworkEnabled(networkEnabled: Boolean): Builder {
            this.networkEnabled = networkEnabled
            return this
        }

        /**
         * 设置内置配置的资源文件名
         */
        fun setAssetNames(vararg assetNames: String): Builder {
            // Copies the varargs into a new array; build wraps each name in an AssetSource.
            this.assetNames = arrayOf(*assetNames)
            return this
        }

        /**
         * 设置产品ID
         */
        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }


        /**
         * 内部类。 读取配置源文件
         */
        internal class AssetSource(
            private val name: String,
            private val context: Context
        ) : BytesProvider {
            override fun getBytes(): ByteArray {
                // Reads the whole asset into memory through the application context's asset
                // manager.
                context.applicationContext.assets.open(name).apply {
                    val bytes = readBytes()
                    close()
                    return bytes
                }
            }
        }

        /*
          构建CloudConfig实例
         */

        fun build(context: Context): CloudConfig {
            // Checked first, so a blank id throws before any instance is looked up or created.
            if (productId.isBlank()) throw IllegalArgumentException(
                "ensure you have set correct product id before use configs!"
            )
            if (areaHost == null) {
                // Without a supplied AreaHost, a debug environment reads from a local provider at
                // the environment's path; otherwise the area code's default provider is used.
                areaHost = if (env.isDebug()) LocalConfigProvider(env.path()) else
                    areaCode.defaultProvider()
            }
            assetNames?.run {
                sources.addAll(this.map { AssetSource(it, context) })
            }
            // The logger tag includes the product id, so each product's logs are told apart.
            val logger = Logger(logLevel, "NearX.CloudConfig($productId)")
            loggerBuilder?.run {
                logger.addBuilder(this)
            }
            // The key comes from the params and product id, so two builds with the same values
            // share one instance.
            val key = params.buildKey(productId)
            //已有实例话了
            val cached = instanceMap[key]?.get()
            // On a reused instance, differing settings are only logged; the cached services,
            // factories and environment stay as they are.
            if (cached != null) {
                //与已有实例的设置不同时只记录提示

                if (env.ordinal != cached.env.ordinal) {
                    cached.logCloudConfig(
                        "you have set different apiEnv with same cloudInstance" +
                                "[$productId], current env is ${cached.env}"
                    )
                }

                if (client != cached.getService(HttpClient::class.java)) {
                    cached.logCloudConfig(
                        "you have reset httpClient with cloudInstance[$productId]"
                    )
                }

                if (exceptionHandler != null && exceptionHandler != cached.getService(
                        ErrorLogger::class.java
                    )
                ) {
                    cached.logCloudConfig(
                        "you have reset ExceptionHandler with cloudInstance[$productId]"
                    )
                }

                if (statisticHandler != null && statisticHandler != cached.getService(
                        StatisticHandler::class.java
                    )
                ) {
                    cached.logCloudConfig(
                        "you have reset StatisticHandler with cloudInstance[$productId]"
                    )
                }

                if (retryPolicy != null && retryPolicy != cached.getService(
                        RetryPolicy::class.java
                    )
                ) {
                    cached.logCloudConfig(
                        "you have reset IRetryPolicy with cloudInstance[$productId]"
                    )
                }
                if (networkCallback != cached.getService(
                        NetworkCallback::class.java
                    )
                ) {
                    cached.logCloudConfig(
                        "you have reset INetworkCallback with cloudInstance[$productId]"
                    )
                }

                if (dataProviderFactory != cached.dataProviderFactory) {
                    cached.logCloudConfig(
                        "you have set different dataProviderFactory with " +
                                "same cloudInstance[$productId].."
                    )
                }

                if (entityConverterFactory != cached.entityConverterFactory) {
                    cached.logCloudConfig(
                        "you have set different entityConverterFactory with " +
                                "same cloudInstance[$productId].."
                    )
                }

                if (entityAdapterFactories != cached.entityAdapterFactories) {
                    cached.logCloudConfig(
                        "you have set different entityAdaptFactories with " +
                                "same cloudInstance[$productId].."
                    )
                }

                // Extra log builders are still added to the reused instance.
                loggerBuilder?.run { cached.logger.addBuilder(this) }
                if (configParser != ConfigParser.defaultParser()) {
                    services?.run {
                        if (this.isNotEmpty())
                            cached.setServices(configParser, *this)
                    }
                }
                // New services are still registered on the reused instance, which also triggers an
                // update attempt.
                cached.registerServices(services)
                cached.logger.info("CloudConfig", "use cached cloudConfig Instance...")
                return cached
            }
            // The application context is passed, not the caller's context, so the instance keeps
            // no reference to an activity.
            val instance = CloudConfig(
                context.applicationContext,
                env,
                logger,
                maxTasks,
                dataProviderFactory,
                entityConverterFactory,
                entityAdapterFactories,
                sources,
                services?.toList() ?: CopyOnWriteArrayList(),
                productId,
                suffix,
                buildParams(params, context),
                debug,
                networkEnabled
            )
            // Stored before the services are registered and initialization starts.
            instanceMap[key] = WeakReference(instance)
            instance.putService(
                StatisticHandler::class.java,
                statisticHandler ?: DefaultStatisticHandler(context.applicationContext, logger)
            )
            exceptionHandler?.run { instance.putService(ErrorLogger::class.java, this) }
            instance.putService(HttpClient::class.java, client)
            // areaHost was filled earlier in build when not supplied, so it is non-null here.
            instance.putService(AreaHost::class.java, areaHost!!)
            instance.putService(
                RetryPolicy::class.java,
                retryPolicy ?: DefaultRetryPolicy()
            )
            instance.putService(NetworkCallback::class.java, networkCallback)

            services?.run {
                if (this.isNotEmpty()) {
                    instance.setServices(configParser, *this)
                }
            }

            // Runs last because initialization reads the services registered above.
            instance.initializeCloudConfig()
            return instance
        }

        private fun buildParams(configParams: ConfigParams, context: Context): ConfigSettings {
            // The app version, version code and OS version come from this helper, the rest from
            // the given params.
            val status = NetworkStatusKey(context)
            return ConfigSettings(
                utdid = DeviceInfo.instance.getDeviceId(context) ?: "",
                region = configParams.region.trim().uppercase(),
                appVersion = status.appVersion(),
                appVersionCode = status.appVersionCode(),
                channel = configParams.channel,
                appId = configParams.appId,
                osVersion = status.osVersion(),
                timeout = configParams.timeout,
                extra = configParams.extras.toMap()
            )
        }
    }
}
