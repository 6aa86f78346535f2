package com.intellij.javascript.storybook

import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap

/**
 * Project-scoped de-duplication for [StorybookAdvertiserUsagesCollector.logSuggestionShown].
 *
 * Only the first appearance of a given `(suggestion, action)` pair is claimed; any change to the pair
 * (including the Storybook major version) makes it claimable again.
 */
@Service(Service.Level.PROJECT)
class ShownBanners {

  /**
   * Thread-safe set: concurrent claims of an equal pair are resolved by add, and exactly one
   * caller gets true.
   */
  private val shown: ConcurrentHashMap.KeySetView<ShownBanner, Boolean> = ConcurrentHashMap.newKeySet()

  fun claim(
    suggestion: StorybookAdvertiserUsagesCollector.SuggestionContext,
    action: StorybookAdvertiserUsagesCollector.SuggestionAction,
  ): Boolean = shown.add(ShownBanner(suggestion, action))

  /**
   * Data-class equality over both fields is the de-duplication key.
   */
  private data class ShownBanner(
    val suggestion: StorybookAdvertiserUsagesCollector.SuggestionContext,
    val action: StorybookAdvertiserUsagesCollector.SuggestionAction,
  )
}
