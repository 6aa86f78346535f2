package com.intellij.javascript.storybook

import com.intellij.DynamicBundle

/** Messages of the Storybook Connect advertiser, from `messages/JavaScriptStorybookBundle.properties`. */
object JavaScriptStorybookBundle : DynamicBundle("messages.JavaScriptStorybookBundle")
