/*
 * Stateless helpers shared by the sync code, the screen and the VPN consent path. Because none of
 * them keeps state, they can be called in any order and from any thread that the Android calls
 * inside them allow.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import dev.beldemex.stayfocus.FocusVpnService
import org.json.JSONObject

/** The rules parser, the filter starter, the network check, and kotlin's throwOnFailure. */
object Checks {
    /** Reads the keys SyncHelper.syncRules writes; null gives empty rules. */
    @JvmStatic fun parseRules(json: JSONObject?): RuleSet {
        if (json == null) return RuleSet()
        // A missing key gives an empty list.
        fun list(key: String) = json.optJSONArray(key)?.let { array -> List(array.length()) { array.getString(it) } }.orEmpty()
        // Missing values fall back to defaults: active and locked become false, mode becomes
        // block, and endsAt stays null when it is absent or JSON null.
        return RuleSet(json.optBoolean("active"), json.optString("mode", "block"), list("block"), list("allow"),
            list("exceptions"), list("blocklistIds"), list("sessionIds"), json.optBoolean("locked"),
            if (json.isNull("endsAt")) null else json.getLong("endsAt"))
    }

    /** True when [context] is given and the phone has an active network. */
    fun canSync(context: Context?): Boolean =
        context?.getSystemService(ConnectivityManager::class.java)?.activeNetwork != null

    @JvmStatic fun startFilter(context: Context) {
        // No consent check is made here; the Turn on row and ResultCallback call it only after
        // VpnService.prepare returned null or consent was granted.
        context.startService(Intent(context, FocusVpnService::class.java))
    }

    fun check(result: Any?) = ResultKt.throwOnFailure(result)
}
