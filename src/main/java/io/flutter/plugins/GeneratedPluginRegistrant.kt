/*
 * Adding the plugin attaches it to the engine at once.
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine
import me.ixvanex.flualioss.FlualiossPlugin

/** Registers the app's Flutter plugins with the engine. */
object GeneratedPluginRegistrant {
    /**
     * Static so reflection can invoke it with a null receiver.
     */
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(FlualiossPlugin())
    }
}
