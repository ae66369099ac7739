/*
 * Holds one sync record as immutable values; dirty and self_contained are typed Long, and the lock
 * fields may be null.
 */
package com.welveren.catalog.db

data class Sync_state(
    val project_uuid: String,
    val local_rev: Long,
    val cloud_head_rev: Long,
    val dirty: Long,
    val self_contained: Long,
    val lock_owner: String?,
    val lock_expires: String?,
    val last_pulled: String?,
    val updated_at: Long
)
