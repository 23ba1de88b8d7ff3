/*
 * Blocking HTTP calls with JSON bodies to the paired server, plus a helper that runs an
 * ActivityTask on another coroutine context. post reads the account from Store, builds the full
 * URL and hands off to send. send opens the connection, writes the body, and turns the response
 * into a JSONObject or an IOException. Every step blocks the calling thread, so the callers shown
 * run it on Dispatchers.IO.
 */
package unnamed

import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The server API of the paired account; runOn is withContext. */
object Api {
    /** Sends [body] as JSON with the account's token; {deviceId} in [path] is filled in; an error status throws. */
    @JvmStatic fun post(method: String, path: String, body: JSONObject?): JSONObject {
        // With no stored account, post throws before any network use.
        val account = Store.account() ?: throw IllegalStateException("Not paired")
        // For example, base U, device d1 and path /devices/{deviceId}/rules give
        // U/api/v1/devices/d1/rules.
        return send(method, account.url + "/api/v1" + path.replace("{deviceId}", account.deviceId), account.token, body)
    }

    @JvmStatic fun send(method: String, url: String, token: String?, body: JSONObject?): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Both timeouts are 15 seconds, so an unreachable server fails the call rather than
        // blocking it indefinitely.
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // toByteArray encodes the JSON text as UTF-8, and use closes the stream after the
            // write.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        try {
            // Any status outside 200..299, for example 401, throws an IOException that names the
            // method, the URL and the code.
            if (connection.responseCode !in 200..299) throw IOException("$method $url: HTTP ${connection.responseCode}")
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            // A blank body becomes an empty JSONObject instead of a parse error.
            return if (text.isBlank()) JSONObject() else JSONObject(text)
        } finally {
            // The connection is released on both the success path and the throwing path.
            connection.disconnect()
        }
    }

    /**
     * Runs task inside withContext(context) and either returns its result directly or returns
     * COROUTINE_SUSPENDED and resumes continuation later.
     */
    @JvmStatic fun runOn(context: CoroutineContext, task: ActivityTask, continuation: Continuation<Any?>): Any? =
        suspend { withContext(context) { task(this) } }.startCoroutineUninterceptedOrReturn(continuation)
}
