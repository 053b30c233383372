/*
 * Shows a single up-next card over the player for the first item of the view model's up-next list,
 * and hands that item to a listener on click, when a countdown finishes, or right away when the
 * configuration hides the end screen. The constructor takes its properties from the first enabled
 * binge-watch configuration. observePlayback must then be called so that each progress update runs
 * tryAutoPlay, which shows the card, skips straight to playNext, or removes the card. The card's
 * binding and the countdown timer are kept in fields and reused: showUpNext inflates the layout
 * once, hideUpNext detaches it and calls cancelTicks, and lifecycle pause and resume call
 * cancelTicks or tick on the current timer. No item is handed on until setItemClickListener has
 * supplied a listener.
 */
package tv.accedo.one.app.playback.features;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.ext.PlaybackExtensionsKt;
import app.playback.PlaybackUtilsKtKt;
import app.playback.NextEpisodeCountdown;
import billing.ConfigRepository;

import controls.VideoPlayerControls;


import app.ext.ContextUtils;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import layouts.BingeWatchingBinding;
import layouts.UpNextItemBinding;

import billing.PlaybackItem;

import tv.accedo.one.app.playback.VideoPlayerViewModel;

import app.user.PreferencesDataStore;

import tv.accedo.one.app.playback.PlaybackProgress;
import tv.accedo.one.core.model.config.BingeWatch;
import tv.accedo.one.core.model.content.ContentItem;

public final class BingeWatching implements LifecycleObserver {
    /**
     * Replaced each time a card is shown with a countdown text view. It is null until then, and
     * while it is null onPause, onResume and hideUpNext leave the timer alone.
     */
    public NextEpisodeCountdown countdownTimer;
    public final ViewGroup container;
    public final ConfigRepository configHolder;
    /**
     * Receives the item to play next. While it is null, clicks, countdown ends and playNext hand
     * nothing on.
     */
    public Function1<? super ContentItem, Unit> onNextListener;
    /**
     * Null when no binge-watch configuration is enabled. In that case the countdown time is 0, an
     * empty image key is used and the end screen is never skipped.
     */
    public final BingeWatch.Properties properties;
    public final PreferencesDataStore preferencesDataStore;
    public final PlaybackProgress playbackProgress;
    /**
     * Created lazily by showUpNext and kept after hideUpNext detaches its root, so the same view
     * is attached again later.
     */
    public BingeWatchingBinding upNextBinding;
    public final VideoPlayerViewModel viewModel;

    public BingeWatching(ConfigRepository configHolder, PreferencesDataStore preferencesDataStore, VideoPlayerViewModel viewModel, ViewGroup container, PlaybackProgress playbackProgress) {
        BingeWatch bingeWatch;
        Intrinsics.checkNotNullParameter(configHolder, "configHolder");
        Intrinsics.checkNotNullParameter(preferencesDataStore, "preferencesDataStore");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(playbackProgress, "playbackProgress");
        this.configHolder = configHolder;
        this.preferencesDataStore = preferencesDataStore;
        this.viewModel = viewModel;
        this.container = container;
        this.playbackProgress = playbackProgress;
        // The first enabled binge-watch configuration supplies the properties
        Iterator<BingeWatch> it = configHolder.getS3ConfigOrDefault().getFeatures().getBingeWatch().iterator();
        // Stops at the first element whose getEnabled is true. An empty list, or one with nothing
        // enabled, leaves bingeWatch null.
        while (true) {
            if (!it.hasNext()) {
                bingeWatch = null;
                break;
            }
            BingeWatch next = it.next();
            if (next.getEnabled()) {
                bingeWatch = next;
                break;
            }
        }
        this.properties = bingeWatch == null ? null : bingeWatch.getProperties();
    }

