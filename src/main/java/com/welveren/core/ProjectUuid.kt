package com.welveren.core

/** A project's uuid, the string held by project_identity.uuid and sync_state.project_uuid. */
@JvmInline
value class ProjectUuid(val value: String)
