// Stand-in for the Flutter engine's binary messenger: hands a call sent to a channel's name, as the
// Dart side sends it, to the handler registered under that name.
package c.a.c.a

class Messenger {
    private val handlers = HashMap<String, j.c_2>()

    fun setHandler(name: String, handler: j.c_2) { handlers[name] = handler }

    /** [send]'s reply when the channel has no such method. */
    data object NotImplemented

    fun send(name: String, call: i, reply: (Any?) -> Unit) = handlers.getValue(name).a(call, object : j.d_2 {
        override fun a(value: Any?) = reply(value)
        override fun b() = reply(NotImplemented)
    })
}
