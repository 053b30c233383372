/*
 * Moves an AdBreakInfo through an Intent and then into an ExoPlayer MediaItem. buildPlaybackIntent
 * writes the action, the ABR choice, the data URI, the MIME type, the DRM extras and the
 * extension. applyDrmConfig reads the DRM extras back by the same key strings, so the keys must
 * match on both sides. License request headers from the AppSettings singleton travel as one flat
 * array of alternating keys and values.
 */
package player.util;

import android.content.Intent;
import android.net.Uri;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Ascii;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;

import model.AdBreakInfo;
import model.DrmInfo;
import settings.AppSettings;

public class PlayerIntents
{
    public static void putDrmExtras (Intent intent, AdBreakInfo adBreak)
    {
        DrmScheme scheme = adBreak.getDrmScheme ();
        if (scheme == null)
        {
            return;
        }
        // The scheme is written even when no DrmInfo exists for it. In that case the license URL
        // and headers are left out. The name is lower-cased, and applyDrmConfig lowers it again
        // before the UUID lookup.
        intent.putExtra ("drm_scheme", scheme.toString ().toLowerCase ());

        DrmInfo drm = adBreak.getDrmInfo (scheme);
        if (drm == null)
        {
            return;
        }
        intent.putExtra ("drm_license_url", drm.getLicenseUrl ());

        String[] keyRequestPropertiesArray = getKeyRequestProperties ();
        if (keyRequestPropertiesArray != null)
        {
            intent.putExtra ("drm_key_request_properties", keyRequestPropertiesArray);
        }
    }

    public static void putExtensionExtra (Intent intent, AdBreakInfo adBreak)
    {
        intent.putExtra ("extension", adBreak.getExtension ());
    }

    public static String[] getKeyRequestProperties ()
    {
        Map<String, String> keyRequestProperties = AppSettings.getInstance ().getRequestProperties ();
        if (keyRequestProperties == null)
        {
            return null;
        }
        // Entry k goes to index 2k as the key and 2k+1 as the value, so two headers give [k1, v1,
        // k2, v2]. The order follows the map's iteration.
        String[] requestPropertiesArray = new String[keyRequestProperties.size () * 2];
        int index = 0;
        for (Map.Entry<String, String> keyRequestProperty : keyRequestProperties.entrySet ())
        {
            requestPropertiesArray[index++] = keyRequestProperty.getKey ();
            requestPropertiesArray[index++] = keyRequestProperty.getValue ();
        }
        return requestPropertiesArray;
    }
    public static MediaItem toMediaItem (AdBreakInfo adBreak, Intent intent)
    {
        Uri uri = Uri.parse (adBreak.getUrl ());
        String licenseUrl = adBreak.getLicenseUrl ();
        String mimeType = adBreak.getMimeType ();
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder ().setUri (uri).setMediaMetadata (new MediaMetadata.Builder ().setTitle (licenseUrl).build ()).setMimeType (mimeType);
        // The DRM settings come only from the intent's extras. An intent without a "drm_scheme"
        // extra produces a MediaItem with no DRM.
        return applyDrmConfig (mediaItemBuilder, intent).build ();
    }

    public static Intent buildPlaybackIntent (AdBreakInfo adBreak)
    {
        Intent intent = new Intent ();
        intent.setAction ("com.akamai.amp.exoplayer.demo.action.VIEW");
        intent.putExtra ("abr_algorithm", "default");
        // A null ad break gives an intent with only the action and the ABR extra.
        if (adBreak != null)
        {
            String url = adBreak.getUrl ();
            String mimeType = adBreak.getMimeType ();
            intent.setData (Uri.parse (url));
            intent.putExtra ("mime_type", mimeType);
            putDrmExtras (intent, adBreak);
            putExtensionExtra (intent, adBreak);
        }
        return intent;
    }

    public static MediaItem.Builder applyDrmConfig (MediaItem.Builder builder, Intent intent)
    {
        String drmScheme = intent.getStringExtra ("drm_scheme");
        if (drmScheme == null)
        {
            return builder;
        }
        Map<String, String> headers = new HashMap<> ();
        String[] keyRequestPropertiesArray = intent.getStringArrayExtra ("drm_key_request_properties");

        if (keyRequestPropertiesArray != null)
        {
            // Reads key/value pairs two at a time and relies on the even length that
            // getKeyRequestProperties produces.
            for (int i = 0; i < keyRequestPropertiesArray.length; i += 2)
            {
                headers.put (keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // buildPlaybackIntent never sets the multi-session, force-default or clear-content extras,
        // so for its intents these read as false.
        builder.setDrmUuid (Util.getDrmUuid (Ascii.toLowerCase (drmScheme)))
                .setDrmLicenseUri (Uri.parse (intent.getStringExtra ("drm_license_url")))
                .setDrmMultiSession (intent.getBooleanExtra ("drm_multi_session", false))
                .setDrmForceDefaultLicenseUri (intent.getBooleanExtra ("drm_force_default_license_uri", false))
                .setDrmLicenseRequestHeaders (headers);
        if (intent.getBooleanExtra ("drm_session_for_clear_content", false))
        {
            // Opens DRM sessions for clear video and audio tracks as well, so they go through the
            // DRM pipeline.
            builder.setDrmSessionForClearTypes (ImmutableList.of (C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO));
        }

        return builder;
    }
}
