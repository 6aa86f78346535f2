// Stand-in for the host IDE's application-wide settings store.
package com.intellij.ide.util

import java.util.concurrent.ConcurrentHashMap

class PropertiesComponent private constructor() {
  private val values = ConcurrentHashMap<String, String>()

  fun isTrueValue(key: String): Boolean = values[key] == "true"

  /** `false` clears the key. */
  fun setValue(key: String, value: Boolean) {
    if (value) values[key] = "true" else values.remove(key)
  }

  companion object {
    private val instance = PropertiesComponent()

    fun getInstance(): PropertiesComponent = instance
  }
}
