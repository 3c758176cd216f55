/*
 * Serves a single-file config: onFileUpdated swaps the current file, and queryItems returns the
 * file's whole text as the only item.
 */
package app.cloud.domain.state

import app.cloud.domain.ConfigLoader
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.io.File

/**
 * 单文件配置（类型 2）： 查询结果是文件的内容
 */
class ConfigSetProvider<T>(private val trace: ConfigTrace) : ConfigLoader<T> {

    /**
     * Volatile, so a file swapped on one thread is seen by queries on another.
     */
    @Volatile
    private var configFile = File(trace.configPath)

    override fun onFileUpdated(configId: String, version: Int, path: String) {
        if (configId == trace.configId && File(path).isFile) {
            configFile = File(path)
        }
    }

    fun queryItems(queryParams: QueryParams): List<Any> =
        if (configFile.isFile) listOf(configFile.readText()) else emptyList()
}
