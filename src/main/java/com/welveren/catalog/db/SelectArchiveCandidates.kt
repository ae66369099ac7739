/*
 * Holds one five-column project row whose properties all must be non-null, compared by value.
 */
package com.welveren.catalog.db

data class SelectArchiveCandidates(
    val id: Long,
    val path: String,
    val name: String,
    val parent_dir: String,
    val last_modified: Double,
)
