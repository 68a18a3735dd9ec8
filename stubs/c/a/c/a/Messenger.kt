// Stand-in for the Flutter engine's binary messenger: hands a call sent to a channel's name, as the
// Dart side sends it, to the handler registered under that name.
package c.a.c.a

class Messenger {
    private val handlers = HashMap<String, j.c_2>()

    fun setHandler(name: String, handler: j.c_2) { handlers[name] = handler }

    fun send(name: String, call: i, result: j.d_2) = handlers.getValue(name).a(call, result)
}
