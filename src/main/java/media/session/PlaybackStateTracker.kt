/*
 * Tracks Paging load states for refresh, prepend and append, keeping source states in machine and
 * mediator states in pendingMachine, and merges them into the three combined states held in start,
 * mid and end. Callers apply each change through updateState, which recomputes the merged states,
 * then read a CombinedLoadStates from buildState. Other constructors reuse the same untyped slots
 * for unrelated objects, tagged by kind.
 */
package media.session

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.support.customtabs.ICustomTabsCallback
import android.support.customtabs.ICustomTabsService
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.LoadType
import java.util.TreeMap

// What LoadStates.IDLE holds: nothing loading in any direction.
private val idleStates = LoadState.NotLoading(false).let { LoadStates(it, it, it) }

class PlaybackStateTracker {
    // Tells which constructor built this instance.
    val kind: Int
    var start: Any? = null
    var mid: Any? = null
    var end: Any? = null
    var machine: Any? = null
    var pendingMachine: Any? = null

    /**
     * Only this constructor puts a LoadStates in machine, so updateState, refreshStates and buildState
     * work only on instances built here.
     */
    constructor() {
        kind = 1
        val idle = LoadState.NotLoading(false)
        start = idle
        mid = idle
        end = idle
        machine = idleStates
    }

    constructor(service: ICustomTabsService?, callback: ICustomTabsCallback?, componentName: ComponentName?, pendingIntent: PendingIntent?) {
        kind = 0
        // Here start is only a fresh placeholder object.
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
        // end starts as an empty sorted map.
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

    /**
     * Returns whether the chosen LoadStates changed; the merged states are recomputed either way.
     */
    fun updateState(type: LoadType, isPending: Boolean, state: LoadState): Boolean {
        val previous: LoadStates?
        val updated: LoadStates
        if (isPending) {
            // There may be no pending machine yet; idleStates is used as the base before the first
            // update.
            previous = pendingMachine as LoadStates?
            updated = (previous ?: idleStates).modify(type, state)
            pendingMachine = updated
        } else {
            previous = machine as LoadStates
            updated = previous.modify(type, state)
            machine = updated
        }
        // LoadStates is a data class, so this compares by value: setting REFRESH to the state it
        // already has returns false.
        val changed = updated != previous
        refreshStates()
        return changed
    }

    /**
     * Returns a copy with one direction replaced; the receiver is left as it was.
     */
    private fun LoadStates.modify(type: LoadType, state: LoadState) = when (type) {
        LoadType.REFRESH -> copy(refresh = state)
        LoadType.PREPEND -> copy(prepend = state)
        LoadType.APPEND -> copy(append = state)
    }

    fun refreshStates() {
        val machine = this.machine as LoadStates
        val pendingMachine = this.pendingMachine as LoadStates?
        start = mergeState(start as LoadState?, machine.refresh, machine.refresh, pendingMachine?.refresh)
        mid = mergeState(mid as LoadState?, machine.refresh, machine.prepend, pendingMachine?.prepend)
        end = mergeState(end as LoadState?, machine.refresh, machine.append, pendingMachine?.append)
    }

    // Keeps the current state only while it is loading and the incoming one neither settles nor fails it.
    fun mergeState(
        current: LoadState?,
        stored: LoadState?,
        value: LoadState?,
        incoming: LoadState?
    ): LoadState? {
        // Without a mediator state the source state passes through unchanged.
        if (incoming == null) return value
        // Example: current Loading, source refresh NotLoading and incoming NotLoading gives
        // incoming; with the source refresh still Loading, the Loading current is kept.
        return if (current !is LoadState.Loading || (stored is LoadState.NotLoading && incoming is LoadState.NotLoading) || incoming is LoadState.Error) {
            incoming
        } else {
            current
        }
    }

    fun buildState(): CombinedLoadStates {
        // Mediator states stay null until a pending update arrives.
        return CombinedLoadStates(start as LoadState, mid as LoadState, end as LoadState, machine as LoadStates, pendingMachine as LoadStates?)
    }
}
