/*
 * Defines the per-config data source, which is told when a new file arrives for a config id, and a
 * factory that picks the source from the trace's config type. The default factory ignores the
 * context and is one shared instance.
 */
package app.cloud.domain

import android.content.Context
import app.cloud.domain.state.ConfigSetProvider
import app.config.state.ConfigFileProvider
import app.config.state.ListEntityProvider
import com.heytap.nearx.cloudconfig.bean.ConfigTrace

/**
 * 配置项的数据提供者
 */
interface ConfigLoader<out T> {
    fun onFileUpdated(configId: String, version: Int, path: String)

    fun interface Factory<T> {
        fun create(context: Context, trace: ConfigTrace): ConfigLoader<T>
    }

    companion object {
        /**
         * Any other type, 0 included, gets an inert loader that ignores updates.
         */
        private val defaultFactory = Factory<Any> { _, trace ->
            when (trace.configType) {
                1 -> ConfigFileProvider(trace)
                2 -> ConfigSetProvider<Any>(trace)
                3 -> ListEntityProvider<Any>(trace)
                // 类型未知（尚未加载）时没有查询结果，加载后由 onConfigChecked 更换
                else -> object : ConfigLoader<Any> {
                    override fun onFileUpdated(configId: String, version: Int, path: String) {}
                }
            }
        }

        /**
         * 按配置类型创建：1 文件配置，2 单个文件，3 数据库
         */
        fun default(): Factory<Any> = defaultFactory
    }
}
