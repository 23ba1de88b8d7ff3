/*
 * A suspend block run after sign-out that cancels SyncHelper's job when there is one and, only
 * while FocusVpnService reports running, sends the service an intent with the stop action rather
 * than stopping it directly.
 */
package unnamed

import android.content.Intent
import dev.beldemex.stayfocus.FocusVpnService
import dev.beldemex.stayfocus.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** After sign-out, on the main thread: ends the sync job and stops the website filter. */
class ActivityTask(val activity: MainActivity, completion: Continuation<*>?, kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SyncHelper.job?.cancel()
        if (FocusVpnService.running) {
            activity.startService(Intent(activity, FocusVpnService::class.java).setAction("dev.beldemex.stayfocus.STOP"))
        }
    }
}
