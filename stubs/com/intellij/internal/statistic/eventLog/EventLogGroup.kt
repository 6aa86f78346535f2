// Stand-in for the host IDE's usage statistics group.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId

/**
 * The version argument is dropped here, while IntelliJ's EventLogGroup keeps it as its version
 * property.
 */
class EventLogGroup(val id: String, version: Int) {
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId =
    VarargEventId(this, eventId, fields.toList())
}
