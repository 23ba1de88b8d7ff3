/*
 * VPN service whose tunnel carries only traffic for its own DNS server. A FilterLoop thread reads
 * and writes the tunnel through streams on its descriptor. A start command builds the tunnel at
 * most once, records filterWanted so BootReceiver can restart it, and starts the thread. A STOP
 * action, revocation or destruction tears everything down through stopTunnel.
 */
package dev.beldemex.stayfocus;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;
import unnamed.FilterLoop;
import unnamed.Launcher;
import unnamed.ReleaseTask;
import unnamed.Store;

/**
 * Local VPN that routes only its advertised DNS server (10.111.222.1) into the
 * tunnel; a filter thread reads and writes the tunnel's packets.
 */
public final class FocusVpnService extends VpnService {

    /**
     * Set after the tunnel is established and cleared by stopTunnel.
     */
    public static volatile boolean running;

    public ParcelFileDescriptor tunnel = null;
    public Thread filterThread = null;
    /**
     * Shut down with shutdownNow in onDestroy.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(8);

    // Address of the DNS server the tunnel advertises.
    public final byte[] dnsAddress = InetAddress.getByName("10.111.222.1").getAddress();

    /**
     * Needed because the field initializer declares UnknownHostException, even though a literal IP
     * needs no lookup.
     */
    public FocusVpnService() throws UnknownHostException {}

    public void stopTunnel() {
        running = false;
        if (filterThread != null) filterThread.interrupt();
        try {
            // Close errors are ignored, and the field is cleared anyway so a later start builds a
            // new tunnel.
            if (tunnel != null) tunnel.close();
        } catch (Throwable e) {}
        tunnel = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Intrinsics.areEqual(intent == null ? null : intent.getAction(), "dev.beldemex.stayfocus.STOP")) {
            stopTunnel();
            stopSelf();
            return START_NOT_STICKY;
        }
        // An existing tunnel makes repeated start commands do nothing.
        if (tunnel != null) return START_STICKY;
        final ParcelFileDescriptor fd = new Builder()
                .setSession("Stay Focus")
                .addAddress("10.111.222.2", 32)
                .addDnsServer("10.111.222.1")
                .addRoute("10.111.222.1", 32)
                .setBlocking(true)
                .establish();
        // Returns before running or filterWanted are set, so nothing is recorded as started.
        if (fd == null) return START_STICKY; // no VPN permission
        tunnel = fd;
        FocusVpnService.running = true;

        // Remembered so the filter is started again after boot.
        Store.prefs.edit().putBoolean("filterWanted", true).apply();

        // Both streams share the tunnel's descriptor, so closing the tunnel ends them together.
        final FileInputStream input = new FileInputStream(fd.getFileDescriptor());
        final FileOutputStream output = new FileOutputStream(fd.getFileDescriptor());
        final Thread thread = new Thread(
                new FilterLoop(input, this, output, (byte) 2),
                "stayfocus-filter");
        thread.start();
        filterThread = thread;
        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        stopTunnel();
        // Revocation stops the tunnel and then launches the same release task type as
        // BlockService.onUnbind, with a different flag.
        Launcher.launch(App.appScope, null, new ReleaseTask(2, null, (byte) 1), 3);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        stopTunnel();
        // Interrupts any tasks still running on the pool.
        executor.shutdownNow();
        super.onDestroy();
    }
}
