// Stand-in for the host IDE's parsed package.json, read with Gson.
package com.intellij.javascript.nodejs

import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class PackageJsonData(val allDependencyEntries: Map<String, DependencyEntry>) {
  class DependencyEntry(val versionRange: String)

  companion object {
    private val SECTIONS = listOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")

    /**
     * This ignores project and parses the file anew on every call, unlike the IDE, which caches
     * the parsed data.
     */
    fun getOrCreateWithPreferredProject(project: Project, packageJson: VirtualFile): PackageJsonData {
      val json = JsonParser.parseString(String(packageJson.contentsToByteArray())).asJsonObject
      val entries = LinkedHashMap<String, DependencyEntry>()
      for (section in SECTIONS) {
        json.getAsJsonObject(section)?.entrySet()?.forEach { (name, range) -> entries[name] = DependencyEntry(range.asString) }
      }
      return PackageJsonData(entries)
    }
  }
}
