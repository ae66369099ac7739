/*
 * Opens or creates the SQLite catalog file named by the second argument and scans the first
 * argument's folder into it, printing progress. It then prints the catalog's sample count and
 * closes the driver.
 */
package com.welveren.catalog.example

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.welveren.catalog.JvmSampleScanner
import com.welveren.catalog.db.Catalog
import kotlinx.coroutines.runBlocking

/** Indexes the audio files of a folder into a catalog file: ScanExample <folder> <catalog.db>. */
fun main(args: Array<String>) = runBlocking {
    require(args.size == 2) { "usage: ScanExample <folder> <catalog.db>" }
    val (folder, file) = args
    val driver = JdbcSqliteDriver("jdbc:sqlite:$file", schema = Catalog.Schema)
    val catalog = Catalog(driver)
    JvmSampleScanner(catalog).scan(folder) { done, total -> println("scanned $done of $total") }
    println("samples in catalog: ${catalog.catalogQueries.countSamples().executeAsOne()}")
    // The driver is closed only after the count query has been read through it.
    driver.close()
}
