/*
 * Records telemetry for the Storybook advertiser banner as counter events in one event log group:
 * shown, accepted and dismissed. Callers describe the banner with a SuggestionContext plus a
 * SuggestionAction and call one of the three log methods. Each method turns that pair into field
 * values through fieldsOf and logs the matching event. Shown events first pass through the
 * project-level ShownBanners service, so only the first appearance of an exact context and action
 * pair is logged. Accepted and dismissed events are logged on every call.
 */
package com.intellij.javascript.storybook

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object StorybookAdvertiserUsagesCollector : CounterUsagesCollector() {

  /**
   * Kind of Storybook advertisement the user saw. Mirrors [StorybookSuggestionKind].
   */
  enum class SuggestionKind {
    READY,
    UNKNOWN_VERSION,
    UPGRADE_SUPPORTED,
    TOO_FAR_BEHIND,
    ;

    companion object {
      /**
       * Maps each StorybookSuggestionKind case to the constant of the same meaning, so the logged
       * value follows the suggestion model.
       */
      fun of(kind: StorybookSuggestionKind): SuggestionKind = when (kind) {
        StorybookSuggestionKind.Ready -> READY
        StorybookSuggestionKind.UnknownVersion -> UNKNOWN_VERSION
        StorybookSuggestionKind.UpgradeSupported -> UPGRADE_SUPPORTED
        StorybookSuggestionKind.TooFarBehind -> TOO_FAR_BEHIND
      }
    }
  }

  enum class SuggestionAction {
    ENABLE,
    INSTALL,
  }

  /**
   * Because this is a data class, equality covers kind, file and major together; ShownBanners keys
   * on that equality, so a change from major 7 to 8 counts as a new banner.
   */
  data class SuggestionContext(
    val kind: SuggestionKind,
    val matchedFile: StorybookSuggestionFileMatch,
    /**
     * Storybook major version, or `null` when it is unknown.
     */
    val storybookMajor: Int?,
  )

  fun logSuggestionShown(
    project: Project,
    suggestion: SuggestionContext,
    action: SuggestionAction,
  ) {
    // Report each (kind, file, major, action) combination only once per project.
    if (!project.service<ShownBanners>().claim(suggestion, action)) return
    /**
     * Reached only when claim added a new pair; a second call with an equal context and action
     * returns before this line.
     */
    suggestionShown.log(project, fieldsOf(suggestion, action))
  }

  fun logSuggestionAccepted(
    project: Project,
    suggestion: SuggestionContext,
    action: SuggestionAction,
  ) {
    // No de-duplication here: every click is logged, even for the same context.
    suggestionAccepted.log(project, fieldsOf(suggestion, action))
  }

  fun logSuggestionDismissed(
    project: Project,
    suggestion: SuggestionContext,
    action: SuggestionAction,
  ) {
    suggestionDismissed.log(project, fieldsOf(suggestion, action))
  }

  /**
   * GROUP_ID and GROUP_VERSION are declared further down, but as const vals they are inlined, so
   * declaration order does not matter here.
   */
  private val GROUP: EventLogGroup = EventLogGroup(GROUP_ID, GROUP_VERSION)

  private val SUGGESTION_KIND: EnumEventField<SuggestionKind> = EventFields.Enum("suggestion_kind")
  private val MATCHED_FILE: EnumEventField<StorybookSuggestionFileMatch> = EventFields.Enum("matched_file")
  private val ACTION: EnumEventField<SuggestionAction> = EventFields.Enum("action")
  // Storybook major version. Omitted from events when the version is unknown.
  private val STORYBOOK_MAJOR: IntEventField = EventFields.Int("storybook_major")

  /**
   * All three events register the same four fields, so one fieldsOf result fits any of them.
   */
  private val suggestionShown: VarargEventId = GROUP.registerVarargEvent(
    "suggestion.shown",
    SUGGESTION_KIND, MATCHED_FILE, STORYBOOK_MAJOR, ACTION,
  )
  private val suggestionAccepted: VarargEventId = GROUP.registerVarargEvent(
    "suggestion.accepted",
    SUGGESTION_KIND, MATCHED_FILE, STORYBOOK_MAJOR, ACTION,
  )
  private val suggestionDismissed: VarargEventId = GROUP.registerVarargEvent(
    "suggestion.dismissed",
    SUGGESTION_KIND, MATCHED_FILE, STORYBOOK_MAJOR, ACTION,
  )

  const val GROUP_ID: String = "storybook.advertiser"
  const val GROUP_VERSION: Int = 1

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Example: READY, a matched file, major null and INSTALL give three pairs (kind, file, action);
   * with major 8 a fourth storybook_major pair is added between file and action.
   */
  private fun fieldsOf(suggestion: SuggestionContext, action: SuggestionAction): List<EventPair<*>> = buildList {
    add(SUGGESTION_KIND.with(suggestion.kind))
    add(MATCHED_FILE.with(suggestion.matchedFile))
    suggestion.storybookMajor?.let { add(STORYBOOK_MAJOR.with(it)) }
    add(ACTION.with(action))
  }
}
