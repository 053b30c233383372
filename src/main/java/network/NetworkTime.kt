package network

import android.os.SystemClock
import javax.inject.Provider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The backend's clock: the date of its last answer, carried on by the time elapsed since; the
 * device's clock until the backend has answered. Expiry checks read it, so that a device clock set
 * back doesn't pass them.
 */
class NetworkTime : Interceptor, Provider<Long> {
    @Volatile
    private var offset: Long? = null

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request()).also { response ->
            response.headers.getDate("Date")?.let { offset = it.time - SystemClock.elapsedRealtime() }
        }

    override fun get(): Long = offset?.let { SystemClock.elapsedRealtime() + it } ?: System.currentTimeMillis()
}
