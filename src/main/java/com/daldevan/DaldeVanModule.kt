/*
 * Bridges calls from React Native JavaScript to the PririmexSR session-recording singleton, and
 * turns each outcome into a map of strings for the JavaScript side. The blocking methods (logging
 * tags, project setup, pause, resume, error logging) run on the calling thread and return their
 * map directly. Start and stop run in a coroutine on the default dispatcher and settle the promise
 * from there. Every result map is built by createArgumentMap, with "result" holding the outcome
 * name. initializeProject writes a client-type marker to shared preferences before it looks up the
 * current activity.
 */
package com.daldevan

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.pririmex.dxa.LogTag
import com.pririmex.dxa.PririmexSR
import com.pririmex.dxa.ReplaySessionInfo
import com.pririmex.dxa.SessionStartResult
import com.pririmex.dxa.SessionStopResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DaldeVanModule(context: ReactApplicationContext) : DaldeVanSpec(context) {
    companion object {
        const val NAME = "DaldeVan"
        /**
         * Prefix for error logs; each error is logged under this tag and LogTag.LIFECYCLE, joined
         * by a comma.
         */
        const val TAG = "Q-DXA"
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun setLoggingTags(tags: ReadableArray): WritableArray {
        // A set, so a tag named twice in the input is kept once.
        val allowedTags = mutableSetOf<LogTag>()
        tags.toArrayList().forEach {
            try {
                // valueOf needs an exact, case-sensitive constant name; for ["LIFECYCLE", "foo"],
                // LIFECYCLE is kept and "foo" is logged and dropped.
                allowedTags.add(LogTag.valueOf(it.toString()))
            } catch (e: IllegalArgumentException) {
                // Show log message instead of crashing
                Log.println(Log.ERROR, "$TAG, ${LogTag.LIFECYCLE}", "Invalid log tag: $it")
            }
        }
        // Replaces the whole allowed set rather than adding to it, so an empty or all-invalid
        // array leaves no tags allowed.
        PririmexSR.instance().allowedLoggingTags = allowedTags

        // The returned array lists only the accepted tags, so the caller can compare it with what
        // it sent.
        val array = Arguments.createArray()
        allowedTags.forEach {
            array.pushString(it.name)
        }
        return array
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun initializeProject(brandID: String, projectID: String) : WritableMap {
        val currentContext = reactApplicationContext
        // Runs before the activity check, so the preference is written even when the call then
        // fails for want of an activity.
        setClientTypeToReactNative(currentContext)
        val currentActivity = currentContext.currentActivity

        //Handle error when activity is null
        if(currentActivity == null){
            Log.println(Log.ERROR, "$TAG, ${LogTag.LIFECYCLE}", "No current activity")
            // The error text goes under the same "result" key that success outcome names use.
            return createArgumentMap("No current activity")
        }

        val initProjectResult = PririmexSR.instance().initializeProject(currentActivity, brandID, projectID)
        return createArgumentMap(initProjectResult.getName())
    }

    @ReactMethod
    override fun startRecording(map: ReadableMap?, promise: Promise) {
        // A new scope is made for each call and is not tied to the module, so the promise is
        // resolved from a background thread.
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            val startRecordingResult = PririmexSR.instance().startRecording()
            when(startRecordingResult){
                is SessionStartResult.Success -> {
                    val argumentMap = createArgumentMap(
                        result = startRecordingResult.name,
                        message = startRecordingResult.message,
                        info = startRecordingResult.sessionInfo)
                    promise.resolve(argumentMap)
                }
                is SessionStartResult.Fail -> {
                    // A failure still resolves the promise rather than rejecting it; JavaScript
                    // must check "result" and "error".
                    promise.resolve(createArgumentMap(result = startRecordingResult.name, error = startRecordingResult.error))
                }
                else -> {
                    // Any other outcome carries only its name.
                    promise.resolve(createArgumentMap(result = startRecordingResult.name))
                }
            }
        }
    }

    @ReactMethod
    override fun stopRecording(promise: Promise) {
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            val stopRecordingResult = PririmexSR.instance().stopRecording()
            when(stopRecordingResult) {
                is SessionStopResult.Fail -> {
                    promise.resolve(createArgumentMap(result = stopRecordingResult.name, error = stopRecordingResult.error))
                }
                else -> {
                    promise.resolve(createArgumentMap(result = stopRecordingResult.name))
                }
            }
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun pauseRecording(): WritableMap {
        val result = PririmexSR.instance().pauseRecording()
        return createArgumentMap(result = result.getName())
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun resumeRecording(): WritableMap {
        val result = PririmexSR.instance().resumeRecording()
        return createArgumentMap(result = result.getName())
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun logError(errorString: String?): WritableMap {
        PririmexSR.instance().logError(errorString)
        return createArgumentMap(result = "Success")
    }

    /**
     * Optional arguments that are null are left out of the map, not written as null;
     * createArgumentMap("X", message = "m") gives {result: "X", message: "m"}.
     */
    fun createArgumentMap(result: String, error: String? = null, message: String? = null, info: ReplaySessionInfo? = null): WritableMap {
        val argumentMap = Arguments.createMap()
        argumentMap.putString("result", result)
        if(error != null){
            argumentMap.putString("error", error)
        }
        if(message != null){
            argumentMap.putString("message", message)
        }
        if(info != null){
            argumentMap.putString("sessionId", info.sessionId)
            // The start time is sent as a decimal string, so JavaScript receives text rather than
            // a number.
            argumentMap.putString("sessionStartTimeMillis", info.sessionStartTimeMillis.toString())
        }

        return argumentMap
    }

    private fun setClientTypeToReactNative(context: Context) {
        // Set the client type to react native
        val preferences = context.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        val clientType = "DXAMobileAndroidReactNative"

        editor.putString("PririmexClientType", clientType)
        // apply queues the write in the background and reports no success or failure.
        editor.apply()
    }

    /**
     * The module is registered and looked up under this name.
     */
    override fun getName(): String {
        return NAME
    }
}
