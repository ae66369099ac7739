package com.welveren.catalog.db

/**
 * Outbound upload queue.
 */
data class Pending_uploads(
    val hash: String,
    val size: Long,
    val source_path: String,
    val enqueued_at: String,
    val attempts: Long,
)
