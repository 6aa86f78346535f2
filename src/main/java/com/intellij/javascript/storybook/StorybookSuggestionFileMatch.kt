package com.intellij.javascript.storybook

import org.jetbrains.annotations.ApiStatus

/** Records which kind of project file triggered the Storybook suggestion. */
@ApiStatus.Internal
enum class StorybookSuggestionFileMatch { CONFIG_DIR, PACKAGE_JSON, STORY_FILE }
