/*
 * Called when attached to an instance, context and channel.
 */
package app.cloud.domain.retry

import android.content.Context
import app.cloud.domain.CloudConfig

interface RetryPolicy {
    fun onAttach(cloudConfig: CloudConfig, context: Context, channel: String)
}
