// Stand-in for the host IDE's editor banners: a panel keeps its text and its action labels, in
// order, each with its handler, so that a caller can read them and run one.
package com.intellij.ui

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

class EditorNotificationPanel(fileEditor: FileEditor, status: Status) {
  enum class Status { Info }

  private var text = ""
  val actionLabels = LinkedHashMap<String, () -> Unit>()

  fun getText(): String = text

  fun setText(text: String) {
    this.text = text
  }

  /**
   * A repeated label replaces its earlier handler here, whereas IntelliJ adds another link on each
   * call.
   */
  fun createActionLabel(text: String, handler: () -> Unit) {
    actionLabels[text] = handler
  }
}

class EditorNotifications {
  fun updateAllNotifications() = println("[host] editor banners re-evaluated")

  companion object {
    fun getInstance(project: Project): EditorNotifications = project.getService(EditorNotifications::class.java)
  }
}
