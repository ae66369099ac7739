/*
 * Checks the catalog schema at the driver level. A driver built with the schema takes writes in a
 * transaction, and creation makes all the version 2 tables and indexes, including a searchable
 * FTS5 table. sync_state migrates from version 1 to 2. versionOneSyncState builds a bare version 1
 * sync_state with one dirty row, which both migration tests upgrade.
 */
package com.welveren.catalog

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.welveren.catalog.db.Catalog
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SchemaTest {
    @Test
    fun `a driver built with the schema opens a catalog that writes in a transaction`() {
        // Handing the schema to the driver sets up the tables on this empty in-memory database
        // before any query runs.
        val catalog = Catalog(JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY, schema = Catalog.Schema))
        catalog.transaction {
            catalog.catalogQueries.upsertSample("/lib/a.wav", "a.wav", 10, 1.5, "/lib")
            catalog.catalogQueries.upsertSample("/lib/b.wav", "b.wav", 20, 2.0, "/lib")
        }
        assertEquals(2, catalog.catalogQueries.countSamples().executeAsOne())
    }

    @Test
    fun `create makes every table and index of version 2, the FTS5 table included`() {
        val db = TestCatalog()
        val names = db.strings("SELECT name FROM sqlite_master WHERE type IN ('table', 'index')").toSet()
        val expected = setOf(
            "projects", "project_plugins", "project_samples", "samples", "tags", "project_tags",
            "project_identity", "snapshots", "blob_cache", "sync_state", "pending_uploads",
            "repair_acks", "proposal_acks", "projects_fts",
            "idx_projects_parent_dir", "idx_projects_last_modified", "idx_projects_tempo",
            "idx_pp_project", "idx_pp_name", "idx_ps_project", "idx_ps_hash",
            "idx_samples_filename_size", "idx_samples_parent", "snapshots_by_uuid_kind",
            "idx_sync_state_dirty_updated_at",
        )
        // containsAll tolerates extra objects such as the FTS5 shadow tables. The message lists
        // whatever is absent.
        assertTrue(names.containsAll(expected), "missing: ${expected - names}")
        db.execute("INSERT INTO projects_fts (name, notes) VALUES ('running bass', 'x')")
        // The query run matches the stored word running, so the FTS5 table reduces words to their
        // stems rather than matching them whole.
        assertEquals(listOf("running bass"), db.strings("SELECT name FROM projects_fts WHERE projects_fts MATCH 'run'"))
    }

    private fun versionOneSyncState(): JdbcSqliteDriver {
        // Opened without a schema, so only the table created below exists.
        val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
        driver.execute(null, """
            CREATE TABLE sync_state (project_uuid TEXT PRIMARY KEY, local_rev INTEGER NOT NULL,
              cloud_head_rev INTEGER NOT NULL, dirty INTEGER NOT NULL DEFAULT 0,
              self_contained INTEGER NOT NULL DEFAULT 0, lock_owner TEXT, lock_expires TEXT, last_pulled TEXT)
        """, 0)
        driver.execute(null, "INSERT INTO sync_state (project_uuid, local_rev, cloud_head_rev, dirty) VALUES ('u1', 3, 2, 1)", 0)
        return driver
    }

    @Test
    fun `migrating from 1 adds updated_at with 0 in old rows and its index`() {
        val driver = versionOneSyncState()
        // Runs only the step from version 1 to 2 on the hand-built table.
        Catalog.Schema.migrate(driver, 1, 2)
        val queries = Catalog(driver).catalogQueries
        assertEquals(0, queries.selectSyncState("u1").executeAsOne().updated_at)
        // The old row gets updated_at 0 and, being dirty, is listed as dirty.
        assertEquals(listOf("u1"), queries.selectDirtyOldestFirst().executeAsList().map { it.project_uuid })
        val db = TestCatalog()
        val index = "SELECT sql FROM sqlite_master WHERE name = 'idx_sync_state_dirty_updated_at'"
        // The migrated index's SQL must equal that of a newly created catalog, so both paths build
        // the same index.
        assertEquals(db.strings(index), TestCatalog.strings(driver, index))
    }

    @Test
    fun `an AfterVersion(1) callback runs after that step, and callbacks outside the range do not`() {
        val driver = versionOneSyncState()
        val ran = mutableListOf<String>()
        Catalog.Schema.migrate(
            driver, 1, 2,
            AfterVersion(2) { ran += "after 2" },
            AfterVersion(1) { ran += "after 1 sees " + TestCatalog.strings(it, "SELECT updated_at FROM sync_state") },
            AfterVersion(0) { ran += "after 0" },
        )
        // Only AfterVersion(1) runs, after the step from 1 to 2, and it already sees updated_at
        // filled with 0. Versions 0 and 2 lie outside the migrated range.
        assertEquals(listOf("after 1 sees [0]"), ran)
    }
}
