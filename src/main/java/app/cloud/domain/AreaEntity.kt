package app.cloud.domain

import config.binding.FieldIndex

/**
 * 区域配置的一行： 国家码、域名、区域
 */
data class AreaEntity(
    @field:FieldIndex(index = 0) val area: String = "",
    @field:FieldIndex(index = 1) val host: String = "",
    @field:FieldIndex(index = 2) val region: String = "",
    var strategy: Int = 0
)
