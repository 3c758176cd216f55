/*
 * Describes a file config's manifest or status entry; parse builds one from a UTF-8 JSON manifest,
 * taking configId and each file's name.
 */
package com.heytap.nearx.cloudconfig.bean

import org.json.JSONObject

/**
 * 文件配置的清单（TapManifest）或状态项
 */
data class TapConfig(
    val configId: String? = null,
    val code: Int? = null,
    val files: List<ConfigFileEntry>? = null,
    val isResolved: Boolean? = null,
    val level: Int? = null
) {
    companion object {
        /**
         * TapManifest: {"configId": "...", "files": [{"name": "文件名前缀"}, ...]}
         */
        @JvmStatic
        fun parse(bytes: ByteArray): TapConfig {
            val manifest = JSONObject(String(bytes, Charsets.UTF_8))
            // A missing files array gives an empty list. An entry without name makes getString
            // throw. Parsed entries carry no path.
            val files = manifest.optJSONArray("files")
            return TapConfig(
                configId = manifest.optString("configId"),
                files = (0 until (files?.length() ?: 0)).map { ConfigFileEntry(files!!.getJSONObject(it).getString("name")) }
            )
        }
    }
}
