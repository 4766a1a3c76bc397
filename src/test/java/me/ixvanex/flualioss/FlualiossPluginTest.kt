/*
 * Robolectric tests of the flualioss plugin against a local OssServer, calling initAlioss then
 * upload as Dart would, with await pumping the main looper until the plugin's reply reaches
 * sentToDart.
 */
package me.ixvanex.flualioss

import android.os.Looper
import com.ph.crop.doctor.MainActivity
import com.ph.crop.doctor.call
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import oss.OssServer

@RunWith(RobolectricTestRunner::class)
class FlualiossPluginTest {

    private val server = OssServer("keyId")
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val sent = activity.flutterEngine.dartExecutor.binaryMessenger.sentToDart

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, where the plugin posts, until Dart receives [method]. */
    private fun await(method: String): Any? {
        // 1500 rounds of 20 ms give about a 30-second limit.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            sent.firstOrNull { it.method == method }?.let { return it.arguments }
            Thread.sleep(20)
        }
        throw AssertionError("Dart received no $method")
    }

    private fun initAndUpload(endpoint: String, accessKeyId: String, data: ByteArray): Any? {
        // The server checks only the key id, so secret and token can be any string.
        val keys = mapOf("endpoint" to endpoint, "accessKeyId" to accessKeyId, "secretKeyId" to "s", "securityToken" to "t")
        activity.call("flualioss", "initAlioss", keys)
        assertEquals(mapOf("result" to "success"), await("onInit"))
        activity.call("flualioss", "upload", mapOf("filePath" to "crops/leaf.jpg", "data" to data))
        return await("onUpload")
    }

    @Test
    fun uploadPutsTheDataIntoTheBucket() {
        val data = "leaf".toByteArray()
        assertEquals(mapOf("result" to "success", "filePath" to "crops/leaf.jpg"), initAndUpload(server.endpoint, "keyId", data))
        // Stored under aiphsn/ plus the given file path, the server keeping bucket and key
        // together.
        assertArrayEquals(data, server.objects["aiphsn/crops/leaf.jpg"])
        // distinct keeps first-seen order, so progress must come after init and before the result.
        assertEquals(listOf("onInit", "onProgress", "onUpload"), sent.map { it.method }.distinct())
        // sent[1] is the first progress message; 4 is the byte length of "leaf".
        assertEquals(4L, (sent[1].arguments as Map<*, *>)["totalSize"])
    }

    @Test
    fun refusedAndUnreachableUploadsFail() {
        // The socket is closed at once, leaving a free port where connections are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        for ((endpoint, accessKeyId) in listOf(server.endpoint to "otherKeyId", "http://127.0.0.1:$closedPort" to "keyId")) {
            // Cleared so await cannot match the previous round's onInit or onUpload.
            sent.clear()
            assertEquals(mapOf("result" to "failed"), initAndUpload(endpoint, accessKeyId, byteArrayOf(1)))
        }
        assertTrue(server.objects.isEmpty())
    }

    @Test
    fun detachedPluginNoLongerAnswers() {
        // destroy runs onDestroy, whose engine teardown detaches the plugin.
        controller.destroy()
        assertNull(activity.flutterEngine.dartExecutor.binaryMessenger.handlers["flualioss"])
    }
}
