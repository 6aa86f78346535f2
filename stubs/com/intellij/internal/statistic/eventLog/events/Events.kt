// Stand-in for the host IDE's usage statistics events: logging prints one line.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

abstract class EventField<T>(val name: String) {
  fun with(data: T): EventPair<T> = EventPair(this, data)
}

class EnumEventField<T : Enum<*>>(name: String) : EventField<T>(name)

class IntEventField(name: String) : EventField<Int>(name)

class EventPair<T>(val field: EventField<T>, val data: T)

object EventFields {
  fun <T : Enum<*>> Enum(name: String): EnumEventField<T> = EnumEventField(name)

  fun Int(name: String): IntEventField = IntEventField(name)
}

class VarargEventId(private val group: EventLogGroup, private val eventId: String, private val fields: List<EventField<*>>) {
  /** Refuses a pair whose field was not registered for this event. */
  fun log(project: Project?, pairs: List<EventPair<*>>) {
    pairs.forEach { require(it.field in fields) { "${it.field.name} is not registered for $eventId" } }
    println("[statistics] ${group.id} $eventId " + pairs.joinToString(" ") { "${it.field.name}=${it.data}" })
  }
}
