// Stand-in for the Flutter engine's method call: the method's name and its named arguments.
package io.flutter.plugin.common

class MethodCall(val method: String, private val arguments: Map<String, Any?> = emptyMap()) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments[key] as T?
}
