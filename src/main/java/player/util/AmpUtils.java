/*
 * Static helpers for the player. They check module versions against a fixed core version, identify
 * the app and device, collect diagnostics by running logcat, check arguments, rewrite URLs to
 * resolved IP addresses and detach views. getDeviceType combines isFireTv, isTelevision and
 * isTablet, in that order, into one label. Many helpers catch failures and return a fallback
 * string instead of throwing.
 */
package player.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AmpUtils
{
    public static void checkModuleVersion (String moduleName, String moduleVersion)
    {

        // The comparison is exact, so any other version string logs the warning. Nothing is thrown
        // and the module keeps running.
        if (!"9.9.6".equals (moduleVersion))
        {
            AmpLog.logError ("Akamai AMP SDK Android", String.format ("WARNING: AMP Module Mismatch, module %s is using version %s, " +
                    "while the AMP core is using version %s", moduleName, moduleVersion, "9.9.6"));
        }
    }

    public static UUID randomId ()
    {
        return UUID.randomUUID ();
    }

    public static String getAppName (Context context)
    {
        ApplicationInfo appinfo = context.getApplicationInfo ();
        int res = appinfo.labelRes;
        // A labelRes of 0 means the label has no string resource, so the literal nonLocalizedLabel
        // is used instead.
        return res == 0 ? appinfo.nonLocalizedLabel.toString () : context.getString (res);
    }

    public static String getAppVersion (Context context)
    {
        String pk;
        try
        {
            pk = context.getPackageName ();
            PackageInfo pci = context.getPackageManager ()
                                     .getPackageInfo (pk, 0);
            // versionName is returned as it is, even when null. Any Throwable from the lookup,
            // including a missing package, ends in "UNKNOWN".
            return pci.versionName;
        }
        catch (Throwable t)
        {
        }
        return "UNKNOWN";
    }

    public static final String getAndroidId (Context context)
    {
        if (context != null)
        {
            ContentResolver cr = context.getContentResolver ();
            if (cr != null)
            {
                String aid = Settings.Secure.getString (cr, Settings.Secure.ANDROID_ID);
                // When the secure value is null or empty, the same key is tried in
                // Settings.System. That result may still be null and is returned unchanged.
                // "Unknown" is returned only when the context or its resolver is null.
                if (aid == null || aid.length () == 0)
                {
                    aid = Settings.System.getString (cr, Settings.Secure.ANDROID_ID);
                }
                return aid;
            }
        }
        return "Unknown";
    }

    public static long elapsedTime (Date start, Date end, TimeUnit resultUnit)
    {
        // TimeUnit.convert truncates toward zero, so 1999 ms in SECONDS gives 1. The result is
        // negative when end is before start.
        return resultUnit.convert (end.getTime () - start.getTime (), TimeUnit.MILLISECONDS);
    }

    public static String getUserAgent ()
    {
        // The fields are the SDK name, SDK version, Android release, device codename and primary
        // CPU ABI.
        return String.format ("%s (%s; %s; %s; %s)",
                "Akamai AMP SDK Android", "9.9.6", android.os.Build.VERSION.RELEASE, Build.DEVICE, Build.CPU_ABI);
    }

   public static String getDeviceType (Context context)
    {
        // The checks run in order and the first match wins. A Fire TV that also reports television
        // UI mode is labelled FireTV, and television mode is tested before screen size.
        if (isFireTv (context))
        {
            return "FireTV";
        }
       if (isTelevision (context))
       {
           return "AndroidTV";
       }
       if (isTablet (context))
       {
           return "Android Tablet";
       }

       return "Android Mobile";
    }

    public static String getDeviceInfo ()
    {
        try
        {
            String s = "";
            s += ("\nMODEL: " + android.os.Build.MODEL);
            s += ("\nDEVICE: " + android.os.Build.DEVICE);
            s += ("\nBRAND: " + android.os.Build.BRAND);
            s += ("\nRELEASE: " + android.os.Build.VERSION.RELEASE);
            // Any failure in this block returns an empty string,
            // not a partial one.
            String versionName = "";
            // Scans the public fields of VERSION_CODES for an int equal to the running SDK level.
            // If several constants share that value, the last one scanned wins. If none matches,
            // the name stays empty.
            for (Field field : Build.VERSION_CODES.class.getFields ())
            {
                if (field.getType () == int.class && field.getInt (null) == Build.VERSION.SDK_INT)
                {
                    versionName = field.getName ();
                }
            }
            s += ("\nVERSION: " + versionName);
            s += ("\nDISPLAY: " + android.os.Build.DISPLAY);
            s += ("\nBOARD: " + android.os.Build.BOARD);
            s += ("\nHOST: " + android.os.Build.HOST);
            s += ("\nMANUFACTURER: " + android.os.Build.MANUFACTURER);
            s += ("\nPRODUCT: " + android.os.Build.PRODUCT);
            s += ("\nDefaultUserAgent: " + getUserAgent ());

            return s;

        }
        catch (Throwable t)
        {
        }
        return "";
    }

    /**
     * Dumps the logcat buffer filtered to runtime errors and player logs.
     *
     * @return the log lines read, or what was read before an I/O error.
     */
    public static final String dumpLogcat ()
    {
        StringBuilder log = new StringBuilder ();
        BufferedReader reader = null;
        try
        {
            // "-d" makes logcat dump the current buffer and exit, so the read loop ends. The
            // filter keeps error-level AndroidRuntime lines and every priority of one player tag,
            // and "*:S" silences all other tags.
            Process process = Runtime.getRuntime ()
                                     .exec (new String[]{"logcat", "-d", "AndroidRuntime:E AkamaiPlayer:V *:S"});
            reader = new BufferedReader (new InputStreamReader (process.getInputStream ()));
            String lineSeparator = System.getProperty ("line.separator");
            String line;
            while ((line = reader.readLine ()) != null)
            {
                log.append (line);
                log.append (lineSeparator);
            }
        }
        catch (IOException e)
        {
            // return what was read so far
        }
        finally
        {
            // Closing in finally releases the process's output stream on both the normal path and
            // the IOException path.
            if (reader != null)
            {
                try
                {
                    reader.close ();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
        return log.toString ();
    }

    public static <T extends Collection> T requireNonEmpty (T value)
    {
        // A null argument throws NullPointerException here, and an empty one throws
        // IllegalStateException below. The same instance is returned so callers can check it
        // inline.
        requireNonNull (value);
        if (value.isEmpty ())
        {
            throw new IllegalStateException ("The Collection must not be empty");
        }
        return value;
    }

    public static <T> T requireNonNull (T value)
    {
        // throws NullPointerException when value is null
        value.getClass (); //NOSONAR
        // Returns the same reference, so a value can be checked and assigned in one expression.
        return value;
    }

    /**
     * This method returns true if the String parameter contains the underscore character.
     *
     * @param toCheck input String to be checked.
     * @return Flag to indicate the String contains an underscore.
     */
    public static final boolean containsUnderscore (String toCheck)
    {
        // A null argument throws NullPointerException.
        return toCheck.contains ("_");
    }

    public static final boolean isFireTv (Context context)
    {
        return context.getPackageManager ().hasSystemFeature ("amazon.hardware.fire_tv");
    }

    /**
     * Always returns true.
     */
    public static final boolean isAvailable ()
    {
        return true;
    }


    @TargetApi (Build.VERSION_CODES.HONEYCOMB_MR2)
    public static boolean isTelevision (Context context)
    {
        // The mask removes night-mode and other bits, leaving only the UI type for the comparison.
        int uiMode = context.getResources ().getConfiguration ().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return Configuration.UI_MODE_TYPE_TELEVISION == uiMode;
    }

    public static boolean isTablet (Context context)
    {
        if (context instanceof Activity)
        {
            Display display = ((Activity) context).getWindowManager ().getDefaultDisplay ();
            DisplayMetrics metrics = new DisplayMetrics ();
            display.getMetrics (metrics);
            // get max diagonal size in inches
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt (Math.pow (widthInches, 2) + Math.pow (heightInches, 2));

            return diagonalInches >= 7.0;
        }

        return false;
    }

    /**
     * Clears the logcat buffer.
     */
    public static final void clearLogcat ()
    {
        try
        {
            // The process is started but not waited on, so the buffer may still be clearing when
            // this returns.
            Runtime.getRuntime ().exec (new String[]{"logcat", "-c"});
        }
        catch (IOException e)
        {
            // ignore
        }
    }

    /**
     * Call this method to get a URL with the hostname resolved.
     *
     * @param url a valid URL to resolve
     * @return a URL with the hostname replaced with the IP address for the host.
     * @throws MalformedURLException if the url parameter is invalid.
     * @throws UnknownHostException  if the host name lookup failed.
     */
    public static final URL resolveHostAddress (URL url) throws MalformedURLException, UnknownHostException
    {
        URL returnValue;

        try
        {
            // A blocking name lookup that uses the first address returned for the host.
            InetAddress addr = InetAddress.getByName (url.getHost ());
            String head = url.getProtocol () + "://" + (url.getUserInfo () != null ? url.getUserInfo () + "@" : "");
            String text = url.toString ();
            // head is the scheme plus any "userinfo@". Cutting the original text at head length
            // plus host length keeps the port, path and query that follow the host, so only the
            // host text is replaced.
            returnValue = new URL (head + addr.getHostAddress () + text.substring (head.length () + url.getHost ().length ()));
        }
        catch (Exception ex)
        {
            Log.e ("Utils", "Error resolving IP address from URL: " + url);
            // Logs the URL, then rethrows the same exception. The try block throws only the two
            // declared checked types, so the rethrow compiles.
            throw ex;
        }
        return returnValue;
    }

    public static void removeFromParent (View child)
    {
        // A null child, a missing parent or a parent that is not a ViewGroup all return without
        // doing anything.
        if (child == null){
            return;
        }
        ViewParent parent = child.getParent ();
        if (parent==null)
        {
            return;
        }
        if (parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView (child);
        }
    }
}
