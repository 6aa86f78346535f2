// Stand-in for the host IDE's plugin advertisement API. The plugin marketplace is a server and is
// not rebuilt: installAndEnable downloads nothing, it records the plugins as installed and enabled.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel

interface PluginSuggestion {
  val pluginIds: List<String>

  fun apply(fileEditor: FileEditor): EditorNotificationPanel?
}

interface PluginSuggestionProvider {
  fun getSuggestion(project: Project, file: VirtualFile): PluginSuggestion?
}

/** `null` when [dismissKey] is stored as true, else a plain suggestion for [pluginIds]. */
fun buildSuggestionIfNeeded(
  project: Project,
  pluginIds: List<String>,
  pluginName: String,
  text: String,
  dismissKey: String,
): PluginSuggestion? {
  if (PropertiesComponent.getInstance().isTrueValue(dismissKey)) return null
  return object : PluginSuggestion {
    override val pluginIds: List<String> = pluginIds

    override fun apply(fileEditor: FileEditor) =
      EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Info).apply { setText(text) }
  }
}

enum class FUSEventSource {
  EDITOR;

  fun logInstallPlugins(plugins: List<String>, project: Project?) = println("[host event] $name install plugins $plugins")

  fun logEnablePlugins(plugins: List<String>, project: Project?) = println("[host event] $name enable plugins $plugins")

  fun logIgnoreExtension(project: Project?) = println("[host event] $name ignore extension")
}

object PluginsAdvertiser {
  /**
   * Here showDialog is ignored and onSuccess runs at once on the caller's thread. IntelliJ's
   * advertiser first downloads and installs the plugins, and only then calls onSuccess.
   */
  fun installAndEnable(project: Project?, pluginIds: Set<PluginId>, showDialog: Boolean, onSuccess: () -> Unit) {
    PluginManagerCore.installed += pluginIds
    PluginManagerCore.disabled -= pluginIds
    println("[host] installed and enabled plugins ${pluginIds.map { it.idString }}")
    onSuccess()
  }
}
