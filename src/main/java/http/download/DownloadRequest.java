/*
 * Holds what HttpDownloader.createRequest builds: the cleaned URL text, the URL actually connected
 * to, and an optional Host header value.
 */
package http.download;

import java.net.URL;

public class DownloadRequest
{
    public final URL url;
    /**
     * Null unless the URL's host contained an underscore; then the original host name, sent as the
     * Host header.
     */
    public final String host;
    public final String urlString;

    public DownloadRequest(String urlString, URL url, String host) {
        this.urlString = urlString;
        this.url = url;
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }

    public String getUrlString()
    {
        return urlString;
    }

    public URL getUrl()
    {
        return url;
    }
}
