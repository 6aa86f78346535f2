// The start: one short example that does the host IDE's part. It creates the plugin suggestion
// providers registered in META-INF/plugin.xml, as the host does, then goes through its arguments
// in one project: a file path opens that file and shows the banner a provider suggests for it;
// `click:LABEL` runs that action on the last banner shown.
package example

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginSuggestionProvider
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The arguments run in order against one Project, so its services persist from one opened file to
 * the next.
 */
fun main(args: Array<String>) {
  // This reads the first META-INF/plugin.xml visible to the context class loader; when there is
  // none, the stream is null and parsing throws.
  val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(Thread.currentThread().contextClassLoader.getResourceAsStream("META-INF/plugin.xml"))
  val registered = descriptor.getElementsByTagName("pluginSuggestionProvider")
  val providers = (0 until registered.length).map { index ->
    val className = registered.item(index).attributes.getNamedItem("implementation").nodeValue
    // Each implementation class needs a no-arg constructor and must implement
    // PluginSuggestionProvider, or instantiation or the cast throws.
    Class.forName(className).getDeclaredConstructor().newInstance() as PluginSuggestionProvider
  }
  val project = Project()
  // A click applies to the last banner shown, even after later files gave no suggestion or did not
  // exist.
  var banner: EditorNotificationPanel? = null
  for (arg in args) {
    if (arg.startsWith("click:")) {
      val label = arg.removePrefix("click:")
      // This is null both before any banner has been shown and for a label the banner does not
      // have.
      val action = banner?.actionLabels?.get(label)
      if (action == null) println("no action '$label' on the last banner") else { println("> click '$label'"); action() }
      continue
    }
    if (!File(arg).isFile) {
      println("> open $arg: no such file")
      continue
    }
    println("> open $arg")
    val file = VirtualFile(File(arg))
    // Providers are asked in plugin.xml order; the first non-null suggestion wins, and later
    // providers are not asked.
    val suggestion = providers.firstNotNullOfOrNull { it.getSuggestion(project, file) }
    // apply may itself return null, which is reported below as no suggestion.
    val panel = suggestion?.apply(object : FileEditor {})
    if (panel == null) {
      println("  no suggestion")
      continue
    }
    banner = panel
    println("  banner: ${panel.getText()}")
    println("  actions: ${panel.actionLabels.keys.joinToString(" | ")}")
  }
}
