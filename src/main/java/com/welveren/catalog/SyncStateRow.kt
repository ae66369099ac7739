package com.welveren.catalog

import com.welveren.core.ProjectUuid

/**
 * Local-only sync metadata for a project: the local revision, the last known cloud head
 * revision, whether there are unsynced local changes, and whether the local revision is
 * self-contained.
 */
data class SyncStateRow(
    val uuid: ProjectUuid,
    val localRev: Long,
    val cloudHeadRev: Long,
    val dirty: Boolean,
    val selfContained: Boolean,
)
