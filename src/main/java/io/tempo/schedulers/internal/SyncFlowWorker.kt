/*
 * WorkManager worker that starts and syncs Tempo, then polls every second until Tempo reports it
 * is initialized, waiting at most the configured interval. A success stops polling, and a timeout
 * or any exception asks WorkManager to retry.
 */
package io.tempo.schedulers.internal

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import tempo.Tempo

internal class SyncFlowWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    companion object {
        /**
         * Input-data key that createInputData writes and doWork reads the interval from.
         */
        private const val INTERNAL_MINUTES_PKEY = "interval-minutes-pkey"

        fun createInputData(intervalInMinutes: Long): Data =
            Data.Builder()
                .putLong(INTERNAL_MINUTES_PKEY, intervalInMinutes)
                .build()
    }

    override fun doWork(): Result = runCatching {
        // A missing value means 60 minutes. For example, 15 minutes becomes 15 * 60 * 1000 =
        // 900,000 ms of polling at most.
        val intervalMs = inputData.getLong(INTERNAL_MINUTES_PKEY, 60L) * 60 * 1000

        // A failure here is ignored, and the polling below alone decides the result.
        runCatching { Tempo.initialize() }
        // An exception from sync reaches the outer runCatching and becomes Result.retry().
        Tempo.sync()
        runBlocking {
            // If the time runs out, withTimeoutOrNull returns null, and the elvis operator turns
            // that into a retry.
            withTimeoutOrNull(intervalMs) {
                while (isActive) {
                    if (Tempo.isInitialized()) return@withTimeoutOrNull Result.success()
                    delay(1000)
                }
                Result.retry()
            } ?: Result.retry()
        }
    }.getOrDefault(Result.retry())
}
