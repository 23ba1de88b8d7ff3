/*
 * Keeps a device in step with a remote account and also serves as a multi-purpose helper whose
 * behaviour is picked by the `kind` byte given at construction. The companion object holds the
 * account-facing routines. `streamEvents` keeps an event-stream connection open and calls
 * `syncRules` for each change event. `syncRules` pulls the rule state and clock offset into
 * `Store` and then refreshes the blocklist part of `Store.state`. `sendHeartbeat` reports
 * protection status and uploads blocked counts queued in `Store.prefs`, putting them back if the
 * upload throws.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.inputmethodservice.InputMethodService
import android.os.Build
import android.view.WindowManager
import dev.beldemex.stayfocus.App
import dev.beldemex.stayfocus.BlockService
import dev.beldemex.stayfocus.FocusVpnService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant

/**
 * Only `h` and `toString` read `kind`; the other overrides and `drawIcon` behave the same for
 * every instance.
 */
class SyncHelper(val kind: Byte) : Any(), hw0, jw0, lw0, p31, ii1, ex, ie1, z9, ba, km {

    /**
     * Delegates with kind 21, then runs `id0(16)`, `ly0.a` and `sh0()` on every no-argument
     * construction, discarding their results.
     */
    constructor() : this(21) {
        id0(16)
        ly0.a
        sh0()
    }

    /**
     * Returns 0.0f for every kind.
     */
    override fun a(): Float {
        return 0.0f
    }

    override fun b(density: Density, totalSize: Int, sizes: IntArray, layoutDirection: LayoutDirection, outPositions: IntArray) {
        // The last argument to Arrangement.placeCenter is true for every direction except Ltr.
        if (layoutDirection == LayoutDirection.Ltr) {
            Arrangement.placeCenter(totalSize, sizes, outPositions, false)
        }
        else {
            Arrangement.placeCenter(totalSize, sizes, outPositions, true)
        }
    }

    override fun c(first: Any?, second: Any?): Boolean {
        return b50.d(first, second)
    }

    /**
     * Worked trace: an Application is a ContextWrapper whose base is usually not a wrapper. The
     * loop steps to that base, finds it is not a ContextWrapper and falls back to the original
     * context, so the Application reaches the display path below. A wrapper around an Activity
     * stops at the Activity instead.
     */
    override fun d(context: Context, densityCompat: dp): ei1? {
        // Unwrap context wrappers until an Activity or InputMethodService is found
        var uiContext: Context = context
        while (true) {
            if (uiContext !is ContextWrapper) {
                uiContext = context
                break
            }
            if (uiContext is Activity || uiContext is InputMethodService) {
                break
            }
            val base = uiContext.getBaseContext() ?: break
            uiContext = base
        }
        if (uiContext is Activity) {
            val activity = uiContext as Activity
            val sdk = Build.VERSION.SDK_INT
            // Picks the bounds source by SDK level: 30 and up, exactly 29, or anything lower.
            val rect: Rect = (if (sdk >= 30) qc.e else if (sdk >= 29) i2.t else i2.s).e(activity)
            val bounds = nc(rect)
            val density = densityCompat.f(activity)
            return ei1(bounds, density)
        }
        // Only InputMethodService and Application contexts reach the display path. Any other
        // context is reported through Errors.illegalArgument and yields null.
        if (uiContext !is InputMethodService && uiContext !is Application) {
            Errors.illegalArgument("Must provide a UiContext or Application Context")
            return null
        }
        // Uses the caller's original context, not the unwrapped one, to reach the window service.
        val systemService = context.getSystemService("window")
        val windowManager = systemService as WindowManager
        val display = windowManager.getDefaultDisplay()
        val point = Point()
        // getRealSize gives the full display size, and the Rect is anchored at the origin.
        display.getRealSize(point)
        val size = Rect(0, 0, point.x, point.y)
        val density = densityCompat.f(context)
        return ei1(size, density)
    }

    override fun e(totalSize: Int, density: Density, sizes: IntArray, outPositions: IntArray) {
        Arrangement.placeCenter(totalSize, sizes, outPositions, false)
    }

    fun drawIcon(drawable: Drawable?, composer: lz, changedFlags: Int) {
        composer.X(257732500)
        // Worked flags: with `changedFlags` 0, a true `h` gives 4, so `flags and 3` is 0 and the
        // second argument is true. A false `h` gives 2, making it false.
        val flags = (if (composer.h(drawable)) 4 else 2) or changedFlags
        if (composer.O(flags and 1, (flags and 3) != 2)) {
            val modifier = t21.e(mf0.a, il.e)
            val changed = composer.h(drawable)
            var remembered = composer.L()
            // The remembered value is rebuilt when `h` reports true or when `L` returns the `oj.a`
            // sentinel. Otherwise the stored one is reused.
            if (changed || remembered === oj.a) {
                remembered = yy0(drawable, 11.toByte())
                composer.f0(remembered)
            }
            rc.a(aj1.q(modifier, remembered as oy), composer, 0)
        }
        else {
            composer.R()
        }
        val scope = composer.r()
        // The `vd0` capture keeps `changedFlags`, this instance and the drawable; it is assigned
        // only when `r()` returns a scope.
        if (scope != null) {
            scope.d = vd0(15.toByte(), changedFlags, this, drawable)
        }
    }

