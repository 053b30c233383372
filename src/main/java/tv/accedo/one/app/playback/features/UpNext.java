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
import androidx.lifecycle.m0_2;

import appconfig.ConfigHolder;

import bindings.Bindings;

import drawables.GradientDrawableFactory;

import extensions.ConfigExtensions;
import extensions.ContextExtensions;

import images.ImageLoader;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import layouts.UpNextBinding;
import layouts.UpNextItemBinding;

import playbackdata.PlaybackItem;

import player.CountdownTimer;
import player.PlayerHelper;
import player.PlayerViewModel;

import preferences.PreferencesDataStore;

import tv.accedo.one.app.playback.PlaybackProgress;
import tv.accedo.one.core.databinding.BindingContext;
import tv.accedo.one.core.model.components.GradientDirection;
import tv.accedo.one.core.model.components.GradientProperty;
import tv.accedo.one.core.model.components.OneColor;
import tv.accedo.one.core.model.content.ContentItem;

/**
 * Shows a row of next-item cards with a background image and an optional countdown on one card.
 * The listener set through setItemClickListener receives clicked or counted-down items.
 */
public final class UpNext implements LifecycleObserver {
    public CountdownTimer countdownTimer;
    public final ViewGroup container;
    public final ConfigHolder configHolder;
    public Function1<? super ContentItem, Unit> onNextListener;
    public final tv.accedo.one.core.model.config.UpNext.Properties properties;
    public final PreferencesDataStore preferencesDataStore;
    public final PlaybackProgress playbackProgress;
    public UpNextBinding upNextBinding;
    public final PlayerViewModel viewModel;

    public UpNext(ConfigHolder configHolder, PreferencesDataStore preferencesDataStore, PlayerViewModel viewModel, ViewGroup container, PlaybackProgress playbackProgress) {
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
        Iterator<tv.accedo.one.core.model.config.UpNext> it = configHolder.getConfig().getFeatures().getUpNext().iterator();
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
        // Null when no up-next entry is enabled. The item image then falls back to empty, the
        // countdown to 0 and hideEndScreen to off.
        this.properties = upNext == null ? null : upNext.getProperties();
    }

