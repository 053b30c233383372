/*
 * Builds AdBreakInfo objects from several inputs: a parsed payload, an RSS string, an encoded JSON
 * string holding a "media" object, or a bare URL with optional DRM. fromPayload does most of the
 * work. It stores the payload in the shared PlayerConfigHolder, copies the descriptive and DRM
 * fields, then uses applyMetadata and applySources to fill in metadata and pick the playback URL.
 * A null payload and missing metadata or sources are logged, and the fields they would fill stay
 * unset.
 */
package player.util;

import android.util.Log;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

import org.json.JSONException;
import org.json.JSONObject;

import media.feed.MediaJsonParser;
import media.feed.RssFeedParser;

import json.JsonUtils;

import model.AdBreakInfo;
import model.DrmInfo;
import model.MediaPayload;
import model.MediaSource;
import app.config.PlayerConfigHolder;

public class MediaItemFactory
{
    public static AdBreakInfo fromPayload (MediaPayload payload)
    {
        AdBreakInfo adBreakInfo = new AdBreakInfo ();
        if (payload != null)
        {
            // Each call replaces the payload held by the shared config singleton before any fields
            // are copied.
            PlayerConfigHolder.getInstance ().payload = payload;
            adBreakInfo.setTitle (payload.getTitle ());
            adBreakInfo.setDescription (payload.getDescription ());
            adBreakInfo.setThumbnailUrl (payload.getThumbnailUrl ());
            adBreakInfo.setDrmInfos (payload.getDrmInfos ());
            // The drm list is used without a null check, so the payload must supply a list, which
            // may be empty. When the list has entries, the scheme of the first one becomes the
            // selected scheme.
            if (payload.getDrmInfos ().size () != 0)
            {
                adBreakInfo.setDrmScheme (payload.getDrmInfos ().get (0).getScheme ());
            }
            if (payload.getMetadataJson () != null)
            {
                applyMetadata (payload, adBreakInfo);
            }
            else
            {
                Log.w ("VideoPlayerContainer", "Metadata provided is null");
            }
            if (payload.getSources () != null)
            {
                applySources (payload, adBreakInfo);
            }
            else
            {
                Log.w ("VideoPlayerContainer", "No sources provided");
            }
        }
        else
        {
            Log.e (MediaItemFactory.class.getName (), "Media provided is null");
        }
        return adBreakInfo;
    }
    public static AdBreakInfo parseString (String in)
    {
        AdBreakInfo adBreakInfo = new AdBreakInfo ();

        RssFeedParser parser = new RssFeedParser ();
        // The parser fills the AdBreakInfo passed in, in place.
        parser.parse (in, adBreakInfo);
        return adBreakInfo;
    }

    public static AdBreakInfo fromEncodedMedia (String encoded)
    {
        // Decodes the string, takes its "media" object, maps that to a payload, and then builds
        // the result the same way as fromPayload.
        return fromPayload (MediaJsonParser.parse (JsonUtils.getJsonObject ("media", JsonUtils.parse (encoded))));
    }

    public static AdBreakInfo fromUrl (String url)
    {
        return new AdBreakInfo (url, null);
    }

    public static AdBreakInfo fromUrlWithDrm (String url, DrmScheme scheme, String licenseUrl)
    {
        AdBreakInfo adBreakInfo = fromUrl (url);
        // The scheme is stored inside the DrmInfo and also as the selected scheme.
        adBreakInfo.setDrmInfo (new DrmInfo (licenseUrl, scheme));
        adBreakInfo.setDrmScheme (scheme);
        return adBreakInfo;
    }

    public static void applyMetadata (MediaPayload source, AdBreakInfo target)
    {
        try
        {
            target.setMetadata (new JSONObject (source.getMetadataJson ()));
        }
        catch (JSONException e)
        {
            // Invalid JSON only prints a trace. Metadata stays unset and fromPayload goes on to
            // the sources.
            e.printStackTrace ();
        }
    }

    public static void applySources (MediaPayload source, AdBreakInfo target)
    {
        String mp4Source = null;

        // For example, with sources [mp4 A, mp4 B, HLS C], A is kept as the fallback and C is set
        // at the break. Without C, A is used. A URL already set on the target before this call
        // also blocks the MP4 fallback.
        for (MediaSource item : source.getSources ())
        {
            // MIME types are compared exactly and case-sensitively. With several HLS or several
            // MP4 entries, the first of each wins, as in the feed parser.
            if (item.getType ().equals ("application/x-mpegURL"))
            {
                target.setUrl (item.getSrc ());
                break;
            }
            else if (item.getType ().equals ("video/mp4") && mp4Source == null)
            {
                mp4Source = item.getSrc ();
            }
        }

        // Prefer HLS
        if (target.getUrl () == null && mp4Source != null)
        {
            target.setUrl (mp4Source);
        }
    }
}
