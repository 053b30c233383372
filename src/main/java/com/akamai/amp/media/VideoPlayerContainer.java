package com.akamai.amp.media;

import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;

import app.player.ExoVideoView;
import app.player.ListenerSet;
import app.player.NativeBasicPlayerView;
import app.player.PlayerEventListener;
import app.player.VideoPlayerView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import player.util.AbortListener;
import player.util.AmpLog;
import player.util.AmpUtils;
import player.util.MediaItemFactory;

import license.LocalLicenseValidator;

import drm.DrmManager;

import model.AdBreakInfo;
import media.FeedLoader;
import model.MediaPayload;

import beacon.ErrorBeacon;

import app.metadata.ConfigHolder;
import app.config.ConfigLoader;
import app.config.PlayerConfigHolder;

import http.download.HttpDownloader;

import settings.AppSettings;
import poster.Poster;
import connectivity.ConnectionReceiver;
import connectivity.ConnectionSwitchCallback;

/**
 * Container view in which the player is created. The player is created either on the Exo engine (default mode)
 * or on the Android native engine.
 */
public class VideoPlayerContainer extends FrameLayout {
    public int mode = POSSIBLE_MODES.EXO;//Default initial mode
    /**
     * validateMode falls back to EXO for any value not in this list.
     */
    public static final List<Integer> supportedModes = Arrays.asList(POSSIBLE_MODES.EXO, POSSIBLE_MODES.DEFAULT);
    public int activeMode;
    public VideoPlayerView player = null;
    public AdBreakInfo mediaResource;
    public boolean configSet = false;
    public Poster poster = null;
    public String pendingData = "";
    public int defaultMode;
    public boolean suspended;
    public LocalLicenseValidator engineFactory;
    public boolean ready;
    public ListenerSet<VideoPlayerContainerCallback> listeners = new ListenerSet<>();
    public ConfigLoader configLoader;
    public Player.EventListener exoEventsListener;
    public ConnectionSwitchCallback networkListener;
    public boolean autoRecoveryEnabled;
    public boolean networkLost;
    /**
     * Static, so the flag is shared by all containers.
     */
    public static boolean stopRequested;
    public static String posterUrl;
    public boolean receiverRegistered = false;

    public final AbortListener abortListener = new AbortListener() {
        @Override
        public void onPlaybackAborted() {
            // Clears suspended before releasing, so a later startPlayback does not apply auto
            // recovery to the next player.
            suspended = false;
            releasePlayer();
        }
    };
    public final ErrorBeacon errorBeacon = new ErrorBeacon() {
        @Override
        public void onStart() {
        }

        @Override
        public void onRecover() {
            if (activeMode != defaultMode) {
                activeMode = defaultMode;
            }
        }
    };

    public ConnectionReceiver networkReceiver;

    public final ConnectionSwitchCallback defaultNetworkCallback = new ConnectionSwitchCallback() {
        @Override
        public void onDisconnect() {
            AmpLog.logDebug("VideoPlayerContainer", "Internet: IConnectionSwitchCallback.onDisconnect()");
            networkLost = true;
        }

        @Override
        public void onConnect() {
            AmpLog.logDebug("VideoPlayerContainer", "Internet: IConnectionSwitchCallback.onConnect()");
            // The flag is cleared before recovery is attempted. Recovery only acts on an Exo
            // player.
            networkLost = false;
            recoverExoPlayer();
        }
    };

    public final FeedLoader.FeedCallback feedCallback = new FeedLoader.FeedCallback() {
        @Override
        public void onFeedLoaded(AdBreakInfo mediaResource) {
            // A null feed clears the resource and starts nothing. A resource without a url is
            // stored but not played.
            if (mediaResource == null) {
                VideoPlayerContainer.this.mediaResource = null;
            } else {
                VideoPlayerContainer.this.mediaResource = mediaResource;
                if (VideoPlayerContainer.this.mediaResource.getUrl() != null) {
                    playUrl(VideoPlayerContainer.this.mediaResource.getUrl());
                }
            }
        }
    };

