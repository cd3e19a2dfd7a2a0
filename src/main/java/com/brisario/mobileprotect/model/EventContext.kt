package com.brisario.mobileprotect.model

import org.json.JSONObject

/**
 * The details of one event, kept as JSON text so that it can be stored as it is.
 */
class EventContext(private val eventContextJson: String) {

    constructor(eventContext: Map<String, Any?>) : this(JSONObject(eventContext).toString())

    /**
     * A new object on each call, so callers may change it.
     */
    fun getEventContextJson(): JSONObject = JSONObject(eventContextJson)
}
