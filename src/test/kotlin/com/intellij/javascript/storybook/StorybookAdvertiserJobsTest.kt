/*
 * Drives the Storybook Connect suggestion provider end to end over real files in a temporary
 * directory. Each test writes a package.json and a story file, asks for a suggestion, applies it
 * to get a banner, and runs the banner's handlers. It then checks the action labels, the stored
 * dismiss keys, the plugin state and the printed statistics lines. The plugin records and the
 * settings store are process-wide, so setUp clears them and sets the switch property before every
 * test, and tearDown clears the property again. Printed output is captured by swapping System.out
 * around a block.
 */
package com.intellij.javascript.storybook

import com.intellij.ide.plugins.PluginDetailsService
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.javascript.storybook.StorybookAdvertiserUsagesCollector.SuggestionAction
import com.intellij.javascript.storybook.StorybookAdvertiserUsagesCollector.SuggestionContext
import com.intellij.javascript.storybook.StorybookAdvertiserUsagesCollector.SuggestionKind
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

class StorybookAdvertiserJobsTest {
  @TempDir
  lateinit var dir: File
  /**
   * JUnit creates a fresh test instance for each test method by default, so each test gets its own
   * Project and provider.
   */
  private val project = Project()
  private val provider = StorybookConnectPluginSuggestionProvider()
  private val connectId = PluginId.getId(STORYBOOK_CONNECT_PLUGIN_ID)

  @BeforeEach
  fun setUp() {
    // With this property cleared, the provider is expected to return null, as the kill-switch test
    // checks.
    System.setProperty("storybook.advertiser.enabled", "true")
    // Without these resets, an Install or Ignore from an earlier test would leak into the next
    // one; setValue with false removes each dismiss key.
    PluginManagerCore.installed.clear()
    PluginManagerCore.disabled.clear()
    StorybookSuggestionKind.entries.forEach { PropertiesComponent.getInstance().setValue(it.dismissKey, false) }
  }

  @AfterEach
  fun tearDown() {
    System.clearProperty("storybook.advertiser.enabled")
  }

  /**
   * Each folder gets its own package.json declaring only storybook with the given range, plus a
   * story file one level down in src. Calling this again with the same folder overwrites both
   * files.
   */
  private fun storyFile(range: String, folder: String = "app"): VirtualFile {
    File(dir, "$folder/src").mkdirs()
    File(dir, "$folder/package.json").writeText("""{"devDependencies": {"storybook": "$range"}}""")
    return VirtualFile(File(dir, "$folder/src/Button.stories.tsx").apply { writeText("export default {}") })
  }

  /**
   * Both !! fail the test when the provider offers nothing or when apply returns no panel.
   */
  private fun banner(file: VirtualFile): EditorNotificationPanel =
    provider.getSuggestion(project, file)!!.apply(object : FileEditor {})!!

  /**
   * The finally restores System.out even when the block throws, so a failing assertion inside does
   * not swallow later output.
   */
  private fun printed(block: () -> Unit): String {
    val out = System.out
    val buffer = ByteArrayOutputStream()
    System.setOut(PrintStream(buffer, true))
    try { block() } finally { System.setOut(out) }
    return buffer.toString()
  }

  @Test
  fun `opening a story file shows the text for its major with Install and Ignore`() {
    // "^10.1.0" gives major 10, which is Ready.
    val panel = banner(storyFile("^10.1.0"))
    assertTrue(panel.getText().contains("Storybook 10"))
    assertEquals(listOf("Install Storybook Connect", "Ignore"), panel.actionLabels.keys.toList())
    // "^8.6.0" gives 8, which is 2 below 10 and so UpgradeSupported. It uses its own folder so the
    // first package.json stays intact.
    assertTrue(banner(storyFile("^8.6.0", "old")).getText().contains("Upgrade to Storybook 10"))
  }

  @Test
  fun `kill switch off gives no suggestion`() {
    System.clearProperty("storybook.advertiser.enabled")
    assertNull(provider.getSuggestion(project, storyFile("^10.1.0")))
  }

  @Test
  fun `Install loads the plugin and activates the tool window, then nothing is offered`() {
    val file = storyFile("^10.1.0")
    // getValue throws if the label is missing; the trailing () runs the stored handler.
    val output = printed { banner(file).actionLabels.getValue("Install Storybook Connect")() }
    assertTrue(PluginDetailsService.getInstance().isLoaded(connectId))
    assertTrue(output.contains("storybook.advertiser suggestion.accepted suggestion_kind=READY"))
    assertTrue(output.contains("tool window 'Storybook Connect' activated"))
    // The same file is expected to get nothing once the plugin counts as loaded.
    assertNull(provider.getSuggestion(project, file))
  }

