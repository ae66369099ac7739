/*
 * Row for one plugin in a project; track_name may be null.
 */
package com.welveren.catalog.db

data class Project_plugins(
    val id: Long,
    val project_id: Long,
    val plugin_name: String,
    val plugin_type: String,
    val track_name: String?,
)
