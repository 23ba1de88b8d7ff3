// Stands in for the phone network's upstream DNS server: answers A queries on UDP 127.0.0.1:53 from zone.json.
package server

import org.json.JSONObject
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

object UpstreamDns {
    private var zone: Map<String, ByteArray>? = null

    /** Binds 127.0.0.1:53 once per JVM (also across Robolectric sandboxes) and answers on a daemon thread. */
    @JvmStatic fun start() = synchronized(System.getProperties()) {
        if (zone != null || System.getProperties()["focus.dns"] != null) return
        val names = JSONObject(File("stubs/server/zone.json").readText()).getJSONObject("names")
        val z = names.keys().asSequence().associate { it.lowercase() to InetAddress.getByName(names.getString(it)).address }
        // Listens on UDP only, whereas DNS servers also take queries over TCP on port 53.
        val socket = DatagramSocket(InetSocketAddress("127.0.0.1", 53))
        System.getProperties()["focus.dns"] = socket
        zone = z
        Thread({
            val buf = ByteArray(512)
            while (true) {
                val p = DatagramPacket(buf, buf.size)
                socket.receive(p)
                val reply = runCatching { answer(buf.copyOf(p.length), z) }.getOrNull() ?: continue
                socket.send(DatagramPacket(reply, reply.size, p.socketAddress))
            }
        }, "upstream-dns").apply { isDaemon = true }.start()
    }

    /** The response to [q], or null for a packet that isn't a one-question query. */
    fun answer(q: ByteArray, zone: Map<String, ByteArray>): ByteArray? {
        if (q.size < 17 || (q[2].toInt() and 0x80) != 0 || q[4].toInt() != 0 || q[5].toInt() != 1) return null
        var i = 12
        val labels = ArrayList<String>()
        while (q[i].toInt() != 0) {
            val n = q[i].toInt() and 0xff
            if (n > 63) return null
            labels += String(q, i + 1, n, Charsets.US_ASCII); i += n + 1
        }
        val end = i + 5 // zero byte, type, class
        if (end > q.size) return null
        val type = ((q[i + 1].toInt() and 0xff) shl 8) or (q[i + 2].toInt() and 0xff)
        val ip = zone[labels.joinToString(".").lowercase()]
        val found = ip != null && type == 1
        val out = q.copyOf(end + if (found) 16 else 0)
        // Always sets RD in the reply, whatever the query carried, whereas DNS servers copy the
        // query's RD bit.
        out[2] = 0x81.toByte() // QR, opcode 0, RD
        out[3] = (0x80 or if (ip == null) 3 else 0).toByte()  // RA, NXDOMAIN for an unknown name
        for (k in 6..11) out[k] = 0
        if (found) {
            out[7] = 1
            byteArrayOf(0xC0.toByte(), 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4).copyInto(out, end)
            ip!!.copyInto(out, end + 12)
        }
        return out
    }
}
