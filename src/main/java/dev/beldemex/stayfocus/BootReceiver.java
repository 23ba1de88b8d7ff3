/*
 * Restarts the DNS filter through Checks.startFilter on any broadcast received. It does so only
 * when an account exists, the filter was wanted before, and VPN consent no longer needs asking.
 */
package dev.beldemex.stayfocus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import unnamed.Checks;
import unnamed.Store;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Store.account() == null) return;
        if (!Store.prefs.getBoolean("filterWanted", false)) return;
        // prepare returns an Intent when consent is still required, and a receiver cannot show
        // that.
        if (VpnService.prepare(context) != null) return;
        boolean running = FocusVpnService.running;
        Checks.startFilter(context);
    }
}
