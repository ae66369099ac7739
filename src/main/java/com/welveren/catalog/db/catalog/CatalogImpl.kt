/*
 * Defines the SQLite schema for the catalog database and the two entry points that turn a
 * SqlDriver into a Catalog. The extension property exposes the Schema object so callers can create
 * or upgrade the database. newInstance wraps the driver in CatalogImpl, which hands the same
 * driver to TransacterImpl for transactions and to CatalogQueries for statements. Schema.create
 * builds a fresh database at version 2 in one pass. migrate brings a version 1 database up to
 * date, running caller AfterVersion callbacks between steps.
 */
package com.welveren.catalog.db.catalog

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.welveren.catalog.db.Catalog
import com.welveren.catalog.db.CatalogQueries

import kotlin.reflect.KClass

public val KClass<Catalog>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = CatalogImpl.Schema

public fun KClass<Catalog>.newInstance(driver: SqlDriver): Catalog = CatalogImpl(driver)

internal class CatalogImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), Catalog {
  // Shares the driver passed to TransacterImpl, so queries issued here take part in transactions
  // opened on this Catalog.
  public override val catalogQueries: CatalogQueries = CatalogQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Must equal the highest step migrateInternal handles; raising it without a matching branch
    // there leaves upgraded databases without the new schema.
    public override val version: Long
      get() = 2

