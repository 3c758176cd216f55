package app.config.state

import app.cloud.config.domain.observable.Observable
import app.cloud.config.domain.util.ConfigUtils
import com.heytap.nearx.cloudconfig.bean.QueryParams

/**
 * Turns the query results into the method's return value: the list for a List entity type,
 * otherwise its first item (or null), wrapped in an Observable when the method returns one.
 */
interface RequestDispatcher {

  fun <ResultT, ReturnT> adapt(queryParams: QueryParams, list: List<ResultT>?): ReturnT

  companion object {
    val instance: RequestDispatcher = object : RequestDispatcher {
      @Suppress("UNCHECKED_CAST")
      override fun <ResultT, ReturnT> adapt(queryParams: QueryParams, list: List<ResultT>?): ReturnT {
        val value: Any? = if (queryParams.resultTypes[1] == List::class.java) list.orEmpty() else list?.firstOrNull()
        return (if (ConfigUtils.getRawType(queryParams.resultTypes[0]) == Observable::class.java)
          Observable.just(value) else value) as ReturnT
      }
    }
  }
}
