/*
 * Tests the filtering VPN. FilterLoop reads raw IPv4 DNS packets from a tunnel and writes replies
 * back. The file also covers BootReceiver's restart conditions, the consent flow from the
 * Protection row, and how the stop action and revocation clear FocusVpnService.running. The tunnel
 * is a pair of named pipes, and the network's DNS server points at the loopback address after
 * UpstreamDns starts. tearDown restores the shared flags so each test starts with the filter
 * stopped and consent still required.
 */
package dev.beldemex.stayfocus

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.VpnService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService
import server.FocusServer
import server.UpstreamDns
import unnamed.Account
import unnamed.FilterLoop
import unnamed.RuleSet
import unnamed.Store
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FilterTest.Protect::class])
class FilterTest {
    /** A device stand-in: protecting a UDP socket from the VPN. */
    @Implements(VpnService::class)
    class Protect : ShadowVpnService() {
        @Implementation
        protected fun protect(socket: DatagramSocket) = true
    }

    @After
    fun tearDown() {
        FocusVpnService.running = false
        ShadowVpnService.setPrepareResult(Intent())
        Screens.stopSync()
    }

    /** An IPv4/UDP DNS query for [name] from 10.111.222.2:40000 to the tunnel's server. */
    private fun query(id: Int, name: String): ByteArray {
        val dns = ByteArrayOutputStream().apply {
            // The query id goes in the second header byte, which ask reads back from the reply.
            write(byteArrayOf(0, id.toByte(), 1, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            // Each label is written as its length byte followed by its characters.
            for (label in name.split('.')) write(byteArrayOf(label.length.toByte()) + label.toByteArray())
            write(byteArrayOf(0, 0, 1, 0, 1))
        }.toByteArray()
        // The 28-byte header array is copied to the front, and the DNS message follows at offset
        // 28.
        val packet = ByteArray(28 + dns.size)
        // Both length fields are single bytes here, so the whole packet must stay under 256 bytes.
        byteArrayOf(0x45, 0, 0, packet.size.toByte(), 0, 0, 0, 0, 64, 17, 0, 0, 10, 111, 222.toByte(), 2, 10, 111, 222.toByte(), 1,
            0x9C.toByte(), 0x40, 0, 53, 0, (8 + dns.size).toByte(), 0, 0).copyInto(packet)
        dns.copyInto(packet, 28)
        return packet
    }

    @Test
    fun filterAnswersBlockedNamesAndForwardsTheRest() {
        UpstreamDns.start()
        val app = RuntimeEnvironment.getApplication()
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setLinkProperties(network.activeNetwork,
            LinkProperties().apply { addDnsServer(InetAddress.getByName("127.0.0.1")) })
        Store.rules = RuleSet(active = true, block = listOf("youtube.com"))
        val service = Robolectric.setupService(FocusVpnService::class.java)
        FocusVpnService.running = true
        val dir = Files.createTempDirectory("tunnel").toFile()
        // The named pipes are made with the mkfifo command, so this test needs a system that
        // provides it.
        val (tunnelIn, tunnelOut) = listOf("in", "out").map { File(dir, it).apply { ProcessBuilder("mkfifo", path).start().waitFor() } }
        // Opening a named pipe blocks until its other end is opened. The loop opens in for reading
        // and then out for writing, and the two lines below open them in the same order, so
        // neither side waits forever.
        val loop = Thread { FilterLoop(FileInputStream(tunnelIn), service, FileOutputStream(tunnelOut), 2).run() }.apply { start() }
        val toTunnel = FileOutputStream(tunnelIn)
        val fromTunnel = FileInputStream(tunnelOut)
        fun ask(id: Int, name: String): ByteArray {
            toTunnel.write(query(id, name))
            val reply = ByteArray(1500)
            // One read is expected to return one whole reply packet.
            val reply4 = reply.copyOf(fromTunnel.read(reply))
            // Source and destination addresses and ports come back swapped from the query, so the
            // reply is addressed to the asker.
            assertArrayEquals(byteArrayOf(10, 111, 222.toByte(), 1, 10, 111, 222.toByte(), 2, 0, 53, 0x9C.toByte(), 0x40),
                reply4.copyOfRange(12, 24))
            return reply4.copyOfRange(28, reply4.size).also { assertEquals(id.toByte(), it[1]) }
        }
        val blocked = ask(1, "www.YouTube.com")
        // The mixed-case name is still matched against youtube.com and answered by the filter
        // itself; the check reads the response-code bits of the reply header.
        assertEquals(3, blocked[3].toInt() and 15)
        val allowed = ask(2, "example.com")
        assertEquals(listOf(0, 1), listOf(allowed[3].toInt() and 15, allowed[7].toInt()))
        // The forwarded reply ends with the address that the upstream resolver returned.
        assertArrayEquals(byteArrayOf(192.toByte(), 0, 2, 10), allowed.copyOfRange(allowed.size - 4, allowed.size))
        val counts = JSONObject(Store.prefs.getString("counts", "{}")!!)
        // Only the blocked query added to the day's count.
        assertEquals(1, counts.getInt(counts.keys().next()))
        FocusVpnService.running = false
        // Clearing running and closing the write end lets the loop's read reach end of stream and
        // stop; join waits at most five seconds.
        toTunnel.close()
        loop.join(5000)
    }

    @Test
    fun bootRestartsTheFilterOnlyWhenPairedWantedAndConsented() {
        val app = RuntimeEnvironment.getApplication()
        // Each boot sends ACTION_BOOT_COMPLETED and returns the service it started, or null.
        fun boot(): Intent? {
            BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
            return shadowOf(app).nextStartedService
        }
        Store.prefs.edit().putBoolean("filterWanted", true).apply()
        ShadowVpnService.setPrepareResult(null)
        // Wanted and consented but unpaired, so nothing starts.
        assertNull(boot())
        Store.setAccount(Account(FocusServer.URL, "t", "r", "d"))
        Store.prefs.edit().putBoolean("filterWanted", false).apply()
        // Paired and consented but not wanted.
        assertNull(boot())
        Store.prefs.edit().putBoolean("filterWanted", true).apply()
        ShadowVpnService.setPrepareResult(Intent("consent"))
        // A non-null prepare result means VPN consent is still needed.
        assertNull(boot())
        ShadowVpnService.setPrepareResult(null)
        // Only with all three conditions met does the VPN service start.
        assertEquals(FocusVpnService::class.java.name, boot()!!.component!!.className)
    }

    @Test
    fun protectionRowAsksForConsentThenStartsTheFilter() {
        FocusServer.start()
        val activity = Screens.paired().get()
        Screens.tap(activity, "Turn on")
        val consent = shadowOf(activity).nextStartedActivityForResult
        // Returning RESULT_OK from the consent activity is what starts the VPN service.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        assertEquals(FocusVpnService::class.java.name, shadowOf(activity.application).nextStartedService.component!!.className)
    }

    @Test
    fun stopActionAndRevokeEndTheFilter() {
        val service = Robolectric.setupService(FocusVpnService::class.java)
        FocusVpnService.running = true
        // The stop action clears running and asks not to be restarted.
        assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(Intent("dev.beldemex.stayfocus.STOP"), 0, 1))
        assertEquals(false, FocusVpnService.running)
        FocusVpnService.running = true
        service.onRevoke()
        assertEquals(false, FocusVpnService.running)
    }
}
