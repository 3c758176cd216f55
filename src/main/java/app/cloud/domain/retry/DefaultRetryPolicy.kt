package app.cloud.domain.retry

import android.content.Context
import app.cloud.domain.CloudConfig

/**
 * 默认不重试
 */
class DefaultRetryPolicy : RetryPolicy {
    override fun onAttach(cloudConfig: CloudConfig, context: Context, channel: String) {
        // Nothing schedules a retry by default.
    }
}
