@file:JvmName("CatalogImplKt")

package com.welveren.catalog.db.catalog

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.welveren.catalog.db.Catalog

import kotlin.reflect.KClass

/**
 * Gives access to the schema from the Catalog type itself, for example Catalog::class.schema when
 * creating a driver.
 */
public val KClass<Catalog>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = CatalogImpl.Schema

/**
 * Each call builds a new CatalogImpl on the given driver.
 */
public fun KClass<Catalog>.newInstance(driver: SqlDriver): Catalog = CatalogImpl(driver)
