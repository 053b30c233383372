/*
 * Builds a row of up-next cards, one for each item in the view model's up-next list, over an
 * optional background image. A chosen item goes to a listener on click, or when a countdown on the
 * last card finishes. The constructor takes its properties from the first enabled up-next
 * configuration. Nothing here observes playback progress: observePlayback only registers the
 * lifecycle callbacks that call cancelTicks or tick on the current timer, so showUpNext has to be
 * called from outside this class. showUpNext replaces every view in the container with its own
 * layout and reuses the binding kept in upNextBinding. When the end screen is hidden and a
 * countdown is configured, the last item goes straight to the listener instead.
 */
package tv.accedo.one.app.playback.features;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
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



import app.ext.ContextUtils;

import tv.accedo.one.core.databinding.BindingContextHolder;
import tv.accedo.one.core.imageloader.ResourceLoader;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import layouts.UpNextBinding;
import layouts.UpNextItemBinding;

import billing.PlaybackItem;

import tv.accedo.one.app.playback.VideoPlayerViewModel;

import app.user.PreferencesDataStore;

import tv.accedo.one.app.playback.PlaybackProgress;
import tv.accedo.one.core.model.content.ContentItem;

public final class UpNext implements LifecycleObserver {
    /**
     * Set only when a countdown time is configured and a last card was built. While it is null,
     * onPause, onResume and cancelCountdown have nothing to act on.
     */
    public NextEpisodeCountdown countdownTimer;
    public final ViewGroup container;
    public final ConfigRepository configHolder;
    /**
     * Receives the chosen item. While it is null, clicks and countdown ends hand nothing on.
     */
    public Function1<? super ContentItem, Unit> onNextListener;
    /**
     * Null when no up-next configuration is enabled. In that case no image key and no countdown
     * are used.
     */
    public final tv.accedo.one.core.model.config.UpNext.Properties properties;
    public final PreferencesDataStore preferencesDataStore;
    public final PlaybackProgress playbackProgress;
    /**
     * Inflated on the first showUpNext that gets past the shortcut branch, and reused afterward
     * with its item row rebuilt.
     */
    public UpNextBinding upNextBinding;
    public final VideoPlayerViewModel viewModel;

    public UpNext(ConfigRepository configHolder, PreferencesDataStore preferencesDataStore, VideoPlayerViewModel viewModel, ViewGroup container, PlaybackProgress playbackProgress) {
        tv.accedo.one.core.model.config.UpNext upNext;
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
        // The first enabled up-next configuration supplies the properties
        Iterator<tv.accedo.one.core.model.config.UpNext> it = configHolder.getS3ConfigOrDefault().getFeatures().getUpNext().iterator();
        // Stops at the first element whose getEnabled is true. An empty or all-disabled list
        // leaves upNext null and properties null.
        while (true) {
            if (!it.hasNext()) {
                upNext = null;
                break;
            }
            tv.accedo.one.core.model.config.UpNext next = it.next();
            if (next.getEnabled()) {
                upNext = next;
                break;
            }
        }
        this.properties = upNext == null ? null : upNext.getProperties();
    }

    /**
     * contentItem is captured for each card separately, so every card passes its own item rather
     * than the selected last one.
     */
    public static final void onUpNextItemClick(UpNext this$0, ContentItem contentItem, View v) {
        Function1<ContentItem, Unit> on;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(contentItem, "$contentItem");
        if (!(this$0.getOnNextListener() == null || (on = this$0.getOnNextListener()) == null)) {
            on.invoke(contentItem);
        }
    }

    /**
     * Uses the timer's hide, unlike onPause, which uses cancelTicks. The field keeps the timer
     * afterward.
     */
    public final void cancelCountdown() {
        NextEpisodeCountdown timer = this.countdownTimer;
        if (timer != null) {
            timer.hide();
        }
    }

    public final ConfigRepository getConfigHolder() {
        return this.configHolder;
    }

    public final Function1<ContentItem, Unit> getOnNextListener() {
        return (Function1<ContentItem, Unit>) this.onNextListener;
    }

    public final VideoPlayerViewModel getViewModel() {
        return this.viewModel;
    }

    public final boolean shouldAutoPlay() {
        return isAutoPlayEnabled() && !this.playbackProgress.getPlayer().getCurrentMedia().isLive();
    }

