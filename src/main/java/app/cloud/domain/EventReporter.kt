/*
 * Reports one named event and its properties under a category.
 */
package app.cloud.domain

import android.content.Context

interface EventReporter {
    fun logEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String?>)
}
