/*
 * Gives the catalog database typed reads and writes over its tables: projects and their samples,
 * plugins and tags, identities, snapshots, sync state, a blob cache, repair and proposal
 * acknowledgements, and a sample file index. Each read has two forms: one passes the decoded
 * columns to a caller's mapper, and the other builds a row data class. Both return a Query that
 * touches the database only when executed. Reads with arguments use private inner Query classes
 * that bind values and listen on their tables. Each write runs one statement and then calls
 * notifyQueries with the tables it changed, so live queries over those tables re-run.
 */
package com.welveren.catalog.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * All methods share one driver, held by the TransacterImpl superclass. Callers can therefore wrap
 * several calls here in the inherited transaction block. The table notices from notifyQueries are
 * then held until the transaction commits rather than sent after each statement.
 */
public class CatalogQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads every project whose is_archived is exactly 0, newest last_modified first, and passes the
   * 29 columns by position to the mapper. The Query listens only on projects. Columns read with !!
   * must be non-null: id, path, name, parent_dir, the four track counts, last_modified,
   * last_scanned, is_archived and is_missing. A NULL in any of them throws NullPointerException
   * while that row is mapped. The other columns pass through as Kotlin null.
   */
  public fun <T : Any> selectAllProjects(mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    key: String?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    length_seconds: Double?,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    file_hash: String?,
    is_archived: Long,
    color_tag: Long?,
    notes: String?,
    effort_score: Long?,
    effort_breakdown: String?,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    has_project_info: Long?,
    file_size_bytes: Long?,
    is_missing: Long,
    last_seen: Double?,
  ) -> T): Query<T> = Query(56804403, arrayOf("projects"), driver, "Catalog.sq",
      "selectAllProjects", "SELECT projects.id, projects.path, projects.name, projects.parent_dir, projects.tempo, projects.time_sig_num, projects.time_sig_den, projects.key, projects.track_count, projects.audio_tracks, projects.midi_tracks, projects.return_tracks, projects.length_seconds, projects.live_version, projects.last_modified, projects.last_scanned, projects.file_hash, projects.is_archived, projects.color_tag, projects.notes, projects.effort_score, projects.effort_breakdown, projects.parse_status, projects.parse_error, projects.mac_paths_count, projects.has_project_info, projects.file_size_bytes, projects.is_missing, projects.last_seen FROM projects WHERE is_archived = 0 ORDER BY last_modified DESC") {
      // Cursor indexes follow the SELECT column order exactly. For example, tempo is column 4 read
      // with getDouble, key is column 7 read with getString, and last_seen is column 28. Adding or
      // moving a column in the SQL needs the same shift here and in the mapper's parameter list,
      // or values land in the wrong fields.
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getDouble(28)
    )
  }

  /**
   * Uses the Projects constructor as the mapper and passes all 29 values straight through in
   * SELECT order. The lambda calls the key column key_.
   */
  public fun selectAllProjects(): Query<Projects> = selectAllProjects { id, path, name, parent_dir,
      tempo, time_sig_num, time_sig_den, key_, track_count, audio_tracks, midi_tracks, return_tracks,
      length_seconds, live_version, last_modified, last_scanned, file_hash, is_archived, color_tag,
      notes, effort_score, effort_breakdown, parse_status, parse_error, mac_paths_count,
      has_project_info, file_size_bytes, is_missing, last_seen ->
    Projects(
      id,
      path,
      name,
      parent_dir,
      tempo,
      time_sig_num,
      time_sig_den,
      key_,
      track_count,
      audio_tracks,
      midi_tracks,
      return_tracks,
      length_seconds,
      live_version,
      last_modified,
      last_scanned,
      file_hash,
      is_archived,
      color_tag,
      notes,
      effort_score,
      effort_breakdown,
      parse_status,
      parse_error,
      mac_paths_count,
      has_project_info,
      file_size_bytes,
      is_missing,
      last_seen
    )
  }

  /**
   * Returns the same unarchived rows, in the same order, as selectAllProjects, plus a 30th column.
   * That column comes from a correlated subquery that counts the project's project_samples rows
   * with is_missing = 1. Example: a project with three sample rows, two of them flagged, gets
   * missing_sample_count 2, and a project with no samples gets 0. Because the count reads
   * project_samples, the Query listens on both tables, so adding, clearing or repairing samples
   * re-runs it.
   */
  public fun <T : Any> selectAllProjectsWithMissing(mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    key: String?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    length_seconds: Double?,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    file_hash: String?,
    is_archived: Long,
    color_tag: Long?,
    notes: String?,
    effort_score: Long?,
    effort_breakdown: String?,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    has_project_info: Long?,
    file_size_bytes: Long?,
    is_missing: Long,
    last_seen: Double?,
    missing_sample_count: Long,
  ) -> T): Query<T> = Query(-945130611, arrayOf("projects", "project_samples"), driver,
      "Catalog.sq", "selectAllProjectsWithMissing",
      """
  |SELECT p.id, p.path, p.name, p.parent_dir, p.tempo, p.time_sig_num, p.time_sig_den, p.key, p.track_count, p.audio_tracks, p.midi_tracks, p.return_tracks, p.length_seconds, p.live_version, p.last_modified, p.last_scanned, p.file_hash, p.is_archived, p.color_tag, p.notes, p.effort_score, p.effort_breakdown, p.parse_status, p.parse_error, p.mac_paths_count, p.has_project_info, p.file_size_bytes, p.is_missing, p.last_seen,
  |       COALESCE((SELECT COUNT(*) FROM project_samples ps
  |                 WHERE ps.project_id = p.id AND ps.is_missing = 1), 0) AS missing_sample_count
  |FROM projects p
  |WHERE p.is_archived = 0
  |ORDER BY p.last_modified DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getDouble(28),
      cursor.getLong(29)!!
    )
  }

  /**
   * Builds SelectAllProjectsWithMissing rows; the count is the last constructor argument.
   */
  public fun selectAllProjectsWithMissing(): Query<SelectAllProjectsWithMissing> =
      selectAllProjectsWithMissing { id, path, name, parent_dir, tempo, time_sig_num, time_sig_den,
      key_, track_count, audio_tracks, midi_tracks, return_tracks, length_seconds, live_version,
      last_modified, last_scanned, file_hash, is_archived, color_tag, notes, effort_score,
      effort_breakdown, parse_status, parse_error, mac_paths_count, has_project_info,
      file_size_bytes, is_missing, last_seen, missing_sample_count ->
    SelectAllProjectsWithMissing(
      id,
      path,
      name,
      parent_dir,
      tempo,
      time_sig_num,
      time_sig_den,
      key_,
      track_count,
      audio_tracks,
      midi_tracks,
      return_tracks,
      length_seconds,
      live_version,
      last_modified,
      last_scanned,
      file_hash,
      is_archived,
      color_tag,
      notes,
      effort_score,
      effort_breakdown,
      parse_status,
      parse_error,
      mac_paths_count,
      has_project_info,
      file_size_bytes,
      is_missing,
      last_seen,
      missing_sample_count
    )
  }

  /**
   * Same column list and missing-sample count as selectAllProjectsWithMissing, but it keeps rows
   * with is_archived = 1. Together the two queries split the projects table by the flag. A row
   * whose flag is neither 0 nor 1 shows up in neither list.
   */
  public fun <T : Any> selectArchivedProjectsWithMissing(mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    key: String?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    length_seconds: Double?,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    file_hash: String?,
    is_archived: Long,
    color_tag: Long?,
    notes: String?,
    effort_score: Long?,
    effort_breakdown: String?,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    has_project_info: Long?,
    file_size_bytes: Long?,
    is_missing: Long,
    last_seen: Double?,
    missing_sample_count: Long,
  ) -> T): Query<T> = Query(-1932854116, arrayOf("projects", "project_samples"), driver,
      "Catalog.sq", "selectArchivedProjectsWithMissing",
      """
  |SELECT p.id, p.path, p.name, p.parent_dir, p.tempo, p.time_sig_num, p.time_sig_den, p.key, p.track_count, p.audio_tracks, p.midi_tracks, p.return_tracks, p.length_seconds, p.live_version, p.last_modified, p.last_scanned, p.file_hash, p.is_archived, p.color_tag, p.notes, p.effort_score, p.effort_breakdown, p.parse_status, p.parse_error, p.mac_paths_count, p.has_project_info, p.file_size_bytes, p.is_missing, p.last_seen,
  |       COALESCE((SELECT COUNT(*) FROM project_samples ps
  |                 WHERE ps.project_id = p.id AND ps.is_missing = 1), 0) AS missing_sample_count
  |FROM projects p
  |WHERE p.is_archived = 1
  |ORDER BY p.last_modified DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getDouble(28),
      cursor.getLong(29)!!
    )
  }

  /**
   * Builds SelectArchivedProjectsWithMissing rows from the 30 values, in SELECT order.
   */
  public fun selectArchivedProjectsWithMissing(): Query<SelectArchivedProjectsWithMissing> =
      selectArchivedProjectsWithMissing { id, path, name, parent_dir, tempo, time_sig_num,
      time_sig_den, key_, track_count, audio_tracks, midi_tracks, return_tracks, length_seconds,
      live_version, last_modified, last_scanned, file_hash, is_archived, color_tag, notes,
      effort_score, effort_breakdown, parse_status, parse_error, mac_paths_count, has_project_info,
      file_size_bytes, is_missing, last_seen, missing_sample_count ->
    SelectArchivedProjectsWithMissing(
      id,
      path,
      name,
      parent_dir,
      tempo,
      time_sig_num,
      time_sig_den,
      key_,
      track_count,
      audio_tracks,
      midi_tracks,
      return_tracks,
      length_seconds,
      live_version,
      last_modified,
      last_scanned,
      file_hash,
      is_archived,
      color_tag,
      notes,
      effort_score,
      effort_breakdown,
      parse_status,
      parse_error,
      mac_paths_count,
      has_project_info,
      file_size_bytes,
      is_missing,
      last_seen,
      missing_sample_count
    )
  }

  /**
   * Fetches one project by id with its missing-sample count and does not check is_archived, so
   * archived projects are found too. The SQL and the id binding live in
   * SelectProjectByIdWithMissingQuery. An unknown id gives an empty result, for which
   * executeAsOneOrNull returns null.
   */
  public fun <T : Any> selectProjectByIdWithMissing(id: Long, mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    key: String?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    length_seconds: Double?,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    file_hash: String?,
    is_archived: Long,
    color_tag: Long?,
    notes: String?,
    effort_score: Long?,
    effort_breakdown: String?,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    has_project_info: Long?,
    file_size_bytes: Long?,
    is_missing: Long,
    last_seen: Double?,
    missing_sample_count: Long,
  ) -> T): Query<T> = SelectProjectByIdWithMissingQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getDouble(28),
      cursor.getLong(29)!!
    )
  }

  /**
   * Inside the lambda the row's id is called id_ so it does not shadow the id argument. The two
   * hold the same value because the query filters on that id.
   */
  public fun selectProjectByIdWithMissing(id: Long): Query<SelectProjectByIdWithMissing> =
      selectProjectByIdWithMissing(id) { id_, path, name, parent_dir, tempo, time_sig_num,
      time_sig_den, key_, track_count, audio_tracks, midi_tracks, return_tracks, length_seconds,
      live_version, last_modified, last_scanned, file_hash, is_archived, color_tag, notes,
      effort_score, effort_breakdown, parse_status, parse_error, mac_paths_count, has_project_info,
      file_size_bytes, is_missing, last_seen, missing_sample_count ->
    SelectProjectByIdWithMissing(
      id_,
      path,
      name,
      parent_dir,
      tempo,
      time_sig_num,
      time_sig_den,
      key_,
      track_count,
      audio_tracks,
      midi_tracks,
      return_tracks,
      length_seconds,
      live_version,
      last_modified,
      last_scanned,
      file_hash,
      is_archived,
      color_tag,
      notes,
      effort_score,
      effort_breakdown,
      parse_status,
      parse_error,
      mac_paths_count,
      has_project_info,
      file_size_bytes,
      is_missing,
      last_seen,
      missing_sample_count
    )
  }

  /**
   * Loads one project by id through SelectProjectByIdQuery, without the missing-sample count. It
   * does not filter on the archive flag. It listens only on projects, so sample changes do not
   * re-run it, unlike selectProjectByIdWithMissing.
   */
  public fun <T : Any> selectProjectById(id: Long, mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    key: String?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    length_seconds: Double?,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    file_hash: String?,
    is_archived: Long,
    color_tag: Long?,
    notes: String?,
    effort_score: Long?,
    effort_breakdown: String?,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    has_project_info: Long?,
    file_size_bytes: Long?,
    is_missing: Long,
    last_seen: Double?,
  ) -> T): Query<T> = SelectProjectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getDouble(28)
    )
  }

  /**
   * Returns the same Projects type as selectAllProjects, so results from list and lookup can be
   * mixed freely.
   */
  public fun selectProjectById(id: Long): Query<Projects> = selectProjectById(id) { id_, path,
      name, parent_dir, tempo, time_sig_num, time_sig_den, key_, track_count, audio_tracks,
      midi_tracks, return_tracks, length_seconds, live_version, last_modified, last_scanned,
      file_hash, is_archived, color_tag, notes, effort_score, effort_breakdown, parse_status,
      parse_error, mac_paths_count, has_project_info, file_size_bytes, is_missing, last_seen ->
    Projects(
      id_,
      path,
      name,
      parent_dir,
      tempo,
      time_sig_num,
      time_sig_den,
      key_,
      track_count,
      audio_tracks,
      midi_tracks,
      return_tracks,
      length_seconds,
      live_version,
      last_modified,
      last_scanned,
      file_hash,
      is_archived,
      color_tag,
      notes,
      effort_score,
      effort_breakdown,
      parse_status,
      parse_error,
      mac_paths_count,
      has_project_info,
      file_size_bytes,
      is_missing,
      last_seen
    )
  }

  /**
   * Finds the project whose path column equals the argument, with no pattern matching. A path that
   * differs only by a trailing separator finds nothing. The archive flag is not checked.
   */
  public fun <T : Any> selectProjectByPath(path: String, mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    key: String?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    length_seconds: Double?,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    file_hash: String?,
    is_archived: Long,
    color_tag: Long?,
    notes: String?,
    effort_score: Long?,
    effort_breakdown: String?,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    has_project_info: Long?,
    file_size_bytes: Long?,
    is_missing: Long,
    last_seen: Double?,
  ) -> T): Query<T> = SelectProjectByPathQuery(path) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getDouble(28)
    )
  }

  /**
   * The row's own path is called path_ here because the argument already uses the name path.
   */
  public fun selectProjectByPath(path: String): Query<Projects> = selectProjectByPath(path) { id,
      path_, name, parent_dir, tempo, time_sig_num, time_sig_den, key_, track_count, audio_tracks,
      midi_tracks, return_tracks, length_seconds, live_version, last_modified, last_scanned,
      file_hash, is_archived, color_tag, notes, effort_score, effort_breakdown, parse_status,
      parse_error, mac_paths_count, has_project_info, file_size_bytes, is_missing, last_seen ->
    Projects(
      id,
      path_,
      name,
      parent_dir,
      tempo,
      time_sig_num,
      time_sig_den,
      key_,
      track_count,
      audio_tracks,
      midi_tracks,
      return_tracks,
      length_seconds,
      live_version,
      last_modified,
      last_scanned,
      file_hash,
      is_archived,
      color_tag,
      notes,
      effort_score,
      effort_breakdown,
      parse_status,
      parse_error,
      mac_paths_count,
      has_project_info,
      file_size_bytes,
      is_missing,
      last_seen
    )
  }

  /**
   * Counts the flagged sample rows for one project. COUNT(*) always returns exactly one row, 0
   * when nothing matches, so executeAsOne has a value to return. The result equals
   * missing_sample_count from selectProjectByIdWithMissing for the same project. It listens only
   * on project_samples.
   */
  public fun countMissingSamplesForProject(project_id: Long): Query<Long> =
      CountMissingSamplesForProjectQuery(project_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns only the id of the project stored under an exact path. When no project has that path
   * the result is empty rather than an error, so a caller can tell a known path from a new one
   * without loading the full row.
   */
  public fun selectProjectIdByPath(path: String): Query<Long> =
      SelectProjectIdByPathQuery(path) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Fetches the projects whose id is in ids, newest last_modified first, including archived ones.
   * The IN test checks membership, so repeated ids do not repeat rows. Ids that are not in the
   * table are simply absent, so the result can be shorter than the collection.
   */
  public fun <T : Any> selectProjectsByIds(ids: Collection<Long>, mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    key: String?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    length_seconds: Double?,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    file_hash: String?,
    is_archived: Long,
    color_tag: Long?,
    notes: String?,
    effort_score: Long?,
    effort_breakdown: String?,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    has_project_info: Long?,
    file_size_bytes: Long?,
    is_missing: Long,
    last_seen: Double?,
  ) -> T): Query<T> = SelectProjectsByIdsQuery(ids) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getDouble(12),
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getDouble(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getString(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getDouble(28)
    )
  }

  /**
   * Maps each row into Projects so these rows match what the single and full-list reads return.
   */
  public fun selectProjectsByIds(ids: Collection<Long>): Query<Projects> = selectProjectsByIds(ids) {
      id, path, name, parent_dir, tempo, time_sig_num, time_sig_den, key_, track_count, audio_tracks,
      midi_tracks, return_tracks, length_seconds, live_version, last_modified, last_scanned,
      file_hash, is_archived, color_tag, notes, effort_score, effort_breakdown, parse_status,
      parse_error, mac_paths_count, has_project_info, file_size_bytes, is_missing, last_seen ->
    Projects(
      id,
      path,
      name,
      parent_dir,
      tempo,
      time_sig_num,
      time_sig_den,
      key_,
      track_count,
      audio_tracks,
      midi_tracks,
      return_tracks,
      length_seconds,
      live_version,
      last_modified,
      last_scanned,
      file_hash,
      is_archived,
      color_tag,
      notes,
      effort_score,
      effort_breakdown,
      parse_status,
      parse_error,
      mac_paths_count,
      has_project_info,
      file_size_bytes,
      is_missing,
      last_seen
    )
  }

  /**
   * Returns one project's tag names, sorted alphabetically, by joining project_tags to tags. It
   * listens on both tables, so attaching, clearing or adding a tag re-runs it.
   */
  public fun selectTagsForProject(project_id: Long): Query<String> =
      SelectTagsForProjectQuery(project_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Lists every link as a (project_id, tag name) pair, sorted by project_id and then by name, so
   * each project's tags are contiguous. Example: links for project 2 'drums' and project 1 'vocal'
   * and 'bass' come back as (1,'bass'), (1,'vocal'), (2,'drums'), which can be grouped in one
   * pass. Untagged projects do not appear. Archived projects are not excluded because projects is
   * never joined.
   */
  public fun <T : Any> selectAllProjectTagPairs(mapper: (project_id: Long, name: String) -> T):
      Query<T> = Query(233103807, arrayOf("project_tags", "tags"), driver, "Catalog.sq",
      "selectAllProjectTagPairs",
      """
  |SELECT pt.project_id, t.name FROM project_tags pt
  |JOIN tags t ON t.id = pt.tag_id
  |ORDER BY pt.project_id, t.name
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Wraps each pair in SelectAllProjectTagPairs, with the project id first and the tag name
   * second.
   */
  public fun selectAllProjectTagPairs(): Query<SelectAllProjectTagPairs> =
      selectAllProjectTagPairs { project_id, name ->
    SelectAllProjectTagPairs(
      project_id,
      name
    )
  }

  /**
   * Same pairs and ordering as selectAllProjectTagPairs, limited to the given project ids.
   * SelectTagPairsForProjectsQuery expands the list into one bound parameter per id.
   */
  public fun <T : Any> selectTagPairsForProjects(ids: Collection<Long>, mapper: (project_id: Long,
      name: String) -> T): Query<T> = SelectTagPairsForProjectsQuery(ids) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Default form that builds SelectTagPairsForProjects rows from each pair.
   */
  public fun selectTagPairsForProjects(ids: Collection<Long>): Query<SelectTagPairsForProjects> =
      selectTagPairsForProjects(ids) { project_id, name ->
    SelectTagPairsForProjects(
      project_id,
      name
    )
  }

  /**
   * Returns one row per plugin entry of a project. plugin_name and plugin_type must be non-null,
   * while a NULL track_name comes through as Kotlin null. There is no ORDER BY, so rows come back
   * in whatever order SQLite scans them.
   */
  public fun <T : Any> selectPluginsForProject(project_id: Long, mapper: (
    plugin_name: String,
    plugin_type: String,
    track_name: String?,
  ) -> T): Query<T> = SelectPluginsForProjectQuery(project_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)
    )
  }

  /**
   * Builds SelectPluginsForProject rows, keeping a null track_name as null.
   */
  public fun selectPluginsForProject(project_id: Long): Query<SelectPluginsForProject> =
      selectPluginsForProject(project_id) { plugin_name, plugin_type, track_name ->
    SelectPluginsForProject(
      plugin_name,
      plugin_type,
      track_name
    )
  }

  /**
   * Returns only the sample paths of a project, without the missing flag or size. No DISTINCT is
   * applied, so each stored row yields one entry.
   */
  public fun selectSamplesForProject(project_id: Long): Query<String> =
      SelectSamplesForProjectQuery(project_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns path, missing flag and size for each sample row of a project. size_bytes is read
   * without !! because insertProjectSample and insertProjectSampleWithMissing leave it out, so
   * those rows hold the column default.
   */
  public fun <T : Any> selectSampleEntriesForProject(project_id: Long, mapper: (
    sample_path: String,
    is_missing: Long,
    size_bytes: Long?,
  ) -> T): Query<T> = SelectSampleEntriesForProjectQuery(project_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)
    )
  }

  /**
   * Default form that builds SelectSampleEntriesForProject from each triple.
   */
  public fun selectSampleEntriesForProject(project_id: Long): Query<SelectSampleEntriesForProject> =
      selectSampleEntriesForProject(project_id) { sample_path, is_missing, size_bytes ->
    SelectSampleEntriesForProject(
      sample_path,
      is_missing,
      size_bytes
    )
  }

  /**
   * Reads id, path and parent_dir of every project, archived or not, in no set order. These are
   * exactly the three values that updateProjectPath writes back by id.
   */
  public fun <T : Any> selectAllProjectsForMigration(mapper: (
    id: Long,
    path: String,
    parent_dir: String,
  ) -> T): Query<T> = Query(-1936687912, arrayOf("projects"), driver, "Catalog.sq",
      "selectAllProjectsForMigration", "SELECT id, path, parent_dir FROM projects") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * Builds SelectAllProjectsForMigration rows in column order.
   */
  public fun selectAllProjectsForMigration(): Query<SelectAllProjectsForMigration> =
      selectAllProjectsForMigration { id, path, parent_dir ->
    SelectAllProjectsForMigration(
      id,
      path,
      parent_dir
    )
  }

  /**
   * Loads the identity row for a numeric project id. It listens only on project_identity, so it
   * re-runs after either identity write or after deleteAllProjects.
   */
  public fun <T : Any> selectIdentityByProjectId(project_id: Long, mapper: (
    project_id: Long,
    uuid: String,
    created_at: String,
  ) -> T): Query<T> = SelectIdentityByProjectIdQuery(project_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * The row's project_id is called project_id_ in the lambda because the argument already uses
   * that name.
   */
  public fun selectIdentityByProjectId(project_id: Long): Query<Project_identity> =
      selectIdentityByProjectId(project_id) { project_id_, uuid, created_at ->
    Project_identity(
      project_id_,
      uuid,
      created_at
    )
  }

  /**
   * Returns every snapshot of one project, keyed by the uuid string rather than the numeric id,
   * highest rev first, so the first row is the latest revision. parent_rev and label may be null;
   * all other columns are read with !!.
   */
  public fun <T : Any> selectSnapshotsForProject(project_uuid: String, mapper: (
    project_uuid: String,
    rev: Long,
    parent_rev: Long?,
    timestamp: String,
    host_id: String,
    kind: String,
    label: String?,
    manifest_path: String,
    manifest_hash: String,
    file_count: Long,
    total_bytes: Long,
    new_bytes: Long,
  ) -> T): Query<T> = SelectSnapshotsForProjectQuery(project_uuid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!
    )
  }

  /**
   * Builds Snapshots rows; project_uuid_ avoids shadowing the argument of the same name.
   */
  public fun selectSnapshotsForProject(project_uuid: String): Query<Snapshots> =
      selectSnapshotsForProject(project_uuid) { project_uuid_, rev, parent_rev, timestamp, host_id,
      kind, label, manifest_path, manifest_hash, file_count, total_bytes, new_bytes ->
    Snapshots(
      project_uuid_,
      rev,
      parent_rev,
      timestamp,
      host_id,
      kind,
      label,
      manifest_path,
      manifest_hash,
      file_count,
      total_bytes,
      new_bytes
    )
  }

  /**
   * Reads the sync row for one project uuid. markSyncStateCloudHead uses ON
   * CONFLICT(project_uuid), which SQLite accepts only when project_uuid has a uniqueness
   * constraint. That constraint means this returns at most one row. The lock and pull columns are
   * nullable text.
   */
  public fun <T : Any> selectSyncState(project_uuid: String, mapper: (
    project_uuid: String,
    local_rev: Long,
    cloud_head_rev: Long,
    dirty: Long,
    self_contained: Long,
    lock_owner: String?,
    lock_expires: String?,
    last_pulled: String?,
    updated_at: Long,
  ) -> T): Query<T> = SelectSyncStateQuery(project_uuid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!
    )
  }

  /**
   * Maps into Sync_state, the same type produced by the other two sync-state reads.
   */
  public fun selectSyncState(project_uuid: String): Query<Sync_state> =
      selectSyncState(project_uuid) { project_uuid_, local_rev, cloud_head_rev, dirty, self_contained,
      lock_owner, lock_expires, last_pulled, updated_at ->
    Sync_state(
      project_uuid_,
      local_rev,
      cloud_head_rev,
      dirty,
      self_contained,
      lock_owner,
      lock_expires,
      last_pulled,
      updated_at
    )
  }

  /**
   * Reads all sync rows with no ORDER BY, so callers must not depend on their order.
   */
  public fun <T : Any> selectAllSyncStates(mapper: (
    project_uuid: String,
    local_rev: Long,
    cloud_head_rev: Long,
    dirty: Long,
    self_contained: Long,
    lock_owner: String?,
    lock_expires: String?,
    last_pulled: String?,
    updated_at: Long,
  ) -> T): Query<T> = Query(-1467951626, arrayOf("sync_state"), driver, "Catalog.sq",
      "selectAllSyncStates", """
  |SELECT sync_state.project_uuid, sync_state.local_rev, sync_state.cloud_head_rev, sync_state.dirty, sync_state.self_contained, sync_state.lock_owner, sync_state.lock_expires, sync_state.last_pulled, sync_state.updated_at FROM sync_state
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!
    )
  }

  /**
   * Builds Sync_state rows from the nine columns, in order.
   */
  public fun selectAllSyncStates(): Query<Sync_state> = selectAllSyncStates { project_uuid,
      local_rev, cloud_head_rev, dirty, self_contained, lock_owner, lock_expires, last_pulled,
      updated_at ->
    Sync_state(
      project_uuid,
      local_rev,
      cloud_head_rev,
      dirty,
      self_contained,
      lock_owner,
      lock_expires,
      last_pulled,
      updated_at
    )
  }

  /**
   * Returns only rows whose dirty value is non-zero, oldest updated_at first; project_uuid breaks
   * ties. Example: rows (b, 50), (a, 50) and (c, 20) come back as c, a, b. Any non-zero dirty
   * value counts, not just 1.
   */
  public fun <T : Any> selectDirtyOldestFirst(mapper: (
    project_uuid: String,
    local_rev: Long,
    cloud_head_rev: Long,
    dirty: Long,
    self_contained: Long,
    lock_owner: String?,
    lock_expires: String?,
    last_pulled: String?,
    updated_at: Long,
  ) -> T): Query<T> = Query(-1850581817, arrayOf("sync_state"), driver, "Catalog.sq",
      "selectDirtyOldestFirst", """
  |SELECT sync_state.project_uuid, sync_state.local_rev, sync_state.cloud_head_rev, sync_state.dirty, sync_state.self_contained, sync_state.lock_owner, sync_state.lock_expires, sync_state.last_pulled, sync_state.updated_at FROM sync_state WHERE dirty != 0 ORDER BY updated_at ASC, project_uuid ASC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!
    )
  }

  /**
   * Builds Sync_state rows in the same dirty-first order the query produced.
   */
  public fun selectDirtyOldestFirst(): Query<Sync_state> = selectDirtyOldestFirst { project_uuid,
      local_rev, cloud_head_rev, dirty, self_contained, lock_owner, lock_expires, last_pulled,
      updated_at ->
    Sync_state(
      project_uuid,
      local_rev,
      cloud_head_rev,
      dirty,
      self_contained,
      lock_owner,
      lock_expires,
      last_pulled,
      updated_at
    )
  }

  /**
   * Maps a uuid back to its identity row, the reverse of selectIdentityByProjectId. project_id is
   * read with !!. Both identity writes accept a null project_id, and such a row throws
   * NullPointerException when mapped here.
   */
  public fun <T : Any> selectIdentityByUuid(uuid: String, mapper: (
    project_id: Long,
    uuid: String,
    created_at: String,
  ) -> T): Query<T> = SelectIdentityByUuidQuery(uuid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * The uuid column is called uuid_ in the lambda because the argument already uses that name.
   */
  public fun selectIdentityByUuid(uuid: String): Query<Project_identity> =
      selectIdentityByUuid(uuid) { project_id, uuid_, created_at ->
    Project_identity(
      project_id,
      uuid_,
      created_at
    )
  }

  /**
   * Looks up one cache entry by hash, whether pinned or not. A missing hash gives an empty result.
   */
  public fun <T : Any> selectBlob(hash: String, mapper: (
    hash: String,
    size: Long,
    last_used: String,
    pinned: Long,
  ) -> T): Query<T> = SelectBlobQuery(hash) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * Builds a Blob_cache row from hash, size, last_used text and pinned flag.
   */
  public fun selectBlob(hash: String): Query<Blob_cache> = selectBlob(hash) { hash_, size,
      last_used, pinned ->
    Blob_cache(
      hash_,
      size,
      last_used,
      pinned
    )
  }

  /**
   * Lists unpinned cache entries in eviction order: least recently used first, and the larger blob
   * first when two share last_used. last_used is text, so the ordering compares strings. It
   * follows time only when the stored format's text order matches time order, as with fixed-width
   * ISO timestamps. Pinned entries never appear here.
   */
  public fun <T : Any> selectAllBlobsByLruThenSize(mapper: (
    hash: String,
    size: Long,
    last_used: String,
    pinned: Long,
  ) -> T): Query<T> = Query(-447776935, arrayOf("blob_cache"), driver, "Catalog.sq",
      "selectAllBlobsByLruThenSize", """
  |SELECT blob_cache.hash, blob_cache.size, blob_cache.last_used, blob_cache.pinned FROM blob_cache WHERE pinned = 0 ORDER BY last_used ASC, size DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * Default form building Blob_cache rows in the same eviction order.
   */
  public fun selectAllBlobsByLruThenSize(): Query<Blob_cache> = selectAllBlobsByLruThenSize { hash,
      size, last_used, pinned ->
    Blob_cache(
      hash,
      size,
      last_used,
      pinned
    )
  }

  /**
   * Totals the size of every cached blob, pinned ones included. SUM returns NULL over an empty
   * table, and COALESCE turns that into 0, so the !! read always gets a number.
   */
  public fun sumBlobCacheBytes(): Query<Long> = Query(359717445, arrayOf("blob_cache"), driver,
      "Catalog.sq", "sumBlobCacheBytes",
      "SELECT COALESCE(SUM(size), 0) AS total FROM blob_cache") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Lists unarchived projects needing import repair. A project qualifies when mac_paths_count is
   * above 0 or has_project_info is 0, and no repair_acks row with scope 'mac_import' names it. A
   * NULL count counts as 0 and a NULL has_project_info counts as 1. Example: count NULL and info
   * NULL is left out; count 3 is kept; info 0 is kept. Projects with the highest counts come
   * first, and SQLite sorts NULL counts last when descending.
   */
  public fun <T : Any> selectMacImportProjects(mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    mac_paths_count: Long?,
    has_project_info: Long?,
  ) -> T): Query<T> = Query(2093407078, arrayOf("projects", "repair_acks"), driver, "Catalog.sq",
      "selectMacImportProjects",
      """
  |SELECT id, path, name, parent_dir, mac_paths_count, has_project_info
  |FROM projects
  |WHERE is_archived = 0
  |  AND (COALESCE(mac_paths_count, 0) > 0 OR COALESCE(has_project_info, 1) = 0)
  |  AND id NOT IN (SELECT project_id FROM repair_acks WHERE scope = 'mac_import')
  |ORDER BY mac_paths_count DESC, last_modified DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)
    )
  }

  /**
   * Builds SelectMacImportProjects rows, keeping both nullable columns as they are.
   */
  public fun selectMacImportProjects(): Query<SelectMacImportProjects> =
      selectMacImportProjects { id, path, name, parent_dir, mac_paths_count, has_project_info ->
    SelectMacImportProjects(
      id,
      path,
      name,
      parent_dir,
      mac_paths_count,
      has_project_info
    )
  }

  /**
   * Lists flagged samples of unarchived projects, each paired with its project's path and name. It
   * skips any sample whose project and path match a repair_acks row with scope 'missing_sample'.
   * Rows follow the project's last_modified, newest first, capped by limit.
   */
  public fun <T : Any> selectMissingSamples(limit: Long, mapper: (
    project_id: Long,
    sample_path: String,
    sample_size: Long?,
    project_path: String,
    project_name: String,
  ) -> T): Query<T> = SelectMissingSamplesQuery(limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * Builds SelectMissingSamples rows; sample_size stays null where the size was never stored.
   */
  public fun selectMissingSamples(limit: Long): Query<SelectMissingSamples> =
      selectMissingSamples(limit) { project_id, sample_path, sample_size, project_path,
      project_name ->
    SelectMissingSamples(
      project_id,
      sample_path,
      sample_size,
      project_path,
      project_name
    )
  }

  /**
   * Counts the same rows selectMissingSamples would return without a limit, using identical join
   * and filters. The total therefore matches the full list even when the list is capped. It
   * listens on all three tables the filter reads.
   */
  public fun countMissingSamples(): Query<Long> = Query(-329262266, arrayOf("project_samples",
      "projects", "repair_acks"), driver, "Catalog.sq", "countMissingSamples",
      """
  |SELECT COUNT(*)
  |FROM project_samples ps
  |JOIN projects p ON p.id = ps.project_id
  |WHERE ps.is_missing = 1
  |  AND p.is_archived = 0
  |  AND NOT EXISTS (
  |    SELECT 1 FROM repair_acks ra
  |    WHERE ra.scope = 'missing_sample'
  |      AND ra.project_id = ps.project_id
  |      AND ra.payload = ps.sample_path
  |  )
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Finds up to 50 archive candidates: unarchived projects with no color_tag and a last_modified
   * strictly below cutoff, oldest first. Example: with cutoff 1000.0, a project at 999.5 qualifies
   * and one at exactly 1000.0 does not. Archiving a project with setArchived removes it from the
   * next run, which lets the next oldest in.
   */
  public fun <T : Any> selectArchiveCandidates(cutoff: Double, mapper: (
    id: Long,
    path: String,
    name: String,
    parent_dir: String,
    last_modified: Double,
  ) -> T): Query<T> = SelectArchiveCandidatesQuery(cutoff) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!
    )
  }

  /**
   * Builds SelectArchiveCandidates rows from the five selected columns.
   */
  public fun selectArchiveCandidates(cutoff: Double): Query<SelectArchiveCandidates> =
      selectArchiveCandidates(cutoff) { id, path, name, parent_dir, last_modified ->
    SelectArchiveCandidates(
      id,
      path,
      name,
      parent_dir,
      last_modified
    )
  }

  /**
   * Reads the decision stored for one proposal key. An empty result means no decision has been
   * recorded by insertProposalAck.
   */
  public fun <T : Any> selectProposalAck(proposal_key: String, mapper: (
    proposal_key: String,
    status: String,
    decided_at: String,
  ) -> T): Query<T> = SelectProposalAckQuery(proposal_key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * The key column is called proposal_key_ in the lambda because the argument already uses that
   * name.
   */
  public fun selectProposalAck(proposal_key: String): Query<Proposal_acks> =
      selectProposalAck(proposal_key) { proposal_key_, status, decided_at ->
    Proposal_acks(
      proposal_key_,
      status,
      decided_at
    )
  }

  /**
   * Searches the sample index for files with this exact filename and byte size, returning at most
   * 5 rows, newest mtime first. Example: if 8 indexed files match 'kick.wav' at 48000 bytes, only
   * the 5 most recently modified come back.
   */
  public fun <T : Any> selectSamplesByFilenameAndSize(
    filename: String,
    size_bytes: Long,
    mapper: (
      id: Long,
      path: String,
      filename: String,
      size_bytes: Long,
      mtime: Double,
      parent_dir: String,
    ) -> T,
  ): Query<T> = SelectSamplesByFilenameAndSizeQuery(filename, size_bytes) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * Builds Samples rows; filename_ and size_bytes_ avoid shadowing the arguments.
   */
  public fun selectSamplesByFilenameAndSize(filename: String, size_bytes: Long): Query<Samples> =
      selectSamplesByFilenameAndSize(filename, size_bytes) { id, path, filename_, size_bytes_, mtime,
      parent_dir ->
    Samples(
      id,
      path,
      filename_,
      size_bytes_,
      mtime,
      parent_dir
    )
  }

  /**
   * Like selectSamplesByFilenameAndSize but ignores size, so files of any length with the same
   * name match. The same cap of 5 and newest-first order apply.
   */
  public fun <T : Any> selectSamplesByFilename(filename: String, mapper: (
    id: Long,
    path: String,
    filename: String,
    size_bytes: Long,
    mtime: Double,
    parent_dir: String,
  ) -> T): Query<T> = SelectSamplesByFilenameQuery(filename) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * Builds Samples rows from the name-only search.
   */
  public fun selectSamplesByFilename(filename: String): Query<Samples> = selectSamplesByFilename(filename)
      { id, path, filename_, size_bytes, mtime, parent_dir ->
    Samples(
      id,
      path,
      filename_,
      size_bytes,
      mtime,
      parent_dir
    )
  }

  /**
   * Counts indexed sample files; COUNT(*) returns 0 on an empty table, never an empty result.
   */
  public fun countSamples(): Query<Long> = Query(-167044634, arrayOf("samples"), driver, "Catalog.sq",
      "countSamples", "SELECT COUNT(*) FROM samples") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Writes a project row keyed on the values given. If the row clashes with an existing one on a
   * unique or primary key, SQLite's REPLACE deletes the old row and inserts a new one. Columns
   * left out of the list then take their defaults rather than keeping earlier values. Those
   * columns are key, length_seconds, file_hash, is_archived, color_tag, notes, has_project_info,
   * is_missing and last_seen. The new row may also get a different id.
   */
  public fun insertOrReplaceProject(
    path: String,
    name: String,
    parent_dir: String,
    tempo: Double?,
    time_sig_num: Long?,
    time_sig_den: Long?,
    track_count: Long,
    audio_tracks: Long,
    midi_tracks: Long,
    return_tracks: Long,
    live_version: String?,
    last_modified: Double,
    last_scanned: Double,
    parse_status: String?,
    parse_error: String?,
    mac_paths_count: Long?,
    effort_score: Long?,
    effort_breakdown: String?,
    file_size_bytes: Long?,
  ): QueryResult<Long> {
    // The trailing 19 is the parameter count and must equal the number of ? placeholders and bind
    // calls below. Bind indexes are zero-based and follow the column list.
    val result = driver.execute(-1996300723,
        """
        |INSERT OR REPLACE INTO projects (path, name, parent_dir, tempo, time_sig_num, time_sig_den, track_count, audio_tracks, midi_tracks, return_tracks, live_version, last_modified, last_scanned, parse_status, parse_error, mac_paths_count, effort_score, effort_breakdown, file_size_bytes)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 19) {
          // Binding order must match the column list in the SQL above. Swapping two binds of the
          // same type, such as name and parent_dir, would store the values in the wrong columns
          // without any error.
          bindString(0, path)
          bindString(1, name)
          bindString(2, parent_dir)
          // A null tempo binds SQL NULL; the nullable time signature, version, status, count,
          // effort and size values below are bound the same way.
          bindDouble(3, tempo)
          bindLong(4, time_sig_num)
          bindLong(5, time_sig_den)
          bindLong(6, track_count)
          bindLong(7, audio_tracks)
          bindLong(8, midi_tracks)
          bindLong(9, return_tracks)
          bindString(10, live_version)
          bindDouble(11, last_modified)
          bindDouble(12, last_scanned)
          bindString(13, parse_status)
          bindString(14, parse_error)
          bindLong(15, mac_paths_count)
          bindLong(16, effort_score)
          bindString(17, effort_breakdown)
          bindLong(18, file_size_bytes)
        }
    // Tells listeners on projects that the table changed, which re-runs every project read above.
    // Inside a transaction the notice waits until commit.
    notifyQueries(-1996300723) { emit ->
      emit("projects")
    }
    // Returns the driver's result for the statement, which carries the number of rows it changed.
    return result
  }

  /**
   * Appends one sample row with an explicit missing flag and no size. It is a plain INSERT with no
   * conflict clause, so a constraint failure surfaces as an exception from the driver rather than
   * being skipped.
   */
  public fun insertProjectSampleWithMissing(
    project_id: Long,
    sample_path: String,
    is_missing: Long,
  ): QueryResult<Long> {
    // Three placeholders, so the parameter count passed is 3 and binds run from index 0 to 2.
    val result = driver.execute(-1967004062,
        "INSERT INTO project_samples (project_id, sample_path, is_missing) VALUES (?, ?, ?)", 3) {
          bindLong(0, project_id)
          bindString(1, sample_path)
          bindLong(2, is_missing)
        }
    // Only project_samples is announced. Queries that also listen on that table, such as the
    // with-missing project lists, re-run as a result.
    notifyQueries(-1967004062) { emit ->
      emit("project_samples")
    }
    return result
  }

  /**
   * Same as insertProjectSampleWithMissing but also stores size_bytes. That size is what
   * selectSampleEntriesForProject and selectMissingSamples later report. A null size is bound as
   * SQL NULL.
   */
  public fun insertProjectSampleWithMissingAndSize(
    project_id: Long,
    sample_path: String,
    is_missing: Long,
    size_bytes: Long?,
  ): QueryResult<Long> {
    // The four placeholders match the four bind calls below, indexes 0 to 3.
    val result = driver.execute(1282746806,
        """
        |INSERT INTO project_samples (project_id, sample_path, is_missing, size_bytes)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, project_id)
          bindString(1, sample_path)
          bindLong(2, is_missing)
          bindLong(3, size_bytes)
        }
    notifyQueries(1282746806) { emit ->
      emit("project_samples")
    }
    return result
  }

  /**
   * Deletes every project row with no WHERE clause.
   */
  public fun deleteAllProjects(): QueryResult<Long> {
    // Zero parameters are passed and no binder block is given because the statement has no
    // placeholders.
    val result = driver.execute(-1397129180, "DELETE FROM projects", 0)
    // Announces six tables even though the SQL names only projects. Listeners on the dependent
    // tables re-run as well, because rows there can change along with the deleted projects.
    notifyQueries(-1397129180) { emit ->
      emit("project_identity")
      emit("project_plugins")
      emit("project_samples")
      emit("project_tags")
      emit("projects")
      emit("repair_acks")
    }
    return result
  }

  /**
   * Sets the archive flag for one project; archived comes first, matching the order of the
   * placeholders. Example: setArchived(1, 42) moves project 42 from selectAllProjects into
   * selectArchivedProjectsWithMissing. An unknown id changes no rows, and the result reports 0.
   */
  public fun setArchived(archived: Long, id: Long): QueryResult<Long> {
    val result = driver.execute(-256387336,
        "UPDATE projects SET is_archived = ? WHERE id = ?", 2) {
          bindLong(0, archived)
          bindLong(1, id)
        }
    notifyQueries(-256387336) { emit ->
      emit("projects")
    }
    return result
  }

  /**
   * Rewrites a project's path and parent_dir by id, keeping every other column. The caller
   * supplies both values, so this call does nothing to keep them consistent with each other.
   */
  public fun updateProjectPath(
    path: String,
    parent_dir: String,
    id: Long,
  ): QueryResult<Long> {
    val result = driver.execute(1544976361,
        "UPDATE projects SET path = ?, parent_dir = ? WHERE id = ?", 3) {
          bindString(0, path)
          bindString(1, parent_dir)
          bindLong(2, id)
        }
    notifyQueries(1544976361) { emit ->
      emit("projects")
    }
    return result
  }

  /**
   * Despite changing the name, this also overwrites path for the row, so callers must pass the
   * full new path. Passing the old path keeps it unchanged.
   */
  public fun updateProjectName(
    name: String,
    path: String,
    id: Long,
  ): QueryResult<Long> {
    val result = driver.execute(1544916559,
        "UPDATE projects SET name = ?, path = ? WHERE id = ?", 3) {
          bindString(0, name)
          bindString(1, path)
          bindLong(2, id)
        }
    notifyQueries(1544916559) { emit ->
      emit("projects")
    }
    return result
  }

  /**
   * Removes every tag link of one project but leaves the tags table alone, so tag names stay
   * available to other projects and to attachTagToProject.
   */
  public fun clearTagsForProject(project_id: Long): QueryResult<Long> {
    val result = driver.execute(-337527990, "DELETE FROM project_tags WHERE project_id = ?", 1) {
          bindLong(0, project_id)
        }
    notifyQueries(-337527990) { emit ->
      emit("project_tags")
    }
    return result
  }

  /**
   * Adds a tag name unless inserting it would break a constraint, in which case OR IGNORE skips
   * the row silently. Calling it for a name that already exists therefore changes nothing when the
   * name is unique.
   */
  public fun insertTagIfAbsent(name: String): QueryResult<Long> {
    val result = driver.execute(1093477771, "INSERT OR IGNORE INTO tags (name) VALUES (?)", 1) {
          bindString(0, name)
        }
    notifyQueries(1093477771) { emit ->
      emit("tags")
    }
    return result
  }

  /**
   * Links a project to a tag by name. The INSERT takes its row from a SELECT on tags, so
   * insertTagIfAbsent must run first for a new name. Example: attaching 'ambient' before that tag
   * exists selects no row, inserts nothing, and raises no error. A link that would break a
   * constraint is ignored.
   */
  public fun attachTagToProject(project_id: Long, name: String): QueryResult<Long> {
    val result = driver.execute(-296426123,
        """
        |INSERT OR IGNORE INTO project_tags (project_id, tag_id)
        |SELECT ?, id FROM tags WHERE name = ?
        """.trimMargin(), 2) {
          bindLong(0, project_id)
          bindString(1, name)
        }
    notifyQueries(-296426123) { emit ->
      emit("project_tags")
    }
    return result
  }

  /**
   * Clears a project's plugin rows; running this before insertProjectPlugin replaces the whole
   * list rather than adding to it.
   */
  public fun deletePluginsForProject(project_id: Long): QueryResult<Long> {
    val result = driver.execute(658081273, "DELETE FROM project_plugins WHERE project_id = ?", 1) {
          bindLong(0, project_id)
        }
    notifyQueries(658081273) { emit ->
      emit("project_plugins")
    }
    return result
  }

  /**
   * Adds one plugin entry; a null track_name is stored as NULL and later read back as null by
   * selectPluginsForProject.
   */
  public fun insertProjectPlugin(
    project_id: Long,
    plugin_name: String,
    plugin_type: String,
    track_name: String?,
  ): QueryResult<Long> {
    val result = driver.execute(1280753159,
        """
        |INSERT INTO project_plugins (project_id, plugin_name, plugin_type, track_name)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, project_id)
          bindString(1, plugin_name)
          bindString(2, plugin_type)
          bindString(3, track_name)
        }
    notifyQueries(1280753159) { emit ->
      emit("project_plugins")
    }
    return result
  }

  /**
   * Clears every sample row of a project, flagged or not. This resets the missing count to 0 until
   * new rows are inserted.
   */
  public fun deleteSamplesForProject(project_id: Long): QueryResult<Long> {
    val result = driver.execute(271425314, "DELETE FROM project_samples WHERE project_id = ?", 1)
        {
          bindLong(0, project_id)
        }
    notifyQueries(271425314) { emit ->
      emit("project_samples")
    }
    return result
  }

  /**
   * Stores a sample path with only the project link. is_missing and size_bytes take their column
   * defaults, so the missing state of such rows depends on the schema's default.
   */
  public fun insertProjectSample(project_id: Long, sample_path: String): QueryResult<Long> {
    val result = driver.execute(1356252286,
        "INSERT INTO project_samples (project_id, sample_path) VALUES (?, ?)", 2) {
          bindLong(0, project_id)
          bindString(1, sample_path)
        }
    notifyQueries(1356252286) { emit ->
      emit("project_samples")
    }
    return result
  }

  /**
   * Stores a project's uuid and creation time. On a key clash, REPLACE deletes the old identity
   * row and inserts this one, so it overwrites an earlier uuid or created_at. A null project_id is
   * bound as SQL NULL.
   */
  public fun upsertProjectIdentity(
    project_id: Long?,
    uuid: String,
    created_at: String,
  ): QueryResult<Long> {
    val result = driver.execute(1590593884,
        """
        |INSERT OR REPLACE INTO project_identity (project_id, uuid, created_at)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindLong(0, project_id)
          bindString(1, uuid)
          bindString(2, created_at)
        }
    notifyQueries(1590593884) { emit ->
      emit("project_identity")
    }
    return result
  }

  /**
   * Same values as upsertProjectIdentity, but OR IGNORE keeps an existing row untouched. Calling
   * it twice with different uuids for the same key leaves the first uuid in place.
   */
  public fun insertProjectIdentityIfAbsent(
    project_id: Long?,
    uuid: String,
    created_at: String,
  ): QueryResult<Long> {
    val result = driver.execute(-287056024,
        """
        |INSERT OR IGNORE INTO project_identity (project_id, uuid, created_at)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindLong(0, project_id)
          bindString(1, uuid)
          bindString(2, created_at)
        }
    notifyQueries(-287056024) { emit ->
      emit("project_identity")
    }
    return result
  }

  /**
   * Appends one snapshot revision with no conflict clause. A clash on a unique key raises an error
   * instead of overwriting. parent_rev and label may be null.
   */
  public fun insertSnapshot(
    project_uuid: String,
    rev: Long,
    parent_rev: Long?,
    timestamp: String,
    host_id: String,
    kind: String,
    label: String?,
    manifest_path: String,
    manifest_hash: String,
    file_count: Long,
    total_bytes: Long,
    new_bytes: Long,
  ): QueryResult<Long> {
    // Twelve placeholders and a parameter count of 12; bind indexes 0 to 11 follow the column
    // list.
    val result = driver.execute(1382644361,
        """
        |INSERT INTO snapshots (project_uuid, rev, parent_rev, timestamp, host_id, kind, label, manifest_path, manifest_hash, file_count, total_bytes, new_bytes)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 12) {
          bindString(0, project_uuid)
          bindLong(1, rev)
          bindLong(2, parent_rev)
          bindString(3, timestamp)
          bindString(4, host_id)
          bindString(5, kind)
          bindString(6, label)
          bindString(7, manifest_path)
          bindString(8, manifest_hash)
          bindLong(9, file_count)
          bindLong(10, total_bytes)
          bindLong(11, new_bytes)
        }
    notifyQueries(1382644361) { emit ->
      emit("snapshots")
    }
    return result
  }

  /**
   * Writes a full sync row. Because REPLACE deletes and re-inserts on a project_uuid clash, the
   * columns not listed take their defaults. That resets lock_owner, lock_expires and last_pulled
   * instead of keeping the old values.
   */
  public fun insertOrReplaceSyncState(
    project_uuid: String,
    local_rev: Long,
    cloud_head_rev: Long,
    dirty: Long,
    self_contained: Long,
    updated_at: Long,
  ): QueryResult<Long> {
    // Six placeholders match the six bind calls below, in column order.
    val result = driver.execute(-1511278358,
        """
        |INSERT OR REPLACE INTO sync_state (project_uuid, local_rev, cloud_head_rev, dirty, self_contained, updated_at)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, project_uuid)
          bindLong(1, local_rev)
          bindLong(2, cloud_head_rev)
          bindLong(3, dirty)
          bindLong(4, self_contained)
          bindLong(5, updated_at)
        }
    notifyQueries(-1511278358) { emit ->
      emit("sync_state")
    }
    return result
  }

  /**
   * Records a new cloud head for a project. A new uuid gets a row with local_rev 0, dirty 0 and
   * self_contained 0. An existing row changes only cloud_head_rev and updated_at and keeps
   * local_rev, dirty and the lock fields. Example: a row (local_rev 4, dirty 1) updated with head
   * 7 becomes (4, 7, dirty 1).
   */
  public fun markSyncStateCloudHead(
    project_uuid: String,
    cloud_head_rev: Long,
    updated_at: Long,
  ): QueryResult<Long> {
    // The upsert clause has its own placeholders, so the statement takes five parameters even
    // though only three values are passed in.
    val result = driver.execute(1468320824,
        """
        |INSERT INTO sync_state (project_uuid, local_rev, cloud_head_rev, dirty, self_contained, updated_at)
        |VALUES (?, 0, ?, 0, 0, ?)
        |ON CONFLICT(project_uuid) DO UPDATE SET cloud_head_rev = ?, updated_at = ?
        """.trimMargin(), 5) {
          bindString(0, project_uuid)
          bindLong(1, cloud_head_rev)
          bindLong(2, updated_at)
          // Indexes 3 and 4 repeat cloud_head_rev and updated_at for the DO UPDATE SET clause.
          // Dropping them would leave those placeholders bound to NULL.
          bindLong(3, cloud_head_rev)
          bindLong(4, updated_at)
        }
    notifyQueries(1468320824) { emit ->
      emit("sync_state")
    }
    return result
  }

  /**
   * Records a cached blob by hash. On a clash, REPLACE overwrites size, last_used and pinned with
   * the given values, so re-inserting an entry with pinned 0 unpins it.
   */
  public fun insertBlobCache(
    hash: String,
    size: Long,
    last_used: String,
    pinned: Long,
  ): QueryResult<Long> {
    val result = driver.execute(478395840,
        """
        |INSERT OR REPLACE INTO blob_cache (hash, size, last_used, pinned)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, hash)
          bindLong(1, size)
          bindString(2, last_used)
          bindLong(3, pinned)
        }
    notifyQueries(478395840) { emit ->
      emit("blob_cache")
    }
    return result
  }

  /**
   * Updates last_used for an existing hash, which moves it later in selectAllBlobsByLruThenSize. A
   * hash that is not cached changes no rows and creates nothing.
   */
  public fun touchBlob(last_used: String, hash: String): QueryResult<Long> {
    val result = driver.execute(-1979195120,
        "UPDATE blob_cache SET last_used = ? WHERE hash = ?", 2) {
          bindString(0, last_used)
          bindString(1, hash)
        }
    notifyQueries(-1979195120) { emit ->
      emit("blob_cache")
    }
    return result
  }

  /**
   * Removes a cache entry by hash whether pinned or not, which lowers sumBlobCacheBytes by that
   * entry's size.
   */
  public fun deleteBlob(hash: String): QueryResult<Long> {
    val result = driver.execute(-2132346668, "DELETE FROM blob_cache WHERE hash = ?", 1) {
          bindString(0, hash)
        }
    notifyQueries(-2132346668) { emit ->
      emit("blob_cache")
    }
    return result
  }

  /**
   * Records that a repair item was acknowledged. With scope 'mac_import', the project drops out of
   * selectMacImportProjects. With scope 'missing_sample' and the sample path as payload, that
   * sample drops out of selectMissingSamples and countMissingSamples. Re-acknowledging an item
   * that clashes on a key replaces the row, so acked_at takes the newer value.
   */
  public fun insertRepairAck(
    scope: String,
    project_id: Long,
    payload: String,
    acked_at: String,
  ): QueryResult<Long> {
    val result = driver.execute(-1091400297,
        """
        |INSERT OR REPLACE INTO repair_acks (scope, project_id, payload, acked_at)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(0, scope)
          bindLong(1, project_id)
          bindString(2, payload)
          bindString(3, acked_at)
        }
    notifyQueries(-1091400297) { emit ->
      emit("repair_acks")
    }
    return result
  }

  /**
   * Stores or overwrites the decision for a proposal key, which selectProposalAck then returns.
   */
  public fun insertProposalAck(
    proposal_key: String,
    status: String,
    decided_at: String,
  ): QueryResult<Long> {
    val result = driver.execute(-851132078,
        """
        |INSERT OR REPLACE INTO proposal_acks (proposal_key, status, decided_at)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(0, proposal_key)
          bindString(1, status)
          bindString(2, decided_at)
        }
    notifyQueries(-851132078) { emit ->
      emit("proposal_acks")
    }
    return result
  }

  /**
   * Adds or refreshes a file in the sample index. On a key clash, REPLACE deletes and re-inserts
   * the row, so the indexed entry may receive a new id.
   */
  public fun upsertSample(
    path: String,
    filename: String,
    size_bytes: Long,
    mtime: Double,
    parent_dir: String,
  ): QueryResult<Long> {
    val result = driver.execute(-540037723,
        """
        |INSERT OR REPLACE INTO samples (path, filename, size_bytes, mtime, parent_dir)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, path)
          bindString(1, filename)
          bindLong(2, size_bytes)
          bindDouble(3, mtime)
          bindString(4, parent_dir)
        }
    notifyQueries(-540037723) { emit ->
      emit("samples")
    }
    return result
  }

  /**
   * Deletes index rows whose parent_dir matches a LIKE pattern that the caller builds. Example:
   * '/lib/drums/%' removes rows under '/lib/drums/' and any of its subfolders. A pattern without %
   * matches only equal text, but an underscore still matches any single character. SQLite's LIKE
   * ignores case for ASCII letters by default.
   */
  public fun deleteSamplesUnder(parent_glob: String): QueryResult<Long> {
    val result = driver.execute(439440006, "DELETE FROM samples WHERE parent_dir LIKE ?", 1) {
          bindString(0, parent_glob)
        }
    notifyQueries(439440006) { emit ->
      emit("samples")
    }
    return result
  }

  /**
   * Points a missing sample at a found file: it rewrites the stored path and clears the missing
   * flag for rows matching both project and old path. The new path is bound first, matching the
   * SET clause. If no row has old_path, nothing changes and the result reports 0. Afterwards the
   * row leaves selectMissingSamples and the project's missing count drops.
   */
  public fun applyMissingSampleMatch(
    new_path: String,
    project_id: Long,
    old_path: String,
  ): QueryResult<Long> {
    val result = driver.execute(-1658774633,
        """
        |UPDATE project_samples
        |SET sample_path = ?, is_missing = 0
        |WHERE project_id = ? AND sample_path = ?
        """.trimMargin(), 3) {
          bindString(0, new_path)
          bindLong(1, project_id)
          bindString(2, old_path)
        }
    notifyQueries(-1658774633) { emit ->
      emit("project_samples")
    }
    return result
  }

  /**
   * Each inner query class keeps its arguments as fields, binds them on every execute, and
   * registers listeners only for the tables its SQL reads. A notice for another table therefore
   * does not re-run it.
   */
  private inner class SelectProjectByIdWithMissingQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on both tables because the count subquery reads project_samples. A sample change
     * therefore refreshes the single project view too.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("projects", "project_samples", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("projects", "project_samples", listener = listener)
    }

    /**
     * Same missing-sample subquery as the list queries, but filtered to one id with no ORDER BY,
     * since at most one row can match a primary key lookup.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(943874109,
        """
        |SELECT p.id, p.path, p.name, p.parent_dir, p.tempo, p.time_sig_num, p.time_sig_den, p.key, p.track_count, p.audio_tracks, p.midi_tracks, p.return_tracks, p.length_seconds, p.live_version, p.last_modified, p.last_scanned, p.file_hash, p.is_archived, p.color_tag, p.notes, p.effort_score, p.effort_breakdown, p.parse_status, p.parse_error, p.mac_paths_count, p.has_project_info, p.file_size_bytes, p.is_missing, p.last_seen,
        |       COALESCE((SELECT COUNT(*) FROM project_samples ps
        |                 WHERE ps.project_id = p.id AND ps.is_missing = 1), 0) AS missing_sample_count
        |FROM projects p
        |WHERE p.id = ?
        """.trimMargin(), mapper, 1) {
      // The single placeholder takes the id field captured when the query was built, so
      // re-executions always use that id.
      bindLong(0, id)
    }

    /**
     * Gives the query a readable name of file and label when it is printed.
     */
    override fun toString(): String = "Catalog.sq:selectProjectByIdWithMissing"
  }

  /**
   * Holds the id for selectProjectById and listens only on projects, so sample edits do not
   * refresh it.
   */
  private inner class SelectProjectByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("projects", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("projects", listener = listener)
    }

    /**
     * Selects the 29 project columns for one id, in the order the mapper lambda reads them.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-58727037,
        """SELECT projects.id, projects.path, projects.name, projects.parent_dir, projects.tempo, projects.time_sig_num, projects.time_sig_den, projects.key, projects.track_count, projects.audio_tracks, projects.midi_tracks, projects.return_tracks, projects.length_seconds, projects.live_version, projects.last_modified, projects.last_scanned, projects.file_hash, projects.is_archived, projects.color_tag, projects.notes, projects.effort_score, projects.effort_breakdown, projects.parse_status, projects.parse_error, projects.mac_paths_count, projects.has_project_info, projects.file_size_bytes, projects.is_missing, projects.last_seen FROM projects WHERE id = ?""",
        mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "Catalog.sq:selectProjectById"
  }

  /**
   * Holds the exact path for selectProjectByPath; the string is bound as is, without
   * normalization.
   */
  private inner class SelectProjectByPathQuery<out T : Any>(
    public val path: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("projects", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("projects", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-601898355,
        """SELECT projects.id, projects.path, projects.name, projects.parent_dir, projects.tempo, projects.time_sig_num, projects.time_sig_den, projects.key, projects.track_count, projects.audio_tracks, projects.midi_tracks, projects.return_tracks, projects.length_seconds, projects.live_version, projects.last_modified, projects.last_scanned, projects.file_hash, projects.is_archived, projects.color_tag, projects.notes, projects.effort_score, projects.effort_breakdown, projects.parse_status, projects.parse_error, projects.mac_paths_count, projects.has_project_info, projects.file_size_bytes, projects.is_missing, projects.last_seen FROM projects WHERE path = ?""",
        mapper, 1) {
      bindString(0, path)
    }

    override fun toString(): String = "Catalog.sq:selectProjectByPath"
  }

  /**
   * Backs countMissingSamplesForProject and listens only on project_samples, which is the only
   * table its SQL reads.
   */
  private inner class CountMissingSamplesForProjectQuery<out T : Any>(
    public val project_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_samples", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_samples", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1172498934,
        """SELECT COUNT(*) FROM project_samples WHERE project_id = ? AND is_missing = 1""", mapper, 1)
        {
          bindLong(0, project_id)
        }

    override fun toString(): String = "Catalog.sq:countMissingSamplesForProject"
  }

  /**
   * Backs selectProjectIdByPath; like the full path lookup it matches the path text exactly.
   */
  private inner class SelectProjectIdByPathQuery<out T : Any>(
    public val path: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("projects", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("projects", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1126390968, """SELECT id FROM projects WHERE path = ?""", mapper, 1) {
      bindString(0, path)
    }

    override fun toString(): String = "Catalog.sq:selectProjectIdByPath"
  }

  /**
   * Backs selectProjectsByIds. The ids collection is held as given and read again on each execute,
   * so later changes to a mutable collection affect re-runs.
   */
  private inner class SelectProjectsByIdsQuery<out T : Any>(
    public val ids: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("projects", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("projects", listener = listener)
    }

    /**
     * The SQL text depends on ids.size, so a null identifier is passed instead of a fixed number.
     * The parameter count is ids.size.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // Builds the parenthesized list of placeholders for the IN clause, one per id. Example:
      // three ids give a list with three ? marks, and the bind loop fills indexes 0 to 2.
      val idsIndexes = createArguments(count = ids.size)
      return driver.executeQuery(null,
          """SELECT projects.id, projects.path, projects.name, projects.parent_dir, projects.tempo, projects.time_sig_num, projects.time_sig_den, projects.key, projects.track_count, projects.audio_tracks, projects.midi_tracks, projects.return_tracks, projects.length_seconds, projects.live_version, projects.last_modified, projects.last_scanned, projects.file_hash, projects.is_archived, projects.color_tag, projects.notes, projects.effort_score, projects.effort_breakdown, projects.parse_status, projects.parse_error, projects.mac_paths_count, projects.has_project_info, projects.file_size_bytes, projects.is_missing, projects.last_seen FROM projects WHERE id IN $idsIndexes ORDER BY last_modified DESC""",
          mapper, ids.size) {
        // Bind indexes run from 0 in the collection's iteration order. An empty collection binds
        // nothing.
        var parameterIndex = 0
        ids.forEach {
          bindLong(parameterIndex++, it)
        }
      }
    }

    override fun toString(): String = "Catalog.sq:selectProjectsByIds"
  }

  /**
   * Backs selectTagsForProject and listens on tags and project_tags, the two tables in its join.
   */
  private inner class SelectTagsForProjectQuery<out T : Any>(
    public val project_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("tags", "project_tags", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("tags", "project_tags", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1073375983,
        """
        |SELECT t.name FROM tags t
        |JOIN project_tags pt ON pt.tag_id = t.id
        |WHERE pt.project_id = ?
        |ORDER BY t.name
        """.trimMargin(), mapper, 1) {
      bindLong(0, project_id)
    }

    override fun toString(): String = "Catalog.sq:selectTagsForProject"
  }

  /**
   * Backs selectTagPairsForProjects with the same per-id placeholder expansion and null identifier
   * as SelectProjectsByIdsQuery.
   */
  private inner class SelectTagPairsForProjectsQuery<out T : Any>(
    public val ids: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_tags", "tags", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_tags", "tags", listener = listener)
    }

    /**
     * The placeholder list is rebuilt on each execute from the current size of ids, so the text
     * and the bind count stay in step.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val idsIndexes = createArguments(count = ids.size)
      return driver.executeQuery(null,
          """
          |SELECT pt.project_id, t.name FROM project_tags pt
          |JOIN tags t ON t.id = pt.tag_id
          |WHERE pt.project_id IN $idsIndexes
          |ORDER BY pt.project_id, t.name
          """.trimMargin(), mapper, ids.size) {
        var parameterIndex = 0
        ids.forEach {
          bindLong(parameterIndex++, it)
        }
      }
    }

    override fun toString(): String = "Catalog.sq:selectTagPairsForProjects"
  }

  /**
   * Backs selectPluginsForProject and listens only on project_plugins.
   */
  private inner class SelectPluginsForProjectQuery<out T : Any>(
    public val project_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_plugins", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_plugins", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1549615816,
        """SELECT plugin_name, plugin_type, track_name FROM project_plugins WHERE project_id = ?""",
        mapper, 1) {
      bindLong(0, project_id)
    }

    override fun toString(): String = "Catalog.sq:selectPluginsForProject"
  }

  /**
   * Backs selectSamplesForProject; it reads only sample_path, so the flag and size columns are not
   * fetched.
   */
  private inner class SelectSamplesForProjectQuery<out T : Any>(
    public val project_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_samples", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_samples", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1162959857, """SELECT sample_path FROM project_samples WHERE project_id = ?""",
        mapper, 1) {
      bindLong(0, project_id)
    }

    override fun toString(): String = "Catalog.sq:selectSamplesForProject"
  }

  /**
   * Backs selectSampleEntriesForProject and returns columns in the order path, flag, size, which
   * the mapper reads by index.
   */
  private inner class SelectSampleEntriesForProjectQuery<out T : Any>(
    public val project_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_samples", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_samples", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2092573394,
        """SELECT sample_path, is_missing, size_bytes FROM project_samples WHERE project_id = ?""",
        mapper, 1) {
      bindLong(0, project_id)
    }

    override fun toString(): String = "Catalog.sq:selectSampleEntriesForProject"
  }

  /**
   * Backs selectIdentityByProjectId and listens on project_identity, which the identity writes and
   * deleteAllProjects announce.
   */
  private inner class SelectIdentityByProjectIdQuery<out T : Any>(
    public val project_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_identity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_identity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2113047849,
        """SELECT project_identity.project_id, project_identity.uuid, project_identity.created_at FROM project_identity WHERE project_id = ?""",
        mapper, 1) {
      bindLong(0, project_id)
    }

    override fun toString(): String = "Catalog.sq:selectIdentityByProjectId"
  }

  /**
   * Backs selectSnapshotsForProject; the ORDER BY rev DESC in its SQL is what puts the latest
   * revision first.
   */
  private inner class SelectSnapshotsForProjectQuery<out T : Any>(
    public val project_uuid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("snapshots", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("snapshots", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(501705111,
        """SELECT snapshots.project_uuid, snapshots.rev, snapshots.parent_rev, snapshots.timestamp, snapshots.host_id, snapshots.kind, snapshots.label, snapshots.manifest_path, snapshots.manifest_hash, snapshots.file_count, snapshots.total_bytes, snapshots.new_bytes FROM snapshots WHERE project_uuid = ? ORDER BY rev DESC""",
        mapper, 1) {
      bindString(0, project_uuid)
    }

    override fun toString(): String = "Catalog.sq:selectSnapshotsForProject"
  }

  /**
   * Backs selectSyncState and listens on sync_state, which all three sync writes announce.
   */
  private inner class SelectSyncStateQuery<out T : Any>(
    public val project_uuid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("sync_state", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("sync_state", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1543602094,
        """SELECT sync_state.project_uuid, sync_state.local_rev, sync_state.cloud_head_rev, sync_state.dirty, sync_state.self_contained, sync_state.lock_owner, sync_state.lock_expires, sync_state.last_pulled, sync_state.updated_at FROM sync_state WHERE project_uuid = ?""",
        mapper, 1) {
      bindString(0, project_uuid)
    }

    override fun toString(): String = "Catalog.sq:selectSyncState"
  }

  /**
   * Backs selectIdentityByUuid, matching the uuid column exactly.
   */
  private inner class SelectIdentityByUuidQuery<out T : Any>(
    public val uuid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_identity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_identity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1107346712,
        """SELECT project_identity.project_id, project_identity.uuid, project_identity.created_at FROM project_identity WHERE uuid = ?""",
        mapper, 1) {
      bindString(0, uuid)
    }

    override fun toString(): String = "Catalog.sq:selectIdentityByUuid"
  }

  /**
   * Backs selectBlob and listens on blob_cache, so touchBlob, insertBlobCache and deleteBlob all
   * refresh it.
   */
  private inner class SelectBlobQuery<out T : Any>(
    public val hash: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("blob_cache", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("blob_cache", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1257924699,
        """SELECT blob_cache.hash, blob_cache.size, blob_cache.last_used, blob_cache.pinned FROM blob_cache WHERE hash = ?""",
        mapper, 1) {
      bindString(0, hash)
    }

    override fun toString(): String = "Catalog.sq:selectBlob"
  }

  /**
   * Backs selectMissingSamples and listens on project_samples, projects and repair_acks. Archiving
   * a project or acknowledging a sample therefore refreshes the list.
   */
  private inner class SelectMissingSamplesQuery<out T : Any>(
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("project_samples", "projects", "repair_acks", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("project_samples", "projects", "repair_acks", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1074861515,
        """
        |SELECT ps.project_id, ps.sample_path, ps.size_bytes AS sample_size,
        |       p.path AS project_path, p.name AS project_name
        |FROM project_samples ps
        |JOIN projects p ON p.id = ps.project_id
        |WHERE ps.is_missing = 1
        |  AND p.is_archived = 0
        |  AND NOT EXISTS (
        |    SELECT 1 FROM repair_acks ra
        |    WHERE ra.scope = 'missing_sample'
        |      AND ra.project_id = ps.project_id
        |      AND ra.payload = ps.sample_path
        |  )
        |ORDER BY p.last_modified DESC
        |LIMIT ?
        """.trimMargin(), mapper, 1) {
      // The limit fills the LIMIT placeholder. SQLite treats a negative LIMIT as no limit, so -1
      // returns every matching row, while 0 returns none.
      bindLong(0, limit)
    }

    override fun toString(): String = "Catalog.sq:selectMissingSamples"
  }

  /**
   * Backs selectArchiveCandidates; the cutoff is compared with last_modified as a double, so both
   * must use the same time unit.
   */
  private inner class SelectArchiveCandidatesQuery<out T : Any>(
    public val cutoff: Double,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("projects", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("projects", listener = listener)
    }

    /**
     * The cap of 50 is written into the SQL, so callers cannot ask for more rows per call.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(255013546,
        """
        |SELECT id, path, name, parent_dir, last_modified
        |FROM projects
        |WHERE is_archived = 0
        |  AND color_tag IS NULL
        |  AND last_modified < ?
        |ORDER BY last_modified ASC
        |LIMIT 50
        """.trimMargin(), mapper, 1) {
      bindDouble(0, cutoff)
    }

    override fun toString(): String = "Catalog.sq:selectArchiveCandidates"
  }

  /**
   * Backs selectProposalAck, looking up one decision by its key.
   */
  private inner class SelectProposalAckQuery<out T : Any>(
    public val proposal_key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("proposal_acks", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("proposal_acks", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1759946961,
        """SELECT proposal_acks.proposal_key, proposal_acks.status, proposal_acks.decided_at FROM proposal_acks WHERE proposal_key = ?""",
        mapper, 1) {
      bindString(0, proposal_key)
    }

    override fun toString(): String = "Catalog.sq:selectProposalAck"
  }

  /**
   * Holds both the filename and the size, which are bound as two parameters at indexes 0 and 1.
   */
  private inner class SelectSamplesByFilenameAndSizeQuery<out T : Any>(
    public val filename: String,
    public val size_bytes: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("samples", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("samples", listener = listener)
    }

    /**
     * The cap of 5 and the newest-mtime ordering are part of the SQL, not of the caller's
     * arguments.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-801971175,
        """
        |SELECT samples.id, samples.path, samples.filename, samples.size_bytes, samples.mtime, samples.parent_dir FROM samples WHERE filename = ? AND size_bytes = ?
        |ORDER BY mtime DESC LIMIT 5
        """.trimMargin(), mapper, 2) {
      bindString(0, filename)
      bindLong(1, size_bytes)
    }

    override fun toString(): String = "Catalog.sq:selectSamplesByFilenameAndSize"
  }

  /**
   * Name-only version of the sample search, with one bound parameter and the same cap of 5.
   */
  private inner class SelectSamplesByFilenameQuery<out T : Any>(
    public val filename: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("samples", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("samples", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2083011233,
        """
        |SELECT samples.id, samples.path, samples.filename, samples.size_bytes, samples.mtime, samples.parent_dir FROM samples WHERE filename = ?
        |ORDER BY mtime DESC LIMIT 5
        """.trimMargin(), mapper, 1) {
      bindString(0, filename)
    }

    override fun toString(): String = "Catalog.sq:selectSamplesByFilename"
  }
}
