/*
 * Robolectric tests of the mobile-protection SDK: starting from an XML resource or from a
 * configuration object, status checks, protections added to each new activity, clipboard expiry,
 * emulator detection and telemetry upload. Nearly every check reads the event types that the SDK
 * writes into its process-wide database store, reached through db. freshStore clears that
 * singleton before and after every test, so each test gets a database on its own new application.
 * waitFor polls the main looper for work done on background threads, and contextWithXml feeds in
 * arbitrary config XML without a resource file.
 */
package com.brisario.mobileprotect

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.os.Looper
import android.provider.Settings
import android.util.Xml
import android.view.WindowManager
import backend.ReplayBackend
import com.brisario.mobileprotect.model.EventContext
import com.brisario.mobileprotect.model.MobileProtectDbHandler
import com.brisario.mobileprotect.model.SdkEvent
import com.brisario.mobileprotect.network.TelemetryServerSynchronizer
import com.brisario.mobileprotect.remediations.ClipboardExpirationService
import com.brisario.mobileprotect.statuschecks.EmulatorCheck
import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.jalsania.MobileprotectModule
import com.pririmex.xm.R
import java.io.StringReader
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/**
 * An empty activity whose class name is used in the checks on view names and exception lists.
 */
class ProtectedActivity : Activity()

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileProtectTest {
    /**
     * Robolectric gives each test a new application, so this is read fresh every time rather than
     * cached.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val db get() = MobileProtectDbHandler.getInstance(app)
    /**
     * The stored event types in the order the store returns them; tests only check membership.
     */
    private fun types() = db.allSdkEvents.map { it.eventType }

    @Before
    @After
    fun freshStore() {
        // The store is a process-wide singleton; each test gets a new application and database,
        // and leaves no store of its own behind for later test classes.
        MobileProtectDbHandler::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * Starts the SDK from the app's own XML resource.
     */
    private fun initFromXml() = MobileProtect.init(app, R.xml.mobileprotect)

    /** Runs the main looper (and real background threads) until [done] or about 5 s. */
    private fun waitFor(done: () -> Boolean): Boolean {
        // Up to 100 rounds of 50 ms, about 5 s in all; each round first runs whatever the main
        // looper has queued.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** A context whose every XML resource is the given text. */
    private fun contextWithXml(xml: String): Context {
        // A single parser over the text serves every request, so a second getXml call would go on
        // from where the first one stopped.
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        // The proxy forwards each XmlResourceParser call to the pull parser, except close, which
        // returns null without reaching the parser.
        val resParser = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XmlResourceParser::class.java)) { _, m, args ->
            if (m.name == "close") null else m.invoke(parser, *(args ?: emptyArray()))
        } as XmlResourceParser
        // Uses the application's assets, metrics and configuration, and overrides only getXml,
        // which ignores the id it is given.
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getXml(id: Int) = resParser
        }
        return object : ContextWrapper(app) {
            override fun getResources() = res
        }
    }

    @Test
    fun packageListModuleInitialisesFromItsXml() {
        // Reading the configuration before any init can fail, and then this counts as null.
        val before = runCatching { MobileProtect._config }.getOrNull()
        // A React Native host whose packages come from the generated package list, so the module
        // is registered the way a real app registers it.
        val host = object : ReactNativeHost(app) {
            override fun getUseDeveloperSupport() = false
            override fun getPackages(): List<ReactPackage> = PackageList(this).packages
        }
        host.reactInstanceManager.createReactContextInBackground()
        // The native module is looked up by its registered name.
        val module = host.reactInstanceManager.currentReactContext.catalystInstance.getNativeModule("MobileProtect")
        assertTrue(module is MobileprotectModule)
        val config = MobileProtect._config
        // Creating the module ran init again and replaced the configuration object.
        assertNotSame(before, config)
        // The API key is read from the app's auth-token string resource.
        assertEquals(app.getString(R.string.mobileprotect_auth_token), config.mobileProtectApiKey)
        val screenCast = config.individualConfigMap.getValue(MobileProtectConfig.SCREENCAST_PROTECTION)
        assertTrue(screenCast.isEnabled)
        // The XML adds the main activity to the screencast exception list.
        assertEquals(listOf("com.pririmex.xm.MainActivity"), screenCast.exceptionList)
        assertFalse(config.individualConfigMap.getValue(MobileProtectConfig.ROOT_DETECTION).isEnabled)
    }

    @Test
    fun configReadsLiteralTokenAndLeavesDefaultsAlone() {
        // The token and the flag are written with quotes, the flag in upper case, and the
        // exceptions appear under both Exceptions and Exception, with a stray top-level Enabled;
        // the checks expect the quotes removed, the flag read as true and both names collected.
        val config = MobileProtectConfig(contextWithXml(
            """<MobileProtect><AUTH_TOKEN>"literal-key"</AUTH_TOKEN>
              <Pasteboard><Enabled>"TRUE"</Enabled><Exceptions>a.B</Exceptions><Exception>c.D</Exception></Pasteboard>
              <Enabled>true</Enabled></MobileProtect>"""
        ))
        config.initFromXml(1, -1)
        assertEquals("literal-key", config.mobileProtectApiKey)
        val pasteboard = config.individualConfigMap.getValue(MobileProtectConfig.CLIPBOARD)
        assertTrue(pasteboard.isEnabled)
        assertEquals(listOf("a.B", "c.D"), pasteboard.exceptionList)
        // A parse must not turn the shared defaults into this file's settings.
        assertFalse(MobileProtectConfig.configMap.getValue(MobileProtectConfig.CLIPBOARD).isEnabled)
        // A second file that has no Pasteboard section still finds CLIPBOARD off, so the first
        // file's settings did not leak into it.
        val other = MobileProtectConfig(contextWithXml("<MobileProtect><AUTH_TOKEN>k</AUTH_TOKEN></MobileProtect>"))
        other.initFromXml(1, -1)
        assertFalse(other.individualConfigMap.getValue(MobileProtectConfig.CLIPBOARD).isEnabled)
    }

    @Test
    fun initWithInvalidResourceIdStartsOnlyWithAConfigurationObject() {
        // USB debugging is on, so the USB check would store an event if it ran.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        // -1 is not a valid resource id: init logs an IllegalArgumentException under MP_ANDROID,
        // and nothing runs afterwards, so even a new activity and 2 s of looper time store no
        // events.
        MobileProtect.init(app, -1)
        assertTrue(ShadowLog.getLogsForTag("MP_ANDROID").any {
            it.msg == "Error initializing mobileprotect" && it.throwable is IllegalArgumentException
        })
        Robolectric.buildActivity(ProtectedActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(emptyList<String>(), types())

        // A configuration object in place of the resource id starts the SDK on the defaults.
        ShadowLog.clear()
        // A configuration object passed in place of the id needs no resource and starts the checks
        // and activity tracking.
        MobileProtect.init(app, InitConfig(mobileProtectConfiguration = MobileProtectConfiguration()))
        assertFalse(ShadowLog.getLogsForTag("MP_ANDROID").any { it.msg == "Error initializing mobileprotect" })
        Robolectric.buildActivity(ProtectedActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(types().containsAll(listOf("USB_DEBUGGING_ON", "VIEW_PRESENTED")))
    }

    @Test
    fun statusChecksStoreTheirEvents() {
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        // USB debugging, developer options and a debuggable application flag are each turned on,
        // so each matching check has something to find.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        initFromXml()
        // init runs through to its last checks, and a missing su does not read as root.
        assertTrue(types().containsAll(listOf("USB_DEBUGGING_ON", "DEVELOPER_OPTIONS_ON", "DEBUG_ENABLED_APK")))
        assertFalse("RUNNING_AS_ROOT" in types())
    }

    @Test
    fun createdActivitiesGetTheirProtectionsPerConfig() {
        initFromXml()
        // After init, each new activity's window gets FLAG_SECURE and its root view filters
        // touches while obscured.
        val window = Robolectric.buildActivity(ProtectedActivity::class.java).setup().get().window
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(window.decorView.rootView.filterTouchesWhenObscured)
        val events = db.allSdkEvents
        assertTrue(events.map { it.eventType }.containsAll(listOf("ACTIVITY_INITIALIZED",
            "ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP", "ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP"
        )))
        val viewPresented = events.single { it.eventType == "VIEW_PRESENTED" }
        // The view-presented event stores the activity's class name as view_name.
        assertEquals(ProtectedActivity::class.java.name, viewPresented.eventContext.getEventContextJson().getString("view_name"))

        // An activity on the exception list keeps its window as it is.
        MobileProtect._config.individualConfigMap.getValue(MobileProtectConfig.SCREENCAST_PROTECTION)
            .exceptionList.add(ProtectedActivity::class.java.canonicalName!!)
        // The exception list is read when an activity is created, so only an activity made after
        // the add is excepted: FLAG_SECURE stays clear and the screen protection is logged as
        // missing.
        val excepted = Robolectric.buildActivity(ProtectedActivity::class.java).setup().get().window
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(0, excepted.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        assertTrue("ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION" in types())
    }

    @Test
    fun newClipIsClearedAfterTheTimeout() {
        initFromXml()
        // Runs the expiry service with a 200 ms timeout so the wait stays short.
        ClipboardExpirationService(app, MobileProtect._config).init(timeoutMs = 200)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A new clip is set and must be present before the timeout clears it.
        clipboard.setPrimaryClip(ClipData.newPlainText("otp", "123456"))
        assertTrue(clipboard.hasPrimaryClip())
        assertTrue(waitFor { !clipboard.hasPrimaryClip() })
        // The expiry is recorded as an event once it has been added.
        assertTrue(waitFor { "MOBILE_PROTECT_ADDED_EXPIRATION" in types() })
    }

    @Test
    fun securityProviderCheckLogsItsOutcome() {
        initFromXml()
        // Creating an activity starts the security-provider check.
        Robolectric.buildActivity(ProtectedActivity::class.java).setup()
        // No Google Play services here, and the prompt is off in the XML.
        assertTrue(waitFor { "SECURITY_PROVIDER_OUTDATED" in types() })
    }

    @Test
    fun detectionWithBlockingOffOnlyLogs() {
        initFromXml()
        // An emulator-like build fingerprint makes the emulator check find an emulator.
        ShadowBuild.setFingerprint("generic/sdk/generic:15")
        // The check is called directly; the test expects the detection stored and no blocking
        // event.
        EmulatorCheck.performEmulatorCheck(app)
        assertTrue("EMULATOR_DETECTED" in types())
        assertFalse("EMULATOR_BLOCKED" in types())
    }

    @Test
    fun telemetryReportUploadsAndDeletesOnlyWhatWasSent() {
        // A local backend receives the telemetry report.
        val backend = ReplayBackend().start()
        try {
            initFromXml()
            // Stores a custom event whose context carries a marker, to check how context is sent.
            SdkEvent.logNewEvent("MARKED", EventContext(mapOf("context_marker" to "m1")), app)
            // A failed post keeps every event.
            TelemetryServerSynchronizer.serverUrl = backend.url + "/missing"
            // Records every stored id before the failed post to the missing path, which must
            // delete none of them.
            val before = db.allSdkEvents.map { it.eventId }
            MobileProtect.forceSendTelemetryEvents()
            assertTrue(db.allSdkEvents.map { it.eventId }.containsAll(before))

            // With the correct path the upload succeeds and the backend receives exactly one
            // report.
            TelemetryServerSynchronizer.serverUrl = backend.url
            MobileProtect.forceSendTelemetryEvents()
            val report = backend.reports.single()
            // The auth token from the string resource goes out as a bearer token.
            assertEquals("Bearer " + app.getString(R.string.mobileprotect_auth_token), report.authorization)
            val json = JSONObject(report.body)
            assertEquals(app.packageName, json.getString("app_bundle_id"))
            assertTrue(json.getBoolean("is_anti_fraud_enabled"))
            assertTrue(json.getString("vendor_id").isNotEmpty())
            // Collects every event object in the report's events array.
            val sent = (0 until json.getJSONArray("events").length()).map { json.getJSONArray("events").getJSONObject(it) }
            assertEquals("m1", sent.single { it.getString("event_type") == "MARKED" }
                .getJSONObject("event_context").getJSONArray("context_markers").getString(0))
            val sentIds = sent.map { it.getString("event_id") }
            // Every event stored before the failed post is in the report, and none of the ids that
            // were sent is still stored.
            assertTrue(sentIds.containsAll(before))
            assertTrue(db.allSdkEvents.none { it.eventId in sentIds })
        } finally {
            // The server URL is process-wide and is cleared whatever the test's outcome.
            TelemetryServerSynchronizer.serverUrl = null
            backend.stop()
        }
    }
}
