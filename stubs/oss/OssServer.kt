// Stand-in for an OSS server, which can't be reached here: an HTTP server on 127.0.0.1 for tests.
// It keeps each PUT body under "bucket/key" and refuses, with an OSS XML error, a request not
// signed with the access key id it accepts.
package oss

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class OssServer(accessKeyId: String) {

    val objects = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val endpoint get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
            // Only the key id at the head of the header is checked, not the signature after it,
            // which real OSS verifies with the secret.
            if (exchange.requestMethod == "PUT" && auth.startsWith("OSS $accessKeyId:")) {
                objects[exchange.requestURI.path.removePrefix("/")] = body
                exchange.sendResponseHeaders(200, -1)
            } else {
                val error = ("<Error><Code>AccessDenied</Code><Message>refused</Message>" +
                    "<RequestId>1</RequestId><HostId>oss</HostId></Error>").toByteArray()
                exchange.sendResponseHeaders(403, error.size.toLong())
                exchange.responseBody.write(error)
            }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
