/*
 * Fallback statistic sink: each event becomes one info log line under tag Statistic, with the map
 * printed as is.
 */
package app.cloud.domain

import android.content.Context
import app.cloud.log.Logger

/**
 * 未设置统计处理器时使用： 事件只写入日志
 */
class DefaultStatisticHandler(context: Context, private val logger: Logger) : StatisticHandler {

    override fun onEvent(
        context: Context,
        appId: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String?>
    ) {
        logger.info("Statistic", "appId:$appId, categoryId:$categoryId, eventId:$eventId, $map")
    }
}
