/*
 * Immutable row carrying an id, path and parent_dir, compared by value.
 */
package com.welveren.catalog.db

data class SelectAllProjectsForMigration (
    val id: Long,
    val path: String,
    val parent_dir: String
)
