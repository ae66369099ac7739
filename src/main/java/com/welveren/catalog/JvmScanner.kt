package com.welveren.catalog

import com.welveren.core.PluginFormat
import java.nio.file.Path

/** True when neither [this] nor any of its ancestors matches [predicate]. */
private fun Path?.none(predicate: (Path) -> Boolean): Boolean {
  // Walks from this path up to the root; a null receiver returns true at once.
  var cur: Path? = this
  while (cur != null) {
    if (predicate(cur)) return false
    cur = cur.parent
  }
  // Reached once the root's null parent ends the walk, so no path in the chain matched.
  return true
}

/**
 * Lowercases the enum constant name, so the result is tied to how constants are named.
 */
private fun PluginFormat.normalize(): String = name.lowercase()
