/*
 * Table checks of RuleSet.blocks with focus.example as the server host and a fixed now. They cover
 * subdomains, exceptions, the end time, the active flag and allow mode.
 */
package dev.beldemex.stayfocus

import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.RuleSet

class RuleSetTest {
    @Test
    fun blocksFollowModeListsExceptionsServerAndTime() {
        val now = 1_000_000L
        val block = RuleSet(active = true, block = listOf("facebook.com"), exceptions = listOf("help.facebook.com"), endsAt = now + 1)
        fun verdicts(rules: RuleSet, vararg hosts: String) = hosts.map { rules.blocks(it, "focus.example", now) }
        assertEquals(listOf(true, true, false, false, false),
            verdicts(block, "facebook.com", "m.facebook.com", "notfacebook.com", "help.facebook.com", "example.com"))
        // An endsAt equal to now already counts as ended.
        assertEquals(listOf(false), verdicts(block.copy(endsAt = now), "facebook.com"))
        assertEquals(listOf(false), verdicts(block.copy(active = false), "facebook.com"))
        val allow = RuleSet(active = true, mode = "allow", allow = listOf("wikipedia.org"), block = listOf("wikipedia.org"))
        // Allow mode ignores the block list and lets subdomains of allowed domains through. It
        // never blocks the server host, even though that host is not on the allow list.
        assertEquals(listOf(false, false, true, false), verdicts(allow, "wikipedia.org", "en.wikipedia.org", "example.com", "focus.example"))
    }
}
