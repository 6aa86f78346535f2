// Stand-in for the host IDE's message bundle: messages from a ResourceBundle, formatted with MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val path: String) {
  fun message(key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle(path).getString(key), *params)
}
