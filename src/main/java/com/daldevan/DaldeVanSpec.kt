/*
 * Declares the methods JavaScript can call on the module, on top of ReactContextBaseJavaModule.
 * Methods flagged isBlockingSynchronousMethod hand their value straight back to JavaScript, which
 * waits until they finish. The two plain @ReactMethod methods return nothing and report only
 * through their Promise. DaldeVanModule overrides the nullable return types here with non-null
 * ones.
 */
package com.daldevan

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

abstract class DaldeVanSpec internal constructor(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  @ReactMethod(isBlockingSynchronousMethod = true)
  abstract fun setLoggingTags(tags: ReadableArray): WritableArray?

  @ReactMethod(isBlockingSynchronousMethod = true)
  abstract fun initializeProject(brandID: String, projectID: String): WritableMap?

  @ReactMethod
  abstract fun startRecording(map: ReadableMap?, promise: Promise)

  /**
   * No synchronous result, so the outcome reaches JavaScript only when the promise settles.
   */
  @ReactMethod
  abstract fun stopRecording(promise: Promise)

  @ReactMethod(isBlockingSynchronousMethod = true)
  abstract fun pauseRecording(): WritableMap?

  @ReactMethod(isBlockingSynchronousMethod = true)
  abstract fun resumeRecording(): WritableMap?

  @ReactMethod(isBlockingSynchronousMethod = true)
  abstract fun logError(errorString: String? = null): WritableMap?
}
