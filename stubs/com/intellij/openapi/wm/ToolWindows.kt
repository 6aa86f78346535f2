// Stand-in for the host IDE's tool windows: activating one prints its id.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

class ToolWindow(val id: String) {
  fun activate(runnable: Runnable?) = println("[host] tool window '$id' activated")
}

class ToolWindowManager {
  /**
   * This is never null here, whereas IntelliJ's ToolWindowManager returns null for an id with no
   * registered tool window.
   */
  fun getToolWindow(id: String): ToolWindow? = ToolWindow(id)

  companion object {
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
