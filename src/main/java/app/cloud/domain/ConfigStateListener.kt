/*
 * Receives config events and network changes: ids built, hardcoded and cached configs loaded,
 * version checks, loading steps, updates and failures. Every method defaults to doing nothing, so
 * an implementer overrides only what it needs.
 */
package app.cloud.domain

import com.heytap.nearx.cloudconfig.bean.ConfigData

/**
 * 配置项状态的监听，各方法默认不处理
 */
interface ConfigStateListener {
    fun onConfigsBuilt(configIdList: List<String>) {}

    fun onHardcodedLoaded(configList: List<ConfigData>) {}

    fun onCacheLoaded(configList: List<ConfigData>) {}

    fun onVersionChecking(configId: String) {}

    fun onNewVersion(configType: Int, configId: String, version: Int) {}

    fun onConfigLoading(configType: Int, configId: String, step: Int) {}

    fun onConfigUpdated(configType: Int, configId: String, version: Int, path: String) {}

    fun onLoadFailed(configType: Int, configId: String, step: Int, error: Throwable?) {}

    fun onNetworkChanged(networkType: String) {}

    fun addStateListener(stateListener: ConfigStateListener) {}
}
