/*
 * Immutable row pairing a project_id with a name, compared by both fields.
 */
package com.welveren.catalog.db

data class SelectAllProjectTagPairs (
    val project_id: Long,
    val name: String
)
