/*
 * Defines the SQLDelight database entry point: build it from a SqlDriver, then issue statements
 * through catalogQueries, grouping them in Transacter transactions.
 */
package com.welveren.catalog.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.welveren.catalog.db.catalog.newInstance
import com.welveren.catalog.db.catalog.schema

public interface Catalog : Transacter {
  public val catalogQueries: CatalogQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = Catalog::class.schema

    /**
     * Lets callers write Catalog(driver) instead of calling newInstance directly.
     */
    public operator fun invoke(driver: SqlDriver): Catalog = Catalog::class.newInstance(driver)
  }
}
