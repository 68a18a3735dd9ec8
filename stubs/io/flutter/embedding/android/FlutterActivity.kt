// Stand-in for the Flutter engine's activity: the engine does not run here. It holds the messenger
// that the Dart side's calls come through and the lifecycle state that the Dart side would see.
package io.flutter.embedding.android

import android.app.Activity
import io.flutter.plugin.common.BinaryMessenger

open class FlutterActivity : Activity() {
    /**
     * Made at construction; Flutter attaches it in onCreate.
     */
    val flutterEngine: FlutterEngine? = FlutterEngine()

    class FlutterEngine {
        val dartExecutor = DartExecutor()
        val lifecycleChannel = LifecycleChannel()
    }

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    class LifecycleChannel {
        var state: String? = null
        fun appIsPaused() { state = "paused" }
        fun appIsInactive() { state = "inactive" }
        fun appIsResumed() { state = "resumed" }
    }
}
