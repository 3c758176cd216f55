/*
 * On every broadcast it reads the current network name with NetworkStatusKey.getStatus and passes
 * it to the instance's state listener; the intent itself is not read.
 */
package app.cloud.domain.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.cloud.domain.CloudConfig
import app.cloud.domain.ConfigController.NetworkStatusKey
import app.cloud.domain.ConfigStorage

/**
 * 网络变化时通知状态监听
 */
class NetworkReceiver(private val cloudConfig: CloudConfig, storage: ConfigStorage) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        cloudConfig.getStateListener().onNetworkChanged(NetworkStatusKey.getStatus(context))
    }
}
