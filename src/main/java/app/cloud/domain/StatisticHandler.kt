/*
 * Receives a statistic event with app id, category and event id.
 */
package app.cloud.domain

import android.content.Context

interface StatisticHandler {
    fun onEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String?>)
}
