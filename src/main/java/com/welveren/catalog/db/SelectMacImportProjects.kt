/*
 * Carries a project's id, path, name, parent_dir and two nullable columns, mac_paths_count and
 * has_project_info.
 */
package com.welveren.catalog.db

data class SelectMacImportProjects(
    val id: Long,
    val path: String,
    val name: String,
    val parent_dir: String,
    val mac_paths_count: Long?,
    val has_project_info: Long?,
)
