/*
 * Holds one result row of project columns together with is_missing, last_seen and
 * missing_sample_count. As a data class, it gets value equality, copy and componentN functions
 * from these thirty constructor fields.
 */
package com.welveren.catalog.db

/**
 * Flag-like columns such as is_archived and is_missing are typed Long rather than Boolean.
 * last_modified, last_scanned and last_seen are Double, and only last_seen of these may be null.
 */
data class SelectArchivedProjectsWithMissing(
    val id: Long,
    val path: String,
    val name: String,
    val parent_dir: String,
    val tempo: Double?,
    val time_sig_num: Long?,
    val time_sig_den: Long?,
    val key: String?,
    val track_count: Long,
    val audio_tracks: Long,
    val midi_tracks: Long,
    val return_tracks: Long,
    val length_seconds: Double?,
    val live_version: String?,
    val last_modified: Double,
    val last_scanned: Double,
    val file_hash: String?,
    val is_archived: Long,
    val color_tag: Long?,
    val notes: String?,
    val effort_score: Long?,
    val effort_breakdown: String?,
    val parse_status: String?,
    val parse_error: String?,
    val mac_paths_count: Long?,
    val has_project_info: Long?,
    val file_size_bytes: Long?,
    val is_missing: Long,
    val last_seen: Double?,
    val missing_sample_count: Long,
)
