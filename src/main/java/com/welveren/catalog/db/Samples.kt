/*
 * Immutable row holding a file's id, path, filename, byte size, mtime and parent_dir.
 */
package com.welveren.catalog.db

data class Samples (
    val id: Long,
    val path: String,
    val filename: String,
    val size_bytes: Long,
    val mtime: Double,
    val parent_dir: String
)
