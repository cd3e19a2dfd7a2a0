/*
 * Uploads locally stored SDK events to a reporting endpoint on a repeating background schedule,
 * and removes them from the database once the server accepts them. scheduleExecution hands this
 * task to a single-thread scheduled executor. The executor calls run, and so sendEvents, first
 * after 30 seconds and then 30 seconds after each run ends. sendEvents reads all stored events,
 * builds one JSON report and posts it through sendEventListToServer; the returned status code
 * decides whether the events are deleted. The shared companion serverUrl, when set, replaces the
 * default host for every later upload.
 */
package com.brisario.mobileprotect.network

import android.content.Context
import android.util.Log
import com.brisario.mobileprotect.model.MobileProtectDbHandler
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class TelemetryServerSynchronizer(private val context: Context, private val mobileProtectApiKey: String) :
    TimerTask() {

    override fun run() {
        sendEvents()
    }

    fun sendEvents() {
        val dbHandler = MobileProtectDbHandler.getInstance(context)

        val events = dbHandler.allSdkEvents
        if (events.isNotEmpty()) {
            val report = JsonReportGenerator.getEventsReportJson(events, context)
            val responseCode = sendEventListToServer(
                report,
                (serverUrl ?: "https://api.example") + "/ingest/v1/sdk_events_reports",
                mobileProtectApiKey
            )
            // -1 means the request threw before a status was read, and any 4xx or 5xx also counts
            // as failure; in both cases the events stay stored, so the next run sends them again.
            if (responseCode == -1 || responseCode >= 400) {
                Log.d(
                    "MP_ANDROID",
                    "Status Code: $responseCode. Failed to submit SDK event data to server"
                )
            } else {
                Log.d(
                    "MP_ANDROID",
                    "Status Code: $responseCode. Successfully submitted SDK event data to server"
                )
                // Passes the same list that was just reported, so the deletion targets exactly
                // what the server received rather than a fresh read.
                dbHandler.deleteMultipleSdkEvents(events)
            }
        }
    }

    fun scheduleExecution() {
        // Each call creates a new executor, so calling this twice runs two independent schedules
        // of the same task.
        Executors.newSingleThreadScheduledExecutor()
            .scheduleWithFixedDelay(this, 30, 30, TimeUnit.SECONDS)
    }

    /**
     * Returns the HTTP status code, or -1 when opening the connection, writing the body or reading
     * the status throws; the exception message is only logged.
     */
    private fun sendEventListToServer(data: JSONObject, url: String, apiKey: String): Int {
        var responseCode = -1
        try {
            with(URL(url).openConnection() as HttpURLConnection) {
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $apiKey")
                setRequestProperty("Content-Type", "application/json")
                doOutput = true

                // Writes the JSON as UTF-8; use closes the writer and the connection's output
                // stream, which ends the request body before the status is read.
                val writer = BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"))
                writer.use {
                    writer.write(data.toString())
                    writer.flush()
                }

                // Qualified with this because inside with the bare name would resolve to the local
                // variable, not the connection's property.
                responseCode = this.responseCode
                disconnect()
            }
        } catch (e: Throwable) {
            Log.d("MP_ANDROID", e.message ?: "")
        }
        return responseCode
    }

    companion object {
        /**
         * Sends the report to this server instead of the default host, e.g. "http://127.0.0.1:8080"
         * for a local replacement of the backend. Null (the default) keeps the default host.
         */
        @Volatile
        var serverUrl: String? = null
    }
}