    /**
     * Target of the progress observer registered in observePlayback. The progress value itself is
     * ignored, because tryAutoPlay reads the ended flag and player position from playbackProgress.
     */
    public static final void onProgressUpdate(BingeWatching this$0, Long progress) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.tryAutoPlay();
    }

    public static final void onUpNextClick(BingeWatching this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.playNext();
    }

    public final ConfigRepository getConfigHolder() {
        return this.configHolder;
    }

    public final ViewGroup getContainer() {
        return this.container;
    }

    /**
     * Returns null when the up-next LiveData has no value yet or holds an empty list, which makes
     * showUpNext and playNext do nothing.
     */
    public final ContentItem getFirstItem() {
        List<ContentItem> it = (List) this.viewModel.getUpNext().getValue();
        if (it == null) {
            return null;
        }
        return (ContentItem) CollectionsKt.firstOrNull(it);
    }

    public final Function1<ContentItem, Unit> getOnNextListener() {
        return (Function1<ContentItem, Unit>) this.onNextListener;
    }

    public final BingeWatch.Properties getProperties() {
        return this.properties;
    }

    public final void tryAutoPlay() {
        // With live media, or with autoplay off in config or in preferences, the card is left as
        // it is, whether shown or hidden.
        if (!canAutoPlay()) {
            return;
        }
        // Without a current playback item there are no markers to compare against, so nothing
        // changes.
        PlaybackItem it = (PlaybackItem) this.viewModel.getPlayback().getValue();
        if (it == null) {
            return;
        }
        // Past the marker or at the stream's end (which reports position 0), hideEndScreen starts
        // the next item without any screen, and otherwise the up-next card is shown. Before the
        // marker, for example after seeking back, the screen is removed and the countdown paused.
        if (Boolean.TRUE.equals(this.playbackProgress.getEnded().getValue()) || PlaybackUtilsKtKt.isPlaybackComplete(this.playbackProgress.getPlayer(), it.getMarkers())) {
            BingeWatch.Properties properties2 = this.properties;
            if (properties2 != null && properties2.getHideEndScreen()) {
                playNext();
            } else {
                showUpNext();
            }
        } else {
            hideUpNext();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final Unit onPause() {
        // Calls cancelTicks on the countdown, whose tick is called again by onResume. It returns
        // null when no countdown has been created yet.
        NextEpisodeCountdown it = this.countdownTimer;
        if (it == null) {
            return null;
        }
        it.cancelTicks();
        return Unit.INSTANCE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final Unit onResume() {
        NextEpisodeCountdown it = this.countdownTimer;
        if (it == null) {
            return null;
        }
        it.tick();
        return Unit.INSTANCE;
    }

    /**
     * Calls cancelTicks on the timer but keeps the field, so a later onResume still calls tick on
     * it. The binding is also kept for reuse by showUpNext.
     */
    public final void hideUpNext() {
        ViewGroup root;
        NextEpisodeCountdown timer = this.countdownTimer;
        if (timer != null) {
            timer.cancelTicks();
        }
        BingeWatchingBinding it = this.upNextBinding;
        if (it != null && (root = it.getRoot()) != null) {
            getContainer().removeView(root);
        }
    }

    /**
     * Requires both the config flag and the user's autoplay preference, and excludes media
     * reported as live.
     */
    public final boolean canAutoPlay() {
        return isAutoPlayEnabled() && !this.playbackProgress.getPlayer().getCurrentMedia().isLive();
    }

    public final boolean isAutoPlayEnabled() {
        // The autoplay preference defaults to true, so a user who never changed it gets autoplay
        // whenever the feature is enabled in config.
        return PlaybackExtensionsKt.isBingeWatchingEnabled(this.configHolder.getS3ConfigOrDefault()) && this.preferencesDataStore.getSharedPreferences().getBoolean("autoplay", true);
    }

    /**
     * Counts as visible only while the root has a parent. A binding that exists but was detached
     * by hideUpNext counts as hidden.
     */
    public final boolean isUpNextVisible() {
        ViewGroup root;
        BingeWatchingBinding it = this.upNextBinding;
        ViewParent viewParent = null;
        if (!(it == null || (root = it.getRoot()) == null)) {
            viewParent = root.getParent();
        }
        return viewParent != null;
    }

    /**
     * Checked once, at call time. If autoplay is off then, or the container has no lifecycle owner,
     * neither progress nor lifecycle callbacks are registered, so the screen never appears on its
     * own and onPause/onResume never run.
     */
    public final void observePlayback() {
        if (isAutoPlayEnabled()) {
            LifecycleOwner owner = ViewTreeLifecycleOwner.get(this.container);
            if (owner != null) {
                this.playbackProgress.getProgress().observe(owner, progress -> onProgressUpdate(this, progress));
                owner.getLifecycle().addObserver(this);
            }
        }
    }

    /**
     * Returns null when there is no next item or no listener, and Unit after the listener has been
     * called with the first up-next item.
     */
    public final Unit playNext() {
        ContentItem item = getFirstItem();
        if (item == null) {
            return null;
        }
        Function1<ContentItem, Unit> on = getOnNextListener();
        if (on == null) {
            return null;
        }
        on.invoke(item);
        return Unit.INSTANCE;
    }

    public final void setItemClickListener(Function1<? super ContentItem, Unit> listener) {
        this.onNextListener = listener;
    }

    public final void showUpNext() {
        String itemImage;
        // Does nothing while the card is attached, so repeated progress updates past the marker
        // build the card and the timer only once.
        if (!isUpNextVisible()) {
            ContentItem item = getFirstItem();
            if (item == null) {
                return;
            }
            int countdownTime = 0;
            BingeWatchingBinding newBinding = this.upNextBinding;
            if (newBinding == null) {
                Context context = this.container.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "container.context");
                // Inflated without attaching to the container, so the root can be added and
                // removed on demand.
                newBinding = BingeWatchingBinding.inflate(LayoutInflater.from(context), this.container, false);
                Intrinsics.checkNotNullExpressionValue(newBinding, "inflate(container.contex…flater, container, false)");
            }
            int overlayColor = ContextCompat.getColor(this.container.getContext(), com.hallmarkchannel.awe.R.color.imageOverlayBackground);
            // The gradient runs from the full overlay colour at the bottom to the same colour at
            // alpha 25 at the top (0.1 × 255 = 25.5, truncated by the int cast).
            newBinding.overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {overlayColor, ColorUtils.setAlphaComponent(overlayColor, (int) (0.1f * 255))}));
            BingeWatch.Properties itemProperties = getProperties();
            // An empty image key is passed when properties or its item image are null.
            PlaybackUtilsKtKt.bindContentCard(item, newBinding.upnextItem.textTitle, newBinding.upnextItem.imageContent, (itemProperties == null || (itemImage = itemProperties.getItemImage()) == null) ? "" : itemImage, newBinding.upnextItem.textMetadata);
            newBinding.upnextItem.cardContainer.setOnClickListener(v -> onUpNextClick(this, v));
            newBinding.upnextItem.cardContainer.requestFocus();
            // Stored before the null-root check, so even an early return keeps this binding for
            // the next call.
            this.upNextBinding = newBinding;
            ViewGroup root2 = newBinding.getRoot();
            if (root2 == null) {
                return;
            }
            // Player controls are hidden so they are not drawn together with the card.
            VideoPlayerControls controls = this.playbackProgress.getPlayer().getControls();
            if (controls != null) {
                controls.hide();
            }
            this.container.addView(root2);
            BingeWatch.Properties properties2 = this.properties;
            if (properties2 != null) {
                countdownTime = properties2.getCountdownTime();
            }
            TextView countdownTextView = null;
            BingeWatchingBinding currentBinding = this.upNextBinding;
            UpNextItemBinding itemBinding;
            if (!(currentBinding == null || (itemBinding = currentBinding.upnextItem) == null)) {
                countdownTextView = itemBinding.textCountdown;
            }
            if (countdownTextView == null) {
                return;
            }
            // An item whose dictionary subtype is TV_SHOW_EPISODE gets the episode countdown text
            // key. Any other or missing subtype gets the video one.
            String key = Intrinsics.areEqual(item.getDictionary().get("subtype"), "TV_SHOW_EPISODE") ? "bingeWatching.nextEpisodeCountdown" : "bingeWatching.nextVideoCountdown";
            NextEpisodeCountdown previousTimer = this.countdownTimer;
            // The earlier timer has cancelTicks called before the field is overwritten, because
            // afterward it is no longer reachable for pause or cancel.
            if (previousTimer != null) {
                previousTimer.cancelTicks();
            }
            NextEpisodeCountdown newTimer = new NextEpisodeCountdown(countdownTextView, key);

            // Hands the shown item to the listener once the countdown ends
            final class OnCountdownFinished extends Lambda implements Function1 {
                OnCountdownFinished() {
                    super(1);
                }

                /**
                 * Ignores its argument and hands on the item captured when this card was shown,
                 * not whatever is first in the list later.
                 */
                public final void onFinished(ContentItem it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Function1<ContentItem, Unit> listener = BingeWatching.this.getOnNextListener();
                    if (listener != null) {
                        listener.invoke(item);
                    }
                }

                @Override
                public Object invoke(Object o) {
                    onFinished((ContentItem) o);
                    return Unit.INSTANCE;
                }
            }
            newTimer.setOnFinished(new OnCountdownFinished());
            // Countdown length comes from properties, and is 0 when properties are null.
            newTimer.show(countdownTime, item);
            this.countdownTimer = newTimer;
        }
    }
}
