package com.welveren.catalog.db

/** Samples of a project, with is_missing flag. */
data class SelectSampleEntriesForProject(
    val sample_path: String,
    val is_missing: Long,
    val size_bytes: Long?,
)
