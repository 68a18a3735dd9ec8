// Stand-in for the Flutter engine's method channel: registers a handler on the messenger under the
// channel's name.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger?, private val name: String) {
    interface MethodCallHandler { fun onMethodCall(call: MethodCall, result: Result) }

    /**
     * Lacks Flutter's error(); only success and notImplemented.
     */
    interface Result { fun success(value: Any?); fun notImplemented() }

    fun setMethodCallHandler(handler: MethodCallHandler) { messenger?.setHandler(name, handler) }
}
