package app.cloud.domain

import android.content.Context
import app.cloud.log.Logger
import com.heytap.nearx.cloudconfig.bean.ConfigData
import java.io.File

/**
 * 配置目录及已加载配置的版本、类型记录
 */
class ConfigStorage(
    context: Context,
    env: ApiEnv,
    productId: String,
    suffix: String,
    configKey: String,
    logger: Logger,
    networkEnabled: Boolean
) {
    val configDir = File(context.filesDir, "nearx_cloud_$productId$suffix").apply { mkdirs() }
    private val prefs = context.getSharedPreferences("nearx_cloud_$productId$suffix", Context.MODE_PRIVATE)

    fun versionOf(configId: String): Int = prefs.getInt("version_$configId", -1)

    fun saveConfigVersion(configId: String, version: Int) {
        prefs.edit().putInt("version_$configId", version).apply()
    }

    fun saveConfigType(configId: String, configType: Int) {
        prefs.edit().putInt("type_$configId", configType).apply()
    }

    /**
     * 已加载更高的版本
     */
    fun hasConfigFlag(configId: String, version: Int) = versionOf(configId) > version

    fun getProductVersion(): Int = prefs.getInt("product_version", 0)

    fun saveProductVersion(version: Int) {
        prefs.edit().putInt("product_version", version).apply()
    }

    /**
     * 本地已有文件的配置项
     */
    fun localConfigs(): List<ConfigData> = prefs.all.keys.filter { it.startsWith("version_") }
        .map { it.removePrefix("version_") }
        .map { ConfigData(it, prefs.getInt("type_$it", 0), versionOf(it)) }
        .filter { File(ConfigVersionHelper.buildPath(this, it.configId, it.configVersion, it.configType)).exists() }
}
