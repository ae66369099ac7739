/*
 * Ties an acknowledgement to a scope and project id, keeping its payload and acknowledgement time
 * as strings.
 */
package com.welveren.catalog.db

data class Repair_acks(
    val scope: String,
    val project_id: Long,
    val payload: String,
    val acked_at: String
)
