/*
 * Holds a single MediaPlayer behind a MediaSessionCompat whose callback turns transport commands
 * into player calls. Every state change goes through SetPlaybackState, which publishes the state
 * with the player's position and starts or stops the 100 ms task that feeds Globals. playFromUri
 * always discards the previous player and prepares a new one asynchronously, and onPrepared starts
 * it. The browser side returns a fixed root and no children.
 */
package com.zenmeza.jazzgoa.Services;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.zenmeza.jazzgoa.Models.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one track at a time for MainActivity. The activity sends playFromUri, play and pause
 * through the session's transport controls and follows the session's playback state; skipping and
 * a finished track are only reported as a skip state, and the activity picks the next track.
 */
public class AudioService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Created in onCreate and released in onDestroy.
     */
    private MediaSessionCompat mMediaSessionCompat;
    /**
     * Null when no track is loaded; it is replaced on each playFromUri and set to null by
     * ReleasePlayer.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Bound to the looper of the thread that constructs the service, so the Globals task runs on
     * that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Copies the player's position and duration into Globals every 100 ms while it plays.
     */
    private Runnable mUpdateGlobalsTask = new Runnable() {
        public void run() {
            // The task reposts itself only while the player is playing, so a pause, the end of a
            // track or a release stops it without being removed.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                Globals.CurrentDuration = mMediaPlayer.getDuration();
                Globals.CurrentPostion = mMediaPlayer.getCurrentPosition();
                mHandler.postDelayed(this, 100);
            }
        }
    };

    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);

            // extras is read without a null check, so callers must send a Bundle; a missing key
            // simply gives a null string.
            mMediaSessionCompat.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, extras.getString("title"))
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, extras.getString("subtitle"))
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, extras.getString("detail"))
                    .build());

            // The old player is released before Globals is zeroed, so the timer reads 0 while the
            // new track prepares instead of the previous track's values.
            ReleasePlayer();
            Globals.CurrentDuration = 0;
            Globals.CurrentPostion = 0;

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(AudioService.this);
            mMediaPlayer.setOnCompletionListener(AudioService.this);
            mMediaPlayer.setOnErrorListener(AudioService.this);

            // A downloaded track comes as a local file path, any other as the stream URL.
            try {
                mMediaPlayer.setDataSource(uri.toString());
                // Preparation runs in the background, and the published state keeps its previous
                // value until onPrepared reports PLAYING.
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e("AudioService", "cannot play " + uri, e);
                // A failed setup leaves no player and reports STOPPED.
                ReleasePlayer();
                SetPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // A play request with no loaded track is ignored.
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                SetPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Only a playing player is paused, so a repeated pause publishes no second PAUSED
            // state.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                SetPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            ReleasePlayer();
            SetPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            SetPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            SetPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaSessionCompat = new MediaSessionCompat(this, "AudioService");
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        // MainActivity reads the state without a null check, so there is one from the start.
        SetPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        mMediaSessionCompat.setActive(true);
        setSessionToken(mMediaSessionCompat.getSessionToken());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReleasePlayer();
        mMediaSessionCompat.release();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, with no extras.
        return new BrowserRoot("root", null);
    }

    /**
     * The tracks come from the server through MainActivity, so the browser tree is empty.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        SetPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * A finished track is reported like a skip to the next one.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Position is set to the duration so the timer shows the track as finished until the next
        // playFromUri resets both values to 0.
        Globals.CurrentPostion = Globals.CurrentDuration;
        SetPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and the listener sees STOPPED rather than a skip.
        ReleasePlayer();
        SetPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        return true;
    }

    private void SetPlaybackState(int state) {
        // Read before the new state is built; after ReleasePlayer the position is 0.
        long position = mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        mMediaSessionCompat.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_URI | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, position, 1.0f)
                .build());

        // Removing the task first keeps at most one copy queued, whatever the previous state was.
        mHandler.removeCallbacks(mUpdateGlobalsTask);
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            mHandler.post(mUpdateGlobalsTask);
        }
    }

    private void ReleasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
