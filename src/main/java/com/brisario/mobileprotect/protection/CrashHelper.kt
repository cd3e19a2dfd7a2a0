/*
 * When a protection check fires, crashIfNeeded either returns at once or, in blocking or dry-run
 * mode, launches an IO coroutine that runs each shutdown under a shared mutex. Inside the lock it
 * runs the registered callback, capped at ten seconds, and a telemetry flush, capped at one
 * second, in parallel, and waits for both. Only in blocking mode does it then close the visible
 * activity, remove every app task and kill its own process.
 */
package com.brisario.mobileprotect.protection

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.system.Os
import com.brisario.mobileprotect.CallbackHelper
import com.brisario.mobileprotect.MobileProtect
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

val EMPTY_SUSPENDABLE_CALLBACK: suspend (String) -> Unit = {}

/**
 * A top-level lock, so concurrent crashIfNeeded calls run their callback, flush and kill steps one
 * at a time.
 */
val crashMutex = Mutex()

object CrashHelper {
    var callback: (suspend (details: String) -> Unit) = EMPTY_SUSPENDABLE_CALLBACK
        private set
    var invokeCallbackOnMainThread = true
    val hasActivity = CompletableDeferred<Activity>()
    // When true, the callback and flush still run with shouldBlock false, but the kill steps are
    // skipped.
    private var dryRun = false

    fun crashIfNeeded(reason: String, shouldBlock: Boolean) {
        // For example, shouldBlock false with dryRun true still reports but never kills.
        if (!shouldBlock && !dryRun) {
            return
        }
        // Blocking mode
        // We want to crash the app using MobileProtect
        // We must avoid any race condition
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            crashMutex.withLock {
                val callbackDeferred: Deferred<Unit?>? =
                    if (callback != EMPTY_SUSPENDABLE_CALLBACK) {
                        async {
                            // withTimeoutOrNull yields null instead of throwing, so a slow
                            // callback cannot hold the lock past ten seconds.
                            withTimeoutOrNull(timeMillis = 10_000L) {
                                CallbackHelper.executeCallbackAfterActivityWithTimeout(
                                    reason,
                                    callback,
                                    invokeCallbackOnMainThread,
                                )
                            }
                        }
                    } else {
                        null
                    }

                val flushDeferred: Deferred<Unit?> = async {
                    withTimeoutOrNull(timeMillis = 1_000L) {
                        withContext(Dispatchers.IO) {
                            MobileProtect.forceSendTelemetryEvents()
                        }
                    }
                }

                // The two tasks run concurrently, so the wait is bounded by the longer timeout,
                // not the sum of both.
                listOfNotNull(callbackDeferred, flushDeferred).awaitAll()

                if (shouldBlock) {
                    // If nothing completes hasActivity within 100 ms, this block is skipped and
                    // the forced kill below runs anyway.
                    withTimeoutOrNull(100L) {
                        // Block for a maximum of 100ms to wait for a visible activity
                        hasActivity.await().run {
                            finishAffinity()
                            finishAndRemoveTask()
                        }
                    }
                    // After trying the "normal" way to close activities, we force close with the KillProcess
                    val activityManager =
                        MobileProtect._hostApplication
                            .applicationContext
                            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val tasks = activityManager.appTasks
                    for (task in tasks) {
                        task.finishAndRemoveTask()
                    }
                    // Three kill paths in a row; if one returns, the next is tried, ending with
                    // exit code 10.
                    Os.kill(Process.myPid(), Process.SIGNAL_KILL)
                    Process.killProcess(Process.myPid())
                    Runtime.getRuntime().exit(10)
                }
            }
        }
    }
}
