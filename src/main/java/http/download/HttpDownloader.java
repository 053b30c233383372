/*
 * Downloads one URL through HttpURLConnection and leaves reading the body, the log tag and result
 * sizing to a subclass. download builds a DownloadRequest with createRequest, then fetch opens the
 * connection, lets readContent consume the buffered stream and, for a non-null result, calls
 * finishDownload to log bandwidth, refresh cookies and record the final URL. Per-download state
 * such as connection, responseCode, bandwidth and mProcessedURL sits in instance fields that each
 * download overwrites. Failures return null and leave their cause in the static lastException,
 * which all instances share and takeLastException hands out once.
 */
package http.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import settings.AppSettings;
import player.util.AmpUtils;

public abstract class HttpDownloader<T> {
	/**
	 * Static, so a download on any instance overwrites the error another instance left here.
	 */
	public static Exception lastException = null;

    public HttpURLConnection connection = null;
    public java.io.BufferedInputStream stream = null;
    public long expiration = 0;
    public int bandwidth = 0;
    public int responseCode = 0;
    /**
     * Checked by readContent implementations to stop early, and by fetch so an aborted connection
     * is not disconnected.
     */
    public boolean aborted = false;
    /**
     * Null means no Cookie header is sent; finishDownload fills it from Set-Cookie headers when
     * asked.
     */
    public Hashtable<String, String> cookies = null;
	/**
	 * Left empty, no Referer header is sent.
	 */
	public String referer = "";

	/**
	 * Returns the pending error and clears it, so a second call returns null until another
	 * failure.
	 */
	public static Exception takeLastException(){
		Exception ex = lastException;
		if (ex != null) lastException = null;
		return ex;
	}

    /*
     *  Methods to be overriden
     */

    public abstract T readContent(java.io.BufferedInputStream stream) throws IOException;

    public abstract String getTag();

    public abstract int measureSize(T result);

    /**
     * Bits per millisecond: 2000 bytes in 500 ms gives 16000 / 500 = 32; the max with 1 avoids
     * dividing by zero when the download took 0 ms.
     */
    public final int computeBandwidth(int numberOfBytes, long numberOfMillis) {
        return (int) ((numberOfBytes * 8) / Math.max(1L, numberOfMillis));
    }

    /**
     * Returns null for a null, empty or malformed URL, logging it and, for the malformed case,
     * storing the exception in lastException.
     */
    public final DownloadRequest createRequest(String urlStringOld) {
        lastException = null;
        if (urlStringOld == null || urlStringOld.length() == 0) {
            Log.e(getTag(), "URL to download is null or empty");
            return null;
        }
        String filename = urlStringOld.substring(urlStringOld.lastIndexOf('/') + 1);
        Log.d(getTag(), "Downloading file: " + filename);
        // The empty check above guards stripQuotes, which reads the first and last characters.
        String urlString = stripQuotes(urlStringOld);
        String host = null;
        URL url = null;
        try {
            url = new URL(urlString);
            // For a host containing an underscore, the URL returned by AmpUtils.resolveHostAddress
            // is used instead, and the original host name is kept so openConnection can send it in
            // the Host header.
            if (AmpUtils.containsUnderscore(url.getHost())) {
                host = url.getHost();
                url = AmpUtils.resolveHostAddress(url);
            }
        } catch (Exception e) {
            Log.e(getTag(), urlString + " " + e.getMessage());
            lastException = e;
            return null;
        }

		return new DownloadRequest(urlString, url, host);
    }

    public final String stripQuotes(String urlString){
        StringBuilder buf = new StringBuilder(urlString);
        if ('"' == buf.charAt(0)) buf.deleteCharAt(0);
        if ('"' == buf.charAt(buf.length() - 1)) buf.deleteCharAt(buf.length() - 1);
        return buf.toString();
    }

    /**
     * Uses the Location header for a 3xx code when it is not blank; otherwise the connection's
     * URL.
     */
    public final String resolveRedirectUrl() {
        if (isRedirectCode(responseCode)) {
            String newUrl = connection.getHeaderField("Location");
            if (isNotBlank(newUrl)) {
                return newUrl;
            }
        }

        return connection.getURL().toString();
    }