    /**
     * Both sizes pack width in the high 32 bits and height in the low 32 bits as float bits. The
     * result repeats the scale's bits in both halves.
     */
    fun h(srcSize: Long, dstSize: Long): Long {
        return when (kind.toInt()) {
            // Kind 27 always computes a scale, even when the source already fits.
            27 -> {
                val scale = re0.n(srcSize, dstSize)
                (scale.toRawBits().toLong() shl 32) or (scale.toRawBits().toLong() and 0xffffffffL)
            }
            else -> {
                val srcWidth: Float = Float.fromBits((srcSize shr 32).toInt())
                val dstWidth: Float = Float.fromBits((dstSize shr 32).toInt())
                val srcHeight: Float = Float.fromBits((srcSize and 0xffffffffL).toInt())
                val dstHeight: Float = Float.fromBits((dstSize and 0xffffffffL).toInt())
                // Only scales when the source does not already fit inside the destination
                if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
                    4575657222473777152L
                } else {
                    val scale = re0.n(srcSize, dstSize)
                    (scale.toRawBits().toLong() shl 32) or (scale.toRawBits().toLong() and 0xffffffffL)
                }
            }
        }
    }

    // Follows the server's event stream and resyncs on every change event; reconnects after 5 seconds
    suspend fun streamEvents() {
        // The condition is checked only between connections, so a live stream keeps running until
        // it ends or fails, even after the account is cleared.
        while (Checks.canSync(App.context) && Store.account() != null) {
            try {
                val credentials = Store.account()!!
                val connection: HttpURLConnection = URL(credentials.url + "/api/v1/sync/stream").openConnection() as HttpURLConnection
                connection.setRequestProperty("Authorization", "Bearer " + credentials.token)
                connection.setRequestProperty("Accept", "text/event-stream")
                // If no line arrives within 60 seconds, readLine throws; the outer catch then
                // leads to the 5-second wait and a fresh connection.
                connection.setReadTimeout(60000)
                val inputStream: InputStream = connection.getInputStream()
                val reader: BufferedReader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192)
                try {
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null) {
                        // Only "event:" lines count. The 6-character prefix is dropped, and the
                        // remainder, trimmed, must equal "change". Data and other lines are
                        // skipped.
                        if (line!!.startsWith("event:") && line!!.substring(6).trim().equals("change")) {
                            // A failed sync is dropped so the stream keeps being read.
                            try { syncRules() } catch (t: Throwable) { }
                        }
                    }
                } finally {
                    // Closes the stream whether reading ends normally or throws.
                    reader.close()
                }
            } catch (e: Throwable) { }
            // Also runs after a stream the server closes cleanly, so every reconnect waits 5
            // seconds.
            delay(5000L)
        }
    }

    /**
     * Kinds 7, 20, 24 and 25 have fixed names; every other kind uses the default Object text.
     */
    override fun toString(): String {
        val kindValue = kind.toInt()
        if (kindValue != 7) {
            if (kindValue != 20) {
                if (kindValue != 24) {
                    if (kindValue != 25) {
                        return super.toString()
                    }
                    else {
                        return "CompositionErrorContext"
                    }
                }
                else {
                    return "Empty"
                }
            }
            else {
                return "Arrangement#Center"
            }
        }
        else {
            return "StructuralEqualityPolicy"
        }
    }

    companion object {
        @JvmField var defaultPolicy: m41? = null
        @JvmField var altPolicy: m41? = null
        @JvmField val kind0 = SyncHelper(0)
        @JvmField val kind1 = SyncHelper(1)
        @JvmField val kind2 = SyncHelper(2)
        @JvmField val kind3 = SyncHelper(3)
        @JvmField val kind4 = SyncHelper(4)
        @JvmField val kind5 = SyncHelper(5)
        @JvmField val sharedKind23 = w9(23.toByte())
        @JvmField val sharedKind24 = w9(24.toByte())
        @JvmField val sharedKind25 = w9(25.toByte())
        @JvmField val sharedKind26 = w9(26.toByte())
        /**
         * Kind 7, so its toString gives "StructuralEqualityPolicy".
         */
        @JvmField val structuralEqualityPolicy = SyncHelper(7)
        @JvmField val kind8 = SyncHelper(8)
        @JvmField val kind9 = SyncHelper(9)
        @JvmField val sharedKind29 = w9(29.toByte())
        @JvmField val firstShared = la1()
        @JvmField val kind11 = SyncHelper(11)
        @JvmField val secondShared = la1()
        @JvmField val kind13 = SyncHelper(13)
        @JvmField val sharedHolder = ji1()
        @JvmField var job: Job? = null

        @JvmStatic
        fun sendHeartbeat() {
            val protection = JSONObject()
            val filterWanted = Store.prefs.getBoolean("filterWanted", false)
            // The "filter" key is sent only when the "filterWanted" preference is set;
            // "appBlocking" is always sent.
            if (filterWanted) {
                protection.put("filter", if (FocusVpnService.running) "on" else "off")
            }
            protection.put("appBlocking", if (BlockService.connected) "on" else "off")
            Api.post("POST", "/devices/{deviceId}/heartbeat", JSONObject().put("protection", protection).put("appVersion", "android-0.1.0"))
            // Take the pending blocked counts out of storage; they are put back if the upload fails
            val counts = synchronized(Store) {
                // Counts are a JSON object mapping a day key to a number, with "{}" when nothing
                // is queued. Reading and removing inside one lock keeps other writers from
                // slipping in between.
                val pending = JSONObject(Store.prefs.getString("counts", "{}")!!)
                Store.prefs.edit().remove("counts").apply()
                pending
            }
            if (counts.length() == 0) {
                return
            }
            val entries = JSONArray()
            for (day in counts.keys()) {
                // Example: a queued {"d1": 3} becomes {"day":"d1","source":"android","count":3}.
                entries.put(JSONObject().put("day", day).put("source", "android").put("count", counts.getInt(day)))
            }
            try {
                // A missing account makes `!!` throw here, which the catch handles like a failed
                // upload.
                Api.post("POST", "/events/blocked-counts", JSONObject().put("deviceId", Store.account()!!.deviceId).put("counts", entries))
            } catch (e: Exception) {
                // Merges instead of overwriting, because new counts may have been queued during
                // the upload. Example: saved {"d1": 2} plus taken {"d1": 3} becomes {"d1": 5}.
                synchronized(Store) {
                    val savedCounts = JSONObject(Store.prefs.getString("counts", "{}")!!)
                    for (day in counts.keys()) {
                        savedCounts.put(day, savedCounts.optInt(day) + counts.getInt(day))
                    }
                    Store.prefs.edit().putString("counts", savedCounts.toString()).apply()
                }
            }
        }

        @JvmStatic
        fun syncRules() {
            // Returns without any request when no account is stored.
            val credentials = Store.account() ?: return
            val currentTimeMillis = System.currentTimeMillis()
            val response = Api.post("GET", "/sync/state?deviceId=" + credentials.deviceId, null)
            // Clock offset against the midpoint of the request's round trip
            val offset = Instant.parse(response.getString("serverTime")).toEpochMilli() - (System.currentTimeMillis() + currentTimeMillis) / 2L
            val rules = Checks.parseRules(response.optJSONObject("rules"))
            Store.rules = rules
            Store.offsetMs = offset
            // Writes every rule field plus "offsetMs" to prefs. A null `endsAt` is stored as
            // JSONObject.NULL, so the key is always present.
            Store.prefs.edit().putString("rules", JSONObject().put("active", rules.active).put("mode", rules.mode).put("block", JSONArray(rules.block)).put("allow", JSONArray(rules.allow)).put("exceptions", JSONArray(rules.exceptions)).put("blocklistIds", JSONArray(rules.blocklistIds)).put("sessionIds", JSONArray(rules.sessionIds)).put("locked", rules.locked).put("endsAt", rules.endsAt ?: JSONObject.NULL).toString()).putLong("offsetMs", offset).apply()
            val state = Store.state
            // Assumes `Store.state` holds a BlocklistUiState, and updates it before the blocklist
            // request, so rules stay applied if that request fails.
            state.value = (state.value as BlocklistUiState).copy(session = rules, updatedAt = System.currentTimeMillis())
            try {
                val blocklists = Api.post("GET", "/blocklists", null).getJSONArray("blocklists")
                val list = ArrayList<JSONObject>()
                for (index in 0 until blocklists.length()) {
                    list.add(blocklists.getJSONObject(index))
                }
                val destination = ArrayList<BlocklistEntry>()
                for (next in list) {
                    destination.add(BlocklistEntry(next.getString("id"), next.getString("name")))
                }
                var defaultId: String? = null
                // The first entry flagged "isDefault" wins. With none flagged, `defaultListId`
                // becomes null.
                val defaultBlocklist = list.firstOrNull { it.optBoolean("isDefault") }
                if (defaultBlocklist != null) {
                    defaultId = defaultBlocklist.getString("id")
                }
                val updatedState = Store.state
                // Replaces the blocklist fields only after every entry parsed. A missing "id" or
                // "name" throws and leaves the previous list in place.
                updatedState.value = (updatedState.value as BlocklistUiState).copy(blocklists = destination, defaultListId = defaultId)
            } catch (e: Throwable) {
            }
        }
    }
}
