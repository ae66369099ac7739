/*
 * Row for a project's sample file; hash and size may be null.
 */
package com.welveren.catalog.db

data class Project_samples(
    val id: Long,
    val project_id: Long,
    val sample_path: String,
    val sample_hash: String?,
    val is_missing: Long,
    val size_bytes: Long?,
)
