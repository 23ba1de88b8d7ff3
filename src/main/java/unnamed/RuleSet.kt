/*
 * Decides whether a host is blocked at a given time. A set applies only while active and before
 * endsAt. The server host and exception domains are never blocked. Allow mode then blocks any host
 * that no allow domain matches, and block mode blocks any host that a block domain matches.
 */
package unnamed

/** The blocking rules of the running sessions, under the JSON names SyncHelper.syncRules stores. */
data class RuleSet @JvmOverloads constructor(
    @JvmField val active: Boolean = false,
    @JvmField val mode: String = "block",
    @JvmField val block: List<String> = emptyList(),
    @JvmField val allow: List<String> = emptyList(),
    @JvmField val exceptions: List<String> = emptyList(),
    @JvmField val blocklistIds: List<String> = emptyList(),
    @JvmField val sessionIds: List<String> = emptyList(),
    @JvmField val locked: Boolean = false,
    @JvmField val endsAt: Long? = null,
) {
    /**
     * endsAt is exclusive: with endsAt = 1000, now = 999 is active and now = 1000 is not. A null
     * endsAt never expires.
     */
    fun isActiveAt(now: Long): Boolean = active && (endsAt == null || now < endsAt)

    /** The paired server's host and the exceptions are never blocked; allow mode blocks all else. */
    fun blocks(host: String, serverHost: String?, now: Long): Boolean {
        if (!isActiveAt(now) || host == serverHost || exceptions.any { matches(host, it) }) return false
        return if (mode == "allow") allow.none { matches(host, it) } else block.any { matches(host, it) }
    }

    /**
     * Exact or subdomain match, case-sensitive. For facebook.com, m.facebook.com matches because
     * it ends with ".facebook.com", but notfacebook.com does not.
     */
    private fun matches(host: String, domain: String) = host == domain || host.endsWith(".$domain")
}
