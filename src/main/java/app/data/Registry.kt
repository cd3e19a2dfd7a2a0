package app.data

import app.model.TimelineEvent

/**
 * Buffered timeline events per session id, kept until a chunk takes them. Callers lock on the
 * registry itself.
 */
internal class Registry {
    val map = mutableMapOf<String, MutableList<TimelineEvent>>()
}
