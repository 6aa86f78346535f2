/*
 * Turns what the editor sees into a suggestion decision, in steps that keep no state. A file path
 * is first screened for whether it may trigger anything at all. The package's dependency ranges
 * then give one declared Storybook major, read only from a range's lower bound. That major is
 * mapped to a suggestion kind, and a null major still maps to a kind. Each kind carries the
 * settings key that an Ignore stores, and the four kinds are paired on two keys.
 */
package com.intellij.javascript.storybook

import org.jetbrains.annotations.ApiStatus

/**
 * Shared by Ready and UnknownVersion, so ignoring either one silences both; the key below pairs
 * UpgradeSupported with TooFarBehind in the same way.
 */
private const val READY_DISMISSED_KEY = "javascript.storybook.connect.suggestion.dismissed"
private const val UPGRADE_DISMISSED_KEY = "javascript.storybook.connect.upgrade.suggestion.dismissed"
private const val NODE_MODULES = "node_modules"
private const val STORYBOOK_CONFIG_DIR = ".storybook"
private const val PACKAGE_JSON = "package.json"
private const val STORY_FILE_INFIX = ".stories."
/**
 * The pattern is not anchored, so find takes the first match anywhere and skips any text before
 * the digits; for example "beta1" gives 1.
 */
private val VERSION_MAJOR_PATTERN = Regex("""(?:\^|~|>=|>|=)?\s*v?(\d+)""")

/** The lowest Storybook major that is ready for Storybook Connect. */
@ApiStatus.Internal
const val MINIMUM_STORYBOOK_MAJOR_VERSION = 10

/** The largest major gap that is still offered as a supported upgrade. */
@ApiStatus.Internal
const val MAX_AUTOMATIC_MAJOR_GAP = 2

/** The kind of Storybook Connect suggestion; kinds that share a dismiss key are dismissed together. */
@ApiStatus.Internal
enum class StorybookSuggestionKind(val dismissKey: String) {
  Ready(READY_DISMISSED_KEY),
  UnknownVersion(READY_DISMISSED_KEY),
  UpgradeSupported(UPGRADE_DISMISSED_KEY),
  TooFarBehind(UPGRADE_DISMISSED_KEY),
}

/** Maps the declared Storybook major to the kind of suggestion to show. */
@ApiStatus.Internal
fun deriveStorybookSuggestion(major: Int?): StorybookSuggestionKind = when {
  // Null means no readable range was found, and it still yields a kind rather than no suggestion.
  major == null -> StorybookSuggestionKind.UnknownVersion
  major >= MINIMUM_STORYBOOK_MAJOR_VERSION -> StorybookSuggestionKind.Ready
  // With a minimum of 10 and a gap of 2: majors 10 and up are Ready, 8 and 9 are UpgradeSupported,
  // and 7 and below are TooFarBehind.
  MINIMUM_STORYBOOK_MAJOR_VERSION - major <= MAX_AUTOMATIC_MAJOR_GAP -> StorybookSuggestionKind.UpgradeSupported
  else -> StorybookSuggestionKind.TooFarBehind
}

/**
 * Decides whether a file may trigger the Storybook Connect suggestion. Entries under a `node_modules`
 * tree are rejected before any positive marker, including a `/.storybook/` path inside `node_modules`.
 */
@ApiStatus.Internal
fun matchStorybookSuggestionFile(filePath: String): StorybookSuggestionFileMatch? {
  // A segment only matches with a slash on each side, so only '/'-separated paths are screened,
  // and "/p/node_modules_x/a.js" is not rejected here.
  if (filePath.contains("/$NODE_MODULES/")) return null
  // This is checked before the file name, so a package.json inside .storybook reports CONFIG_DIR.
  if (filePath.contains("/$STORYBOOK_CONFIG_DIR/")) return StorybookSuggestionFileMatch.CONFIG_DIR
  // When the path has no slash, the whole path is taken as the file name.
  val fileName = filePath.substringAfterLast('/')
  if (fileName == PACKAGE_JSON) return StorybookSuggestionFileMatch.PACKAGE_JSON
  // Only the file name is searched, so a directory named with ".stories." does not match.
  if (fileName.contains(STORY_FILE_INFIX)) return StorybookSuggestionFileMatch.STORY_FILE
  return null
}

/**
 * Reads the declared major from the `storybook` package first, then from any other Storybook package.
 * `null` means no readable dependency range was found.
 */
@ApiStatus.Internal
fun declaredStorybookMajorVersion(versionRanges: Map<String, String>): Int? {
  // The exact storybook package wins regardless of map order; if its range is unreadable, the
  // other Storybook packages are tried.
  versionRanges["storybook"]?.let { range -> parseMajorVersion(range)?.let { return it } }
  // Among the scoped packages, the first readable one in map iteration order decides.
  return versionRanges.entries.firstNotNullOfOrNull { (packageName, range) ->
    if (isStorybookPackageName(packageName)) parseMajorVersion(range) else null
  }
}

/**
 * Matches the exact `storybook` package and packages in the `@storybook` scope.
 * Matching the scope prefix with the slash avoids treating unrelated packages such as `@storybookack`
 * as part of Storybook.
 */
@ApiStatus.Internal
fun isStorybookPackageName(name: String): Boolean = name == "storybook" || name.startsWith("@storybook/")

/**
 * Accepts npm ranges whose lower bound starts in the inspected major,
 * such as `^10`, `~10.1`, `>=10.0`, and fixed `10.2` declarations.
 * Upper-bound-only forms and specifiers containing `:` yield `null`.
 */
@ApiStatus.Internal
fun parseMajorVersion(versionRange: String): Int? {
  // Trimming first lets " <10" count as upper-bound-only, so its digits are never read as a lower
  // bound.
  val range = versionRange.trim()
  // Upper-bound-only ranges and protocol specifiers carry no usable lower bound.
  if (range.startsWith('<') || range.contains(':')) return null
  // The first digit run after an optional operator and "v" is used: "^10.1.0" gives 10, ">= 9"
  // gives 9, "v8" gives 8, "1.x || 2.x" gives 1, and "latest" gives null.
  return VERSION_MAJOR_PATTERN.find(range)?.groupValues?.get(1)?.toIntOrNull()
}