    // Meant for an empty database only, because no statement uses IF NOT EXISTS and rerunning it
    // fails on the first existing table. Parent tables (projects, tags) are created before the
    // tables that reference them.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The UNIQUE path gives one row per project file, and the count columns start at 0 when an
      // insert leaves them out.
      driver.execute(null, """
          |CREATE TABLE projects (
          |  id              INTEGER PRIMARY KEY AUTOINCREMENT,
          |  path            TEXT    NOT NULL UNIQUE,
          |  name            TEXT    NOT NULL,
          |  parent_dir      TEXT    NOT NULL,
          |  tempo           REAL,
          |  time_sig_num    INTEGER,
          |  time_sig_den    INTEGER,
          |  key             TEXT,
          |  track_count     INTEGER NOT NULL DEFAULT 0,
          |  audio_tracks    INTEGER NOT NULL DEFAULT 0,
          |  midi_tracks     INTEGER NOT NULL DEFAULT 0,
          |  return_tracks   INTEGER NOT NULL DEFAULT 0,
          |  length_seconds  REAL,
          |  live_version    TEXT,
          |  last_modified   REAL    NOT NULL,
          |  last_scanned    REAL    NOT NULL,
          |  file_hash       TEXT,
          |  is_archived     INTEGER NOT NULL DEFAULT 0,
          |  color_tag       INTEGER,
          |  notes           TEXT,
          |  effort_score    INTEGER,
          |  effort_breakdown TEXT,
          |  parse_status    TEXT,
          |  parse_error     TEXT,
          |  mac_paths_count INTEGER,
          |  has_project_info INTEGER,
          |  file_size_bytes INTEGER,
          |  is_missing      INTEGER NOT NULL DEFAULT 0,
          |  last_seen       REAL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE project_plugins (
          |  id          INTEGER PRIMARY KEY AUTOINCREMENT,
          |  project_id  INTEGER NOT NULL REFERENCES projects(id) ON DELETE CASCADE,
          |  plugin_name TEXT NOT NULL,
          |  plugin_type TEXT NOT NULL,
          |  track_name  TEXT
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE project_samples (
          |  id           INTEGER PRIMARY KEY AUTOINCREMENT,
          |  project_id   INTEGER NOT NULL REFERENCES projects(id) ON DELETE CASCADE,
          |  sample_path  TEXT NOT NULL,
          |  sample_hash  TEXT,
          |  is_missing   INTEGER NOT NULL DEFAULT 0,
          |  size_bytes   INTEGER
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE samples (
          |  id           INTEGER PRIMARY KEY AUTOINCREMENT,
          |  path         TEXT NOT NULL UNIQUE,
          |  filename     TEXT NOT NULL,
          |  size_bytes   INTEGER NOT NULL,
          |  mtime        REAL NOT NULL,
          |  parent_dir   TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE tags (
          |  id   INTEGER PRIMARY KEY AUTOINCREMENT,
          |  name TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // The composite primary key lets each project and tag pair appear at most once.
      driver.execute(null, """
          |CREATE TABLE project_tags (
          |  project_id INTEGER NOT NULL REFERENCES projects(id) ON DELETE CASCADE,
          |  tag_id     INTEGER NOT NULL REFERENCES tags(id) ON DELETE CASCADE,
          |  PRIMARY KEY (project_id, tag_id)
          |)
          """.trimMargin(), 0)
      // Using project_id as the primary key allows at most one identity row per project, and uuid
      // is also unique across projects.
      driver.execute(null, """
          |CREATE TABLE project_identity (
          |  project_id  INTEGER PRIMARY KEY REFERENCES projects(id) ON DELETE CASCADE,
          |  uuid        TEXT NOT NULL UNIQUE,
          |  created_at  TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Snapshots are keyed by project_uuid rather than a projects row, so deleting a project does
      // not cascade here. Each (uuid, rev) pair is one revision, and kind is limited to the three
      // listed values.
      driver.execute(null, """
          |CREATE TABLE snapshots (
          |  project_uuid     TEXT NOT NULL,
          |  rev              INTEGER NOT NULL,
          |  parent_rev       INTEGER,
          |  timestamp        TEXT NOT NULL,
          |  host_id          TEXT NOT NULL,
          |  kind             TEXT NOT NULL CHECK(kind IN ('auto','named','branch')),
          |  label            TEXT,
          |  manifest_path    TEXT NOT NULL,
          |  manifest_hash    TEXT NOT NULL,
          |  file_count       INTEGER NOT NULL,
          |  total_bytes      INTEGER NOT NULL,
          |  new_bytes        INTEGER NOT NULL,
          |  PRIMARY KEY (project_uuid, rev)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE blob_cache (
          |  hash         TEXT PRIMARY KEY,
          |  size         INTEGER NOT NULL,
          |  last_used    TEXT NOT NULL,
          |  pinned       INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE sync_state (
          |  project_uuid     TEXT PRIMARY KEY,
          |  local_rev        INTEGER NOT NULL,
          |  cloud_head_rev   INTEGER NOT NULL,
          |  dirty            INTEGER NOT NULL DEFAULT 0,
          |  self_contained   INTEGER NOT NULL DEFAULT 0,
          |  lock_owner       TEXT,
          |  lock_expires     TEXT,
          |  last_pulled      TEXT,
          |  -- Epoch millis of the last write that touched this row. Drives drainOldestFirst() so the
          |  -- background sync drain processes longest-pending dirty work first (FIFO fairness).
          |  updated_at       INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE pending_uploads (
          |  hash         TEXT PRIMARY KEY,
          |  size         INTEGER NOT NULL,
          |  source_path  TEXT NOT NULL,
          |  enqueued_at  TEXT NOT NULL,
          |  attempts     INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Because payload is NOT NULL and part of the key, one ack exists per scope, project and
      // payload combination.
      driver.execute(null, """
          |CREATE TABLE repair_acks (
          |  scope        TEXT NOT NULL,            -- 'mac_import' | 'missing_sample'
          |  project_id   INTEGER NOT NULL REFERENCES projects(id) ON DELETE CASCADE,
          |  payload      TEXT NOT NULL DEFAULT '', -- empty for mac_import; missing_path for missing_sample
          |  acked_at     TEXT NOT NULL,
          |  PRIMARY KEY (scope, project_id, payload)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE proposal_acks (
          |  proposal_key TEXT PRIMARY KEY,
          |  status       TEXT NOT NULL,            -- 'approved' | 'rejected'
          |  decided_at   TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // These indexes back lookups and sorts on the indexed columns. Besides the one below, they
      // exist only in create, so migrateInternal never adds them.
      driver.execute(null, "CREATE INDEX idx_projects_parent_dir ON projects(parent_dir)", 0)
      driver.execute(null,
          "CREATE INDEX idx_projects_last_modified ON projects(last_modified)", 0)
      driver.execute(null, "CREATE INDEX idx_projects_tempo ON projects(tempo)", 0)
      driver.execute(null, "CREATE INDEX idx_pp_project ON project_plugins(project_id)", 0)
      driver.execute(null, "CREATE INDEX idx_pp_name ON project_plugins(plugin_name)", 0)
      driver.execute(null, "CREATE INDEX idx_ps_project ON project_samples(project_id)", 0)
      driver.execute(null, "CREATE INDEX idx_ps_hash ON project_samples(sample_hash)", 0)
      driver.execute(null,
          "CREATE INDEX idx_samples_filename_size ON samples(filename, size_bytes)", 0)
      driver.execute(null, "CREATE INDEX idx_samples_parent ON samples(parent_dir)", 0)
      driver.execute(null,
          "CREATE INDEX snapshots_by_uuid_kind ON snapshots(project_uuid, kind, rev DESC)", 0)
      // Also created in migrateInternal, so fresh and upgraded databases end up with the same
      // index, and the two copies must be kept in step.
      driver.execute(null,
          "CREATE INDEX idx_sync_state_dirty_updated_at ON sync_state(dirty, updated_at)", 0)
      // This is a standalone fts5 table with no content link or triggers, so its rows have to be
      // written explicitly wherever projects change.
      driver.execute(null, """
          |CREATE VIRTUAL TABLE projects_fts USING fts5(
          |  name, parent_dir, plugin_names, sample_filenames, notes,
          |  tokenize='porter unicode61'
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Runs each upgrade step whose version range covers the span from oldVersion to newVersion.
    // For old 1 and new 2 the step below runs; for old 2 nothing runs.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ) {
      // ALTER fills updated_at with 0 for existing sync_state rows, so they carry the smallest
      // timestamp until their next write.
      if (oldVersion <= 1L && newVersion > 1L) {
        driver.execute(null,
            "ALTER TABLE sync_state ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0", 0)
        driver.execute(null,
            "CREATE INDEX idx_sync_state_dirty_updated_at ON sync_state(dirty, updated_at)", 0)
      }
    }

    // A trace with old 1, new 2 and one callback at afterVersion 1: the callback passes the filter
    // because 1 <= 1 and 1 < 2. migrateInternal(1, 2) adds the column, then the block runs and
    // lastVersion becomes 2. The final check then skips because 2 < 2 is false.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      var lastVersion = oldVersion
      // Callbacks outside the range from oldVersion up to, but not including, newVersion are
      // dropped. Sorting makes their blocks run in ascending version order, each one after the
      // schema reaches afterVersion + 1.
      callbacks.filter { oldVersion <= it.afterVersion && it.afterVersion < newVersion }
        .sortedBy { it.afterVersion }.forEach { callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion + 1)
        callback.block(driver)
        // Records how far the schema has been migrated, so the next step or the final catch-up
        // starts from there.
        lastVersion = callback.afterVersion + 1
      }

      // Covers the steps after the last callback, including the case with no callbacks, where this
      // alone runs migrateInternal(oldVersion, newVersion).
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }

      return QueryResult.Unit
    }
  }
}
