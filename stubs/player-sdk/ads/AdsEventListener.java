/*
 * Stand-in for the player SDK's ads listener interface, which is not served: the ad events that a
 * player view receives from the SDK's ad component.
 */
package ads;

public interface AdsEventListener<T extends AdCuePoint> {
    void onAdsLoaded(AdsInfo adsInfo);

    void onAdsError(String errorMessage);

    void onAdsStarted(T adCuePoint);

    void onAdsTapped();

    void onAdsPlayheadUpdate(int adPlayhead);

    void onAdsPaused();

    void onAdsResumed();

    void onAdsEnded();

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAllPostrollsEnded();

    void onPauseContentRequested();

    void onResumeContentRequested();

    void onListenerRegistered();

    void onAdBufferingStarted();

    void onAdBufferingEnded();
}
