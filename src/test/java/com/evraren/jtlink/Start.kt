/*
 * Run by hand, system properties decide what it does. ssid, ip and frequency fake a Wi-Fi
 * connection, apk copies a file into the external files directory, and calls lists comma-separated
 * method names. Each answer and each started intent is printed to standard output, along with the
 * log.
 */
package com.evraren.jtlink

import android.content.Context
import android.net.wifi.WifiManager
import io.flutter.plugin.common.MethodCall
import java.io.File
import java.net.InetAddress
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWifiInfo

/** Launches the app as Android does and sends -Dcalls over its channel as the Dart side does. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (ssid, ip, frequency) = listOf("ssid", "ip", "frequency").map { System.getProperty(it) }
        // Shadow Wi-Fi info is installed only when at least one property is given, so otherwise
        // the default connection info stays.
        if (ssid != null || ip != null || frequency != null) {
            val info = ShadowWifiInfo.newInstance()
            ssid?.let { shadowOf(info).setSSID(it) }
            ip?.let { shadowOf(info).setInetAddress(InetAddress.getByName(it)) }
            // frequency must parse as an Int, or toInt throws.
            frequency?.let { shadowOf(info).setFrequency(it.toInt()) }
            val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            shadowOf(wifi).setConnectionInfo(info)
        }
        val apk = System.getProperty("apk")?.let {
            // The copy keeps the file's name and overwrites any existing file with that name.
            File(it).copyTo(File(activity.getExternalFilesDir(null), File(it).name), true).path
        }
        // Empty entries are skipped. Every call carries a "path" argument, which is null when no
        // apk was given.
        for (method in System.getProperty("calls", "").split(",").filter { it.isNotEmpty() }) {
            activity.flutterEngine!!.dartExecutor.binaryMessenger.send("com.evraren.routermanager/native", MethodCall(method, mapOf("path" to apk))) {
                println("$method -> $it")
            }
        }
        // Started intents are drained until the shadow returns null.
        generateSequence { shadowOf(activity).nextStartedActivity }
            .forEach { println("started: ${it.action} ${it.data} ${it.type}") }
    }
}
