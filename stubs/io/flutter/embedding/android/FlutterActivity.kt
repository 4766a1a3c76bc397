// Stand-in for Flutter's FlutterActivity (the engine is a host): it makes and configures the
// engine, registers the app's plugins as the embedding does, and destroys the engine.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {

    lateinit var flutterEngine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // A missing registrant throws here; Flutter's embedding logs the failure and goes on.
        Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
            .getMethod("registerWith", FlutterEngine::class.java).invoke(null, flutterEngine)
    }

    override fun onDestroy() {
        flutterEngine.destroy()
        super.onDestroy()
    }
}
