package com.welveren.core

/** Plugin formats a project can use; the lowercased name is stored as project_plugins.plugin_type. */
enum class PluginFormat {
    /**
     * Renaming a constant changes the stored plugin_type, as VST3 becomes "vst3".
     */
    VST2,
    VST3,
    AU,
}
