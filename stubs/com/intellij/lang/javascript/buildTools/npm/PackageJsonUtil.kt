// Stand-in for the host IDE's package.json look-up.
package com.intellij.lang.javascript.buildTools.npm

import com.intellij.openapi.vfs.VirtualFile

object PackageJsonUtil {
  /** The nearest `package.json` in the file's folder or above it; the file itself when it is one. */
  fun findUpPackageJson(file: VirtualFile): VirtualFile? {
    if (file.name == "package.json") return file
    return generateSequence(file.parent) { it.parent }.firstNotNullOfOrNull { it.findChild("package.json") }
  }
}
