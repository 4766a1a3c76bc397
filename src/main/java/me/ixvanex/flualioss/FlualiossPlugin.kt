/*
 * Flutter plugin on channel "flualioss" that uploads byte arrays to Alibaba Cloud OSS with STS
 * credentials. Dart first calls initAlioss, which builds the OSSClient on a background thread and
 * then sends "onInit" back; upload relies on the client stored in oss, so it must come later.
 * Outcomes are not returned through Result. Progress and completion go to Dart as separate
 * onProgress and onUpload calls, posted to the main looper through handler.
 */
package me.ixvanex.flualioss

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlualiossPlugin: FlutterPlugin, MethodCallHandler {

  /**
   * Set in onAttachedToEngine; every invokeMethod uses ?. so it is skipped while this is null.
   */
  var channel: MethodChannel? = null
  private lateinit var context: Context
  private var oss: OSSClient? = null
  /**
   * Main-looper handler that moves callbacks from the init thread and from OSS callbacks onto the
   * platform thread before the channel is used.
   */
  val handler = Handler(Looper.getMainLooper())

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flualioss")
    channel?.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "initAlioss" -> object : Runnable {
        override fun run() {
          initAlioss(
            endpoint = call.argument("endpoint"),
            accessKeyId = call.argument("accessKeyId"),
            secretKeyId = call.argument("secretKeyId"),
            securityToken = call.argument("securityToken")
          )
        }
      }.let {
        Thread(it).start()
      }

      "upload" -> this.upload(
        filePath = call.argument("filePath")!!,
        data = call.argument("data")!!
      )
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel?.setMethodCallHandler(null)
  }

  private fun initAlioss(
    endpoint: String?,
    accessKeyId: String?,
    secretKeyId: String?,
    securityToken: String?
  ) {
    val conf = ClientConfiguration()
    // Values are milliseconds, so 15 * 1000 = 15 s for connecting and for socket reads; at most 5
    // concurrent requests, and 2 retries after an error.
    conf.connectionTimeout = 15 * 1000
    conf.socketTimeout = 15 * 1000
    conf.maxConcurrentRequest = 5
    conf.maxErrorRetry = 2

    OSSLog.enableLog()

    // The token is fixed for this client; calling initAlioss again builds a new client and
    // replaces oss.
    val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)
    oss = OSSClient(context, endpoint, credentialProvider, conf)

    val map = HashMap<String, Any>()
    map["result"] = "success"

    handler.post(object : Runnable {
      override fun run() {
        channel?.invokeMethod("onInit", map)
      }
    })
  }

  private fun upload(filePath: String, data: ByteArray) {

    // The object key is filePath inside the bucket named here; data is sent from memory, not read
    // from that path.
    val put = PutObjectRequest("aiphsn", filePath, data)

    // May fire many times during one upload; each report gets a fresh map, e.g. currentSize 512 of
    // totalSize 2048.
    put.progressCallback =
      OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
        Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        handler.post(object : Runnable {
          override fun run() {
            val map = HashMap<String, Any>()
            map["currentSize"] = currentSize
            map["totalSize"] = totalSize
            channel?.invokeMethod("onProgress", map)
          }
        })
      }

    // Returns at once, and the outcome arrives through the callbacks below; oss is null until
    // initAlioss has run, and then !! throws.
    oss!!.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
          Log.d("PutObject", "UploadSuccess")
          handler.post(object : Runnable {
            override fun run() {
              val map = HashMap<String, Any>()
              map["result"] = "success"
              // Echoing filePath lets Dart tell which of several concurrent uploads finished.
              map["filePath"] = filePath
              channel?.invokeMethod("onUpload", map)
            }
          })
        }

        override fun onFailure(
          request: PutObjectRequest?,
          clientException: ClientException?,
          serviceException: ServiceException?
        ) {

          // Client errors only print a stack trace and service errors are logged field by field;
          // either way Dart gets only result "failed", without filePath.
          clientException?.printStackTrace()
          if (serviceException != null) {
            Log.e("ErrorCode", "${serviceException.errorCode}")
            Log.e("RequestId", "${serviceException.requestId}")
            Log.e("HostId", "${serviceException.hostId}")
            Log.e("RawMessage", "${serviceException.rawMessage}")
          }
          handler.post(object : Runnable {
            override fun run() {
              val map = HashMap<String, Any>()
              map["result"] = "failed"
              channel?.invokeMethod("onUpload", map)
            }
          })
        }

      })
  }
}
