/*
 * Robolectric tests of MainActivity's two method channels and its plugins, driven by the call
 * helper, which plays Dart by invoking a registered handler directly and capturing its reply,
 * while started activities are read from Robolectric's shadow.
 */
package com.ph.crop.doctor

import android.content.Intent
import android.provider.Settings
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.zip.ZipOutputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Calls a channel as Dart would and returns its answer. */
fun FlutterActivity.call(channel: String, method: String, arguments: Any? = null): Any? {
    // Kept if the handler never replies, so a missing answer shows as this string rather than
    // null.
    var answer: Any? = "no answer"
    // The handler runs synchronously here, so answer is set before return; an unregistered channel
    // fails on !!.
    flutterEngine.dartExecutor.binaryMessenger.handlers[channel]!!.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { answer = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
        override fun notImplemented() { answer = "notImplemented" }
    })
    return answer
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val platform = "com.ph.crop.doctor/platform"
    private val install = "com.ph.crop.doctor/install"
    /**
     * setup() drives the activity through create, start and resume, so onCreate has built the
     * engine and channels.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startsWithItsChannelsAndPlugins() {
        assertTrue(activity.application is MyApplication)
        // An exact set: an extra or missing channel fails the test.
        assertEquals(setOf(platform, install, "flualioss"), activity.flutterEngine.dartExecutor.binaryMessenger.handlers.keys)
    }

    @Test
    fun openLocationSettingsStartsTheSettingsScreen() {
        activity.call(platform, "openLocationSettings")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun getChannelReadsThePackageFile() {
        assertEquals("OFFICIAL", activity.call(platform, "getChannel"))
        val apk = File(activity.filesDir, "channel.apk")
        // An empty ZIP whose comment is the channel; pointing sourceDir at it changes what
        // ChannelReaderUtil reads.
        ZipOutputStream(apk.outputStream()).use { it.setComment("market") }
        activity.applicationInfo.sourceDir = apk.path
        assertEquals("market", activity.call(platform, "getChannel"))
    }

    @Test
    fun isProductionIsFalseOutsideTheProductFlavor() = assertEquals(false, activity.call(platform, "isProduction"))

    @Test
    fun otherMethodsAreNotImplemented() {
        assertEquals("notImplemented", activity.call(platform, "other"))
        assertEquals("notImplemented", activity.call(install, "other"))
    }

    @Test
    fun installHandsThePackageFileToTheInstaller() {
        val apk = File(activity.filesDir, "update.apk").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // install answers success with null; the started intent is then taken from the shadow.
        assertNull(activity.call(install, "install", mapOf("filePath" to apk.path)))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertNotEquals(0, intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Reading the URI back through the content resolver shows it resolves to the same file.
        assertArrayEquals(byteArrayOf(1, 2, 3), activity.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() })
        // Without filePath the call answers error code 1.
        assertEquals("error 1", activity.call(install, "install", emptyMap<String, Any>()))
    }
}
