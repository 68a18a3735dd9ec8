/*
 * Bridges a Flutter app to Android through one method channel. Each Dart call is matched by name
 * in onCreate's handler and answered from a property getter or helper below, and unknown names are
 * answered as not implemented. Wifi details are read fresh from WifiManager on every call.
 * Permission calls compare the fixed permissions array with what is granted and request the
 * missing ones. The user's answer arrives later in onRequestPermissionsResult, which only logs
 * refusals.
 */
package com.evraren.jtlink

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.content.FileProvider

import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.io.IOException
import java.net.NetworkInterface

class MainActivity: FlutterActivity() {

    /**
     * The Dart side must open a MethodChannel with exactly this name, or none of the calls below
     * reach this handler.
     */
    private val channelName="com.evraren.routermanager/native"
    val tag="android"
    private val requestCode=1
    /**
     * checkPermission and requestPermission both work over this whole list, so any one missing
     * grant makes checkPermission return false.
     */
    val permissions= arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.ACCESS_FINE_LOCATION")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val messenger=flutterEngine?.dartExecutor?.binaryMessenger

        // 注册原生方法通道
        val channel=MethodChannel(messenger,channelName)
        channel.setMethodCallHandler(object:MethodChannel.MethodCallHandler{
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method){
                    "requestPermission"-> {
                        // The reply is sent before the user answers the system dialog, so Dart
                        // learns the outcome only by calling checkPermission afterward.
                        requestMissingPermissions(permissions)
                        result.success(null)
                    }
                    "checkPermission"-> result.success(checkPermissions(permissions))
                    "installAPK"->{
                        // The Dart call must pass the APK location as a "path" string argument.
                        installApk(call.argument<String>("path")!!)
                        result.success(null)
                    }
                    "getIpAddress"->result.success(ipAddress)
                    "getBroadCastIp"->result.success(broadCastIp)
                    "getVersionCode"->result.success(versionCode)
                    "getWifiSsid"->result.success(wifiSsid)
                    "getWifiFrequence"->result.success(wifiFrequency)
                    else->{
                        Log.d(tag,"have not this method:"+call.method)
                        result.notImplemented()
                    }

                }
            }

        })
    }

    /**
     * Stays 0 on releases before Lollipop, where the read is skipped.
     */
    private val wifiFrequency:Int
        get() {
            val mainWifi:WifiManager=applicationContext.getSystemService(
                    Context.WIFI_SERVICE)as WifiManager
            var frequency=0
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                frequency= mainWifi.connectionInfo.frequency

            }
            return frequency
        }
    /**
    * 获取当前连接WIFI的SSID
     */
    private val wifiSsid:String
        get() {
            val mainWifi:WifiManager=applicationContext.getSystemService(
                    Context.WIFI_SERVICE)as WifiManager
            return mainWifi.connectionInfo.ssid

        }

    private val versionCode:Int
        get() {
            Log.d(tag,"$tag-->getVersionCode()")
            try{
                return packageManager.getPackageInfo(
                        packageName,0).versionCode
            }catch (ex:IOException){
                Log.d(tag,"$tag-->获取广播地址异常："+ex.message)
            }
            return 0
        }

    /**
     * int转为ip
     */
    fun intToIp(i:Int):String{
        return (i and 0xFF).toString() +
                "."+ (i shr 8 and 0xFF) + "." + (i shr 16 and 0xFF) +
                "." + (i shr 24 and 0xFF)
    }

    private val ipAddress:String
        get() {
            try{
                val mainWifi:WifiManager=applicationContext.getSystemService(
                        Context.WIFI_SERVICE)as WifiManager
                return intToIp(mainWifi.connectionInfo.ipAddress)
            }catch (ex:IOException){
                return ""
            }
        }

    /**
     * 获取广播地址
     */
