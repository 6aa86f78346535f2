/*
 * Table-style checks of the pure decision helpers. Each test maps a list of inputs through one
 * function and compares the results to the expected list in order. Together they cover the kind
 * boundaries, lower-bound-only parsing, the order of the path checks and the storybook-first
 * fallback.
 */
package com.intellij.javascript.storybook

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StorybookSuggestionDecisionTest {
  @Test
  fun `major maps to a kind at the 7-8 and 9-10 boundaries`() {
    assertEquals(
      listOf(
        StorybookSuggestionKind.UnknownVersion, StorybookSuggestionKind.TooFarBehind, StorybookSuggestionKind.UpgradeSupported,
        StorybookSuggestionKind.UpgradeSupported, StorybookSuggestionKind.Ready,
      ),
      listOf(null, 7, 8, 9, 10).map { deriveStorybookSuggestion(it) },
    )
  }

  @Test
  fun `major is read from a lower bound only`() {
    assertEquals(
      listOf(10, 9, 8, null, null, null),
      listOf("^10.1.0", ">= 9", "v8", "<10", "workspace:*", "latest").map { parseMajorVersion(it) },
    )
  }

  @Test
  fun `file match rejects node_modules first and reads only the file name`() {
    assertEquals(
      listOf(null, StorybookSuggestionFileMatch.CONFIG_DIR, StorybookSuggestionFileMatch.PACKAGE_JSON, StorybookSuggestionFileMatch.STORY_FILE, null, null),
      listOf(
        "/p/node_modules/x/.storybook/main.js", "/p/.storybook/package.json", "/p/package.json",
        "/p/src/Button.stories.tsx", "/p/a.stories.x/index.ts", "/p/src/index.ts",
      ).map { matchStorybookSuggestionFile(it) },
    )
  }

  @Test
  fun `declared major prefers storybook and falls back when its range is unreadable`() {
    // linkedMapOf puts @storybook/react first, so a result of 10 shows that the exact storybook
    // entry wins over map order.
    assertEquals(10, declaredStorybookMajorVersion(linkedMapOf("@storybook/react" to "^8.0.0", "storybook" to "^10.0.0")))
    // "latest" is unreadable, so the scan moves on; react is skipped as not a Storybook package,
    // and @storybook/react's "^9.1.0" gives 9.
    assertEquals(9, declaredStorybookMajorVersion(linkedMapOf("storybook" to "latest", "react" to "^18", "@storybook/react" to "^9.1.0")))
    // "next" has no digits and react is not a Storybook package, so no major is found.
    assertEquals(null, declaredStorybookMajorVersion(mapOf("storybook" to "next", "react" to "^18")))
  }
}
