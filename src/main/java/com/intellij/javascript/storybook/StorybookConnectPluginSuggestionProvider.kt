/*
 * Decides whether to suggest installing the Storybook Connect plugin for an opened file, and with
 * what text. getSuggestion runs cheap checks first (registry flag, file path match, every kind
 * dismissed, plugin already loaded), then reads the nearest package.json and requires a Storybook
 * dependency. From the declared major version it derives a suggestion kind. That kind picks both
 * the message and the dismiss key passed to buildSuggestionIfNeeded. Dismissal flags live in the
 * application-level PropertiesComponent, one key per kind.
 */
package com.intellij.javascript.storybook

import com.intellij.ide.plugins.PluginDetailsService
import com.intellij.ide.util.PropertiesComponent
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.storybook.StorybookAdvertiserUsagesCollector.SuggestionContext
import com.intellij.javascript.storybook.StorybookAdvertiserUsagesCollector.SuggestionKind
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestion
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestionProvider
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.buildSuggestionIfNeeded
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class StorybookConnectPluginSuggestionProvider : PluginSuggestionProvider {
  override fun getSuggestion(project: Project, file: VirtualFile): PluginSuggestion? {
    if (!StorybookAdvertiserRegistry.isAdvertiserEnabled()) return null
    // The match is kept and reported in the suggestion's usage context.
    val match = matchStorybookSuggestionFile(file.path) ?: return null
    // Stops only when all kinds are dismissed, so dismissing one kind still lets another kind's
    // suggestion appear later.
    if (isEverySuggestionDismissed()) return null
    if (isStorybookConnectLoaded()) return null

    val packageJson = PackageJsonUtil.findUpPackageJson(file) ?: return null
    val data = PackageJsonData.getOrCreateWithPreferredProject(project, packageJson)
    // Maps each dependency name to its declared version range; the keys are the package names
    // tested below.
    val versionRanges = data.allDependencyEntries.mapValues { it.value.versionRange }
    if (versionRanges.keys.none { isStorybookPackageName(it) }) return null

    val major = declaredStorybookMajorVersion(versionRanges)
    val kind = deriveStorybookSuggestion(major)
    val text = suggestionText(kind, major)
    // Passing the kind's own dismiss key ties dismissal to this kind; a null result means no
    // suggestion is shown.
    val suggestion = buildSuggestionIfNeeded(
      project,
      listOf(STORYBOOK_CONNECT_PLUGIN_ID),
      STORYBOOK_CONNECT_PLUGIN_NAME,
      text,
      kind.dismissKey,
    ) ?: return null

    return StorybookConnectPluginSuggestion(
      project = project,
      pluginIds = suggestion.pluginIds,
      suggestionText = text,
      dismissKey = kind.dismissKey,
      suggestion = SuggestionContext(
        kind = SuggestionKind.of(kind),
        matchedFile = match,
        storybookMajor = major,
      ),
    )
  }
}

/**
 * UnknownVersion ignores major; Ready shows major, and both upgrade kinds also show
 * MINIMUM_STORYBOOK_MAJOR_VERSION beside it.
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
  // Checks every kind's key, and all of them must be set to true.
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
internal const val STORYBOOK_TOOL_WINDOW_ID = "Storybook Connect"
