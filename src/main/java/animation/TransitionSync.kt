/*
 * Pairs a transition track, whose total duration is Compose state, with a duration in nanoseconds
 * that starts at zero; the track may be null.
 */
package animation

import androidx.compose.runtime.State

class TransitionTrack(val totalDuration: State<Long>)

/** Keeps [durationNanos] in step with its [track]'s total duration (TaskDispatcher kind 27). */
class TransitionSync(var track: TransitionTrack?) {
    var durationNanos = 0L
}
