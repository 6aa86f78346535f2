package com.intellij.javascript.storybook

import com.intellij.ide.plugins.PluginDetailsService
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.PluginId

/**
 * deriveStorybookSuggestion returns a kind other than UnknownVersion only for a non-null major, so
 * those branches never format "null".
 */
internal fun suggestionText(kind: StorybookSuggestionKind, major: Int?): String = when (kind) {
  StorybookSuggestionKind.UnknownVersion ->
    JavaScriptStorybookBundle.message("storybook.suggestion.text.unknown.version")
  StorybookSuggestionKind.Ready ->
    JavaScriptStorybookBundle.message("storybook.suggestion.text", major.toString())
  StorybookSuggestionKind.UpgradeSupported ->
    JavaScriptStorybookBundle.message("storybook.suggestion.text.upgrade.required", major.toString(), "$MINIMUM_STORYBOOK_MAJOR_VERSION")
  StorybookSuggestionKind.TooFarBehind ->
    JavaScriptStorybookBundle.message("storybook.suggestion.text.too.far.behind", major.toString(), "$MINIMUM_STORYBOOK_MAJOR_VERSION")
}

/** Returns `true` when the suggestion has been dismissed for every suggestion kind. */
internal fun isEverySuggestionDismissed(): Boolean {
  val properties = PropertiesComponent.getInstance()
  // A kind whose key was never set counts as not dismissed, so one such kind makes this false.
  return StorybookSuggestionKind.entries.all { properties.isTrueValue(it.dismissKey) }
}

/** Returns `true` when Storybook Connect is already loaded. */
internal fun isStorybookConnectLoaded(): Boolean {
  return PluginDetailsService.getInstance().isLoaded(PluginId.getId(STORYBOOK_CONNECT_PLUGIN_ID))
}

/** The Marketplace plugin id for Storybook Connect. */
internal const val STORYBOOK_CONNECT_PLUGIN_ID = "com.intellij.storybook"

/** The display name of Storybook Connect. */
internal const val STORYBOOK_CONNECT_PLUGIN_NAME = "Storybook Connect"

/** The Storybook Connect tool window id. */
private const val STORYBOOK_TOOL_WINDOW_ID = "Storybook Connect"
