package com.welveren.catalog

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.welveren.catalog.db.Catalog
import com.welveren.catalog.db.CatalogQueries
import java.util.Properties

/** An in-memory catalog made as a caller makes one, with helpers for rows the queries can't write. */
class TestCatalog(foreignKeys: Boolean = false) {
    /**
     * Foreign keys go in through the connection properties and are off unless asked for.
     */
    val driver = JdbcSqliteDriver(
        JdbcSqliteDriver.IN_MEMORY,
        Properties().apply { if (foreignKeys) put("foreign_keys", "true") },
    )
    val catalog: Catalog
    val queries: CatalogQueries get() = catalog.catalogQueries

    init {
        // Created by hand, since no schema was handed to the driver.
        Catalog.Schema.create(driver)
        catalog = Catalog(driver)
    }

    /** Writes a project at [path] and returns its id. */
    fun project(path: String, lastModified: Double = 0.0, macPathsCount: Long? = null): Long {
        // Name and parent_dir are cut at the last '/': "/music/a.als" gives "a.als" and "/music".
        queries.insertOrReplaceProject(
            path, path.substringAfterLast('/'), path.substringBeforeLast('/'), null, null, null,
            0, 0, 0, 0, null, lastModified, 0.0, null, null, macPathsCount, null, null, null,
        )
        // Looked up by path because the insert returns no id.
        return queries.selectProjectIdByPath(path).executeAsOne()
    }

    fun execute(sql: String) {
        driver.execute(null, sql, 0)
    }

    fun strings(sql: String): List<String> = strings(driver, sql)

    /**
     * Static so tests with only a driver, like the migration ones, can read rows; a NULL first
     * column fails on the !!.
     */
    companion object {
        /** The first column of every row of [sql], as text. */
        fun strings(driver: SqlDriver, sql: String): List<String> = driver.executeQuery(null, sql, { cursor ->
            QueryResult.Value(buildList { while (cursor.next().value) add(cursor.getString(0)!!) })
        }, 0).value
    }
}
