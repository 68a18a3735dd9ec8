// Stand-in for the Flutter engine's binary messenger: hands a call sent to a channel's name, as the
// Dart side sends it, to the handler registered under that name.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setHandler(name: String, handler: MethodChannel.MethodCallHandler) { handlers[name] = handler }

    data object NotImplemented

    /**
     * An unregistered name throws here; Flutter replies empty.
     */
    fun send(name: String, call: MethodCall, reply: (Any?) -> Unit) =
        handlers.getValue(name).onMethodCall(call, object : MethodChannel.Result {
            override fun success(value: Any?) = reply(value)
            override fun notImplemented() = reply(NotImplemented)
        })
}
