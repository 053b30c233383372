/*
 * Writes every message with android.util.Log under one fixed tag. Debug, info, warn and error each
 * make one call to Log, and every other name forwards to one of them. The Logger and logger
 * properties return the object itself.
 */
package logging

import android.util.Log

/**
 * The app's logger: every message goes to the Android log under the tag "One".
 */
object AppLogger {
    private const val TAG = "One"

    /** The logger itself, for callers that name it AppLogger.Logger. */
    val Logger: AppLogger get() = this

    /**
     * JvmName gives Java callers logger() instead of getLogger().
     */
    @get:JvmName("logger")
    val logger: AppLogger get() = this

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    /**
     * Forwards to info, so it writes at info level.
     */
    fun log(message: String) = info(message)

    /** The arguments fill the message's %s placeholders. */
    fun warn(message: String, vararg args: Any?) {
        // The message is formatted only when arguments are given. warn("%s left", "x") logs "x
        // left", and a message with a literal % and no arguments is logged unchanged instead of
        // being passed to format.
        Log.w(TAG, if (args.isEmpty()) message else message.format(*args))
    }

    fun warning(message: String) = warn(message)

    fun warnWithThrowable(throwable: Throwable, message: String) = warn(throwable, message)

    fun error(throwable: Throwable, message: String? = null) {
        // The text is the given message if there is one, else the throwable's message, else its
        // toString. The stack trace is always passed along.
        Log.e(TAG, message ?: throwable.message ?: throwable.toString(), throwable)
    }

    /**
     * Uses error's default null message, so the throwable's own message becomes the logged text.
     */
    fun logThrowable(throwable: Throwable) = error(throwable)

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun i(message: String) = info(message)

    fun d(message: String) = debug(message)

    fun w(message: String) = warn(message)

    fun e(message: String) = error(message)

    fun e(throwable: Throwable, message: String) = error(throwable, message)

    fun logInfo(message: String) = info(message)

    fun logWarning(message: String) = warn(message)

    fun logError(throwable: Throwable) = error(throwable)

    fun logFailure(throwable: Throwable, message: String) = error(throwable, message)

    /**
     * throwable may be null. The message is then logged at warning level with no stack trace.
     */
    fun warn(throwable: Throwable?, message: String) {
        Log.w(TAG, message, throwable)
    }
}
