// Stand-in for the host IDE's virtual file, over a local file.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(private val file: File) {
  val name: String get() = file.name
  val path: String get() = file.absoluteFile.invariantSeparatorsPath
  val parent: VirtualFile? get() = file.absoluteFile.parentFile?.let(::VirtualFile)

  fun findChild(name: String): VirtualFile? = File(file, name).takeIf { it.exists() }?.let(::VirtualFile)

  fun contentsToByteArray(): ByteArray = file.readBytes()
}
