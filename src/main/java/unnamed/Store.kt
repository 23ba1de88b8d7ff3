/*
 * Keeps process-wide state in memory and mirrors parts of it into SharedPreferences. The account
 * lives under url, token, refreshToken and deviceId. All picks form one JSON object under picks,
 * and daily blocked counts form a JSON object keyed by local date under counts. prefs must be
 * assigned before any method here runs, or reading it throws. setAccount also republishes the
 * account into the UI state flow and derives currentHost from the account URL.
 */
package unnamed

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI
import java.time.Instant
import java.time.ZoneId

/** Process-wide state: preferences, rules, server clock offset, picks, the account and the UI state. */
object Store {
    lateinit var prefs: SharedPreferences
    @JvmField var rules = RuleSet()
    /**
     * nowMillis adds this to the system clock; it stays zero until something assigns it.
     */
    @JvmField var offsetMs = 0L
    @JvmField var picks: Map<String, List<String>> = emptyMap()
    @JvmField var currentHost: String? = null
    @JvmField val state = MutableStateFlow<Any?>(BlocklistUiState())

    /** The server-corrected clock. */
    @JvmStatic fun nowMillis(): Long = System.currentTimeMillis() + offsetMs

    /**
     * An unknown list id gives an empty set.
     */
    @JvmStatic fun picksFor(listId: String): Set<String> = picks[listId].orEmpty().toSet()

    @JvmStatic fun savePicks(listId: String, packages: Set<String>) {
        // Sorted so each stored JSON array has a fixed order whatever the set's iteration order.
        // The whole picks map is rewritten on every save.
        picks = picks + (listId to packages.sorted())
        val json = JSONObject()
        for ((id, list) in picks) json.put(id, JSONArray(list))
        prefs.edit().putString("picks", json.toString()).apply()
    }

    @JvmStatic fun account(): Account? {
        // A stored url is what marks the phone as paired; the other three fields fall back to
        // empty strings when missing.
        val url = prefs.getString("url", null) ?: return null
        return Account(url, prefs.getString("token", "")!!, prefs.getString("refreshToken", "")!!,
            prefs.getString("deviceId", "")!!)
    }

    /** Stores the account (null signs out) and publishes it with its host. */
    @JvmStatic fun setAccount(account: Account?) {
        val edit = prefs.edit()
        if (account == null) edit.remove("url").remove("token").remove("refreshToken").remove("deviceId")
        else edit.putString("url", account.url).putString("token", account.token)
            .putString("refreshToken", account.refreshToken).putString("deviceId", account.deviceId)
        edit.apply()
        // A URL that fails to parse leaves currentHost null instead of throwing.
        currentHost = account?.let { runCatching { URI(it.url).host }.getOrNull() }
        // The cast throws if state holds anything but a BlocklistUiState.
        state.value = (state.value as BlocklistUiState).copy(account = account)
    }

    /** Adds one to today's blocked count, which SyncHelper.sendHeartbeat uploads. */
    @JvmStatic fun countBlocked() = synchronized(this) {
        // The day key is the local calendar date of the server-corrected time, as LocalDate text.
        val day = Instant.ofEpochMilli(nowMillis()).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        // This runs under the Store lock, so the read, increment and write of counts cannot
        // interleave with another call and lose an increment.
        val counts = JSONObject(prefs.getString("counts", "{}")!!)
        prefs.edit().putString("counts", counts.put(day, counts.optInt(day) + 1).toString()).apply()
    }
}
