/*
 * Join row that pairs one project_id with one tag_id.
 */
package com.welveren.catalog.db

data class Project_tags(
    val project_id: Long,
    val tag_id: Long,
)
