/*
 * Sets up shared process state when the application starts. It opens the private preferences, then
 * restores the saved rule set, clock offset and per-blocklist picks into Store. It then works out
 * the host of the active account's URL, publishes a first UI state and starts the sync job. Each
 * restore step catches any failure and falls back to a default (a new RuleSet, an empty map or a
 * null host), so missing or corrupt preferences never stop startup. Store.prefs is assigned first
 * because every read below goes through it.
 */
package dev.beldemex.stayfocus;

import android.app.Application;
import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Account;
import unnamed.BlocklistUiState;
import unnamed.Checks;
import unnamed.Launcher;
import unnamed.RuleSet;
import unnamed.Store;
import unnamed.SyncHelper;
import unnamed.SyncTask;

public final class App extends Application {

    /**
     * Scope that this class, BlockService and FocusVpnService all launch jobs on. The supervisor
     * job keeps one failing child from cancelling the others, and work starts on the main
     * dispatcher.
     */
    public static final CoroutineScope appScope =
            CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
    /**
     * Holds the Application once onCreate has run, and null before that.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        Store.prefs = getSharedPreferences("stayfocus", MODE_PRIVATE);

        Object rules;
        try {
            final String json = Store.prefs.getString("rules", "{}");
            // An empty preference parses as "{}". Any exception from the JSON or from parseRules
            // is caught and turned into a Result.Failure, which the next step swaps for a new
            // RuleSet.
            rules = Checks.parseRules(new JSONObject(Objects.requireNonNull(json)));
        } catch (Throwable t) {
            rules = new Result.Failure(t);
        }
        Store.rules = (RuleSet) (rules instanceof Result.Failure ? new RuleSet() : rules);
        // With no stored offset this is 0.
        Store.offsetMs = Store.prefs.getLong("offsetMs", 0);

        // Picks are stored as a JSON object of string arrays.
        Object picks;
        try {
            final String json = Store.prefs.getString("picks", "{}");
            final JSONObject object = new JSONObject(Objects.requireNonNull(json));
            // The key iterator can be walked only once, and the constrained sequence enforces
            // that.
            final ConstrainedOnceSequence keys = new ConstrainedOnceSequence(SequencesKt.asSequence(object.keys()));
            final LinkedHashMap map = new LinkedHashMap<>();
            picks = map;
            for (Iterator it = keys.iterator(); it.hasNext();) {
                final String key = (String) it.next();
                // For example, {"work":["a","b"]} becomes "work" -> ["a","b"]. A value that is not
                // an array makes getJSONArray throw, which empties the whole map and not just that
                // key.
                final JSONArray array = object.getJSONArray(key);
                final IntRange range = RangesKt.until(0, array.length());
                final ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                final IntIterator indices = range.iterator();
                while (indices.hasNext()) {
                    list.add(array.getString(indices.nextInt()));
                }
                map.put(key, CollectionsKt.toList(list));
            }
        } catch (Throwable t) {
            picks = new Result.Failure(t);
        }
        Store.picks = (Map) (picks instanceof Result.Failure ? MapsKt.emptyMap() : picks);

        final Account active = Store.account();
        String host;
        if (active != null && active.url != null) {
            Object parsed;
            try {
                // getHost returns null for a URI without a host, and a syntax error is caught.
                // Either way currentHost ends up null.
                parsed = new URI(active.url).getHost();
            } catch (Throwable t) {
                parsed = new Result.Failure(t);
            }
            host = (String) (parsed instanceof Result.Failure ? null : parsed);
        } else {
            host = null;
        }
        Store.currentHost = host;
        // Published only after rules and host are set, so the first state holds the restored
        // rules.
        Store.state.setValue(new BlocklistUiState(active, Store.rules));

        // Start the sync job unless one is already running.
        final Job running = SyncHelper.job;
        // Skips the launch while a job is still active, so onCreate and
        // BlockService.onServiceConnected never run two syncs at once.
        if (running == null || !running.isActive()) {
            SyncHelper.job = Launcher.launch(App.appScope, null, new SyncTask(2, null), 3);
        }
    }
}
