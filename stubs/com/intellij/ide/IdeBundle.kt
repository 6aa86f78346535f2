// Stand-in for the host IDE's own messages, read from stubs/messages/IdeBundle.properties.
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeBundle : DynamicBundle("messages.IdeBundle")
