// Stand-in for the host maker's API status annotations.
package org.jetbrains.annotations

class ApiStatus {
  annotation class Internal
}
