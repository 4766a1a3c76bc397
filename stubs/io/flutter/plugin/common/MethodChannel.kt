// Stand-in for Flutter's channels (the engine is a host). The messenger keeps each handler,
// so Dart (a test) can call it, and what is sent to Dart.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()
    val sentToDart = ArrayList<MethodCall>()
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        // A null handler stays as a key holding null here; Flutter's messenger removes the
        // channel's handler.
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.sentToDart.add(MethodCall(method, arguments))
    }
}
