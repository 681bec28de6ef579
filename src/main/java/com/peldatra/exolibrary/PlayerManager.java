/*
 * Wraps an ExoPlayer that plays one or more content URLs together as a single merged source, with
 * IMA ads in front when an ad tag URL is given. A constructor stores the configuration and creates
 * the ads loader, cookie handler and data source factory. init must then be called to build the
 * track selector, player and media sources, prepare playback and start a position-polling
 * runnable. As the player's listener, the class relays state changes and seeks to the play/pause
 * and analytics listeners and refreshes the audio and subtitle buttons. release, reset and
 * stopHandler tear these pieces down.
 */
package com.peldatra.exolibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * It is registered on the player inside init, so none of the callbacks below run before init.
 */
public class PlayerManager implements Player.Listener {

    /**
     * Null before init and again after reset or release; public methods check it before use,
     * except removePlayerStateListener.
     */
    private SimpleExoPlayer player;
    /**
     * Each pair is a URI string plus a second value that is passed to buildMediaSource as
     * overrideExtension; the single-URL constructors store null there. Order is kept when init
     * merges the sources.
     */
    private List<Pair<String, String>> urls = new ArrayList<>();
    /**
     * Null when no ad tag URL was supplied, which makes init prepare the content without ads.
     */
    private ImaAdsLoader adsLoader;
    private String adTagUrl;
    private MergingMediaSource contentMediaSource;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private PlayPauseListener playPauseListener;
    private FrameworkMediaDrm mediaDrm;
    private View audioView;
    private View subsView;
    /**
     * Created in init on the calling thread's Looper; the analytics runnable reposts itself on it.
     */
    private Handler handler;
    private Runnable analyticsRunnable;
    /**
     * One second between position checks, so a quartile event can fire up to about a second after
     * its threshold is passed.
     */
    private static final long ANALYTICS_POSITION_CHECK_INTERVAL = TimeUnit.SECONDS.toMillis(1);
    /**
     * These four flags are only ever set to true in this class, so each start or quartile event is
     * reported at most once per PlayerManager, even after reset and a new init.
     */
    private boolean videoStartTracked = false;
    private boolean firstQuartileThresholdTracked = false;
    private boolean midpointThresholdTracked = false;
    private boolean thirdQuartileThresholdTracked = false;
    private PlayerAnalyticsListener analyticsListener = null;
    private AdsLoader adsLoaderDAI;
    /**
     * Field initializers run before the constructor bodies, so the settings exist when the
     * constructors configure them and when setup hands them to the ads loader.
     */
    private ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
    /**
     * Only logs the type and data of each ad event; nothing else here reacts to IMA events.
     */
    private AdEvent.AdEventListener adsListener = adEvent -> {
        // Log the ad events fired by the IMA SDK.
        Log.d("AD_EVENT", "AD EVENT TYPE " + adEvent.getType());
        Log.d("AD_EVENT", "AD EVENT DATA " + adEvent.getAdData());
    };

    /**
     * Single-URL form without analytics; delegates with a null analytics listener.
     */
    public PlayerManager(Context context, String url, String adTagUrl, PlayPauseListener playPauseListener, View audioView, View subsView) {
        this(context, url, adTagUrl, playPauseListener, audioView, subsView, null);
    }

    public PlayerManager(Context context, List<Pair<String, String>> urls, String adTagUrl, PlayPauseListener playPauseListener, View audioView, View subsView) {
        this(context, urls, adTagUrl, playPauseListener, audioView, subsView, null);
    }

    /**
     * The IMA settings are configured before setup because setup builds the ads loader from them;
     * the URL is stored with a null second value.
     */
    public PlayerManager(Context context, String url, String adTagUrl, PlayPauseListener playPauseListener, View audioView, View subsView, PlayerAnalyticsListener analyticsListener) {
        imaSdkSettings.setAutoPlayAdBreaks(true);
        imaSdkSettings.setDebugMode(false);
        imaSdkSettings.setLanguage(Locale.getDefault().getLanguage());
        urls.add(Pair.create(url, null));
        setup(context, adTagUrl, playPauseListener, audioView, subsView, analyticsListener);
    }

    /**
     * The caller's pairs are copied into the internal list, so later changes to the passed list do
     * not affect which sources init builds.
     */
    public PlayerManager(Context context, List<Pair<String, String>> urls, String adTagUrl, PlayPauseListener playPauseListener, View audioView, View subsView, PlayerAnalyticsListener analyticsListener) {
        imaSdkSettings.setAutoPlayAdBreaks(true);
        imaSdkSettings.setDebugMode(false);
        imaSdkSettings.setLanguage(Locale.getDefault().getLanguage());
        this.urls.addAll(urls);
        setup(context, adTagUrl, playPauseListener, audioView, subsView, analyticsListener);
    }

