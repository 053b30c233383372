package ads.freewheel;

import com.akamai.amp.media.VideoPlayerContainer;

import java.util.List;
import java.util.Map;

import ads.AdsEventListener;
import ads.bidding.TargetingParam;
import app.ui.UIEventsListener;

/**
 * An ads component of the player: it follows the activity's lifecycle, requests its ads with the
 * given parameters and tells its listeners of the ads.
 */
public interface AdView {
    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    int convertToDisplayValue(int densityIndependentPixels);

    int convertFromDisplayValue(int densityDependentPixels);

    void addEventListener(AdsEventListener listener);

    UIEventsListener getUIEventsListener();

    void setAdRequestMetadata(Map<String, String> adRequestMetadata);

    void setExternalLogLevel(int logLevel);

    void setRequestParameters(List<TargetingParam> params);

    void setVideoPlayerContainer(VideoPlayerContainer container);
}
