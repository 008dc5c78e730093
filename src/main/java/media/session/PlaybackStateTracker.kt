package media.session

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import e1.h0_2
import e1.i0_2
import e1.j0_2
import e1.j_2
import java.util.TreeMap

/**
 * Each constructor fills the same five fields with different types, and kind records which one
 * ran; the casts below depend on that.
 */
class PlaybackStateTracker {
    // Tells which constructor built this instance.
    val kind: Int
    var start: Any? = null
    var mid: Any? = null
    var end: Any? = null
    var machine: Any? = null
    var pendingMachine: Any? = null

    /**
     * Only this constructor puts an i0_2 in machine, so updateState, refreshStates and buildState
     * work only on instances built here.
     */
    constructor() {
        kind = 1
        val idle = h0_2.c_2.c
        start = idle
        mid = idle
        end = idle
        machine = i0_2.d
    }

    constructor(service: a.b_2?, callback: a.a_2?, componentName: ComponentName?, pendingIntent: PendingIntent?) {
        kind = 0
        start = Any()
        mid = service
        end = callback
        machine = componentName
        pendingMachine = pendingIntent
    }

    constructor(context: Context, mediaSessionTag: String?) {
        kind = 2
        start = context.applicationContext
        mid = mediaSessionTag
        end = TreeMap<Any, Any>()
    }

    constructor(start: String?, mid: String?, end: String?, machine: String?, pendingMachine: String?) {
        kind = 3
        this.start = start
        this.mid = mid
        this.end = end
        this.machine = machine
        this.pendingMachine = pendingMachine
    }

    fun updateState(type: j0_2, isPending: Boolean, state: h0_2): Boolean {
        val previous: i0_2?
        val updated: i0_2
        if (isPending) {
            // There may be no pending machine yet; i0_2.d is used as the base before the first
            // update.
            previous = pendingMachine as i0_2?
            updated = (previous ?: i0_2.d).c(type, state)
            pendingMachine = updated
        } else {
            previous = machine as i0_2
            updated = previous.c(type, state)
            machine = updated
        }
        // Equality of the new machine against the old one, not whether the call ran, decides the
        // result.
        val changed = updated != previous
        // Runs even when nothing changed, so the three derived states always track both machines.
        refreshStates()
        return changed
    }

    fun refreshStates() {
        val machine = this.machine as i0_2
        val pendingMachine = this.pendingMachine as i0_2?
        start = mergeState(start as h0_2?, machine.a, machine.a, pendingMachine?.a)
        mid = mergeState(mid as h0_2?, machine.a, machine.b, pendingMachine?.b)
        end = mergeState(end as h0_2?, machine.a, machine.c, pendingMachine?.c)
    }

    // Keeps the current state only while it is loading and the incoming one neither settles nor fails it.
    fun mergeState(
        current: h0_2?,
        stored: h0_2?,
        value: h0_2?,
        incoming: h0_2?
    ): h0_2? {
        // With nothing pending, the machine's own value is taken outright and current is ignored.
        if (incoming == null) return value
        return if (current !is h0_2.b_2 || (stored is h0_2.c_2 && incoming is h0_2.c_2) || incoming is h0_2.a_2) {
            incoming
        } else {
            current
        }
    }

    fun buildState(): j_2 {
        return j_2(start as h0_2, mid as h0_2, end as h0_2, machine as i0_2, pendingMachine as i0_2?)
    }
}
