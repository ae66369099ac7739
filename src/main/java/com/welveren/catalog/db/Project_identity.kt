package com.welveren.catalog.db

/**
 * Identity of a project, linked by [project_id] to a [uuid].
 */
data class Project_identity(
    val project_id: Long,
    val uuid: String,
    val created_at: String,
)
