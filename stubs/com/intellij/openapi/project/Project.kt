// Stand-in for the host IDE's project: hands out one instance per service class, created on first use.
package com.intellij.openapi.project

import java.util.concurrent.ConcurrentHashMap

class Project {
  private val services = ConcurrentHashMap<Class<*>, Any>()

  /**
   * Services need a no-arg constructor here, whereas IntelliJ can also pass the Project to a
   * project service's constructor.
   */
  fun <T : Any> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services.computeIfAbsent(serviceClass) { serviceClass.getDeclaredConstructor().newInstance() })
}
