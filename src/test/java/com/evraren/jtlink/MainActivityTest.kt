/*
 * Tests MainActivity under Robolectric by sending method names over the stub messenger, as the
 * Dart side does, and checking what comes back. Each test gets a fresh activity from start. Some
 * tests first set permissions or shadow Wi-Fi info, then call the channel. Results are read from
 * the started intents, the shadow log or the engine's lifecycle state. The stub messenger runs the
 * handler inside send, so a test sees only replies given before send returns.
 */
package com.evraren.jtlink

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import java.io.File
import java.net.InetAddress
import java.net.NetworkInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * These permission names are what checkPermission and requestPermission are checked against.
     * The order of install and fine matters, because the request test compares lists.
     */
    private val coarse = "android.permission.ACCESS_COARSE_LOCATION"
    private val install = "android.permission.REQUEST_INSTALL_PACKAGES"
    private val fine = "android.permission.ACCESS_FINE_LOCATION"
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * This is a getter, not a stored value, so every use reads the activity built by the latest
     * start.
     */
    private val activity get() = controller.get()

    @Before
    fun start() {
        // setup() takes the activity through create, start and resume. This gives the channel a
        // registered handler before any test runs.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Sends [method] over the channel as the Dart side does; gives the answers it got. */
    private fun call(method: String, arguments: Map<String, Any?> = emptyMap()): List<Any?> {
        val answers = ArrayList<Any?>()
        // The stub's getValue throws NoSuchElementException if no handler is registered under this
        // channel name. So a missing registration fails here and does not show up as an empty
        // list.
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send("com.evraren.routermanager/native", MethodCall(method, arguments)) { answers.add(it) }
        return answers
    }

    /**
     * The receiver lambda fills a fresh ShadowWifiInfo. That object then becomes the WifiManager's
     * connection info, which is reached through the application context.
     */
    private fun connect(set: ShadowWifiInfo.() -> Unit) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).set()
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setConnectionInfo(info)
    }

    /**
     * Grants add up within a test, so grant(a) followed by grant(b) leaves both granted.
     */
    private fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    @Test
    fun startRegistersTheChannelHandler() {
        assertFalse(activity.isFinishing)
        // A single answer shows the handler is registered and replies even when no Wi-Fi info has
        // been set.
        assertEquals(1, call("getWifiFrequence").size)
    }

    @Test
    fun checkPermissionIsTrueOnlyWhenAllThreeAreGranted() {
        grant(coarse, fine)
        // With two of the three granted the answer is false. Only the third grant turns it true.
        assertEquals(listOf(false), call("checkPermission"))
        grant(install)
        assertEquals(listOf(true), call("checkPermission"))
    }

    @Test
    fun requestPermissionAsksOnlyForTheMissingOnes() {
        grant(coarse, install, fine)
        assertEquals(listOf(null), call("requestPermission"))
        assertNull(shadowOf(activity).lastRequestedPermission)

        // Coarse stays granted, so the request should list only install and fine, in that order,
        // under request code 1.
        shadowOf(activity.application).denyPermissions(install, fine)
        call("requestPermission")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertEquals(listOf(install, fine), request.requestedPermissions.toList())
    }

    @Test
    fun installApkStartsTheInstallerThenFinishes() {
        // The APK is written into the external files directory, and its path is passed as the
        // "path" argument.
        val apk = File(activity.getExternalFilesDir(null), "update.apk").apply { writeText("apk") }
        assertEquals(listOf(null), call("installAPK", mapOf("path" to apk.path)))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The authority is the package name plus FileProvider. The regex leaves the middle path
        // segment open.
        assertTrue("${intent.data}".matches(Regex("content://com.evraren.jtlink.FileProvider/.*/update.apk")))
        assertEquals("application/vnd.android.package-archive", intent.type)
        // Flags are compared exactly, so any added flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun installApkWithoutPathThrows() {
        // With no "path" argument the stub's argument() gives null. The handler's exception passes
        // straight out of the synchronous send, and no activity is started.
        assertThrows(NullPointerException::class.java) { call("installAPK") }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun getIpAddressGivesTheWifiAddressAsDottedText() {
        connect { setInetAddress(InetAddress.getByName("192.168.1.23")) }
        assertEquals(listOf("192.168.1.23"), call("getIpAddress"))
    }

    @Test
    fun getBroadCastIpGivesANonLoopbackBroadcastOrEmpty() {
        // The expected values come from the same NetworkInterface list the test JVM sees, so the
        // test holds on any machine. Any non-loopback broadcast address passes, or "" when there
        // is none.
        val broadcasts = NetworkInterface.getNetworkInterfaces().toList().filterNot { it.isLoopback }
            .flatMap { it.interfaceAddresses }.mapNotNull { it.broadcast?.hostAddress }
        val answer = call("getBroadCastIp").single() as String
        // The answer is passed as the failure message, so a failing run shows what came back.
        assertTrue(answer, if (broadcasts.isEmpty()) answer == "" else answer in broadcasts)
    }

    @Test
    fun getVersionCodeGivesTheManifests() {
        assertEquals(listOf(1), call("getVersionCode"))
    }

    @Test
    fun getWifiSsidGivesTheQuotedSsid() {
        connect { setSSID("HomeNet") }
        // The SSID is given back wrapped in double quotes, not bare.
        assertEquals(listOf("\"HomeNet\""), call("getWifiSsid"))
    }

    @Test
    fun getWifiFrequenceGivesMegahertz() {
        connect { setFrequency(5180) }
        // The frequency passes through unchanged, for example 5180 comes back as 5180.
        assertEquals(listOf(5180), call("getWifiFrequence"))
    }

    @Test
    fun anOtherMethodIsLoggedAndAnsweredNotImplemented() {
        // An unknown name is answered through notImplemented(), which the stub turns into its
        // NotImplemented marker.
        assertEquals(listOf(BinaryMessenger.NotImplemented), call("reboot"))
        assertTrue(ShadowLog.getLogsForTag("android").any { it.msg == "have not this method:reboot" })
    }

    @Test
    fun lifecycleIsHandedToTheEngine() {
        val lifecycle = activity.flutterEngine!!.lifecycleChannel
        controller.pause()
        assertEquals("inactive", lifecycle.state)
        controller.resume()
        assertEquals("resumed", lifecycle.state)
        // stop() needs a pause first. A stop after pause moves the state from inactive to paused.
        controller.pause().stop()
        assertEquals("paused", lifecycle.state)
    }

    @Test
    fun deniedPermissionsAreLoggedForRequestCodeOneOnly() {
        val results = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
        // The log is cleared so that only lines from the two calls below are compared.
        ShadowLog.clear()
        // Code 2 must log nothing. For code 1, results pair with permissions by index, so only
        // coarse, which is DENIED, is logged.
        activity.onRequestPermissionsResult(2, arrayOf(coarse, fine), results)
        activity.onRequestPermissionsResult(1, arrayOf(coarse, fine), results)
        assertEquals(listOf("android-->权限被拒绝的是：$coarse"), ShadowLog.getLogsForTag("android").map { it.msg })
    }
}
