/*
 * Holds one tag record, an id paired with a name, as an immutable value.
 */
package com.welveren.catalog.db

data class Tags(
    val id: Long,
    val name: String
)
