/*
 * Records a config's current loading step and its last error, and writes each to the given Logger
 * tagged with the config id and type.
 */
package config.log

import app.cloud.domain.ConfigStateListener
import app.cloud.log.Logger

/**
 * 记录配置项加载的步骤与错误，步骤 >= 0 时通知监听
 *
 * 步骤：0 下载，1 校验，-101 签名错误，2 解压，3 检查文件，4 完成
 */
class ConfigLogger(
    private val listener: ConfigStateListener,
    private val configType: Int,
    private val configId: String,
    private val logger: Logger
) {
    var step = 0
        private set
    var error: Throwable? = null
        private set

    @JvmOverloads
    fun log(step: Int, message: String = "") {
        this.step = step
        logger.debug("ConfigLoad", "[$configId, $configType] step $step $message")
        // Negative steps, such as -101 for a bad signature, are logged but never forwarded to the
        // state listener.
        if (step >= 0) {
            listener.onConfigLoading(configType, configId, step)
        }
    }

    fun logPath(step: Int, path: String) = log(step, path)

    fun logError(e: Throwable) {
        error = e
        logger.error("ConfigLoad", "[$configId, $configType] step $step failed", e)
    }
}
