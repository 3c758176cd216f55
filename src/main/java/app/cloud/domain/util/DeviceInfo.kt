/*
 * Reads the Android ID from secure settings; it may be null.
 */
package app.cloud.domain.util

import android.content.Context
import android.provider.Settings

class DeviceInfo {
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    companion object {
        val instance = DeviceInfo()
    }
}
