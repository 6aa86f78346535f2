// Stand-in for the host IDE's file editor.
package com.intellij.openapi.fileEditor

/**
 * This is empty here, whereas IntelliJ's FileEditor declares abstract members such as
 * getComponent.
 */
interface FileEditor
