package app.cloud.domain.state

import app.cloud.domain.AreaHost
import app.cloud.domain.CloudConfig

/**
 * 调试环境： 固定使用环境给出的地址
 */
class LocalConfigProvider(private val path: String) : AreaHost {

    override fun init(cloudConfig: CloudConfig) {
        // The address is fixed, so there is nothing to set up.
    }

    override fun getHost(): String = path
}