    public final boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * Covers 400 through 599, so server errors also abort in openConnection.
     */
    public final boolean isClientError(int responseCode) {
        return responseCode >= 400 && responseCode < 600;
    }

    public final boolean isRedirectCode(int responseCode) {
        return responseCode >= 300 && responseCode < 400;
    }

    /**
     * Set only by finishDownload, that is, only after a download that produced a result.
     */
    public String mProcessedURL = null;

    /*
     *  Main algorithm
     */

    public T download(String urlString, String range, boolean updateCookies) {
        // Time is taken after the request is built, so the measured duration includes connecting,
        // the response and reading the body.
        lastException = null;

        DownloadRequest downloadRequest = createRequest(urlString);

        if (downloadRequest == null) return null;

        long flagTiempoInicialDescarga = System.currentTimeMillis();
        return fetch(downloadRequest, range, updateCookies, flagTiempoInicialDescarga);
    }

    public final void finishDownload(String urlString, boolean updateCookies, long downloadMilis,
            T result) {

        logDownloadStats(urlString, downloadMilis, result);

        if (updateCookies) {
            storeCookies(connection, false, true);
        }
        mProcessedURL = resolveRedirectUrl();
        Log.i(getTag(), "mProcessedURL: " + mProcessedURL);
    }

    /**
     * Resets responseCode first so a failure here does not leave the previous download's code.
     * Every request property must be set before getExpiration and getResponseCode, since reading
     * the response sends the request and properties can no longer change. Returns false for any
     * 4xx or 5xx code.
     */
    public final boolean openConnection(DownloadRequest mDownloadRequest, String range) throws IOException{
        responseCode = 0;

        connection = (HttpURLConnection) mDownloadRequest.getUrl().openConnection();

        Log.d(getTag(), AmpUtils.getUserAgent());

        if (mDownloadRequest.getHost() != null) {
            connection.setRequestProperty("Host", mDownloadRequest.getHost());
        }

        String userAgent = AppSettings.getInstance().getUserAgent();

        // The user agent from AppSettings wins; AmpUtils supplies one only when that is null.
        userAgent = (userAgent == null) ? AmpUtils.getUserAgent() : userAgent;

        connection.setRequestProperty("User-Agent", userAgent);

        if (referer.length() > 0) connection.setRequestProperty("Referer", referer);
        if (range != null) connection.addRequestProperty("Range",range);

        if (cookies != null) sendCookies(connection, cookies);

        expiration = connection.getExpiration();

        if(isClientError(responseCode = connection.getResponseCode())) {
            String filename = mDownloadRequest.getUrlString().substring(mDownloadRequest.getUrlString().lastIndexOf('/') + 1);
            Log.e(getTag(), "Aborting download [HTTP response code " + responseCode + "] for " + filename);
            return false;
        }

        return true;
    }

    public final String formatSize(int size) {
        if (size > 1024) {
            return (size / 1024) + "KB";
        } else {
            return size + "bytes";
        }
    }