private val broadCastIp: String
    get() {
        Log.d(tag,"$tag-->getBroadCastIp()")
        try {
            // Returns the broadcast address of the first non-loopback interface that has one, in
            // enumeration order, or an empty string if none does.
            val enumeration = NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val networkInterface = enumeration.nextElement()
                // loopback不支持广播
                if (networkInterface.isLoopback) {
                    continue
                }
                for (interfaceAddress in networkInterface
                        .interfaceAddresses) {
                    // IPv6 addresses have no broadcast address, so they yield null and are
                    // skipped.
                    val inetAddress = interfaceAddress.broadcast ?: continue
                    return inetAddress.hostAddress
                }
            }
        } catch (ex: IOException) {
            Log.d(tag,"$tag-->获取广播地址异常："+ex.message)
        }

        return ""
    }

override fun onPause() {
    super.onPause()
    // These calls forward the activity lifecycle to the Flutter engine.
    flutterEngine?.lifecycleChannel?.appIsInactive()
}

override fun onResume() {
    super.onResume()
    flutterEngine?.lifecycleChannel?.appIsResumed()
}

override fun onStop() {
    super.onStop()
    // Stopping maps to the engine's paused state, while onPause above only marks it inactive.
    flutterEngine?.lifecycleChannel?.appIsPaused()
}

/**
 * 检查权限是否全部已授权
 */
private fun checkPermissions(permissions: Array<String>): Boolean {
    var permit = true
    // Below Marshmallow the loop is skipped, so the result stays true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The loop does not stop at the first miss, so every missing permission gets logged.
        for (permission in permissions) {
            if (!hasPermission(permission)) {
                permit = false
                Log.d(tag,"$tag-->检查权限没有授权的是："+permission)
            }
        }
    }

    Log.d(tag,"$tag-->检查权限状态为："+permit)
    return permit
}

/**
 * 检查该权限有没有申请
 */
private fun hasPermission(permission: String): Boolean {
    return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * 申请权限
 */
private fun requestMissingPermissions(permissions: Array<String>) {
    Log.d(tag,"$tag-->申请权限！！！")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val request = ArrayList<String>()
        for (permission in permissions) {
            if (!hasPermission(permission)) {
                request.add(permission)
            }
        }
        if (!request.isEmpty()) {
            // The answer arrives asynchronously in onRequestPermissionsResult under this same
            // request code.
            requestPermissions(request.toTypedArray(), requestCode)
        }
    }
}


private fun installApk(path:String){
    Log.d(tag,"$tag--->installAPK!!!!!!!!!!!")
    // This may open the permission dialog, but the install intent below is started without waiting
    // for the user's answer.
    requestMissingPermissions(permissions)
    val intent=Intent()
    //任务栈添加 Activity
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action=Intent.ACTION_VIEW
    val apkFile=File(path)
    val apkUri: Uri
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From Nougat on, a content URI is built instead of a file URI. The authority must match a
        // FileProvider declared in the manifest, and the read flag lets the installer open the
        // file.
        apkUri=FileProvider.getUriForFile(this,"$packageName.FileProvider",apkFile)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }else{
        apkUri=Uri.fromFile(apkFile)
    }
    //安装 apk 程序
    intent.setDataAndType(apkUri,"application/vnd.android.package-archive")
    startActivity(intent)
    // This activity closes as soon as the installer has been started.
    finish()
}



private fun handleDeniedPermissions(permitFailures: List<String>) {
    for (permission in permitFailures) {
        Log.d(tag,"$tag-->权限被拒绝的是："+permission)
    }
}


override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    if(requestCode==this.requestCode){
        val failures=ArrayList<String>()
        // grantResults lines up index by index with permissions, so index i names the permission
        // whose result is being checked.
        for ((i,grantResult) in grantResults.withIndex()){
            if(grantResult!=PackageManager.PERMISSION_GRANTED){
                failures.add(permissions[i])
            }
        }
        if(!failures.isEmpty()){
            handleDeniedPermissions(failures)
        }
    }
}
}
