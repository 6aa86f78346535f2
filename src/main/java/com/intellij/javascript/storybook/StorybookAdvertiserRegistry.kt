package com.intellij.javascript.storybook

import com.intellij.openapi.util.registry.Registry

/**
 * Registry flag reads for the Storybook Connect advertiser.
 *
 * One gate: end-to-end enable (kill switch for the whole advertiser pipeline).
 */
object StorybookAdvertiserRegistry {
  private const val KEY_ADVERTISER_ENABLED: String = "storybook.advertiser.enabled"

  /**
   * Defaults to false, so the advertiser stays off unless the key is set.
   */
  fun isAdvertiserEnabled(): Boolean = Registry.`is`(KEY_ADVERTISER_ENABLED, false)
}
