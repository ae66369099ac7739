package com.welveren.catalog.db

/** A missing sample of an unarchived project, with the project's path and name. */
data class SelectMissingSamples(
    val project_id: Long,
    val sample_path: String,
    val sample_size: Long?,
    val project_path: String,
    val project_name: String,
)
