/*
 * Scans the APKs of other installed apps for text that matches known cheat tools, and reports each
 * finding as SDK events. protectFromCheating runs the scan in an IO coroutine. For each tool found
 * it logs a detection event, plus a blocked event when shouldBlock is set, and then calls
 * CrashHelper.crashIfNeeded once if anything was found. lookForCheatEngines filters the package
 * list and opens each APK as a zip. checkCheatsOnZip reads that APK's classes.dex line by line
 * against each CheatEngines regex and stops at the first hit.
 */
package com.brisario.mobileprotect.protection

import android.content.Context
import com.brisario.mobileprotect.MobileProtectConfig
import com.brisario.mobileprotect.model.EventContext
import com.brisario.mobileprotect.model.SdkEvent
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object CheatingProtection : ProtectionItem() {
    override val protectionItem = MobileProtectConfig.CHEATING_DETECTION

    /**
     * Order matters: the first dex line that matches anything is attributed to the earliest tool
     * in this list whose pattern matches it, so one APK yields at most one tool.
     */
    private val listOfCheatEnginesToCheck = listOf(
        CheatEngines.LuckyPatcher,
        CheatEngines.GameGuardian,
        CheatEngines.Hackerbot,
        CheatEngines.XModGames,
        CheatEngines.FreedomAPK
    )

    fun protectFromCheating(appContext: Context) {
        // A new scope with its own SupervisorJob is created per call and not kept, so the caller
        // cannot cancel the scan and repeated calls run scans in parallel.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val cheatEngines = lookForCheatEngines(appContext)
            for (cheatEngine in cheatEngines) {
                SdkEvent.logNewEvent(
                    "CHEATING_ATTEMPT_DETECTED",
                    EventContext(
                        mapOf(
                            "cheat_engine" to cheatEngine.name
                        )
                    ), appContext
                )
                if (shouldBlock) {
                    SdkEvent.logNewEvent(
                        "CHEATING_ATTEMPT_BLOCKED",
                        EventContext(
                            mapOf(
                                "cheat_engine" to cheatEngine.name
                            )
                        ), appContext
                    )
                }
            }
            // The crash check runs once per scan, however many tools were found.
            if (cheatEngines.isNotEmpty()) {
                CrashHelper.crashIfNeeded(protectionItem, shouldBlock)
            }
        }
    }

    private fun lookForCheatEngines(context: Context): Set<CheatEngines> {
        val cheatEnginesFound = mutableSetOf<CheatEngines>()

        val packageManager = context.packageManager
        // On Android 11 and later this list holds only the packages visible to this app under the
        // platform's package visibility rules.
        val packageInfos = packageManager.getInstalledPackages(0)

        // Skip Google, Android and the app's own packages
        packageInfos
            .filter { packageInfo ->
                !packageInfo.packageName.contains("com.google") &&
                        !packageInfo.packageName.contains("com.android") &&
                        !packageInfo.packageName.contains(context.packageName)
            }
            .mapNotNull { packageInfo ->
                packageInfo.applicationInfo?.sourceDir
            }
            .forEach { appSourceDir ->
                val zipFile = try {
                    // A source file that cannot be opened as a zip is skipped without logging.
                    ZipFile(appSourceDir)
                } catch (e: Throwable) {
                    return@forEach
                }
                try {
                    // Errors while reading one APK are swallowed so the scan continues with the
                    // rest; the set keeps each tool once even if several APKs match it.
                    zipFile.use { checkCheatsOnZip(it)?.let { cheatEngine -> cheatEnginesFound.add(cheatEngine) } }
                } catch (t: Throwable) {
                }
            }

        return cheatEnginesFound
    }

    private fun checkCheatsOnZip(zipFile: ZipFile): CheatEngines? {
        // Only the primary classes.dex entry is read; an APK without it yields null.
        val entry = zipFile.getEntry("classes.dex") ?: return null
        val inputStream = zipFile.getInputStream(entry) ?: return null
        // The dex bytes are decoded as UTF-8 text and split at line-break bytes, and each piece is
        // tested on its own.
        inputStream.use { inStream ->
            inStream.bufferedReader().use { reader ->
                val lines = reader.lineSequence()
                for (line in lines) {
                    for (cheatEngine in listOfCheatEnginesToCheck) {
                        if (cheatEngine.matcher.containsMatchIn(line)) {
                            return cheatEngine
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Each subclass pairs its search patterns with the name reported in the cheat_engine event
     * field.
     */
    sealed class CheatEngines(private val patterns: List<String>, val name: String) {
        object GameGuardian : CheatEngines(listOf("gameguardian", "catch_.me_.if_.you_.can_"), "GameGuardian")
        object LuckyPatcher : CheatEngines(listOf("luckyPatch", "lp.chelpus"), "LuckyPatcher")
        object Hackerbot : CheatEngines(listOf("net.hackerbot.hbsiteapp"), "HackerBot")
        object XModGames : CheatEngines(listOf("com.xmodgame", "api.xmodgames"), "XModGames")
        object FreedomAPK : CheatEngines(listOf("madkite/freedom"), "FreedomAPK")

        val matcher: Regex
            get() {
                // Built anew on every access by joining the patterns into one case-insensitive
                // alternation; for example, LuckyPatcher gives "(?i)luckyPatch|lp.chelpus", which
                // matches "LUCKYPATCH". The pattern text is used as regex, so its dots match any
                // character.
                return "(?i)${patterns.joinToString("|")}".toRegex()
            }
    }
}