    /**
     * The autoplay preference defaults to true, so autoplay depends only on the config flag until
     * the user turns it off.
     */
    public final boolean isAutoPlayEnabled() {
        return PlaybackExtensionsKt.isUpNextEnabled(this.configHolder.getS3ConfigOrDefault()) && this.preferencesDataStore.getSharedPreferences().getBoolean("autoplay", true);
    }

    /**
     * Counts as visible only while the root is attached to a parent.
     */
    public final boolean isUpNextVisible() {
        ViewGroup root;
        UpNextBinding it = this.upNextBinding;
        ViewParent viewParent = null;
        if (!(it == null || (root = it.getRoot()) == null)) {
            viewParent = root.getParent();
        }
        return viewParent != null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final Unit onPause() {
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
     * Checked once, at call time. If autoplay is off or the container has no lifecycle owner yet,
     * pause and resume never reach the timer.
     */
    public final void observePlayback() {
        if (isAutoPlayEnabled()) {
            LifecycleOwner owner = ViewTreeLifecycleOwner.get(this.container);
            if (owner != null) {
                owner.getLifecycle().addObserver(this);
            }
        }
    }

    public final void setItemClickListener(Function1<? super ContentItem, Unit> listener) {
        this.onNextListener = listener;
    }

    public final void showUpNext() {
        String itemImage;
        if (!isUpNextVisible()) {
            List items = this.viewModel.getUpNext().getValue();
            // A null list leaves the screen as it is.
            if (items != null) {
                String itemImageKey = "";
                if (!(this.properties == null || (itemImage = this.properties.getItemImage()) == null)) {
                    itemImageKey = itemImage;
                }
                int countdownTime = this.properties == null ? 0 : this.properties.getCountdownTime();
                // A countdown time of 0 turns off both the countdown and the hide-end-screen
                // shortcut below.
                boolean shouldShowCountdown = countdownTime != 0;
                boolean hideEndScreen = true;
                if (this.properties == null || !this.properties.getHideEndScreen()) {
                    hideEndScreen = false;
                }
                // Without an end screen the last item starts right away
                if (hideEndScreen && shouldShowCountdown) {
                    Function1 on = this.onNextListener;
                    if (on != null) {
                        on.invoke(kotlin.collections.CollectionsKt.lastOrNull(items));
                    }
                    return;
                }
                UpNextBinding newBinding = this.upNextBinding;
                if (newBinding == null) {
                    Context context = this.container.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "container.context");
                    newBinding = UpNextBinding.inflate(LayoutInflater.from(context), this.container, false);
                    Intrinsics.checkNotNullExpressionValue(newBinding, "inflate(container.contex…flater, container, false)");
                }
                newBinding.textRecommendationsTitle.setText(BindingContextHolder.Companion.translate("upNext.recommendations.title", "upNext.recommendations.title", null));
                // The binding is reused, so cards from an earlier call are removed before the new
                // ones are added.
                newBinding.itemsContainer.removeAllViews();
                Iterator iterator = items.iterator();
                ContentItem selectedItem = null;
                TextView countdownTextView = null;
                int itemIndex = 0;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    int nextIndex = itemIndex + 1;
                    ContentItem contentItem = (ContentItem) next;
                    ViewGroup rowContainer = newBinding.itemsContainer;
                    Context rootContext = newBinding.getRoot().getContext();
                    Intrinsics.checkNotNullExpressionValue(rootContext, "root.context");
                    UpNextItemBinding itemBinding = UpNextItemBinding.inflate(LayoutInflater.from(rootContext), newBinding.getRoot(), false);
                    PlaybackUtilsKtKt.bindContentCard(contentItem, itemBinding.textTitle, itemBinding.imageContent, itemImageKey, itemBinding.textMetadata);
                    itemBinding.cardContainer.setOnClickListener(v -> onUpNextItemClick(this, contentItem, v));
                    ViewGroup root = itemBinding.getRoot();
                    // Each card fills the row with 3 dp, converted to pixels by dpToPx, on the
                    // left and the right and none at the top or bottom.
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    Context context = newBinding.getRoot().getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "root.context");
                    int margin = ContextUtils.INSTANCE.dpToPx(context, 3);
                    layoutParams.setMargins(margin, 0, margin, 0);
                    root.setLayoutParams(layoutParams);
                    // The last item carries the countdown and the focus
                    if (itemIndex == items.size() - 1 && shouldShowCountdown) {
                        // With three items, only the card at index 2 (3 − 1) is chosen, and only
                        // when the countdown time is non-zero.
                        countdownTextView = itemBinding.textCountdown;
                        itemBinding.cardContainer.requestFocus();
                        selectedItem = contentItem;
                    }
                    rowContainer.addView(itemBinding.getRoot());
                    itemIndex = nextIndex;
                }
                // The background image and overlay are set only when an item image key is
                // configured. Otherwise imageBackground stays as inflated, or as an earlier call
                // left it.
                if (itemImageKey.length() > 0) {
                    PlaybackItem playbackItem = (PlaybackItem) this.viewModel.getPlayback().getValue();
                    // The image URL is resolved against the current playback item's content when
                    // there is one, and against the shared binding context otherwise.
                    tv.accedo.one.core.databinding.BindingContext transientContext = playbackItem == null
                            ? BindingContextHolder.Companion.getBindingContext()
                            : BindingContextHolder.Companion.forContentItem(PlaybackUtilsKtKt.resolveContentItem(playbackItem));
                    String imageUrl = PlaybackExtensionsKt.resolveImageUrl(transientContext, itemImageKey);
                    ImageView imageView = newBinding.imageBackground;
                    ResourceLoader.INSTANCE.load(imageView, imageUrl, null, true);
                    // View.setForeground exists only from API 23, so older devices dim the image
                    // to 70% alpha instead.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int overlayColor = ContextCompat.getColor(imageView.getContext(), com.hallmarkchannel.awe.R.color.imageOverlayBackground);
                        // The gradient fades from the full overlay colour at the bottom to alpha
                        // 25 (0.1 × 255 = 25.5, truncated) at the top.
                        imageView.setForeground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {overlayColor, ColorUtils.setAlphaComponent(overlayColor, (int) (0.1f * 255))}));
                    } else {
                        imageView.setAlpha(0.7f);
                    }
                }
                NextEpisodeCountdown previousTimer = this.countdownTimer;
                if (previousTimer != null) {
                    // Runs before any replacement. When no countdown is configured, the field
                    // keeps this stopped timer.
                    previousTimer.cancelTicks();
                }
                if (shouldShowCountdown) {
                    ContentItem nextItem = selectedItem;
                    if (nextItem == null) {
                        // No last card was selected, for example with an empty list, so the method
                        // returns before the binding is stored or the layout is added.
                        return;
                    }
                    if (countdownTextView == null) {
                        return;
                    }
                    NextEpisodeCountdown newTimer = new NextEpisodeCountdown(countdownTextView, "upNext.autoPlay.countDown");

                    // Hands the selected item to the listener once the countdown ends
                    final class OnCountdownFinished extends Lambda implements Function1 {
                        OnCountdownFinished() {
                            super(1);
                        }

                        /**
                         * Ignores its argument and hands on the last item selected when the row
                         * was built.
                         */
                        public final void onFinished(ContentItem it) {
                            Intrinsics.checkNotNullParameter(it, "it");
                            Function1<ContentItem, Unit> listener = UpNext.this.getOnNextListener();
                            if (listener != null) {
                                listener.invoke(nextItem);
                            }
                        }

                        @Override
                        public Object invoke(Object o) {
                            onFinished((ContentItem) o);
                            return Unit.INSTANCE;
                        }
                    }
                    newTimer.setOnFinished(new OnCountdownFinished());
                    // The timer is shown for countdownTime with the last item, whose card holds
                    // the countdown text view.
                    newTimer.show(countdownTime, nextItem);
                    this.countdownTimer = newTimer;
                }
                // The binding is stored only here, after the countdown step, so any early return
                // above leaves upNextBinding as it was.
                this.upNextBinding = newBinding;
                // Everything already in the container is removed first, so this layout ends up as
                // its only child.
                this.container.removeAllViews();
                ViewGroup targetContainer = this.container;
                UpNextBinding currentBinding = this.upNextBinding;
                targetContainer.addView(currentBinding != null ? currentBinding.getRoot() : null);
            }
        }
    }
}
