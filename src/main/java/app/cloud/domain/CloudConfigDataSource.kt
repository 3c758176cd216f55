/*
 * Loads signed built-in configs, checks a server for newer versions on its own worker thread,
 * downloads and unpacks them by config type, and reports each step through a
 * ConfigStateDispatcher. Ids given to storeDefaults stay pending until a cached copy exists,
 * onConfigChanged or removeConfig names them, or they are failed. failPending and the end of every
 * update check report whatever is still pending as failed. loadConfigs comes first: it fills
 * pending, installs the sources and hands its caller a continuation that sends the hardcoded and
 * cache events.
 */
package app.cloud.domain

import android.content.Context
import android.net.Uri
import app.cloud.http.HttpClient
import app.cloud.http.HttpRequest
import app.config.state.ConfigStateDispatcher
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import config.log.ConfigLogger
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

/**
 * 配置数据源：加载内置配置，向服务端检测更新并下载，按类型解压，分发配置状态
 */
class CloudConfigDataSource private constructor(
    private val cloudConfig: CloudConfig,
    private val productId: String,
    private val batchSize: Int,
    private val storage: ConfigStorage,
    private val settings: ConfigSettings
) {
    private val stateListener = ConfigStateDispatcher(this, storage, cloudConfig.logger)
    /**
     * Holds the ids still waiting for a config. It is written both from the caller and from the
     * worker thread, hence a concurrent set, and duplicates collapse.
     */
    private val pending = CopyOnWriteArraySet<String>()
    /**
     * One daemon thread per data source, named after the product, so checks run one after another
     * in submit order and do not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "CloudConfig($productId)").apply { isDaemon = true } }

    fun getStateListener(): ConfigStateDispatcher = stateListener

    /**
     * 校验并解压内置配置，回调中通知内置配置与本地已有的配置
     */
    fun loadConfigs(
        context: Context,
        sources: List<BytesProvider>,
        services: List<String>,
        callback: (List<ConfigData>, () -> Unit) -> Unit
    ) {
        storeDefaults(services)
        // A source that throws or fails to unpack comes back null and is dropped; the rest still
        // load.
        val hardcoded = sources.mapNotNull { loadSource(it) }
        val cached = storage.localConfigs()
        // 加载前已创建的查询按配置类型更换，监听者收到 onCacheLoaded 时即可查询
        cached.forEach { cloudConfig.onConfigChecked(it.configType, it.configId, it.configVersion) }
        // The hardcoded and cache events, and clearing cached ids from pending, happen only when
        // the caller runs the continuation it is handed.
        callback(hardcoded) {
            stateListener.onHardcodedLoaded(hardcoded)
            pending.removeAll(cached.map { it.configId }.toSet())
            stateListener.onCacheLoaded(cached)
        }
    }

    fun storeDefaults(configIds: List<String>) {
        stateListener.onConfigsBuilt(configIds)
        pending.addAll(configIds)
    }

    /**
     * 向服务端检测更新（为空时检测所有已知配置项）；没有可用的域名时不请求
     */
    fun requestConfigs(context: Context, configIds: List<String>): Boolean {
        // With no AreaHost service, or a null or blank host, nothing is queued and false is
        // returned. Otherwise the check is only queued, so true means scheduled, not succeeded.
        val host = cloudConfig.getService(AreaHost::class.java)?.getHost()
        if (host.isNullOrBlank()) return false
        executor.execute { checkUpdate(host, configIds) }
        return true
    }

    fun checkConfigUpdate(context: Context, configId: String, networkAvailable: Boolean) {
        // With no network the request is not even tried; in either failing case the id is reported
        // failed at once.
        if (!networkAvailable || !requestConfigs(context, listOf(configId))) {
            fail(listOf(configId))
        }
    }

    /**
     * 未能加载的配置项通知失败
     */
    fun failPending() = fail(pending.toList())

    fun removeConfig(configId: String, configType: Int, version: Int) {
        pending.remove(configId)
    }

    fun onConfigChanged(configData: ConfigData) {
        pending.remove(configData.configId)
        storage.saveConfigType(configData.configId, configData.configType)
    }

    fun onFailed(error: Throwable) {
        cloudConfig.logError("config load failed", error)
    }

    private fun fail(configIds: List<String>) {
        configIds.forEach {
            pending.remove(it)
            // Uses type and step 0 with a null error, since these failures have no loader to say
            // where they stopped.
            stateListener.onLoadFailed(0, it, 0, null)
        }
    }

    private fun loadSource(source: BytesProvider): ConfigData? = try {
        // Checks the bytes against the shared publicKey; the lambda lets the loader fetch or
        // create a trace in the dispatcher.
        val entry = StreamConfigLoader(storage, ByteArrayInputStream(source.getBytes()), publicKey) {
            stateListener.getOrCreateTrace(it)
        }.entry()
        // Type and version are saved only when unpacking succeeded; on failure, unpack has already
        // sent onLoadFailed.
        entry.configData?.takeIf { install(entry, it) }?.also {
            storage.saveConfigType(it.configId, it.configType)
            storage.saveConfigVersion(it.configId, it.configVersion)
        }
    } catch (e: Exception) {
        cloudConfig.logError("load built-in config failed", e)
        null
    }

    private fun checkUpdate(host: String, configIds: List<String>) {
        val ids = configIds.ifEmpty { stateListener.getConfigIds() }
        // Records each trace's state before the check, 0 when there is none, and restores it at
        // the end for ids the check left at 10.
        val states = ids.associateWith { stateListener.getTrace(it)?.state ?: 0 }
        ids.forEach { stateListener.onVersionChecking(it) }
        var productVersion = storage.getProductVersion()
        var failed = false
        // With batchSize 20 and 45 ids, requests carry 20, 20 and 5 ids, and the product version
        // kept is the last batch's answer. batchSize must be positive or chunked throws.
        ids.chunked(batchSize).forEach { batch ->
            try {
                val (version, items) = check(host, batch)
                productVersion = version
                // map runs update on every item before all reads the results, so one failed
                // download does not stop the rest of the batch; a failed request fails its whole
                // batch, and later batches still run.
                if (!items.map { update(it) }.all { it }) failed = true
            } catch (e: Exception) {
                cloudConfig.logError("check update failed", e)
                fail(batch)
                failed = true
            }
        }
        // 全部更新成功后才记下产品版本，失败的配置在下次推送时还会更新
        if (!failed) storage.saveProductVersion(productVersion)
        // Whatever is still pending after all batches is reported failed, including ids the server
        // did not list.
        fail(ids.filter { pending.contains(it) })
        // 检测后既未更新也未失败的配置恢复检测前的状态
        states.forEach { (id, state) -> stateListener.getOrCreateTrace(id).takeIf { it.state == 10 }?.state = state }
    }

    /**
     * GET {host}/checkUpdate，返回有更新的配置项
     */
    private fun check(host: String, configIds: List<String>): Pair<Int, List<ConfigItem>> {
        // Each config goes as id:localVersion joined by commas, for example banners:1,greeting:1.
        // settings.extra is appended last, and Uri.Builder encodes every value.
        val url = Uri.parse(host).buildUpon().appendPath("checkUpdate")
            .appendQueryParameter("productId", productId)
            .appendQueryParameter("productVersion", storage.getProductVersion().toString())
            .appendQueryParameter("configs", configIds.joinToString(",") { "$it:${storage.versionOf(it)}" })
            .appendQueryParameter("region", settings.region)
            .appendQueryParameter("appVersion", settings.appVersion)
            .appendQueryParameter("appVersionCode", settings.appVersionCode.toString())
            .appendQueryParameter("channel", settings.channel)
            .appendQueryParameter("appId", settings.appId)
            .appendQueryParameter("osVersion", settings.osVersion.toString())
            .appendQueryParameter("utdid", settings.utdid)
            .apply { settings.extra.forEach { (key, value) -> appendQueryParameter(key, value) } }
            .build().toString()
        val request = HttpRequest.Builder().url(url).timeouts(10000, settings.timeout, -1).build()
        val response = client().execute(request)
        if (!response.isSuccessful()) throw IllegalStateException("check update failed, code ${response.code}")
        // A missing body reads as an empty string, which JSONObject rejects, failing the batch
        // like a bad status.
        val answer = JSONObject(String(response.body() ?: ByteArray(0), Charsets.UTF_8))
        val productVersion = answer.optInt("productVersion", storage.getProductVersion())
        // No items array means nothing is newer. An item missing a field throws in getString or
        // getInt and fails the batch.
        val items = answer.optJSONArray("items") ?: return productVersion to emptyList()
        return productVersion to (0 until items.length()).map { items.getJSONObject(it) }.map {
            ConfigItem(it.getString("configId"), it.getInt("configType"), it.getInt("configVersion"), it.getString("downloadUrl"))
        }
    }

    /**
     * 下载比本地新的版本；返回是否不需要更新或已更新成功
     */
    private fun update(item: ConfigItem): Boolean {
        val configId = item.configId ?: return true
        val configType = item.configType ?: return true
        val version = item.configVersion ?: return true
        // A version not newer than the stored one means no download but still a success. With 1
        // stored, an offered 2 downloads and an offered 1 stops here.
        if (version <= storage.versionOf(configId)) return true
        stateListener.onNewVersion(configType, configId, version)
        // The same notice loadConfigs gives for cached configs, sent here before the download
        // starts.
        cloudConfig.onConfigChecked(configType, configId, version)
        val log = ConfigLogger(stateListener, configType, configId, cloudConfig.logger)
        val entry = NetworkConfigLoader(storage, client(), log, item, publicKey, settings.timeout).entry()
        // null means unpack already sent onLoadFailed; returning false keeps checkUpdate from
        // saving the product version.
        val path = unpack(entry, configType, configId, log) ?: return false
        stateListener.onConfigUpdated(configType, configId, version, path)
        return true
    }

    private fun install(entry: ConfigEntry, data: ConfigData): Boolean =
        unpack(entry, data.configType, data.configId,
            ConfigLogger(stateListener, data.configType, data.configId, cloudConfig.logger)) != null

    /**
     * 按类型解压已校验的配置：1 文件集合（zip），2 单个文件，3 数据库；返回配置路径，失败时通知并返回 null
     */
    private fun unpack(entry: ConfigEntry, configType: Int, configId: String, log: ConfigLogger): String? {
        val data = entry.configData
        // The type comes from the loaded data, not from the configType argument, which is used
        // only for the failure event.
        val path = if (!entry.isSuccess || data == null) null else when (data.configType) {
            // Unzips the downloaded file at entry.path into the versioned folder that buildPath
            // gives for type 1.
            1 -> unzip(entry.path!!, ConfigVersionHelper.buildPath(storage, data.configId, data.configVersion, 1), log)
            2 -> CachedConfigLoader(storage, entry, log).result
            3 -> DatabaseConfigLoader(storage, entry, log).result.run { if (first) second else null }
            else -> null
        }
        // A path with an error logged still counts as a failure.
        if (path == null || log.error != null) {
            stateListener.onLoadFailed(configType, configId, log.step, log.error)
            return null
        }
        return path
    }

    private fun unzip(temp: String, path: String, log: ConfigLogger): String? {
        log.log(2)
        try {
            val dir = File(path).apply { mkdirs() }
            ZipInputStream(GZIPInputStream(File(temp).inputStream())).use { zip ->
                generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach {
                    // Only each entry's own file name is kept, so the archive's folders are
                    // flattened into dir.
                    File(dir, File(it.name).name).outputStream().use { out -> zip.copyTo(out) }
                }
            }
            // The temporary file is deleted only after a full unzip; after an exception it stays.
            File(temp).delete()
        } catch (e: Exception) {
            log.logError(e)
            return null
        }
        log.logPath(4, path)
        return path
    }

    private fun client() = cloudConfig.getService(HttpClient::class.java)!!

    companion object {
        /**
         * 配置文件签名校验的公钥（Base64 的 X.509 编码），由应用设置
         */
        @JvmStatic
        var publicKey = ""

        fun create(
            cloudConfig: CloudConfig,
            productId: String,
            batchSize: Int,
            storage: ConfigStorage,
            settings: ConfigSettings
        ) = CloudConfigDataSource(cloudConfig, productId, batchSize, storage, settings)
    }
}
