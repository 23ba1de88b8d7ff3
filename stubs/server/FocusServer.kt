// Stands in for the focus.example server (sign-in, pairing, sync, sessions, event stream) in tests and runs.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object FocusServer {
    const val URL = "https://focus.example"
    private const val DIR = "stubs/server"
    private class Device(val id: String, var token: String?, var refresh: String?)
    private class Session(val id: String, val lists: List<String>, val endsAt: Long?, val locked: Boolean, var ended: Boolean = false) {
        fun active(now: Long) = !ended && (endsAt == null || endsAt > now)
    }
    private class Reply(val code: Int, val body: JSONObject = JSONObject())

    private val lock = Any()
    private var next = 0
    private val lists = LinkedHashMap<String, JSONObject>()
    private val sessions = LinkedHashMap<String, Session>()
    private val codes = HashSet<String>()
    private val devices = HashMap<String, Device>()
    private val streams = HashMap<LinkedBlockingQueue<String>, String>() // event queue -> deviceId
    private val beats = HashMap<String, JSONObject>()
    private val counts = HashMap<String, Int>()

    /** When true, POST /events/blocked-counts answers 500. */
    @Volatile @JvmStatic var failBlockedCounts = false

    /** Last heartbeat body per device id. */
    @JvmStatic val heartbeats: Map<String, JSONObject> get() = synchronized(lock) { HashMap(beats) }
    /** Blocked counts added up per day. */
    @JvmStatic val blockedCounts: Map<String, Int> get() = synchronized(lock) { HashMap(counts) }
    /** Event streams open now. */
    @JvmStatic val openStreams: Int get() = synchronized(lock) { streams.size }

    /** Binds 127.0.0.1:443 once per JVM (also across Robolectric sandboxes); every call resets the state. */
    @JvmStatic fun start() {
        reset()
        synchronized(System.getProperties()) {
            val props = System.getProperties()
            val s = props["focus.server"] as HttpsServer? ?: HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 50).apply {
                httpsConfigurator = HttpsConfigurator(sslContext())
                executor = Executors.newCachedThreadPool { r -> Thread(r, "focus-server").apply { isDaemon = true } }
                start()
                props["focus.server"] = this
            }
            runCatching { s.removeContext("/") } // serve this class loader's state (Robolectric sandboxes each load this object)
            s.createContext("/") { handle(it) }
        }
    }

    /** State back to the seed; open event streams end. */
    @JvmStatic fun reset() = synchronized(lock) {
        streams.keys.forEach { it.offer("end") }
        streams.clear(); lists.clear(); sessions.clear(); codes.clear(); devices.clear(); beats.clear(); counts.clear()
        failBlockedCounts = false
        val seed = JSONObject(File("$DIR/seed.json").readText())
        val bl = seed.getJSONArray("blocklists")
        for (i in 0 until bl.length()) bl.getJSONObject(i).let { lists[it.getString("id")] = it }
        val ss = seed.optJSONArray("sessions") ?: JSONArray()
        for (i in 0 until ss.length()) startSession(ss.getJSONObject(i))
    }

    /** Starts a session as the dashboard would; [minutes] null or 0 is open-ended. Returns its id. */
    @JvmStatic fun addSession(listIds: List<String>, minutes: Int?, locked: Boolean): String = synchronized(lock) {
        startSession(JSONObject().put("blocklistIds", JSONArray(listIds)).put("durationMinutes", minutes ?: 0).put("locked", locked))
    }

    /** Ends a session as the dashboard would; false when unknown, ended or locked. */
    @JvmStatic fun endSession(id: String): Boolean = synchronized(lock) { endSessionNow(id).code == 200 }

    @JvmStatic fun renameBlocklist(id: String, name: String) = synchronized(lock) {
        lists.getValue(id).put("name", name); changed()
    }

    private fun startSession(b: JSONObject): String {
        val ids = b.getJSONArray("blocklistIds").let { a -> List(a.length()) { a.getString(it) } }
        require(ids.isNotEmpty() && ids.all { it in lists }) { "unknown blocklist" }
        val minutes = if (b.isNull("durationMinutes")) 0 else b.getInt("durationMinutes")
        val id = b.optString("id").ifEmpty { "s-" + ++next }
        sessions[id] = Session(id, ids, if (minutes > 0) System.currentTimeMillis() + minutes * 60_000L else null, b.optBoolean("locked"))
        changed()
        return id
    }

    private fun endSessionNow(id: String): Reply {
        val s = sessions[id]?.takeIf { !it.ended } ?: return err(404, "no such session")
        if (s.locked && s.active(System.currentTimeMillis())) return err(409, "session is locked")
        s.ended = true; changed()
        return Reply(200)
    }

    private fun changed() = streams.keys.forEach { it.offer("change") }

    private fun rules(): JSONObject {
        val now = System.currentTimeMillis()
        val act = sessions.values.filter { it.active(now) }
        val ids = act.flatMap { it.lists }.distinct()
        val ends = act.map { it.endsAt }
        return JSONObject().put("active", act.isNotEmpty()).put("mode", "block")
            .put("block", JSONArray(ids.flatMap { id -> lists.getValue(id).getJSONArray("domains").let { a -> List(a.length()) { a.getString(it) } } }.distinct()))
            .put("allow", JSONArray()).put("exceptions", JSONArray())
            .put("blocklistIds", JSONArray(ids)).put("sessionIds", JSONArray(act.map { it.id }))
            .put("locked", act.any { it.locked })
            .put("endsAt", if (ends.isEmpty() || null in ends) JSONObject.NULL else ends.maxOf { it!! })
    }

    private fun err(code: Int, msg: String) = Reply(code, JSONObject().put("error", msg))
    private fun token() = UUID.randomUUID().toString()

    private fun handle(x: HttpExchange) {
        try {
            val path = x.requestURI.path
            val q = (x.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=").dec() to it.substringAfter("=").dec() }
            if (x.requestMethod == "GET" && path == "/connect") {
                val state = q["state"] ?: return send(x, err(400, "missing state"))
                val code = token().also { synchronized(lock) { codes += it } }
                x.responseHeaders.add("Location", "stayfocus://pair?code=$code&state=${state.enc()}&server=$URL")
                return send(x, Reply(302))
            }
            val raw = x.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (raw.isBlank()) JSONObject() else JSONObject(raw)
            if (x.requestMethod == "GET" && path == "/api/v1/sync/stream") {
                val dev = synchronized(lock) { auth(x) } ?: return send(x, err(401, "unauthorized"))
                return stream(x, dev.id)
            }
            send(x, synchronized(lock) { route(x, path, q, body) })
        } catch (e: Exception) {
            runCatching { send(x, err(if (e is IllegalArgumentException || e is org.json.JSONException) 400 else 500, e.toString())) }
        }
    }

    private fun auth(x: HttpExchange): Device? {
        val t = x.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        return devices.values.find { it.token == t }
    }

    private fun route(x: HttpExchange, path: String, q: Map<String, String>, b: JSONObject): Reply {
        val m = x.requestMethod
        if (!path.startsWith("/api/v1/")) return err(404, "not found")
        val p = path.removePrefix("/api/v1")
        if (m == "POST" && p == "/devices/pair") {
            if (!codes.remove(b.optString("code"))) return err(400, "unknown or used code")
            val d = Device("dev-" + ++next, token(), token())
            devices[d.id] = d
            return Reply(200, JSONObject().put("deviceId", d.id).put("token", d.token).put("refreshToken", d.refresh))
        }
        val dev = auth(x) ?: return err(401, "unauthorized")
        val seg = p.split("/")
        return when {
            m == "GET" && p == "/sync/state" -> Reply(200, JSONObject().put("serverTime", Instant.now().toString()).put("rules", rules()))
            m == "GET" && p == "/blocklists" -> Reply(200, JSONObject().put("blocklists", JSONArray(lists.values.map {
                JSONObject().put("id", it.getString("id")).put("name", it.getString("name")).put("isDefault", it.optBoolean("isDefault"))
            })))
            m == "POST" && seg.size == 4 && seg[1] == "devices" && seg[3] == "heartbeat" ->
                if (seg[2] != dev.id) err(403, "not this device") else { beats[dev.id] = b; Reply(200) }
            m == "POST" && p == "/events/blocked-counts" -> if (failBlockedCounts) err(500, "upload refused") else {
                val a = b.getJSONArray("counts")
                for (i in 0 until a.length()) a.getJSONObject(i).let { counts.merge(it.getString("day"), it.getInt("count"), Int::plus) }
                Reply(200)
            }
            m == "POST" && p == "/auth/logout" -> {
                val d = devices.values.find { it.refresh != null && it.refresh == b.optString("refreshToken") } ?: dev
                d.token = null; d.refresh = null
                streams.filterValues { it == d.id }.keys.forEach { it.offer("end"); streams.remove(it) }
                Reply(200)
            }
            m == "POST" && p == "/sessions" -> Reply(200, JSONObject().put("id", startSession(b)))
            m == "POST" && seg.size == 4 && seg[1] == "sessions" && seg[3] == "end" -> endSessionNow(seg[2])
            else -> err(404, "not found")
        }
    }

    private fun stream(x: HttpExchange, deviceId: String) {
        val events = LinkedBlockingQueue<String>()
        synchronized(lock) { streams[events] = deviceId }
        try {
            x.responseHeaders.add("Content-Type", "text/event-stream")
            x.responseHeaders.add("Cache-Control", "no-cache")
            x.sendResponseHeaders(200, 0)
            val out = x.responseBody
            out.write(": open\n\n".toByteArray()); out.flush()
            while (true) {
                val text = when (events.poll(20, TimeUnit.SECONDS)) {
                    null -> ": ping\n\n"
                    "change" -> "event: change\ndata: {}\n\n"
                    else -> break
                }
                out.write(text.toByteArray()); out.flush()
            }
        } catch (_: Exception) {
        } finally {
            synchronized(lock) { streams.remove(events) }
            x.close()
        }
    }

    private fun send(x: HttpExchange, r: Reply) {
        val bytes = if (r.code == 302) ByteArray(0) else r.body.toString().toByteArray()
        if (bytes.isNotEmpty()) x.responseHeaders.add("Content-Type", "application/json")
        x.sendResponseHeaders(r.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    private fun sslContext(): SSLContext {
        val ks = KeyStore.getInstance("PKCS12").apply { File("$DIR/focus.jks").inputStream().use { load(it, "stayfocus".toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, "stayfocus".toCharArray()) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    private fun String.dec() = URLDecoder.decode(this, "UTF-8")
    private fun String.enc() = URLEncoder.encode(this, "UTF-8")
}