  @Test
  fun `a disabled plugin is offered Enable, which enables it`() {
    // A plugin that is installed but disabled is the state in which the banner is expected to
    // offer Enable instead of Install.
    PluginManagerCore.installed += connectId
    PluginManagerCore.disabled += connectId
    val panel = banner(storyFile("^10.1.0"))
    assertEquals(listOf("Enable Storybook Connect", "Ignore"), panel.actionLabels.keys.toList())
    val output = printed { panel.actionLabels.getValue("Enable Storybook Connect")() }
    assertTrue(PluginDetailsService.getInstance().isLoaded(connectId))
    // The fields are expected in a fixed order: kind, matched file, major, then action.
    assertTrue(output.contains("suggestion.accepted suggestion_kind=READY matched_file=STORY_FILE storybook_major=10 action=ENABLE"))
    assertTrue(output.contains("tool window 'Storybook Connect' activated"))
  }

  @Test
  fun `Ignore stores the kind's key, silencing the kinds that share it only`() {
    // Ignore on a Ready banner stores Ready's key.
    val output = printed { banner(storyFile("^10.1.0")).actionLabels.getValue("Ignore")() }
    assertTrue(output.contains("suggestion.dismissed suggestion_kind=READY"))
    assertTrue(PropertiesComponent.getInstance().isTrueValue(StorybookSuggestionKind.Ready.dismissKey))
    assertNull(provider.getSuggestion(project, storyFile("^10.1.0")))
    // "latest" has no digits, so this folder gets UnknownVersion, which shares Ready's key and is
    // also silenced.
    assertNull(provider.getSuggestion(project, storyFile("latest", "unknown")))
    // "^6.0.0" is 4 majors behind, so it is TooFarBehind; it uses the upgrade key and is still
    // offered.
    assertNotNull(provider.getSuggestion(project, storyFile("^6.0.0", "old")))
  }

  @Test
  fun `every kind dismissed stops the provider before package json is read`() {
    StorybookSuggestionKind.entries.forEach { PropertiesComponent.getInstance().setValue(it.dismissKey, true) }
    val file = storyFile("^10.1.0")
    // This package.json is not valid JSON, so a null result without an exception shows that the
    // file was never parsed.
    File(dir, "app/package.json").writeText("{ not json")
    assertNull(provider.getSuggestion(project, file))
  }

  @Test
  fun `no package json, or one without Storybook, gives no suggestion`() {
    val file = storyFile("^10.1.0")
    // "@storybookack/x" lies outside the "@storybook/" scope, so no Storybook dependency is found.
    File(dir, "app/package.json").writeText("""{"dependencies": {"@storybookack/x": "^10.0.0"}}""")
    assertNull(provider.getSuggestion(project, file))
    File(dir, "app/package.json").delete()
    assertNull(provider.getSuggestion(project, file))
  }

  @Test
  fun `collector logs its group's events with the registered fields`() {
    val collector = StorybookAdvertiserUsagesCollector
    val context = SuggestionContext(SuggestionKind.TOO_FAR_BEHIND, StorybookSuggestionFileMatch.CONFIG_DIR, 6)
    // Three shown calls carry the same context, two of them on the same project, and they are
    // expected to print only two lines. The two identical accepted calls, by contrast, are
    // expected to print both.
    val output = printed {
      collector.logSuggestionShown(project, context, SuggestionAction.INSTALL)
      collector.logSuggestionShown(project, context, SuggestionAction.INSTALL)
      collector.logSuggestionShown(Project(), context, SuggestionAction.INSTALL)
      collector.logSuggestionShown(project, context.copy(storybookMajor = 7), SuggestionAction.INSTALL)
      // A null major is expected to drop the storybook_major field from the line, rather than to
      // print null.
      collector.logSuggestionShown(project, context.copy(storybookMajor = null), SuggestionAction.ENABLE)
      collector.logSuggestionAccepted(project, context, SuggestionAction.INSTALL)
      collector.logSuggestionAccepted(project, context, SuggestionAction.INSTALL)
      collector.logSuggestionDismissed(project, context, SuggestionAction.INSTALL)
    }.lines().filter { it.isNotEmpty() }
    val fields = "suggestion_kind=TOO_FAR_BEHIND matched_file=CONFIG_DIR"
    assertEquals(
      listOf(
        "[statistics] storybook.advertiser suggestion.shown $fields storybook_major=6 action=INSTALL",
        "[statistics] storybook.advertiser suggestion.shown $fields storybook_major=6 action=INSTALL",
        "[statistics] storybook.advertiser suggestion.shown $fields storybook_major=7 action=INSTALL",
        "[statistics] storybook.advertiser suggestion.shown $fields action=ENABLE",
        "[statistics] storybook.advertiser suggestion.accepted $fields storybook_major=6 action=INSTALL",
        "[statistics] storybook.advertiser suggestion.accepted $fields storybook_major=6 action=INSTALL",
        "[statistics] storybook.advertiser suggestion.dismissed $fields storybook_major=6 action=INSTALL",
      ),
      output,
    )
  }
}
