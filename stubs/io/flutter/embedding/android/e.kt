// Stand-in for the Flutter engine's activity: the engine (a renderer with a Dart VM) does not run
// here. It holds the messenger that the Dart side's calls come through and the lifecycle state
// that the Dart side would see.
package io.flutter.embedding.android

import android.app.Activity
import c.a.c.a.Messenger

open class e : Activity() {
    private val engine = Engine()

    fun w(): Engine? = engine

    class Engine {
        private val executor = Executor()
        private val lifecycle = Lifecycle()
        fun d() = executor
        fun f() = lifecycle
    }

    class Executor {
        private val messenger = Messenger()
        fun a() = messenger
    }

    class Lifecycle {
        var state: String? = null
        fun b() { state = "paused" }
        fun c() { state = "inactive" }
        fun d() { state = "resumed" }
    }
}
