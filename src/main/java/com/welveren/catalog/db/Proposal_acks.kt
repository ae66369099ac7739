/*
 * Pairs one proposal key with its status and decision time, all stored as strings.
 */
package com.welveren.catalog.db

data class Proposal_acks(
    val proposal_key: String,
    val status: String,
    val decided_at: String
)