    /**
     * A click with no listener set does nothing.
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
     * Cancels rather than pauses. The cancelled timer stays in countdownTimer.
     */
    public final void cancelCountdown() {
        CountdownTimer timer = this.countdownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    public final ConfigHolder getConfigHolder() {
        return this.configHolder;
    }

    public final Function1<ContentItem, Unit> getOnNextListener() {
        return (Function1<ContentItem, Unit>) this.onNextListener;
    }

    public final PlayerViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * Live media never auto-plays.
     */
    public final boolean shouldAutoPlay() {
        return isAutoPlayEnabled() && !this.playbackProgress.getPlayer().getCurrentMedia().isLive();
    }

    public final boolean isAutoPlayEnabled() {
        // Needs both the feature switch and the "autoplay" preference, and an unset preference
        // counts as on.
        return ConfigExtensions.isUpNextEnabled(this.configHolder.getConfig()) && this.preferencesDataStore.getBoolean("autoplay", true);
    }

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
        CountdownTimer it = this.countdownTimer;
        if (it == null) {
            return null;
        }
        it.pause();
        return Unit.INSTANCE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final Unit onResume() {
        CountdownTimer it = this.countdownTimer;
        if (it == null) {
            return null;
        }
        it.resume();
        return Unit.INSTANCE;
    }

    /**
     * Registers only the lifecycle callbacks that pause and resume the timer. showUpNext is not
     * triggered from here.
     */
    public final void observePlayback() {
        if (isAutoPlayEnabled()) {
            LifecycleOwner owner = m0_2.a(this.container);
            if (owner != null) {
                owner.getLifecycle().a(this);
            }
        }
    }

    public final void setItemClickListener(Function1<? super ContentItem, Unit> listener) {
        this.onNextListener = listener;
    }

    public final void showUpNext() {
        String source;
        String itemImage;
        // A screen that is already visible is left as it is. A missing next-items list shows
        // nothing.
        if (!isUpNextVisible()) {
            List items = (List) this.viewModel.getNextItems().getValue();
            if (items != null) {
                tv.accedo.one.core.model.config.UpNext.Properties properties2 = this.properties;
                String itemImageKey = "";
                if (!(properties2 == null || (itemImage = properties2.getItemImage()) == null)) {
                    itemImageKey = itemImage;
                }
                tv.accedo.one.core.model.config.UpNext.Properties properties3 = this.properties;
                int countdownTime = properties3 == null ? 0 : properties3.getCountdownTime();
                // A countdown of 0 turns the countdown off, so no card is selected and no timer
                // starts.
                boolean shouldShowCountdown = countdownTime != 0;
                tv.accedo.one.core.model.config.UpNext.Properties properties4 = this.properties;
                boolean hideEndScreen = true;
                if (properties4 == null || !properties4.getHideEndScreen()) {
                    hideEndScreen = false;
                }
                // Without an end screen the last item starts right away
                if (hideEndScreen && shouldShowCountdown) {
                    // Needs both hideEndScreen and a nonzero countdown. With hideEndScreen but a
                    // countdown of 0, the screen is still shown, without a timer.
                    Function1 on = this.onNextListener;
                    if (on != null) {
                        on.invoke(kotlin.collections.t_2.e0(items));
                    }
                    return;
                }
                UpNextBinding newBinding = this.upNextBinding;
                if (newBinding == null) {
                    Context context = this.container.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "container.context");
                    newBinding = UpNextBinding.inflate(ContextExtensions.getLayoutInflater(context), this.container, false);
                    Intrinsics.checkNotNullExpressionValue(newBinding, "inflate(container.contex…flater, container, false)");
                }
                newBinding.textRecommendationsTitle.setText(BindingContext.translate$default(Bindings.global, "upNext.recommendations.title", null, 0, 6, null));
                Iterator iterator = kotlin.collections.t_2.p0(items).iterator();
                ContentItem selectedItem = null;
                TextView countdownTextView = null;
                int itemIndex = 0;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    int nextIndex = itemIndex + 1;
                    if (itemIndex < 0) {
                        kotlin.collections.l_2.p();
                    }
                    ContentItem contentItem = (ContentItem) next;
                    ViewGroup rowContainer = newBinding.itemsContainer;
                    Context rootContext = newBinding.getRoot().getContext();
                    Intrinsics.checkNotNullExpressionValue(rootContext, "root.context");
                    UpNextItemBinding itemBinding = UpNextItemBinding.inflate(ContextExtensions.getLayoutInflater(rootContext), newBinding.getRoot(), false);
                    PlayerHelper.bindItem(contentItem, getConfigHolder(), itemBinding.textTitle, itemBinding.imageContent, itemImageKey, itemBinding.textMetadata);
                    itemBinding.cardContainer.setOnClickListener(v -> onUpNextItemClick(this, contentItem, v));
                    ViewGroup root = itemBinding.getRoot();
                    // Cards match the parent in both dimensions and get 3 dp left and right
                    // margins, so neighbouring cards sit 6 dp apart with no top or bottom gap.
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-1, -1);
                    Context context = newBinding.getRoot().getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "root.context");
                    int margin = ContextExtensions.dpToPx(context, 3);
                    Context context2 = newBinding.getRoot().getContext();
                    Intrinsics.checkNotNullExpressionValue(context2, "root.context");
                    layoutParams.setMargins(margin, 0, ContextExtensions.dpToPx(context2, 3), 0);
                    root.setLayoutParams(layoutParams);
                    // The last item carries the countdown and the focus
                    if (itemIndex == items.size() - 1 && shouldShowCountdown) {
                        // Matches only the index items.size() - 1, for example index 2 of 3 items,
                        // and only when the countdown is on.
                        countdownTextView = itemBinding.textCountdown;
                        itemBinding.cardContainer.requestFocus();
                        selectedItem = contentItem;
                    }
                    rowContainer.addView(itemBinding.getRoot());
                    itemIndex = nextIndex;
                }
                // The background image is loaded only when an itemImage key is set. The key is
                // resolved with the current playback item as a transient source, which is null
                // when there is none.
                if (itemImageKey.length() > 0) {
                    BindingContext bindingContext = Bindings.global;
                    PlaybackItem playbackItem = (PlaybackItem) this.viewModel.getPlaybackItem().getValue();
                    if (playbackItem == null) {
                        source = null;
                    } else {
                        source = PlayerHelper.toBindingSource(playbackItem);
                    }
                    BindingContext transientContext = bindingContext.withTransient(source);
                    ImageLoader imageLoader = ImageLoader.INSTANCE;
                    String imageUrl = imageLoader.resolveUrl(transientContext, itemImageKey);
                    ImageView imageView = newBinding.imageBackground;
                    ImageLoader.setUrlImage$default(imageLoader, imageView, imageUrl, this.configHolder, null, false, false, false, null, null, 220, null);
                    // View.setForeground works on an ImageView only from API 23, so older releases
                    // dim the image with 0.7 alpha instead.
                    if (Build.VERSION.SDK_INT >= 23) {
                        imageView.setForeground(GradientDrawableFactory.INSTANCE.create(new GradientProperty(GradientDirection.UP, new OneColor(this.configHolder.getColor(com.hallmarkchannel.awe.R.color.imageOverlayBackground))), this.configHolder.getColorWithAlpha(com.hallmarkchannel.awe.R.color.imageOverlayBackground, 0.1f)));
                    } else {
                        imageView.setAlpha(0.7f);
                    }
                }
                // Paused even when no new timer follows, so an earlier countdown does not keep
                // running behind a screen without one.
                CountdownTimer previousTimer = this.countdownTimer;
                if (previousTimer != null) {
                    previousTimer.pause();
                }
                if (shouldShowCountdown) {
                    ContentItem nextItem = selectedItem;
                    // With the countdown on but no selected card, for example with an empty list,
                    // this returns before the binding is stored or added, and nothing is shown.
                    if (nextItem == null) {
                        return;
                    }
                    if (countdownTextView == null) {
                        return;
                    }
                    CountdownTimer newTimer = new CountdownTimer(getConfigHolder(), countdownTextView, "upNext.autoPlay.countDown");

                    // Hands the selected item to the listener once the countdown ends
                    final class OnCountdownFinished extends Lambda implements Function1 {
                        OnCountdownFinished() {
                            super(1);
                        }

                        /**
                         * The argument is only null-checked. The selected item goes to the
                         * listener, which is read when the countdown finishes.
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
                    newTimer.setOnFinishedListener(new OnCountdownFinished());
                    newTimer.start(countdownTime, nextItem);
                    this.countdownTimer = newTimer;
                }
                this.upNextBinding = newBinding;
                // The container is emptied first, so it holds only the up-next screen afterwards.
                this.container.removeAllViews();
                ViewGroup targetContainer = this.container;
                UpNextBinding currentBinding = this.upNextBinding;
                targetContainer.addView(currentBinding != null ? currentBinding.getRoot() : null);
            }
        }
    }
}
