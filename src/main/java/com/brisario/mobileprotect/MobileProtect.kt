/*
 * Sets up the SDK. init validates an InitConfig, loads settings from an XML resource into a new
 * MobileProtectConfig, stores the application and config, and loads the native library.
 * startAllServices then creates and schedules telemetry, runs each protection and status check,
 * and tries to load an optional antifraud module by reflection. Both init overloads lock on this
 * object, so concurrent calls run one after another, and each call replaces the stored state.
 */
package com.brisario.mobileprotect

import android.app.Application
import android.util.Log
import com.brisario.mobileprotect.frauddetection.UserData
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.network.TelemetryServerSynchronizer
import com.brisario.mobileprotect.protection.CheatingProtection
import com.brisario.mobileprotect.protection.CrashHelper
import com.brisario.mobileprotect.protection.DebuggerProtection
import com.brisario.mobileprotect.protection.DynamicObfuscation
import com.brisario.mobileprotect.protection.RootProtection
import com.brisario.mobileprotect.protection.TamperProtection
import com.brisario.mobileprotect.protection.VirtualPrivateNetwork
import com.brisario.mobileprotect.remediations.ClipboardExpirationService
import com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections.ActivityLifecycleCallbackManager
import com.brisario.mobileprotect.statuschecks.DeveloperOptions
import com.brisario.mobileprotect.statuschecks.IntegrityChecks
import java.io.IOException

object MobileProtect {
    /**
     * Both lateinit fields are set only after config loading succeeds, so reading either before a
     * successful init throws UninitializedPropertyAccessException.
     */
    lateinit var _hostApplication: Application
    lateinit var _config: MobileProtectConfig
    /**
     * This stays null until startAllServices runs, and both telemetry methods use safe calls, so
     * before then they do nothing.
     */
    private var telemetryServerSynchronizer: TelemetryServerSynchronizer? = null
    val userData = UserData()
     /**
      * This becomes true only when the reflective antifraud call succeeds, and nothing in this
      * object sets it back to false.
      */
     var isAntiFraudEnabled = false
         private set

    @Synchronized
    @JvmStatic
    @JvmOverloads
    fun init(hostApplication: Application, mobileProtectXmlConfigResId: Int, trustkitXmlConfigResId: Int = -1) {
        init(hostApplication, InitConfig(
            mobileProtectXmlConfigResId = mobileProtectXmlConfigResId,
            trustkitXmlConfigResId = trustkitXmlConfigResId
        ))
    }

    @Synchronized
    @JvmStatic
    fun init(hostApplication: Application, initConfig: InitConfig) {
        // Every failure, including the check for neither an XML resource nor a configuration
        // object, is caught and logged, so callers see errors only in the log.
        try {
            // A fresh config is built on every call, so a repeated init replaces the stored config
            // rather than merging with it.
            val config = MobileProtectConfig(hostApplication)
            // For example, InitConfig() with its defaults has -1 and null, so it throws here and
            // init only logs the error.
            if (initConfig.mobileProtectXmlConfigResId == -1 && initConfig.mobileProtectConfiguration == null) {
                throw IllegalArgumentException("Invalid InitConfig: either mobileProtectXmlConfigResId must be different from -1 or mobileProtectConfiguration must be non-null")
            }
            // Without an XML resource the configuration object, which holds no settings, leaves
            // the defaults in place.
            if (initConfig.mobileProtectXmlConfigResId != -1) {
                config.initFromXml(
                    xmlResId = initConfig.mobileProtectXmlConfigResId,
                    networkSecurityConfigResId = initConfig.trustkitXmlConfigResId
                )
            }

            // These are assigned only after the config loads, so a failed load leaves the
            // previous values in place.
            _hostApplication = hostApplication
            _config = config
            // This is applied on each successful init, so a later init overrides the earlier
            // choice of thread.
            CrashHelper.invokeCallbackOnMainThread = initConfig.invokeProtectionCallbackOnMainThread

            // userData outlives init, so an identifier already present in it when init runs is
            // reported as a USER_IDENTIFIER_SET event.
            if (userData.userIdentifier.isNotBlank()) {
                SdkEvent.logNewEvent("USER_IDENTIFIER_SET", null, hostApplication)
            }

            try {
                // A failed native load is logged and init continues, so the services below still
                // start without the native library.
                System.loadLibrary("MobileProtect")
            } catch (t: Throwable) {
                Log.e("MP_ANDROID", "Failed to initialize native MP library", t)
            }

            // Any throw from a service escapes to the outer catch, so the services after the
            // failing one are not started.
            startAllServices(hostApplication, config)
        } catch (t: Throwable) {
            Log.e("MP_ANDROID", "Error initializing mobileprotect", t)
        }
    }

    /**
     * Starts telemetry first, then each protection and check in a fixed order. Only telemetry
     * scheduling and antifraud loading have their own catch.
     */
    @Throws(IOException::class, InterruptedException::class)
    private fun startAllServices(
        application: Application,
        config: MobileProtectConfig
    ) {
        // A new synchronizer, built with the config's API key, replaces any previous one on each
        // init.
        telemetryServerSynchronizer = TelemetryServerSynchronizer(
            context = application,
            mobileProtectApiKey = config.mobileProtectApiKey
        )
        // An Exception from scheduling is caught inside, so the protections still start if
        // telemetry scheduling fails.
        startTelemetryServerSyncThread()

        DynamicObfuscation.initialize(application, config)
        RootProtection.protectFromRoot(application)
        DebuggerProtection.protectFromDebug(application)
        TamperProtection.protectFromTampering(application)
        CheatingProtection.protectFromCheating(application)
        VirtualPrivateNetwork.run(application)
        ActivityLifecycleCallbackManager.initialize(application, config)
        ClipboardExpirationService(application, config).init()
        IntegrityChecks.initialize(application)
        IntegrityChecks.checkUnlockedBootloader(application)
        DeveloperOptions.runChecks(application)

        DebuggerProtection.checkDebugEnabledApk(application)

        // The antifraud module is optional and is only started when present on the classpath
        try {
            // A missing class or method throws and is caught below. invoke(null) succeeds only if
            // initializeAntiFraud is static.
            Class.forName("com.brisario.mobileprotect_antifraud.Antifraud")
                .getDeclaredMethod("initializeAntiFraud").invoke(null)
            // This is reached only when both the lookup and the invocation succeed.
            isAntiFraudEnabled = true
        } catch (ex: Throwable) {
            Log.d("MP_ANDROID", "Not initializing antifraud")
        }
    }

    /**
     * This uses the same lock as init, which already holds it when this runs from
     * startAllServices.
     */
    @Synchronized
    private fun startTelemetryServerSyncThread() {
        try {
            telemetryServerSynchronizer?.scheduleExecution()
        } catch (ex: Exception) {
            // A null message is logged as an empty string.
            Log.d("MP_ANDROID", ex.message ?: "")
        }
    }

    /**
     * Unlike init, this is not synchronized, and it does nothing until startAllServices has
     * created the synchronizer.
     */
    fun forceSendTelemetryEvents() {
        telemetryServerSynchronizer?.sendEvents()
    }
}