    /**
     * A null result from readContent returns null without calling finishDownload, so bandwidth,
     * cookies and mProcessedURL keep their old values.
     */
    public final T fetch(DownloadRequest mDownloadRequest, String range, boolean updateCookies,
            long flagTiempoInicialDescarga) {
        try {
            lastException = null;

            if (!openConnection(mDownloadRequest, range)) return null;
            stream = new java.io.BufferedInputStream(connection.getInputStream(), 4096);

            T result = readContent(stream);

            if (stream != null) stream.close();

            if (result != null) {
                long downloadMilis = (System.currentTimeMillis() - flagTiempoInicialDescarga);
                finishDownload(mDownloadRequest.getUrlString(), updateCookies, downloadMilis, result);
                return result;
            } else {
                return null;
            }

        } catch (UnknownHostException e) {
            // Retry
            lastException = e;

            // Retries only when the failing host contains an underscore: download rebuilds the
            // request, which swaps in the URL from AmpUtils.resolveHostAddress. Other hosts fall
            // through to return null.
            URL aux = connection.getURL();
            if (AmpUtils.containsUnderscore(aux.getHost())) {
                return download(aux.toString(), range, updateCookies);
            }
        } catch (IOException e) {
            lastException = e;
            try {
                // An error response may still carry a status code, so it is read into responseCode
                // for callers.
                responseCode = connection.getResponseCode();
            } catch (Exception ex) {
                lastException = ex;
                logError(ex, mDownloadRequest.getUrlString());
            }
            logError(e, mDownloadRequest.getUrlString());
        } catch (OutOfMemoryError e) {
            // Wrapped because lastException holds only Exception; outOfMemory stays set on this
            // instance.
            lastException = new RuntimeException(e);
            outOfMemory = true;
            logError(e, mDownloadRequest.getUrlString());
        } catch (Exception e) {
            lastException = e;
            logError(e, mDownloadRequest.getUrlString());
        } finally {
            // Skipped when aborted is set.
            if (null != connection && !aborted) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Cookie management
     */

    public void storeCookies(java.net.HttpURLConnection conn, boolean dbg, boolean resetC) {
        int i = 1;
        if (cookies == null) cookies = new Hashtable<String, String>();
        if (resetC)
            cookies.clear();

        // Header fields are indexed from 1 because HttpURLConnection gives the status line at
        // index 0 a null key, which would end the loop at once; the loop stops at the first
        // missing key.
        for (i = 1;; i++) {

            String key = conn.getHeaderFieldKey(i);
            if (key == null)
                break;

            if (key.equalsIgnoreCase("Set-Cookie")) {
                String theCookie = conn.getHeaderField(i);
                // Example: "sid=abc; Path=/" keeps "sid" mapped to "abc"; a value starting with
                // ';' is skipped, and a part with no '=' is ignored.
                int index = theCookie.indexOf(";");
                // Only the name=value part before a ';', if any, is kept.
                if (index != 0) {
                    String aCookie = index > 0 ? theCookie.substring(0, index) : theCookie;
                    index = aCookie.indexOf("=");
                    if (index != -1) {
                        // The first Set-Cookie for a name wins; later ones with the same name in
                        // the response are ignored.
                        if (!cookies.containsKey(aCookie.substring(0, index))) {
                            cookies.put(aCookie.substring(0, index), aCookie.substring(index + 1));
                            if (dbg) {
                                System.out.println("Reading Key: " + aCookie.substring(0, index));
                                System.out.println("        Val: " + aCookie.substring(index + 1));
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * Loggers
     */

    public boolean outOfMemory = false;

    /**
     * Sets bandwidth only when the result has a positive size; otherwise bandwidth keeps its
     * previous value.
     */
    public final void logDownloadStats(String urlString, long downloadMilis, T result) {
        if (result == null) return;

        int contenSize = measureSize(result);

        if (contenSize <= 0) return;

        bandwidth = computeBandwidth(contenSize, downloadMilis);

        String filename = urlString.substring(urlString.lastIndexOf('/') + 1);
        // Integer division: 5000 becomes "4KB", while 1024 stays "1024bytes".
        String size = formatSize(contenSize);
        Log.d(getTag(), "Downlad complete. File: " + filename + ". Size: " + size
                + ", Bandwidth: " + bandwidth + "KB/s");
    }

    public final void logError(Throwable ex, String url){
        Log.e(getTag(), ex.getClass().getCanonicalName() + ": " + ex);
        Log.e(getTag(), "Url: " + url);
        ex.printStackTrace();
    }

    /**
     * Joins every entry as "a=1; b=2" in the Hashtable's enumeration order, replacing any Cookie
     * header already set.
     */
    public void sendCookies(java.net.HttpURLConnection conn, java.util.Hashtable<String, String> cookie) {
        Enumeration<String> el = cookie.keys();
        String cookieS = "";
        while (el.hasMoreElements()) {
            String key = el.nextElement();
            cookieS += key + "=" + cookie.get(key);
            if (el.hasMoreElements())
                cookieS += "; ";
        }
        conn.setRequestProperty("Cookie", cookieS);
    }

}
