/*
 * Reads app and device facts for update checks: the app's version name and code come from one
 * lazily fetched package info, the OS level from the SDK constant, and getStatus names the active
 * network or falls back to NetworkType.none().
 */
package app.cloud.domain

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

/**
 * 配置控制： 其类加载器读取内置配置资源
 */
class ConfigController {

    /**
     * 应用和设备状态
     */
    class NetworkStatusKey(private val context: Context) {

        /**
         * Fetched once on first use, so a version change during the process is not seen here.
         */
        private val packageInfo by lazy {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }

        fun appVersion(): String = packageInfo.versionName ?: ""

        @Suppress("DEPRECATION")
        fun appVersionCode(): Int = packageInfo.versionCode

        fun osVersion(): Int = Build.VERSION.SDK_INT

        companion object {
            /** 当前网络类型名（没有类型名时为类型号），无网络时为 NetworkType.none() */
            @Suppress("DEPRECATION")
            fun getStatus(context: Context): String {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val info = manager?.activeNetworkInfo
                return if (info != null && info.isConnected) info.typeName ?: info.type.toString() else NetworkType.none()
            }
        }
    }
}
