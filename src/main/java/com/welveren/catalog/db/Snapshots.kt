/*
 * Holds one snapshot record as immutable values, with equals, hashCode and copy generated by the
 * data class.
 */
package com.welveren.catalog.db

data class Snapshots(
    val project_uuid: String,
    val rev: Long,
    val parent_rev: Long?,
    val timestamp: String,
    val host_id: String,
    val kind: String,
    val label: String?,
    val manifest_path: String,
    val manifest_hash: String,
    val file_count: Long,
    val total_bytes: Long,
    val new_bytes: Long
)