    private void setup(Context context, String adTagUrl, PlayPauseListener playPauseListener, View audioView, View subsView, PlayerAnalyticsListener analyticsListener) {
        this.audioView = audioView;
        this.subsView = subsView;
        this.playPauseListener = playPauseListener;
        this.analyticsListener = analyticsListener;
        this.adTagUrl = adTagUrl;
        // Returns null when adTagUrl is null, which disables ads.
        adsLoader = createAdsLoader(context, imaSdkSettings, adsListener, adTagUrl);
        CookieManager cookieManager = new CookieManager();
        // Installs a process-wide default cookie handler that keeps cookies only from the server
        // that set them; the java.net HTTP connections used by DefaultHttpDataSource send them
        // back on later requests. Each new PlayerManager replaces the previous default.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(cookieManager);
        HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        // DefaultDataSource hands http and https URIs to the HTTP factory and reads local file,
        // asset and content URIs itself; every media source built later uses this factory.
        this.dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
    }


    /**
     * Shows each button only when the current track mapping has a renderer with tracks of its
     * type, and wires the button to open a track selection dialog. It returns early before init,
     * after reset or release, before tracks are mapped, and whenever audioView is null, in which
     * case subsView is not updated either.
     */
    private void updateButtonVisibilities() {
        if (audioView == null)
            return;
        if (player == null)
            return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            return;
        }
        boolean hasAudio = false;
        boolean hasSubs = false;

