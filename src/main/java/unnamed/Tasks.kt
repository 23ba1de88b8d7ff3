/*
 * Coroutine bodies that keep the device in step with the server and update UI state holders.
 * Network calls run on Dispatchers.IO and are mostly wrapped one by one in runCatching, so one
 * failed request does not stop the steps after it. PairTask stores the new account through
 * Store.setAccount before it starts SyncTask. SyncTask syncs rules, sends a heartbeat and then
 * follows the event stream.
 */
package unnamed

import android.content.Intent
import android.os.Build
import dev.beldemex.stayfocus.App
import dev.beldemex.stayfocus.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.Continuation

/** The sync job: sync, heartbeat, then the event stream, off the main thread. */
class SyncTask(arity: Int, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.IO) {
        // Each step is wrapped separately, so a failed rule sync still lets the heartbeat go out.
        // streamEvents is not wrapped, so its failure ends this job.
        runCatching { SyncHelper.syncRules() }
        runCatching { SyncHelper.sendHeartbeat() }
        SyncHelper.kind0.streamEvents()
    }
}

/** A heartbeat after the accessibility service unbinds (kind 0) or the VPN is revoked (kind 1). */
class ReleaseTask(arity: Int, completion: Continuation<*>?, kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { runCatching { SyncHelper.sendHeartbeat() } }
    }
}

/** On resume: the heartbeat and the rules, when paired. */
class StatusSync(arity: Int, completion: Continuation<*>?, kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a stored account nothing is sent. With one, the heartbeat goes first and a
        // failure of either call is swallowed.
        if (Store.account() == null) return
        runCatching { SyncHelper.sendHeartbeat() }
        runCatching { SyncHelper.syncRules() }
    }
}

/** Exchanges the pairing code for the account, stores it and syncs. */
class PairTask(val serverOrigin: String, val code: String, val activity: MainActivity, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val account = try {
            withContext(Dispatchers.IO) {
                // The reply must hold token, refreshToken and deviceId; a missing one throws from
                // getString and is handled as a failed pairing.
                val reply = Api.send("POST", "$serverOrigin/api/v1/devices/pair", null,
                    JSONObject().put("code", code).put("name", Build.MODEL))
                Account(serverOrigin, reply.getString("token"), reply.getString("refreshToken"), reply.getString("deviceId"))
            }
        } catch (e: Exception) {
            // Any failure, whether network or reply shape, shows the message and returns before
            // anything is stored, so the phone stays unpaired.
            activity.showError("Pairing didn't go through. Tap Connect again.")
            return
        }
        Store.setAccount(account)
        val running = SyncHelper.job
        // Starts the sync job when there is none or the last one has finished. If one is still
        // running, only the rules are synced, instead of starting a second job.
        if (running == null || !running.isActive) SyncHelper.job = Launcher.launch(App.appScope, null, SyncTask(2, null), 3)
        else withContext(Dispatchers.IO) { runCatching { SyncHelper.syncRules() } }
    }
}

/** Moves the clock to the server-corrected time at every whole second. */
class ClockTicker(val clock: MutableLong, completion: Continuation<*>?, kind: Byte) : SuspendBlock {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // Sleeps until the next whole second of server-corrected time. A reading ending in 250
            // ms sleeps 750 ms; one ending in 000 sleeps a full 1000.
            delay(1000 - Store.nowMillis() % 1000)
            clock.longValue = Store.nowMillis()
        }
    }
}

/**
 * Kind 9 loads the launchable apps (package, label) into the state; kind 6 collects the stream into the produced
 * state while the lifecycle is started; kind 16 runs that producer in a produceState scope.
 */
class EffectBlock(val first: Any?, val second: Any?, completion: Continuation<*>?, val kind: Byte) : SuspendBlock {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            9 -> {
                val activity = first as MainActivity
                (second as MutableValue).value = withContext(Dispatchers.IO) {
                    val manager = activity.packageManager
                    // Lists every launcher activity and drops this app's own package. It keeps the
                    // first entry per package when an app has several launcher activities, then
                    // sorts by label ignoring case, so Chat App, Game One and Maps come out in
                    // that order.
                    manager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                        .map { BlocklistEntry(it.activityInfo.packageName, it.loadLabel(manager).toString()) }
                        .filter { it.first != activity.packageName }
                        .distinctBy { it.first }
                        .sortedBy { (it.second as String).lowercase() }
                }
            }
            // collectLatest cancels the inner collect whenever the lifecycle state changes. Values
            // are therefore copied into the produced state only while the lifecycle is at least
            // STARTED, and a fresh collect begins each time it gets back there.
            6 -> (first as ActivityLifecycle).states.collectLatest { state ->
                if (state >= LifecycleState.STARTED) (second as MutableStateFlow<*>).collect { (scope as ProduceStateScope).value = it }
            }
            else -> (first as SuspendBlock).invoke(ProduceStateScope(second as MutableValue, scope.coroutineContext))
        }
    }
}
