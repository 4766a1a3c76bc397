/*
 * Exposes two Flutter method channels from the host activity. One answers platform queries: it
 * opens the location settings screen, reports the distribution channel, and tells whether the
 * build flavor is the production one. The other installs a file through AppInstaller. Both
 * handlers are registered in configureFlutterEngine after super, dispatch on the method name and
 * answer unknown names with notImplemented. Exceptions in the settings and install branches become
 * an error result with code "1", so Dart receives a failure instead of the activity crashing.
 */
package com.ph.crop.doctor

import android.content.Intent
import android.provider.Settings
import com.leon.channel.helper.ChannelReaderUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    /**
     * These names must equal the strings the Dart side uses, otherwise its calls find no handler.
     */
    private val CHANNEL_PLATFORM = "com.ph.crop.doctor/platform"

    private val INSTALL_CHANNEL = "com.ph.crop.doctor/install"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_PLATFORM)
            .setMethodCallHandler { call, result ->
                if (call.method == "openLocationSettings") {
                    // Failures to open the location settings screen are logged and answered as an
                    // error, so the activity keeps running.
                    try {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                        result.success(null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result.error("1", e.message, null)
                    }
                } else if (call.method == "getChannel") {
                    // Asks ChannelReaderUtil for the channel; a null answer becomes "OFFICIAL", so
                    // Dart always gets a string.
                    val channel = ChannelReaderUtil.getChannel(applicationContext);
                    if (channel == null) {
                        result.success("OFFICIAL");
                    } else {
                        result.success(channel);
                    }
                } else if (call.method == "isProduction") {
                    // True only for the flavor "product"; any other flavor yields false.
                    val isRelease = BuildConfig.FLAVOR == "product";
                    result.success(isRelease);
                } else {
                    result.notImplemented();
                }
            }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, INSTALL_CHANNEL)
            .setMethodCallHandler { call, result ->
                if (call.method == "install") {
                    try {
                        // A missing filePath makes !! throw inside the try, which Dart sees as
                        // error "1".
                        val filePath = call.argument<String>("filePath")!!;
                        // Gets the path and this activity, not the application context.
                        val installer = AppInstaller(filePath, this);
                        installer.install();
                        result.success(null);
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result.error("1", e.message, null);
                    }
                } else {
                    result.notImplemented();
                }
            }
    }

}