        // A renderer counts only if it has at least one track group; mapping indices match the
        // player's renderer indices, so getRendererType(i) gives that renderer's type.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int trackType = player.getRendererType(i);
                if (trackType == C.TRACK_TYPE_AUDIO) {
                    hasAudio = true;
                } else if (trackType == C.TRACK_TYPE_TEXT) {
                    hasSubs = true;
                }
            }
        }
        if (!hasSubs || subsView == null) {
            if (subsView != null) {
                subsView.setVisibility(View.GONE);
            }
        } else {
            subsView.setVisibility(View.VISIBLE);
            // setOnClickListener replaces the previous listener, so repeated calls leave exactly
            // one.
            subsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses audioView's context even for subtitles; the early return guarantees
                    // audioView is non-null here.
                    new TrackSelectionDialogBuilder(audioView.getContext(),
                            "Subs", player, C.TRACK_TYPE_TEXT)
                            .build().show();
                }
            });
        }
        if (!hasAudio || audioView == null) {
            if (audioView != null) {
                audioView.setVisibility(View.GONE);
            }
        } else {
            audioView.setVisibility(View.VISIBLE);
            audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TrackSelectionDialogBuilder(audioView.getContext(),
                            "Audio", player, C.TRACK_TYPE_AUDIO)
                            .build().show();
                }
            });
        }
    }

    /**
     * Call once after construction, on a thread with a Looper, because the no-argument Handler
     * binds to the calling thread's Looper. autoplay is unboxed, so null throws. The track
     * selector is built first because the player takes it and updateButtonVisibilities reads it.
     */
    public void init(Context context, StyledPlayerView playerView, Boolean autoplay) {
        analyticsRunnable = new AnalyticsRunnable(this);
        handler = new Handler();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context).build());

        player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .build();
        playerView.setPlayer(player);
        player.addListener(this);
        List<MediaSource> mediaSources = new ArrayList<>();
        // An unsupported URL makes buildMediaSource throw here, after the player has already been
        // created and attached to the view.
        for (Pair<String, String> url : urls) {
            mediaSources.add(buildMediaSource(Uri.parse(url.first), url.second));
        }
        MediaSource[] mediaSourceArray = new MediaSource[mediaSources.size()];
        for (int i = 0; i < mediaSources.size(); i++) {
            mediaSourceArray[i] = mediaSources.get(i);
        }
        // MergingMediaSource plays all sources in parallel as one item and exposes the tracks of
        // each; for example, a video URL and a separate audio URL become one item with both
        // tracks.
        contentMediaSource = new MergingMediaSource(mediaSourceArray);
        // With an ads loader, the loader takes the player and the content is prepared behind the
        // ad tag; otherwise the content source is prepared directly.
        if (adsLoader != null) {
            adsLoader.setPlayer(player);
            // The ad tag URI is loaded through the DataSpec, adTagUrl also serves as the ads
            // identifier, and ad media is built with a DefaultMediaSourceFactory on the same data
            // source factory.
            player.prepare(new AdsMediaSource(contentMediaSource, new DataSpec(Uri.parse(adTagUrl)), adTagUrl,
                    new DefaultMediaSourceFactory(dataSourceFactory), adsLoader, playerView));
        } else {
            player.prepare(contentMediaSource);
        }
        // Before anything is ready this only records whether to play; playback starts once the
        // player reaches the ready state.
        player.setPlayWhenReady(autoplay);
        if (analyticsRunnable != null) {
            handler.removeCallbacksAndMessages(analyticsRunnable);
            // Runs the first poll at once; the runnable then reposts itself until every quartile
            // is tracked.
            handler.post(analyticsRunnable);
        }
        // Preparation is asynchronous, so track mapping is normally not ready yet and this usually
        // returns early; onPlayerStateChanged repeats it as the state changes.
        updateButtonVisibilities();
    }

    /**
     * The user agent combines the app_name string resource with the Android and ExoPlayer library
     * versions that Util.getUserAgent adds.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(Context context) {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)));
        return factory;
    }

    /**
     * No-op before init or after reset or release; a null playerStatus throws on unboxing.
     */
    public void togglePlayer(Boolean playerStatus) {
        if (player != null) {
            player.setPlayWhenReady(playerStatus);
        }
    }

    /**
     * The field is cleared after releasing so a second call does nothing.
     */
    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    /**
     * Frees the player but keeps the ads loader and handler, so init can build a new player later;
     * the loader is detached only when a player existed. Polling stops on its own because the
     * runnable does not repost once it sees a null player. Tracking flags are kept.
     */
    public void reset() {
        if (player != null) {
            player.release();
            player = null;
            if (adsLoader != null) {
                adsLoader.setPlayer(null);
            }
        }
    }

    /**
     * Full teardown: releases the player and the ads loader and removes a pending analytics poll.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (adsLoader != null) {
            adsLoader.release();
        }
        if (handler != null && analyticsRunnable != null) {
            handler.removeCallbacks(analyticsRunnable);
        }
    }

    /**
     * Handler.hasCallbacks exists only from API 29, so older versions remove unconditionally,
     * which does nothing when no poll is pending. The player is left running, and a later init
     * posts the poll again.
     */
    public void stopHandler() {
        if (handler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (handler.hasCallbacks(analyticsRunnable)) {
                    handler.removeCallbacks(analyticsRunnable);
                }
            } else {
                handler.removeCallbacks(analyticsRunnable);
            }
        }
    }

    /**
     * Picks the factory from the URL-derived type and wraps the URI in a MediaItem. Anything not
     * recognized as Smooth Streaming, HLS or DASH throws IllegalStateException, so a plain
     * progressive file such as a path ending in .mp4 is rejected.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = inferContentType(uri);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(new MediaItem.Builder().setUri(uri).build());

            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(new MediaItem.Builder().setUri(uri).build());

            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(new MediaItem.Builder().setUri(uri).build());
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    // Guesses the stream type from keywords in the URL.
    private int inferContentType(Uri uri) {
        // Matching is case-sensitive on the whole URI string, in the order HLS, DASH, Smooth
        // Streaming, so a URI containing both "m3u8" and "mpd" is treated as HLS, and the
        // substrings count anywhere, including the host or query.
        String path = uri.toString();
        if (path.contains("m3u8")){
            return C.TYPE_HLS;
        }else if (path.contains("mpd")){
            return C.TYPE_DASH;
        }else if (path.contains("manifest")){
            return C.TYPE_SS;
        }else {
            return C.TYPE_OTHER;
        }
    }


    /**
     * Requires init to have run and the player not to have been released, since player is
     * dereferenced without a null check.
     */
    public void removePlayerStateListener() {
        player.removeListener(this);
    }


    /**
     * These player events need no handling here, so the overrides are empty.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int reason) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean state) {
    }

    /**
     * Runs on every change of play-when-ready or playback state. Button visibility is refreshed
     * first, even without a listener, because tracks may have just been mapped. All listener and
     * analytics calls sit inside the playPauseListener null check, so a null play/pause listener
     * also silences analytics from here. IDLE falls to default and reports nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateButtonVisibilities();
        if (playPauseListener != null) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    playPauseListener.onPlayerBuffering();
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        playPauseListener.onPlayerPlay();
                        if (analyticsListener != null) {
                            // Example: the first READY with playWhenReady true reports a start;
                            // every later resume reports a play, since the flag is never cleared.
                            if (!videoStartTracked) {
                                analyticsListener.onVideoStartEvent();
                                videoStartTracked = true;
                            } else {
                                analyticsListener.onVideoPlayEvent();
                            }
                        }
                    } else {
                        // With autoplay false, the first READY lands here and reports a pause
                        // before anything has played.
                        playPauseListener.onPlayerPause();
                        if (analyticsListener != null) {
                            analyticsListener.onVideoPauseEvent();
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    if (analyticsListener != null) {
                        analyticsListener.onVideoCompleteEvent();
                    }
                    playPauseListener.onPlayerEnded();
                    // The player stays alive after ENDED, but the ads loader is released here.
                    if (adsLoader != null) {
                        adsLoader.release();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Only seeks count; automatic transitions between items and other discontinuity reasons
        // are ignored.
        if (analyticsListener != null && reason == Player.DISCONTINUITY_REASON_SEEK) {
            analyticsListener.onVideoSeekEvent();
        }
    }

    public void onSeekProcessed() {
    }

    /**
     * Walks the whole cause chain of a source error looking for BehindLiveWindowException, which
     * ExoPlayer raises when a live stream's playback position has fallen out of the available
     * window. The type check comes first because getSourceException throws for errors that are not
     * source errors.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private static ImaAdsLoader createAdsLoader(Context context, ImaSdkSettings imaSdkSettings,
                                                AdEvent.AdEventListener adEventListener, String adTagUrl) {
        // A loader is built only when an ad tag is given; both the ad media load and the VAST
        // response get 30000 ms before timing out.
        if (adTagUrl != null) {
            ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(context)
                    .setImaSdkSettings(imaSdkSettings)
                    .setMediaLoadTimeoutMs(30000)
                    .setVastLoadTimeoutMs(30000)
                    .setAdEventListener(adEventListener);
            return builder.build();
        }
        return null;
    }

    /**
     * Returns the index of the first renderer whose type matches, and throws when none matches or
     * tracks are not yet mapped.
     */
    private int getRenderIndexByType(int type) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (mappedTrackInfo.getRendererType(i) == type) {
                    return i;
                }
            }
        }
        throw new RuntimeException("No render found for this type!");
    }


    /**
     * Static with a weak reference, so a poll waiting in the handler does not keep a discarded
     * manager alive; once the manager is collected or its player is null, the runnable stops
     * reposting.
     */
    private static class AnalyticsRunnable implements Runnable {
        private WeakReference<PlayerManager> playerManagerReference;

        AnalyticsRunnable(PlayerManager playerManager) {
            this.playerManagerReference = new WeakReference<>(playerManager);
        }

        @Override
        public void run() {
            PlayerManager playerManager = playerManagerReference.get();
            if (playerManager != null && playerManager.player != null) {
                // getDuration returns C.TIME_UNSET, a negative value, until the duration is known,
                // so thresholds are skipped while polling continues.
                if (playerManager.analyticsListener != null && playerManager.player.getDuration() > 0) {
                    long duration = playerManager.player.getDuration();
                    long position = playerManager.player.getCurrentPosition();
                    // Math.round of a float: for a 10 ms duration the thresholds are 3, 5 and 8,
                    // since 2.5 and 7.5 round up.
                    long firstQuartileThreshold = Math.round(duration / 4f);
                    long midpointThreshold = Math.round(duration / 2f);
                    // For 200000 ms, the thresholds are 50000, 100000 and 150000 ms.
                    long thirdQuartileThreshold = Math.round(duration / (4f / 3f));
                    // The checks are independent, so a seek past three quarters fires all three
                    // events in one pass, in the order first quartile, midpoint, third quartile.
                    if (position >= firstQuartileThreshold && !playerManager.firstQuartileThresholdTracked) {
                        playerManager.analyticsListener.onFirstQuartileEvent();
                        playerManager.firstQuartileThresholdTracked = true;
                    }
                    if (position >= midpointThreshold && !playerManager.midpointThresholdTracked) {
                        playerManager.analyticsListener.onVideoMidpointReachedEvent();
                        playerManager.midpointThresholdTracked = true;
                    }
                    if (position >= thirdQuartileThreshold && !playerManager.thirdQuartileThresholdTracked) {
                        playerManager.analyticsListener.onThirdQuartileEvent();
                        playerManager.thirdQuartileThresholdTracked = true;
                    }
                }
                // Keep polling until every quartile has been reported.
                if (!playerManager.firstQuartileThresholdTracked || !playerManager.midpointThresholdTracked || !playerManager.thirdQuartileThresholdTracked) {
                    // If analyticsListener is null the flags never change, so this keeps polling
                    // every second for as long as the player exists.
                    playerManager.handler.postDelayed(this, ANALYTICS_POSITION_CHECK_INTERVAL);
                }
            }
        }
    }
}
