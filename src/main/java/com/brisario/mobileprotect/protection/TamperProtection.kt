package com.brisario.mobileprotect.protection

import android.content.Context
import android.os.Process
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.CallbackEvent
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.readProp
import java.io.File
import kotlin.reflect.jvm.isAccessible

object TamperProtection : ProtectionItem() {
    override val protectionItem: String = MobileProtectConfig.TAMPER_DETECTION

    fun protectFromTampering(appContext: Context) {
        // Short-circuits, so later checks are skipped once one of them reports tampering.
        val isTampered = findTamperingInProcessMaps() || findTamperingInProcessTasks() || isXposedInStack()

        if (isTampered) {
            SdkEvent.logNewEvent("TAMPERING_ATTEMPT_DETECTED", null, appContext, CallbackEvent.TAMPER_DETECTION)

            if (shouldBlock) {
                SdkEvent.logNewEvent("TAMPERING_ATTEMPT_BLOCKED", null, appContext, CallbackEvent.TAMPER_DETECTION)
            }
        }

        // SELinux status is reported whether or not tampering was found, and before any crash, so
        // its event is logged first.
        readSeLinuxStatus(appContext)

        if (isTampered) {
            CrashHelper.crashIfNeeded(protectionItem, shouldBlock)
        }
    }

    private fun readSeLinuxStatus(context: Context) {
        // Only the exact value "0" counts as disabled. A missing or different value logs nothing.
        val selinux = readProp("ro.build.selinux")
        if (selinux == "0") {
            SdkEvent.logNewEvent("SELINUX_DISABLED", null, context, CallbackEvent.SELINUX_DISABLED)
        }
    }

    /**
     * Looks for suspicious thread names among the tasks of this process.
     */
    private fun findTamperingInProcessTasks(): Boolean {
        // Builds "(?i)gum-js-loop|gmain", a case-insensitive match anywhere in the thread name.
        val regex = listOf(
            "gum-js-loop",
            "gmain",
        ).joinToString("|", prefix = "(?i)").toRegex()

        // Any I/O or permission error is treated as no tampering.
        try {
            val tasks = File("/proc/${Process.myPid()}/task").list()
            if (tasks != null) {
                // Keeps only entries ending in a digit, which are the thread ids.
                for (task in tasks.filter { it.last().isDigit() }) {
                    val commFile = File("/proc/${Process.myPid()}/task/$task/comm")
                    if (commFile.exists() && regex.containsMatchIn(commFile.readText())) {
                        return true
                    }
                }
            }
        } catch (e: Throwable) {
        }

        return false
    }

    /*
     * Detects Xposed through XposedBridge in the current call stack or loaded in the
     * system class loader. A stack that also contains com.brisario.android.xposed
     * is not reported.
     */
    private fun isXposedInStack(): Boolean {
        val stackTrace = Thread.currentThread().stackTrace

        // This is a substring match, so any class name containing the bridge name also counts.
        val bridgeCall = stackTrace.firstOrNull { it.className.contains("de.robv.android.xposed.XposedBridge") } != null
        val isXposedModuleHookMethod =
            bridgeCall && stackTrace.firstOrNull { it.className.contains("com.brisario.android.xposed") } != null

        // A stack that also contains a com.brisario.android.xposed frame reports false without
        // checking the class loader.
        if (isXposedModuleHookMethod) {
            return false
        }

        val classLoader = ClassLoader.getSystemClassLoader()
        // findLoadedClass is protected, so it is reached through reflection. The slash-separated
        // name is passed as given.
        val isPresentInSystemClassLoader: Boolean =
            findLoadedClassReflect(classLoader, "de/robv/android/xposed/XposedBridge") != null

        return bridgeCall || isPresentInSystemClassLoader
    }

    /**
     * Look into the maps file, to see all open maps of this process. This allows to see
     * if the Xposed bridge or the Frida agent is mapped into this process
     */
    private fun findTamperingInProcessMaps(): Boolean {
        return try {
            // useLines closes the file even when any() stops early on a match.
            File("/proc/${Process.myPid()}/maps").useLines { lines ->
                lines.any {
                    it.contains("XposedBridge.jar", ignoreCase = true) ||
                        it.contains("frida-agent", ignoreCase = true)
                }
            }
        } catch (e: Throwable) {
            false
        }
    }

    private fun findLoadedClassReflect(loader: ClassLoader, vararg args: Any?): Any? {
        return try {
            // Takes the first member named findLoadedClass on the loader's runtime class. Any
            // failure yields null, which is read as not loaded.
            loader::class.members.firstOrNull { member ->
                member.name == "findLoadedClass"
            }?.also { member ->
                member.isAccessible = true
            }?.call(loader, *args)
        } catch (e: Throwable) {
            null
        }
    }
}
