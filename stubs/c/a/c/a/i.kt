// Stand-in for the Flutter engine's method call: the method's name and its named arguments.
package c.a.c.a

class i(val a: String, private val arguments: Map<String, Any?> = emptyMap()) {
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = arguments[key] as T?
}
