/*
 * Keeps the last seen SDK version in its own preferences file and logs once each time the given
 * version differs, including the first run, when the old value prints as null.
 */
package app.cloud.domain.version

import android.content.Context
import app.cloud.domain.util.DebugLog

/**
 * 记录 SDK 版本， 版本变化时写日志
 */
class VersionChecker {

    fun check(context: Context, sdkVersion: String) {
        val prefs = context.getSharedPreferences("cloudconfig_sdk", Context.MODE_PRIVATE)
        val last = prefs.getString("sdk_version", null)
        if (last != sdkVersion) {
            DebugLog.d("VersionChecker", "sdk version changed: $last -> $sdkVersion")
            prefs.edit().putString("sdk_version", sdkVersion).apply()
        }
    }

    companion object {
        val instance = VersionChecker()
    }
}
