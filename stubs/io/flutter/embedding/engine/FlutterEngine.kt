// Stand-in for the Flutter engine (a host): a messenger, and plugins it attaches and detaches.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    inner class Plugins {
        /**
         * A second plugin of one class attaches again here; Flutter skips it.
         */
        fun add(plugin: FlutterPlugin) {
            attached.add(plugin)
            plugin.onAttachedToEngine(binding)
        }
    }

    val dartExecutor = DartExecutor()
    val plugins = Plugins()
    private val attached = ArrayList<FlutterPlugin>()
    private val binding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger)

    fun destroy() = attached.forEach { it.onDetachedFromEngine(binding) }
}
