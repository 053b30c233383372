/*
 * Wraps Android's Log behind one shared static switch. Each error and debug helper checks the
 * enabled flag before it writes, so turning the flag off through setLogEnabled or the public field
 * silences all of these calls across the process. stackTraceToString turns an exception's full
 * trace into a string for logException, and returns fixed text when it is given null.
 */
package player.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK logger.
 *
 */
public class AmpLog
{
    /**
     * Public and mutable, so code can change it directly and skip the announcement that
     * setLogEnabled writes.
     */
    public static boolean enabled = true;
    public interface Loggable
    {
    }

    public static boolean isLogEnabled ()
    {
        return enabled;
    }

    public static void setLogEnabled (boolean enabled)
    {
        AmpLog.enabled = enabled;
        // Only switching logging on is announced. The info line is written without going through
        // the gate.
        if ( AmpLog.enabled)
        {
            Log.i ("AMP SDK v9.9.6", "LogManager.setLogEnabled(" + AmpLog.enabled + ")");
        }
    }

    public static void logException (String tag, Exception ex)
    {
        if (enabled)
        {
            Log.e (tag, stackTraceToString (ex));
        }
    }

    public static void logErrorWithException (String tag, String message, Exception ex)
    {
        if (enabled)
        {
            Log.e (tag, message, ex);
        }
    }

    public static void logError (String tag, String message)
    {
        if (enabled)
        {
            Log.e (tag, message);
        }
    }

    public static void logDebug (String tag, String message)
    {
        if (enabled)
        {
            Log.d (tag, message);
        }
    }

    public static String stackTraceToString (Exception ex)
    {
        if (ex == null)
        {
            return "NULL Exception";
        }

        // printStackTrace writes into the PrintWriter, the StringWriter collects that text, and
        // toString returns the whole trace.
        StringWriter exceptionStringWriter = new StringWriter ();
        PrintWriter printWriter = new PrintWriter (exceptionStringWriter);
        ex.printStackTrace (printWriter);
        return exceptionStringWriter.toString ();
    }
}
