@file:JvmName("JvmSampleScannerKt")

package com.welveren.catalog

/**
 * Matched against the text after the last dot, lowercased, so "Kick.WAV" counts and a name with no
 * dot never matches.
 */
internal val AUDIO_EXTS = setOf("wav", "aif", "aiff", "mp3", "flac", "ogg", "m4a")
