// Stand-in for the Flutter engine's method channel: registers a handler on the messenger under the
// channel's name.
package c.a.c.a

class j(private val messenger: Messenger?, private val name: String) {
    /** The handler of the channel's calls. */
    interface c_2 { fun a(call: i, result: d_2) }

    /** The answer to a call: a(value), or b() when there is no such method. */
    interface d_2 { fun a(value: Any?); fun b() }

    fun a(handler: c_2) { messenger?.setHandler(name, handler) }
}
