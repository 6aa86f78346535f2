/*
 * Builds the editor banner that offers to install or enable the Storybook Connect plugin and
 * reports what the user does with it. apply chooses ENABLE only when the plugin is present but
 * disabled, and INSTALL otherwise. It logs a shown event, then adds one accept label for the
 * chosen branch and an ignore label. Both accept paths log the platform and advertiser events,
 * then install or enable the plugin and hand off to openToolWindowAndRefresh. Ignore stores a true
 * flag under dismissKey and refreshes the editor notifications.
 */
package com.intellij.javascript.storybook

import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.FUSEventSource
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestion
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotifications

/**
 * Storybook Connect plugin suggestion.
 *
 * Editor banner offering to install or enable the `com.intellij.storybook` plugin.
 */
internal class StorybookConnectPluginSuggestion(
  private val project: Project,
  override val pluginIds: List<String>,
  private val suggestionText: String,
  private val dismissKey: String,
  private val suggestion: StorybookAdvertiserUsagesCollector.SuggestionContext,
) : PluginSuggestion {
  override fun apply(fileEditor: FileEditor): EditorNotificationPanel {
    val panel = EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Info)
    panel.setText(suggestionText)
    val pluginId = PluginId.getId(STORYBOOK_CONNECT_PLUGIN_ID)
    val descriptor = PluginManagerCore.getPlugin(pluginId)
    // Non-null only when PluginManagerCore knows the plugin and reports it disabled; a missing
    // plugin and an enabled one both give null.
    val disabledDescriptor = if (descriptor != null && PluginManagerCore.isDisabled(pluginId)) descriptor else null
    // Enable vs. Install branch — drives both the action label and FUS attribution. Captured once
    // so `logSuggestionShown`, the accept handlers and the panel itself agree on the value.
    val action = if (disabledDescriptor == null) {
      StorybookAdvertiserUsagesCollector.SuggestionAction.INSTALL
    }
    else {
      StorybookAdvertiserUsagesCollector.SuggestionAction.ENABLE
    }

    // Repeated showings of the same suggestion are filtered out by ShownBanners.
    StorybookAdvertiserUsagesCollector.logSuggestionShown(project, suggestion, action)

    if (disabledDescriptor == null) {
      panel.createActionLabel(
        IdeBundle.message("plugins.advertiser.action.install.plugin.name", STORYBOOK_CONNECT_PLUGIN_NAME)
      ) {
        // Both events are logged before installation starts, so an accepted click is counted even
        // if the install does not finish.
        FUSEventSource.EDITOR.logInstallPlugins(pluginIds, project)
        StorybookAdvertiserUsagesCollector.logSuggestionAccepted(project, suggestion, action)
        // openToolWindowAndRefresh is passed as the completion callback of the install.
        PluginsAdvertiser.installAndEnable(project, setOf(pluginId), true) {
          openToolWindowAndRefresh()
        }
      }
    }
    else {
      panel.createActionLabel(
        JavaScriptStorybookBundle.message("storybook.suggestion.action.enable", STORYBOOK_CONNECT_PLUGIN_NAME)
      ) {
        FUSEventSource.EDITOR.logEnablePlugins(pluginIds, project)
        StorybookAdvertiserUsagesCollector.logSuggestionAccepted(project, suggestion, action)
        // enable reports success as a Boolean; when it is false, nothing is opened or refreshed
        // and the banner stays.
        val enabled = PluginEnabler.getInstance().enable(listOf(disabledDescriptor))
        if (enabled) {
          openToolWindowAndRefresh()
        }
      }
    }
    panel.createActionLabel(IdeBundle.message("plugins.advertiser.action.ignore.ultimate")) {
      FUSEventSource.EDITOR.logIgnoreExtension(project)
      StorybookAdvertiserUsagesCollector.logSuggestionDismissed(project, suggestion, action)
      // PropertiesComponent.getInstance() is the application-level store, so the flag is not tied
      // to this project.
      PropertiesComponent.getInstance().setValue(dismissKey, true)
      // Makes the notification providers re-run for open editors, which lets them re-evaluate this
      // banner after the dismiss flag is set.
      EditorNotifications.getInstance(project).updateAllNotifications()
    }
    return panel
  }

  private fun openToolWindowAndRefresh() {
    // getToolWindow returns null when no tool window with this id is registered in the project; in
    // that case only the refresh below runs.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(STORYBOOK_TOOL_WINDOW_ID)
    if (toolWindow != null) {
      toolWindow.activate(null)
    }
    // Runs whether or not the tool window was found, so the providers re-check the new plugin
    // state.
    EditorNotifications.getInstance(project).updateAllNotifications()
  }
}
