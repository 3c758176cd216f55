/*
 * Holds one config's loading trace: its type, version, unpacked path, step and state code. Each
 * time state is set to 1 or 101 (the two codes hasContent accepts), every listener added through
 * addListener runs, even if the value did not change. needsUpdate picks out states 0 and 200.
 */
package com.heytap.nearx.cloudconfig.bean

import app.cloud.domain.ConfigStorage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 配置项的加载轨迹：类型、版本、路径与状态
 *
 * state: 0 未处理, 10 检测版本, 20 新版本, 40 加载中, 1 本地已加载, 101 已更新, -8 更新版本<=0, 200 失败
 */
class ConfigTrace @JvmOverloads constructor(
    val dirConfig: ConfigStorage,
    val configId: String,
    var configType: Int = 0,
    var configVersion: Int = 0,
    var isHardcoded: Boolean = false,
    var isPinned: Boolean = false
) {
    /**
     * Copy-on-write, so a listener added while the state setter loops over the list does not
     * disturb that loop.
     */
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    var configPath = ""

    var step = 0

    var state = 0
        set(value) {
            field = value
            // 有可用内容时通知监听
            if (hasContent()) {
                listeners.forEach { it() }
            }
        }

    val stateListener: ConfigTrace
        get() = this

    fun hasContent() = state == 1 || state == 101

    fun needsUpdate() = state == 0 || state == 200

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    /**
     * 已校验的内置配置的版本
     */
    fun onConfigLoaded(configId: String, version: Int) {
        configVersion = version
        isHardcoded = true
    }
}
