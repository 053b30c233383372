/*
 * Reads JSON text, despite the xml parameter name, and copies the item's guid, description,
 * category, a playback URL and the media-group title into a caller-supplied AdBreakInfo. The parse
 * method simply delegates to parseFeed.
 */
package media.feed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.AdBreakInfo;

public class RssFeedParser {

    public void parse(String xml, AdBreakInfo adBreakInfo) {
        this.parseFeed(xml, adBreakInfo);
    }

    public final void parseFeed(String xml, AdBreakInfo adBreakInfo){
        try {
            JSONObject jsonObj = new JSONObject(xml);
            JSONObject channelJson = jsonObj.getJSONObject("channel");
            JSONObject itemJson = channelJson.getJSONObject("item");
            JSONObject mediaGroup = itemJson.getJSONObject("media-group");
            JSONArray mediaContent = mediaGroup.getJSONArray("media-content");

            String fistVideo = null;

            adBreakInfo.setGuid(itemJson.optString("guid"));
            adBreakInfo.setDescription(itemJson.optString("description"));
            adBreakInfo.setCategory(itemJson.optString("category"));
            adBreakInfo.setItem(itemJson);

            // The first application/x-mpegURL entry wins and ends the scan; otherwise the first
            // video/mp4 URL is kept, so [mp4 A, mp4 B, HLS H] gives H and [mp4 A, mp4 B] gives A.
            for (int i = 0; i < mediaContent.length(); i++) {
                JSONObject media = mediaContent.getJSONObject(i);
                JSONObject attributes = media.getJSONObject("@attributes");
                String type = attributes.getString("type");

                if (type.equals("application/x-mpegURL")) {
                    adBreakInfo.setUrl(attributes.getString("url"));
                    break;
                } else if (type.equals("video/mp4") && fistVideo == null) {
                    fistVideo = attributes.getString("url");
                }
            }

            // The mp4 fallback applies only when no non-empty URL is set, including one left on
            // adBreakInfo before this call.
            if ((adBreakInfo.getUrl() == null || adBreakInfo.getUrl().length() == 0) && fistVideo != null && fistVideo.length() > 0) {
                adBreakInfo.setUrl(fistVideo);
            }

            adBreakInfo.setTitle(mediaGroup.optString("media-title"));
        } catch (final JSONException err) {
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
