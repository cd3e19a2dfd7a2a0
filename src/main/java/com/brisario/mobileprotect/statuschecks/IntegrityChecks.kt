/*
 * Detects root and weakened boot security, and reports each finding as an SdkEvent with a
 * callback. initialize is the entry point: it runs the root checks first and then the emulator
 * check. isRoot tries the native check, known su paths, the process mount table, "which su" and
 * the ro.debuggable property, in that order, and stops at the first positive.
 * checkUnlockedBootloader is separate and is not called from initialize.
 */
package com.brisario.mobileprotect.statuschecks

import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Log
import com.brisario.mobileprotect.executeSimpleCommand
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.readProp
import java.io.File
import java.io.IOException

object IntegrityChecks {

    /**
     * Exceptions from executeSimpleCommand or readProp in the later steps are not caught here and
     * reach the caller.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun isRoot(): Boolean {
        // Catching Throwable also covers linkage errors when the native method cannot be resolved;
        // such a failure counts as not rooted, and the Java checks still run.
        val isRootedNative: Boolean = try {
            nativeIsRooted()
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(
                "MP_ANDROID",
                "Failed to call native function ${e.message}"
            )
            false
        }

        if (isRootedNative) return true

        if (hasSuperUserBinary()) return true

        if (findRootInMounts()) return true

        // Any non-blank output is taken to mean an su binary is on the PATH.
        val commandResult: String = executeSimpleCommand(arrayOf("which", "su"))
        if (commandResult.isNotBlank()) return true

        val roDebuggable = readProp("ro.debuggable")
        // ro.debuggable set to "1" counts as root unless the model matches one of the prefixes in
        // isDeviceOnePlus6T.
        if (roDebuggable == "1" && !isDeviceOnePlus6T()) return true

        return false
    }

    /**
     * The two checks are independent, so a device can log both ROOT_DETECTED and RUNNING_AS_ROOT.
     */
    @Throws(IOException::class, InterruptedException::class)
    private fun performRootStatusCheck(application: Application) {
        if (isRoot()) {
            SdkEvent.logNewEvent(
                "ROOT_DETECTED",
                null,
                context = application,
                callbackEvent = CallbackEvent.ROOT_DETECTED
            )
        }

        if (isRunningAsRoot()) {
            SdkEvent.logNewEvent(
                "RUNNING_AS_ROOT",
                null,
                context = application,
                callbackEvent = CallbackEvent.RUNNING_AS_ROOT
            )
        }
    }

    /**
     * Runs a command through su; non-blank output counts as success, and any Throwable yields
     * false.
     */
    private fun isRunningAsRoot(): Boolean {
        return try {
            val commandResult: String =
                executeSimpleCommand(arrayOf("/system/bin/su", "-c", "cd / && ls"))
            !commandResult.isBlank()
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    @Throws(IOException::class, InterruptedException::class)
    fun checkUnlockedBootloader(hostApplication: Application) {
        // Either condition alone logs the event, for example ro.secure "0" with ro.debuggable "0".
        if (readProp("ro.debuggable") == "1" || readProp("ro.secure") == "0") {
            SdkEvent.logNewEvent(
                "UNLOCKED_BOOTLOADER_DETECTED",
                null,
                context =
                hostApplication,
                callbackEvent = CallbackEvent.UNLOCKED_BOOTLOADER_DETECTED
            )
        }
    }

    /**
     * Scans this process's own mount table for the path fragment, ignoring case; any failure
     * yields false.
     */
    private fun findRootInMounts(): Boolean {
        return runCatching {
            val myPid = Process.myPid()
            val commandResult: String =
                executeSimpleCommand(arrayOf("cat", "/proc/$myPid/mounts"))
            commandResult.contains(".magisk/block/system_root", ignoreCase = true)
        }.getOrDefault(false)
    }


    private fun hasSuperUserBinary(): Boolean {
        // The return inside the lambda is non-local, so it exits hasSuperUserBinary with true at
        // the first existing path. If exists throws, the error is logged and the search moves on
        // to the next path.
        return rootPaths.any { path ->
            val binary = File(path)
            try {
                if (binary.exists()) {
                    return true
                }
            } catch (ex: Exception) {
                Log.d("MP_ANDROID", ex.message ?: "")
            }
            false
        }
    }

    /**
     * Matches by prefix, so any model string beginning with either entry is excluded.
     */
    private fun isDeviceOnePlus6T(): Boolean {
        val deviceModels = listOf(
            "ONEPLUS A6010",
            "ONEPLUS A6013"
        )
        return deviceModels.any { Build.MODEL.startsWith(it) }
    }

    private val rootPaths = arrayOf(
        "/cache/su",
        "/dev/su",
        "/data/su",
        "/data/local/su",
        "/data/local/bin/su",
        "/data/local/xbin/su",
        "/data/local/su",
        "/sbin/su",
        "/system/app/Superuser.apk",
        "/system/bin/su",
        "/system/bin/failsafe/su",
        "/system/usr/we-need-root/su",
        "/system/sd/xbin/su",
        "/system/xbin/su",
        "/su/bin/su"
    )

    /**
     * Exceptions declared by isRoot propagate from here, and when that happens the emulator check
     * is skipped.
     */
    @JvmStatic
    @Throws(IOException::class, InterruptedException::class)
    fun initialize(hostApplication: Application) {
        performRootStatusCheck(hostApplication)
        EmulatorCheck.performEmulatorCheck(hostApplication)
    }

    /**
     * Needs a native library that provides this symbol; isRoot handles the case where the call
     * fails.
     */
    external fun nativeIsRooted(): Boolean
}
