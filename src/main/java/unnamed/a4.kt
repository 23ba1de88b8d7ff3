package unnamed

import android.content.Context
import android.net.ConnectivityManager
import kotlin.coroutines.Continuation
import kotlinx.coroutines.coroutineScope

/** The app's network check, merged with kotlinx coroutineScope and Compose's Arrangement.placeCenter. */
object a4 {
    /** True when [context] is given and the phone has an active network. */
    fun canSync(context: Context?): Boolean =
        context?.getSystemService(ConnectivityManager::class.java)?.activeNetwork != null

    fun p(block: Function2<Any?, Any?, Any?>, c: Continuation<Any?>): Any? = startRaw(c) { coroutineScope { callRaw(block, this) } }

    fun C(totalSize: Int, sizes: IntArray, outPositions: IntArray, reverse: Boolean) {
        throw UnsupportedOperationException("stand-in")
    }
}
