package com.welveren.catalog.db

/** Plugins of a project; track_name is null when no track is recorded. */
data class SelectPluginsForProject(
    val plugin_name: String,
    val plugin_type: String,
    val track_name: String?,
)
