/*
 * A Runnable that reads the tunnel file, where each read returns one IP packet, and keeps only DNS
 * queries addressed to service.dnsAddress. For a blocked name it builds an NXDOMAIN answer from
 * the query itself and writes it back at once. Every other query is handed to service.executor,
 * which sends it upstream on a protected socket and writes the answer when it arrives. The loop
 * thread and the executor threads share output, so reply locks on it. The loop stops when
 * FocusVpnService.running turns false, or when the tunnel stream ends or throws.
 */
package unnamed

import android.net.ConnectivityManager
import dev.beldemex.stayfocus.FocusVpnService
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress

/**
 * Reads the tunnel's IPv4/UDP DNS queries to the advertised server: a blocked name is answered NXDOMAIN and counted,
 * any other query is forwarded to the active network's DNS server through a protected socket.
 */
class FilterLoop(
    private val input: FileInputStream,
    private val service: FocusVpnService,
    private val output: FileOutputStream,
    kind: Byte,
) : Runnable {
    override fun run() {
        // The buffer is reused for every read; copyOf(length) gives handle its own copy, because
        // an executor task may still use the packet after the next read.
        val buffer = ByteArray(32767)
        try {
            while (FocusVpnService.running) {
                val length = input.read(buffer)
                if (length < 0) break
                handle(buffer.copyOf(length))
            }
        } catch (e: IOException) {
            // The tunnel was closed by stopTunnel.
        }
    }

    private fun handle(packet: ByteArray) {
        // Drops packets shorter than a 20-byte IPv4 header plus an 8-byte UDP header, packets that
        // are not IPv4 (version nibble 4), and packets that are not UDP (protocol 17).
        if (packet.size < 28 || packet[0].toInt() shr 4 != 4 || packet[9].toInt() != 17) return
        // The low nibble of byte 0 counts 32-bit words, so a value of 5 gives a 20-byte header.
        val header = (packet[0].toInt() and 15) * 4
        // Bytes 16..19 are the destination address; the destination port sits two bytes into the
        // UDP header, so with a 20-byte header it is read from bytes 22 and 23.
        if (!packet.copyOfRange(16, 20).contentEquals(service.dnsAddress) || port(packet, header + 2) != 53) return
        // The DNS message is everything after the 8-byte UDP header.
        val query = packet.copyOfRange(header + 8, packet.size)
        // A query too short to hold a complete first question is dropped.
        val end = questionEnd(query) ?: return
        val name = questionName(query)
        if (Store.rules.blocks(name, Store.currentHost, Store.nowMillis())) {
            Store.countBlocked()
            // The answer reuses the query's id and first question and is cut right after that
            // question.
            val answer = query.copyOf(end)
            // Byte 2 sets QR to mark a response and keeps only the RD bit from the query; 0x83 in
            // byte 3 sets RA with rcode 3, which is NXDOMAIN.
            answer[2] = (0x80 or (query[2].toInt() and 1)).toByte()
            answer[3] = 0x83.toByte()
            // Bytes 6 to 11 zero the answer, authority and additional counts, which matches the
            // truncated body.
            for (i in 6..11) answer[i] = 0
            reply(packet, header, answer)
            return
        }
        // Forwarding leaves the loop thread, so a slow upstream server does not hold up later
        // packets.
        service.executor.execute {
            try {
                DatagramSocket().use { socket ->
                    service.protect(socket)
                    socket.soTimeout = 5000
                    // With no usable upstream the task returns without sending anything; after 5
                    // seconds without a reply, receive throws a SocketTimeoutException, which is
                    // caught below.
                    socket.send(DatagramPacket(query, query.size, upstream() ?: return@execute, 53))
                    // An answer longer than 1500 bytes is cut to its first 1500 bytes.
                    val answer = DatagramPacket(ByteArray(1500), 1500)
                    socket.receive(answer)
                    reply(packet, header, answer.data.copyOf(answer.length))
                }
            } catch (e: IOException) {
                // No answer from upstream: the querier retries.
            }
        }
    }

    /** The first IPv4 DNS server of the active network that is not the tunnel's own. */
    private fun upstream(): InetAddress? {
        val manager = service.getSystemService(ConnectivityManager::class.java)!!
        // Returns null when there is no active network or no link properties, or when the only
        // servers are IPv6 or the tunnel's own address.
        return manager.getLinkProperties(manager.activeNetwork)?.dnsServers
            ?.firstOrNull { it is Inet4Address && !it.address.contentEquals(service.dnsAddress) }
    }

    /**
     * Reads a big-endian 16-bit value; for example, bytes 0x00 0x35 give 53.
     */
    private fun port(packet: ByteArray, offset: Int) = (packet[offset].toInt() and 255 shl 8) or (packet[offset + 1].toInt() and 255)

    private fun questionEnd(query: ByteArray): Int? {
        var offset = 12
        // Walks the length-prefixed labels that follow the 12-byte DNS header, up to the zero
        // byte; each step skips the length byte plus that many bytes.
        while (offset < query.size && query[offset].toInt() != 0) offset += (query[offset].toInt() and 255) + 1
        // offset + 5 covers the zero byte, the 2-byte type and the 2-byte class. For example, a
        // name with the single label a, stored as 1, a, 0 at bytes 12..14, ends at 19.
        return if (query.size < 16 || offset + 5 > query.size) null else offset + 5
    }

    private fun questionName(query: ByteArray): String {
        val labels = ArrayList<String>()
        var offset = 12
        while (query[offset].toInt() != 0) {
            val length = query[offset].toInt() and 255
            labels.add(String(query, offset + 1, length, Charsets.US_ASCII))
            offset += length + 1
        }
        return labels.joinToString(".").lowercase()
    }

    /** Writes [payload] back as an IPv4/UDP packet from the advertised server to the querier. */
    private fun reply(request: ByteArray, header: Int, payload: ByteArray) {
        // Builds a new 20-byte IPv4 header without options plus an 8-byte UDP header. Every byte
        // not set here stays zero, including the IP id, the flags and the UDP checksum, which for
        // IPv4 means no checksum.
        val packet = ByteArray(28 + payload.size)
        // 0x45 means version 4 with a header length of 5 words.
        packet[0] = 0x45
        packet[2] = (packet.size shr 8).toByte()
        packet[3] = packet.size.toByte()
        // TTL 64; the protocol byte below is 17, UDP.
        packet[8] = 64
        packet[9] = 17
        // The addresses are swapped: the request's destination, the advertised DNS address,
        // becomes the source, and the querier becomes the destination.
        request.copyInto(packet, 12, 16, 20)
        request.copyInto(packet, 16, 12, 16)
        var sum = 0
        // The header checksum is the ones' complement of the sum of the 16-bit words, with carries
        // folded back in; bytes 10 and 11 are still zero while the sum is taken.
        for (i in 0 until 20 step 2) sum += port(packet, i)
        while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
        packet[10] = (sum.inv() shr 8).toByte()
        packet[11] = sum.inv().toByte()
        // The ports are swapped too, so the request's destination port 53 becomes the source port.
        request.copyInto(packet, 20, header + 2, header + 4)
        request.copyInto(packet, 22, header, header + 2)
        // The UDP length covers the UDP header's own 8 bytes plus the payload.
        packet[24] = ((8 + payload.size) shr 8).toByte()
        packet[25] = (8 + payload.size).toByte()
        payload.copyInto(packet, 28)
        // Both the loop thread and the executor threads write here; the lock makes sure that
        // writes from the two sides are never interleaved.
        synchronized(output) { output.write(packet) }
    }
}
