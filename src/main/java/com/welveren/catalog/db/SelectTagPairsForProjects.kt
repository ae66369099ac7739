package com.welveren.catalog.db

/** Project id paired with a tag name. */
data class SelectTagPairsForProjects(
    val project_id: Long,
    val name: String,
)
