/*
 * Reads config rows from a type-3 SQLite file: onFileUpdated swaps the file, and fetch reads its
 * one table, filtered by the query conditions, into ordered column-to-string maps.
 */
package app.config.state

import android.database.sqlite.SQLiteDatabase
import app.cloud.domain.ConfigLoader
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.io.File

/**
 * Serves the rows of a SQLite config (type 3). A query reads the database's table, keeping the rows
 * whose columns equal the query conditions; each value is bound as a parameter.
 */
class ListEntityProvider<T>(private val trace: ConfigTrace) : ConfigLoader<T> {

  @Volatile
  private var configFile = File(trace.configPath)

  override fun onFileUpdated(configId: String, version: Int, path: String) {
    if (configId == trace.configId && File(path).isFile) {
      configFile = File(path)
    }
  }

  fun fetch(queryParams: QueryParams): List<CoreEntity> {
    if (!configFile.isFile) return emptyList()
    // Opened read-only and closed on every call, so no handle outlives a file swap.
    val database = SQLiteDatabase.openDatabase(configFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
    try {
      // Takes the first user table; android_metadata and sqlite_ tables are skipped, and no table
      // yields an empty list.
      val table = database.rawQuery(
        "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'",
        null).use { if (it.moveToFirst()) it.getString(0) else return emptyList() }
      val conditions = queryParams.conditions.entries.toList()
      // E.g. conditions {city=a, kind=b} give WHERE "city" = ? AND "kind" = ? with args [a, b]; no
      // conditions read the whole table.
      val where = if (conditions.isEmpty()) "" else
        conditions.joinToString(" AND ", " WHERE ") { "${quote(it.key)} = ?" }
      return database.rawQuery("SELECT * FROM ${quote(table)}$where",
        conditions.map { it.value }.toTypedArray()).use { cursor ->
        val rows = ArrayList<CoreEntity>()
        while (cursor.moveToNext()) {
          val columns = LinkedHashMap<String, String?>()
          for (i in 0 until cursor.columnCount) {
            // Every cell is read as a string or null, in column order.
            columns[cursor.getColumnName(i)] = cursor.getString(i)
          }
          rows.add(CoreEntity(columns))
        }
        rows
      }
    } finally {
      database.close()
    }
  }

  private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""
}
