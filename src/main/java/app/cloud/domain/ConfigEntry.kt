package app.cloud.domain

import com.heytap.nearx.cloudconfig.bean.ConfigData

/**
 * 加载结果：是否成功、文件路径、配置项
 */
data class ConfigEntry(val isSuccess: Boolean, val path: String?, val configData: ConfigData?)
