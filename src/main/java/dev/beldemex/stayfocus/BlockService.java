/*
 * Accessibility service that watches window events from other apps and covers blocked content with
 * an overlay while the rule set is active at the current time. An app is blocked when its package
 * is among the picks of any of the rule set's blocklists. In a listed browser, the host is read
 * from the address bar and checked with rules.blocks against Store.currentHost. Connecting creates
 * the overlay, finds the home package and starts the sync job if none is active. Unbinding hides
 * the overlay and launches a release task.
 */
package dev.beldemex.stayfocus;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;
import unnamed.Launcher;
import unnamed.OverlayController;
import unnamed.ReleaseTask;
import unnamed.RuleSet;
import unnamed.Store;
import unnamed.SyncHelper;
import unnamed.SyncTask;
import unnamed.UrlBarEntry;

public final class BlockService extends AccessibilityService {

    // Browser package -> view ids of its address bar.
    public static final Map urlBarIds;

    static {
        // The array size, the loop bound and the capacity passed to MapsKt.mapCapacity must all stay equal
        // when a browser is added or removed.
        final UrlBarEntry[] entries = new UrlBarEntry[9];
        entries[0] = new UrlBarEntry("com.android.chrome", CollectionsKt.listOf("com.android.chrome:id/url_bar"));
        entries[1] = new UrlBarEntry("com.chrome.beta", CollectionsKt.listOf("com.chrome.beta:id/url_bar"));
        entries[2] = new UrlBarEntry("org.mozilla.firefox", ArraysKt.toList(new String[]{
                "org.mozilla.firefox:id/mozac_browser_toolbar_url_view",
                "org.mozilla.firefox:id/url_bar_title"}));
        entries[3] = new UrlBarEntry("com.microsoft.emmx", CollectionsKt.listOf("com.microsoft.emmx:id/url_bar"));
        entries[4] = new UrlBarEntry("com.brave.browser", CollectionsKt.listOf("com.brave.browser:id/url_bar"));
        entries[5] = new UrlBarEntry("com.sec.android.app.sbrowser", CollectionsKt.listOf("com.sec.android.app.sbrowser:id/location_bar_edit_text"));
        entries[6] = new UrlBarEntry("com.opera.browser", CollectionsKt.listOf("com.opera.browser:id/url_field"));
        entries[7] = new UrlBarEntry("com.duckduckgo.mobile.android", CollectionsKt.listOf("com.duckduckgo.mobile.android:id/omnibarTextInput"));
        entries[8] = new UrlBarEntry("com.vivaldi.browser", CollectionsKt.listOf("com.vivaldi.browser:id/url_bar"));
        // Insertion order is kept. A repeated package would replace the earlier entry's ids.
        final Map map = new LinkedHashMap<>(MapsKt.mapCapacity(9));
        for (int i = 0; i < 9; i++) {
            final UrlBarEntry entry = entries[i];
            map.put(entry.packageName, entry.viewIds);
        }
        urlBarIds = map;
    }

    /**
     * Volatile, so readers on other threads see changes without locking.
     */
    public static volatile boolean connected;

    /**
     * Null when no home activity resolves. In that case no event package matches it.
     */
    public String homePackage;
    /**
     * Created in onServiceConnected. onAccessibilityEvent uses it without a null check, so events
     * are expected only after connection.
     */
    public OverlayController overlay;

    @Override
    public void onServiceConnected() {
        connected = true;
        overlay = new OverlayController(this);
        final ResolveInfo resolved = getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        final ActivityInfo homeInfo = resolved == null ? null : resolved.activityInfo;
        homePackage = homeInfo == null ? null : homeInfo.packageName;
        final Job running = SyncHelper.job;
        // Same active-job guard as App.onCreate.
        if (running != null && running.isActive()) return;
        SyncHelper.job = Launcher.launch(App.appScope, null, new SyncTask(2, null), 3);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        if (overlay != null) overlay.hide();
        Launcher.launch(App.appScope, null, new ReleaseTask(2, null, (byte) 0), 3);
        return super.onUnbind(intent);
    }

    @Override
    public void onInterrupt() {}

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        final CharSequence name = event.getPackageName();
        if (name == null) return;
        final String pkg = name.toString();
        // Events from this app, such as its own overlay, are ignored.
        if (pkg.equals(getPackageName())) return;

        final RuleSet rules = Store.rules;
        final long now = Store.nowMillis();
        final boolean active = rules.isActiveAt(now);
        // While the rules are inactive, home, system UI and settings are exempt. Events from them
        // hide the overlay, except system UI, which leaves it as it is.
        if (!active || pkg.equals(homePackage) || pkg.equals("com.android.systemui")
                || pkg.equals("com.android.settings")) {
            if (!pkg.equals("com.android.systemui")) overlay.hide();
            return;
        }

        // Gathers the picks of every blocklist in the rules. Duplicates do no harm because the
        // list is only searched.
        final ArrayList picked = new ArrayList<>();
        for (String blocked : (Iterable<String>) rules.blocklistIds) {
            CollectionsKt.addAll(picked, (Iterable) Store.picksFor(blocked));
        }
        if (CollectionsKt.toList(picked).contains(pkg)) {
            // Only window state changes show the overlay. Other events from a picked app return
            // without changing it.
            if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
            String label;
            try {
                label = getPackageManager()
                        .getApplicationLabel(getPackageManager().getApplicationInfo(pkg, 0))
                        .toString();
            } catch (Throwable e) {
                label = null;
            }
            // If the label lookup fails, for example because the package is not found, the text
            // falls back to "This app".
            final String appName = label == null ? "This app" : label;
            overlay.show(appName, pkg);
            return;
        }

        final List<String> barIds = (List<String>) urlBarIds.get(pkg);
        // Not picked and not a listed browser: the overlay is hidden on window changes only.
        if (barIds == null) {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) overlay.hide();
            return;
        }

        // Read the host from the first address bar found; a focused or unparsable bar yields none.
        String host = null;
        final AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) {
            for (String id : barIds) {
                final List<AccessibilityNodeInfo> matches = root.findAccessibilityNodeInfosByViewId(id);
                final AccessibilityNodeInfo bar = CollectionsKt.firstOrNull(matches);
                if (bar == null) continue;
                // While the bar has focus, its text is still being typed. Returning here leaves
                // the overlay untouched.
                if (bar.isFocused()) return;
                final CharSequence raw = bar.getText();
                if (raw != null) {
                    final String s = StringsKt.trim((CharSequence) raw.toString()).toString().toLowerCase(Locale.ROOT);
                    // Empty text or text with a space is treated as a search, and no host is
                    // taken.
                    if (s.isEmpty() || StringsKt.contains(s, ' ', false)) break;
                    final String url = StringsKt.contains(s, "://", false) ? s : ("https://" + s);
                    String h;
                    try {
                        h = new URI(url).getHost();
                    } catch (Throwable e) {
                        h = null;
                    }
                    // Hosts without a dot, such as "localhost", are skipped.
                    if (h == null || !StringsKt.contains(h, '.', false)) break;
                    String stripped = h.startsWith("www.") ? h.substring(4) : h;
                    if (!StringsKt.contains(stripped, '.', false)) stripped = h;
                    host = stripped;
                    break;
                }
            }
        }

        // When no host was read, the overlay keeps its current state.
        if (host != null) {
            if (rules.blocks(host, Store.currentHost, now)) {
                overlay.show(host, pkg);
                return;
            }
            // A host that is not blocked hides the overlay only if it was shown for this same
            // browser.
            if (Intrinsics.areEqual(overlay.shownPackage, pkg)) {
                overlay.hide();
            }
        }
    }
}
