package app.ext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import logging.AppLogger

/** Logs the failure of a job started outside any screen's scope. */
fun trackJob(job: Job): Job = job.apply {
    invokeOnCompletion { cause ->
        if (cause != null && cause !is CancellationException) AppLogger.error(cause, "A background job failed.")
    }
}