    public final PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public boolean onPlayerEvent(int eventId) {
            // Event 3 hides the poster. Event 23 unregisters the network receiver and detaches
            // this listener from the current player.
            switch (eventId) {
                case 3:
                    hidePosterIfPlaying();
                    break;
                case 23:
                    unregisterNetworkReceiver();
                    if (player != null) {
                        player.removePlayerEventsListener(this);
                    }
                    break;
            }
            // Returns true for every event id, including ids not handled here.
            return true;
        }
    };

    /**
     * The VideoPlayerContainer constructor
     *
     * @param context The application context
     * @param attrs   The inflate view attributes
     */
    public VideoPlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resets the shared PlayerConfigHolder and clears the shared AppSettings, so settings made
        // earlier through any container, such as load control, user agent or headers, are affected
        // by constructing a new one.
        initialize(context);
    }

    public final void initialize(Context context) {
        suspended = false;
        PlayerConfigHolder.getInstance().reset();
        AppSettings.getInstance().clear();
        engineFactory = new LocalLicenseValidator(context, this);
    }

    /**
     * Returns the ready flag of the container.
     *
     * @return true if the player is flagged as ready.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Receives the resource that is being loaded and starts the playback:
     * starts analytics, creates the player, notifies the listeners, shows the poster
     * and registers the player events listener.
     */
    public final void startPlayback(AdBreakInfo resource) {
        // Order matters here: analytics reads mediaResource, so it is set first. The player is
        // recreated before auto recovery, which needs a non-null player. showPoster also reads
        // mediaResource, so it must run before the field is cleared.
        mediaResource = resource;
        initAnalytics();

        selectModeByResource(mediaResource);

        // Relies on resetPlayer having just assigned a player, since applyAutoRecovery
        // dereferences it.
        if (suspended) {
            applyAutoRecovery();
        }

        notifyResourceReady(mediaResource);

        showPoster();

        if (player != null) {
            player.addPlayerEventsListener(playerEventListener);
        }

        // Cleared so that the next playUrl or playDrmUrl builds a fresh resource from its url
        // instead of reusing this one.
        mediaResource = null;
    }

    public final void resetPlayer() {
        // Playback is stopped and the view is detached here. applyMode then creates a new player,
        // adds it and replaces the player field.
        if (hasPlayer()) {
            getVideoPlayer().stopPlayback();
            AmpUtils.removeFromParent(getVideoPlayer());
        }
        applyMode(mode);
    }

    public final void applyAutoRecovery() {
        player.setAbortState(suspended, abortListener);
    }

    /**
     * With a null resource the existing player is kept and nothing is recreated.
     */
    public final void selectModeByResource(AdBreakInfo resource) {
        if (resource == null) {
            Log.e("VideoPlayerContainer", "selectModeByResource() MediaResource was null");
            return;
        }
        resetPlayer();
    }

    /**
     * Builds a load control with the given buffer durations and stores it as the default one.
     *
     * @return The created load control.
     */
    public DefaultLoadControl createLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        final DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        // The four durations are passed positionally in this order. The result is stored in the
        // shared settings, so it applies to players created afterwards.
        builder.setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs);

        final DefaultLoadControl control = builder.build();
        AppSettings.getInstance().setLoadControl(control);
        return control;
    }

    public final void createExoPlayer() {
        // Creating an Exo player forces mode to EXO. createNativePlayer leaves mode unchanged.
        mode = POSSIBLE_MODES.EXO;
        player = new ExoVideoView(this, engineFactory, exoEventsListener);
        // Only Exo players get the error beacon, whose onRecover resets activeMode to defaultMode.
        player.setErrorBeacon(errorBeacon);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(player, params);
        Log.d("VideoPlayerContainer", "Created player using Exo engine");
    }

    public final void createNativePlayer() {
        player = new NativeBasicPlayerView(getContext(), engineFactory);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView((NativeBasicPlayerView) player, params);
        Log.d("VideoPlayerContainer", "Created player using Android Native based engine");
    }

    public final void initAnalytics() {
        // Analytics start only once the config has loaded; otherwise this step is skipped
        // silently.
        if (getConfig().loaded) {
            getConfig().analytics.setMediaResource(mediaResource);
            getConfig().analytics.start(getContext());
        }
    }

    public final void loadWithErrorHandling(String pendingData) {
        // Exceptions from startPlayback are reported to listeners. The finally block also reports
        // any exception HttpDownloader stored, so one call can produce two errors.
        try {
            startPlayback(mediaResource);
        } catch (Exception e) {
            Log.e("VideoPlayerContainer", e.toString());
            dispatchError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, e);
        } finally {
            Exception e = HttpDownloader.takeLastException();
            if (e != null) {
                dispatchError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR, e);
            }
        }
    }

    private interface POSSIBLE_MODES {
        int EXO = 5;
        int DEFAULT = 4;
    }

    private void setMode(int mode) {
        // Any mode other than DEFAULT creates an Exo player, so EXO and unrecognized values behave
        // the same.
        switch (mode) {
            case POSSIBLE_MODES.DEFAULT:
                createNativePlayer();
                break;
            default:
                createExoPlayer();
                break;
        }
    }

    /**
     * Return, since set, the player mode
     *
     * @return INT, representing the player mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Play the given url: releases a previous player, creates a MediaResource from the url
     * if none is set and starts the playback setup.
     *
     * @param urlStr The <code>String</code> url to play
     */
    public void playUrl(final String urlStr) {
        // The previous player is stopped first. An existing mediaResource is kept and the url is
        // only used when none is set. For example, setMedia stores a resource and then calls
        // playUrl with that resource's own url.
        releasePlayer();
        if (mediaResource == null) {
            mediaResource = MediaItemFactory.fromUrl(urlStr);
        }
        // Passes null, so urlStr is null all the way down. Playback uses the mediaResource field,
        // not the url.
        setupPlayback(null);
    }

    /**
     * Play the given url protected with the given DRM scheme and key.
     *
     * @param url
     * @param drmScheme
     * @param drmKey
     */
    public void playDrmUrl(String url, DrmScheme drmScheme, String drmKey) {
        // Unlike playUrl, this does not release an existing player. When a mediaResource is
        // already set, url, scheme and key are all ignored.
        if (mediaResource == null) {
            mediaResource = MediaItemFactory.fromUrlWithDrm(url, drmScheme, drmKey);
        }
        setupPlayback(null);
    }

    private void setupPlayback(String urlStr) {
        // The license key is validated and applied before DRM and config handling, so both run
        // with it in place.
        if (AMPLicenseManager.getInstance().hasApiKey()) {
            AMPLicenseManager.getInstance().validate();
            setApiKey(AMPLicenseManager.getInstance().getApiKey());
        }
        applyDrm();

        // When the config finishes loading, the loader calls back into startPlaybackWithUrl.
        // configUrl is checked before configData, so if both are set the url wins. If no config is
        // pending or it is already loaded, playback starts synchronously and configLoader stays
        // null.
        configLoader = new ConfigLoader(() -> startPlaybackWithUrl(urlStr));

        if (configSet && !getConfig().loaded) {
            configLoader.load(getConfig().configUrl, true);

        } else if (getConfig().configDataSet && !getConfig().loaded) {
            configLoader.load(getConfig().configData, false);

        } else {
            configLoader = null;
            loadWithErrorHandling(urlStr);
        }
    }

    public final void applyDrm() {
        if (DrmManager.getInstance().isEnabled()) {
            // Replaces the resource's key with the one DrmManager returns for the resource url. A
            // key passed to playDrmUrl is therefore replaced whenever DrmManager is enabled.
            mediaResource.setDrmKey(DrmManager.getInstance().getDrmKey(mediaResource.getUrl()));
        }
    }

    public final void startPlaybackWithUrl(String urlStr) {
        loadWithErrorHandling(urlStr);
    }

    /**
     * Validates the player mode; modes that are not supported fall back to the Exo mode.
     *
     * @param newMode
     * @return the supported mode
     */
    public final int validateMode(int newMode) {
        // Example: validateMode(7) returns 5 (EXO), while validateMode(4) stays 4.
        if (!supportedModes.contains(newMode)) {
            newMode = POSSIBLE_MODES.EXO;
        }
        return newMode;
    }

    public void enableAutoRecovery() {
        AmpLog.logDebug("VideoPlayerContainer", "Enabled internet autorecovery");
        autoRecoveryEnabled = true;
        registerDefaultNetworkCallback();
    }

    public final void registerDefaultNetworkCallback() {
        setNetworkCallback(defaultNetworkCallback);
    }

    public final void setNetworkCallback(ConnectionSwitchCallback connectionSwitchCallback) {
        networkListener = connectionSwitchCallback;
        // The receiver is created and registered only once. Later calls just swap its callback. If
        // registration failed, receiverRegistered stays false and no new registration is attempted
        // while this receiver is kept.
        if (networkReceiver == null) {
            networkReceiver = new ConnectionReceiver(networkListener);
            receiverRegistered = registerNetworkReceiver(getContext(), networkReceiver);
        } else {
            networkReceiver.setCallback(networkListener);
        }
    }

    public final boolean registerNetworkReceiver(Context context, ConnectionReceiver receiver) {
        if (context == null || receiver == null) {
            return false;
        }

        try {
            IntentFilter filters = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // Registered on the application context so the registration is not tied to the view's
            // context. Android throws ReceiverCallNotAllowedException when registration is not
            // allowed from the calling context; that case is reported as false.
            context.getApplicationContext().registerReceiver(receiver, filters);
            return true;
        } catch (ReceiverCallNotAllowedException e) {
            return false;
        }
    }

    /**
     * Unregisters the network switch receiver, if it was registered, and drops it.
     */
    public void unregisterNetworkReceiver() {
        try {
            Context applicationContext = getContext().getApplicationContext();
            // Only unregisters when registration was recorded. Android throws
            // IllegalArgumentException for a receiver it does not know, and that is logged here.
            // The finally block always drops the reference, so the next setNetworkCallback creates
            // and registers a new receiver.
            if (receiverRegistered) {
                ConnectionReceiver receiver = networkReceiver;
                if (receiver != null && applicationContext != null) {
                    applicationContext.unregisterReceiver(receiver);
                    receiverRegistered = false;
                }
            }
        } catch (IllegalArgumentException e) {
            AmpLog.logError("VideoPlayerContainer", "unregisterNetworkSwitchReceiver() " + e);
        } finally {
            networkReceiver = null;
        }
    }

    /**
     * Remove the Poster from the View
     */
    public void removePoster() {
        // Removes the poster only while it is still a direct child; otherwise the reference is
        // kept.
        if (poster != null && poster.getParent() == this) {
            removeView(poster);
            poster = null;
        }
    }

    /**
     * Removes listener from the list
     *
     * @param listener callback to remove from list
     */
    public void removeListener(VideoPlayerContainerCallback listener) {
        listeners.remove(listener);
    }

    public final void removePlayerViews() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View v = this.getChildAt(i);
            if (v instanceof VideoPlayerView) {
                removeViewAt(i);
            }
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            // Playback is stopped before the views are removed. Nulling the field makes hasPlayer
            // return false.
            player.stopPlayback();
            removePlayerViews();
            player = null;
        }
    }

    /**
     * Sets the suspended flag and passes it on to the player, if one exists.
     *
     * @param suspended the new suspended flag
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        // Without a player, the flag is only stored. startPlayback applies it to the next player
        // created.
        if (player != null) {
            applyAutoRecovery();
        }
    }

    /**
     * Method to check it the player instance was created or not.
     *
     * @return @boolean
     */
    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Set the custom LoadControl instance to configure audio/video playback buffers with
     *
     * @param loadControl Custom LoadControl instance to configure audio/video playback buffers
     */
    public void setDefaultLoadControl(DefaultLoadControl loadControl) {
        AppSettings.getInstance().setLoadControl(loadControl);
    }

    /**
     * Set the custom UserAgent value for configure player with
     *
     * @param userAgent Custom UserAgent value for configure player with
     */
    public void setUserAgent(String userAgent) {
        AppSettings.getInstance().setUserAgent(userAgent);
    }

    /**
     * Set the DRM security level
     *
     * @param securityLevel Security level
     */
    public void setDRMSecurityLevel(String securityLevel) {
        AppSettings.getInstance().setDrmSecurityLevel(securityLevel);
    }

    /**
     * Set the custom players requests headers.
     *
     * @param requestHeaders Map of the custom headers
     */
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        AppSettings.getInstance().setRequestProperties(requestHeaders);
    }

    /**
     * Sets the media to be played and starts the playback of its url.
     *
     * @param payload The media to play
     */
    public void setMedia(MediaPayload payload) {
        if (payload == null) {
            Log.e("VideoPlayerContainer", "Invalid Media provided");
            notifyError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
            return;
        } else {
            mediaResource = MediaItemFactory.fromPayload(payload);
        }

        // Without a url, listeners get an error and nothing is played.
        if (mediaResource.getUrl() != null) {
            playUrl(mediaResource.getUrl());
        } else {
            Log.e("VideoPlayerContainer", "There are no valid sources to load");
            notifyError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
        }
    }

    /**
     * Sets the media from its string data and starts the playback of its url.
     *
     * @param data <code>String</code> the media data
     */
    public void setMediaData(String data) {
        if (data == null || data.isEmpty()) {
            Log.e("VideoPlayerContainer", "Invalid Media provided");
            notifyError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
            return;
        } else {
            mediaResource = MediaItemFactory.fromEncodedMedia(data);
        }
        if (mediaResource.getUrl() != null) {
            playUrl(mediaResource.getUrl());
        } else {
            Log.e("VideoPlayerContainer", "There are no valid sources to load");
            notifyError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
        }
    }

    /**
     * Set the mode in which to run a player. Unsupported modes fall back to the Exo mode.
     *
     * @param mode <code>int<code/> the player mode
     */
    public void setDefaultMode(int mode) {
        this.mode = validateMode(mode);
    }

    /**
     * The feed url is loaded and parsed in the background; the playback starts once it is loaded.
     *
     * @param feedURL <code>String</code> feed Url
     */
    public void setFeedURL(String feedURL) {
        final FeedLoader feedLoader = new FeedLoader(feedCallback);
        // The feed loads asynchronously. feedCallback starts playback once it is loaded.
        feedLoader.execute(feedURL);
    }

    /**
     * Parses the given feed data and starts the playback of its url.
     *
     * @param feedData <code>String</code> the feed data
     * @see FeedLoader
     */
    public void setFeedData(String feedData) {
        mediaResource = MediaItemFactory.parseString(feedData);
        if (mediaResource.getUrl() != null) {
            playUrl(mediaResource.getUrl());
        } else {
            Log.e("VideoPlayerContainer", "There are no valid sources to load");
            notifyError(ErrorType.VIDEO_PLAYER_CONTAINER_ERROR);
        }
    }

    /**
     * Set the configuration for the PlayerConfigHolder component.
     *
     * @param url
     */
    public void setConfig(String url) {
        // The flag is per container, but the url goes into the shared config holder.
        configSet = true;
        getConfig().configUrl = url;
    }

    public void setConfig(ConfigHolder config) {
        throw null;
    }

    /**
     * Same as setConfig(String), this setConfigData allow the user to provide the configuration data.
     *
     * @param data
     */
    public void setConfigData(String data) {
        getConfig().configDataSet = true;
        getConfig().configData = data;
    }

    /**
     * Obtain the PlayerConfigHolder object.
     *
     * @return PlayerConfigHolder - The Model component of Config
     */
    public PlayerConfigHolder getConfig() {
        return PlayerConfigHolder.getInstance();
    }

    /**
     * Obtain the default load control.
     *
     * @return The load control stored in the settings
     */
    public DefaultLoadControl getDefaultLoadControl() {
        return AppSettings.getInstance().getLoadControl();
    }

    /**
     * Notifies the listeners of the given error type, without exception.
     *
     * @param type the error type
     */
    public final void notifyError(ErrorType type) {
        // Listeners receive a null exception for this error.
        dispatchError(type, null);
    }

    /**
     * Notify(dispatch) the error to the listeners
     *
     * @param type Error type
     * @param e    Throwable exception
     */
    public void dispatchError(final ErrorType type, final Exception e) {
        // Null entries are skipped. Every other listener receives the error in list order.
        for (VideoPlayerContainerCallback vpListener : listeners) {
            if (vpListener == null) {
                continue;
            }
            vpListener.onResourceError(type, e);
        }
    }

    /**
     * Notify the listeners that the resource is ready
     */
    public final void notifyResourceReady(AdBreakInfo resource) {
        //Broadcast to listeners
        for (VideoPlayerContainerCallback listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onResourceReady(resource);
        }
    }

    /**
     * Notify the listeners that the player was created
     */
    public final void notifyPlayerCreated() {
        //Broadcast to listeners
        for (VideoPlayerContainerCallback listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onVideoPlayerCreated();
        }
    }

    public final void showPoster() {
        // A poster is shown only when the resource has a poster url.
        String url = mediaResource.getPosterUrl();
        if (url != null) {
            addPoster(url);
        }
    }

    public final void applyMode(int mode) {
        setMode(mode);
        // Listeners are notified only after the new player view is added, so getVideoPlayer
        // returns it inside onVideoPlayerCreated.
        requestLayout();
        forceLayout();
        notifyPlayerCreated();
    }

    /**
     * Called on player state updates; removes the poster when a player exists and DVR is not enabled.
     */
    public final void hidePosterIfPlaying() {
        if (!hasPlayer()) {
            return;
        }
        // With DVR enabled the poster stays visible.
        if (!getVideoPlayer().isDvrEnabled()) {
            removePoster();
        }
    }

    /**
     * Re-initializes the Exo player unless it is in the ready state
     */
    public void recoverExoPlayer() {
        if (player == null) {
            return;
        }
        if (player instanceof ExoVideoView) {
            ExoVideoView exoVideoView = (ExoVideoView) player;
            int playbackState = exoVideoView.getPlaybackState();
            // State 3 lets the current playback continue; any other state re-initializes Exo.
            // Players that are not ExoVideoView are left untouched.
            if (playbackState == 3) {
                Log.e("VideoPlayerContainer", "ExoState: " + exoVideoView.getStateName(playbackState) + ", letting Exo continue");
            } else {
                Log.e("VideoPlayerContainer", "ExoState: " + exoVideoView.getStateName(playbackState) + ", re-initializing Exo");
                exoVideoView.recoverPlayer();
            }
        }
    }

    /**
     * Method to force the player to stop.
     */
    public void stopPlayer() {
        stopRequested = false;
        if (player == null) {
            return;
        }
        player.releasePlayer();
    }

    /**
     * Creates the poster, adds it to the container and loads the given url into it.
     *
     * @param url The url of the poster
     */
    public final void addPoster(String url) {
        // posterUrl is static, so it holds the last poster url set by any container. Each call
        // adds a new Poster view.
        posterUrl = url;
        removePoster();
        poster = new Poster(getContext());
        addView(poster);
        poster.load(url);
    }

    /**
     * The poster object reference
     *
     * @return Poster - The poster object
     */
    public Poster getPoster() {
        return this.poster;
    }

    /**
     * Return the player
     *
     * @return The reference to the player instance
     */
    public VideoPlayerView getVideoPlayer() {
        // Only logs when no player exists yet; it still returns null.
        if (player == null)
            AmpLog.logError("VideoPlayerContainer", "The call to getVideoPlayer() should be done after VideoPlayerContainerCallback().onVideoPlayerCreated() has being fired, not before");
        return player;
    }

    public VideoPlayerView getAudioPlayer() {
        return player;
    }

    public AbortListener getAbortListener() {
        return abortListener;
    }

    /**
     * Allow setting the Exoplayer events listener
     *
     * @param listener - listener interface callback status events about exoplayer
     */
    public void setExoEventsListener(Player.EventListener listener) {
        this.exoEventsListener = listener;
    }

    /**
     * Adds a listener that gets notified of resource errors, of the resource being ready and of the player creation.
     */
    public void addListener(VideoPlayerContainerCallback listener) {
        // Null listeners are rejected, and contains() prevents the same listener from being added
        // twice.
        if (listener == null) {
            AmpLog.logError("VideoPlayerContainer", "VideoPlayerContainerCallback Error: callback cannot be null");
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            AmpLog.logDebug("VideoPlayerContainer", "VideoPlayerContainerCallback added: " + listener);
        } else {
            AmpLog.logError("VideoPlayerContainer", "VideoPlayerContainerCallback Error: callback was already added " + listener);
        }
    }

    /**
     * The Licensing verification API Key.
     *
     * @param apiKey <code>String</code> A license key to unlock the player capabilities
     */
    public void setApiKey(String apiKey) {
        // Stored statically in the license manager, so the key applies to every container.
        AMPLicenseManager.setApiKey(apiKey);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Log.i("AMP SDK", "Examplecorp AMP SDK Android v9.9.6 is starting, using Exo v2.12.3");

        final String appVersion = AmpUtils.getAppVersion(getContext());
        final String appName = AmpUtils.getAppName(getContext());

        Log.i("AMP SDK", "App name: " + appName);
        Log.i("AMP SDK", "App version: " + appVersion);

        Log.i("AMP SDK", "Device:");
        Log.i("AMP SDK", AmpUtils.getDeviceInfo());
    }

    /**
     * The interface that has the API to communicate with this object.
     * Broadcasters should register their callbacks to receive the requested information
     */
    public interface VideoPlayerContainerCallback {
        /**
         * Reports if the resource has any error.
         *
         * @param type      The current Error type reported
         * @param throwable The occurred exception if exists
         */
        void onResourceError(ErrorType type, Exception throwable);

        /**
         * The resource is available to be played
         *
         * @param resource The resource that is being offered via the api
         */
        void onResourceReady(AdBreakInfo resource);

        /**
         * Tells us the Player has being created, and its ready to be manipulated.
         * NOTE: Until this callback is triggered the getVideoPlayer() will return a null reference
         */
        void onVideoPlayerCreated();
    }
}
