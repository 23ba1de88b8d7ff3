package unnamed

/** What the screen shows: the account, the rules, the blocklists and the default list. */
data class BlocklistUiState @JvmOverloads constructor(
    @JvmField val account: Account? = null,
    @JvmField val session: RuleSet = RuleSet(),
    @JvmField val blocklists: List<BlocklistEntry> = emptyList(),
    @JvmField val defaultListId: String? = null,
    @JvmField val updatedAt: Long = 0L,
)

/** A pair: (id, name) of a blocklist, or (label, click action) of a status row. */
data class BlocklistEntry(@JvmField val first: Any?, @JvmField val second: Any?)
