// Stand-in for the host IDE's plugin manager: one shared record of the installed plugins and of
// those among them that are disabled. It starts from the system property `host.disabledPlugins`,
// a comma-separated list of plugin ids installed but disabled.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

class IdeaPluginDescriptor(val pluginId: PluginId)

object PluginManagerCore {
  val installed: MutableSet<PluginId> = mutableSetOf()
  val disabled: MutableSet<PluginId> = mutableSetOf()

  init {
    val ids = System.getProperty("host.disabledPlugins").orEmpty().split(',').filter { it.isNotBlank() }
    installed += ids.map { PluginId.getId(it.trim()) }
    disabled += installed
  }

  fun getPlugin(id: PluginId): IdeaPluginDescriptor? = if (id in installed) IdeaPluginDescriptor(id) else null

  fun isDisabled(id: PluginId): Boolean = id in disabled
}

class PluginDetailsService {
  fun isLoaded(id: PluginId): Boolean = id in PluginManagerCore.installed && !PluginManagerCore.isDisabled(id)

  companion object {
    fun getInstance(): PluginDetailsService = PluginDetailsService()
  }
}

class PluginEnabler {
  fun enable(descriptors: Collection<IdeaPluginDescriptor>): Boolean {
    descriptors.forEach { PluginManagerCore.disabled -= it.pluginId }
    println("[host] enabled plugins ${descriptors.map { it.pluginId.idString }}")
    return true
  }

  companion object {
    fun getInstance(): PluginEnabler = PluginEnabler()
  }
}
