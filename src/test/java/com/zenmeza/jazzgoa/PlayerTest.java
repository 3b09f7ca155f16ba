/*
 * Tests the player through the genre list, with a fresh Host.start before each test. app is kept
 * so one test can push the activity through the background and back. idle advances only the main
 * looper's simulated clock, which also moves ShadowMediaPlayer's playback; unlike Host.idleUntil,
 * it lets no real time pass. Because each track runs 20 s, idle(21) carries playback past the end
 * of the current track.
 */
package com.zenmeza.jazzgoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenmeza.jazzgoa.Models.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Bebop, the first genre of the stand-in catalogue, holds Sun Dance, Morning River and Night
 * Street, each 20 seconds long; Cool Jazz follows it and Fusion is the last genre.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    ActivityController<MainActivity> app;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        app = Host.start();
        activity = app.get();
    }

    void idle(int seconds) {
        // No real time passes here, so background network work is not waited for; tests follow it
        // with Host.idleUntil when a fetch must finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void openingAGenrePlaysItsFirstTrackAndTheTimerFollowsIt() throws Exception {
        Host.play(activity, R.id.genre_list, 0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.maxplayer).getVisibility());
        assertEquals("Bebop", Host.text(activity, R.id.max_player_master_title));
        assertTrue(Host.text(activity, R.id.max_player_track_title).startsWith("Sun Dance - Played by Ana Costa   "));
        // Three pages, one for each Bebop track.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.max_player_slider)).getAdapter().getCount());
        assertEquals(R.drawable.pause_button, Host.icon(activity.findViewById(R.id.max_player_play)));
        // The metadata is read from private fields of the support session's implementation.
        MediaMetadataCompat metadata = Host.field(Host.field(Host.field(Host.service, "mMediaSessionCompat"), "mImpl"), "mMetadata");
        assertEquals("Bebop", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Sun Dance", metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));

        // The 20000 ms duration comes from the WAV header through Host's media info provider,
        // which gives the "0:20" end time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(20000, Globals.CurrentDuration);
        assertEquals("0:20", Host.text(activity, R.id.max_player_end_time));
        assertEquals("0:05", Host.text(activity, R.id.max_player_start_time));
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.min_player_seekbar)).getProgress());
    }

    @Test
    public void pauseAndResumeGoThroughTheSessionFromBothPlayers() throws Exception {
        Host.play(activity, R.id.genre_list, 0);
        // The toggle folds the large player into the small one.
        activity.findViewById(R.id.max_player_toggle).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.maxplayer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minplayer).getVisibility());

        activity.findViewById(R.id.min_player_play).performClick();
        // The pause goes through the proxied controller to the session, so the state has to be
        // awaited rather than checked straight away.
        Host.idleUntil(() -> activity.GetMediaPlayerState() == PlaybackStateCompat.STATE_PAUSED);
        long position = Globals.CurrentPostion;
        idle(3);
        // Three simulated seconds with no change in position show that playback really stopped.
        assertEquals(position, Globals.CurrentPostion);
        assertEquals(R.drawable.play_button, Host.icon(activity.findViewById(R.id.min_player_play)));

        activity.findViewById(R.id.min_player_toggle).performClick();
        activity.findViewById(R.id.max_player_play).performClick();
        Host.idleUntil(() -> Host.playing(activity));
        idle(2);
        assertTrue(Globals.CurrentPostion > position);
        assertEquals(R.drawable.pause_button, Host.icon(activity.findViewById(R.id.max_player_play)));

        // Picking the current tab again only folds the large player away.
        activity.findViewById(R.id.action_genre).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.maxplayer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minplayer).getVisibility());
    }

    @Test
    public void backFromTheBackgroundThePlayerFollowsTheSessionAgain() throws Exception {
        Host.play(activity, R.id.genre_list, 0);
        // Saved so that forward can wait for a controller other than this one. Restarting the
        // activity creates a new controller whose calls would not reach the session without the
        // proxy.
        Object controller = Host.field(activity, "mMediaControllerCompat");
        app.pause().stop().restart().resume();
        Host.forward(activity, controller);

        // The session's news that the track finished reaches the activity, which moves on.
        idle(21);
        Host.idleUntil(() -> Host.text(activity, R.id.max_player_track_title).startsWith("Morning River"));
        Host.idleUntil(() -> Host.playing(activity));
    }

    @Test
    public void aTrackListThatCannotBeFetchedClosesTheSpinnerAndSaysSo() throws Exception {
        RecyclerView genres = activity.findViewById(R.id.genre_list);
        Host.idleUntil(() -> genres.getChildCount() > 0);
        // The connection drops: every request goes to a port where nothing listens.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            genres.getChildAt(0).findViewById(R.id.card_lyt).performClick();
            Host.idleUntil(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The loading dialog must be closed even though the fetch failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.maxplayer).getVisibility());
    }

    @Test
    public void nextAndPreviousStayWithinTheTrackListAndSliderPagesPickATrack() throws Exception {
        Host.play(activity, R.id.genre_list, 0);
        View previous = activity.findViewById(R.id.max_player_previous), next = activity.findViewById(R.id.max_player_next);
        // On the first track previous is disabled, and on the last one next is.
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        next.performClick();
        Host.idleUntil(() -> Host.text(activity, R.id.max_player_track_title).startsWith("Night Street"));
        assertTrue(previous.isEnabled());
        assertFalse(next.isEnabled());

        previous.performClick();
        Host.idleUntil(() -> Host.text(activity, R.id.max_player_track_title).startsWith("Morning River"));

        ViewPager slider = activity.findViewById(R.id.max_player_slider);
        // The ViewPager holds only some pages as children. The loop clicks the child titled Sun
        // Dance, which is next to the current Morning River page.
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (((TextView) slider.getChildAt(i).findViewById(R.id.slider_title)).getText().toString().equals("Sun Dance")) {
                slider.getChildAt(i).performClick();
            }
        }
        Host.idleUntil(() -> Host.text(activity, R.id.max_player_track_title).startsWith("Sun Dance"));
        Host.idleUntil(() -> Host.playing(activity));
    }

    @Test
    public void aFinishedTrackMovesOnAndTheLastOneOpensTheNextGenre() throws Exception {
        Host.play(activity, R.id.genre_list, 0);
        idle(21);
        Host.idleUntil(() -> Host.text(activity, R.id.max_player_track_title).startsWith("Morning River"));
        Host.idleUntil(() -> Host.playing(activity));

        // Skips to Night Street, Bebop's last track, so the end of that track moves on to the next
        // genre.
        activity.findViewById(R.id.max_player_next).performClick();
        Host.idleUntil(() -> Host.playing(activity));
        idle(21);
        // The title is awaited because the next genre's track list has to be fetched first.
        Host.idleUntil(() -> Host.text(activity, R.id.max_player_master_title).equals("Cool Jazz"));
        Host.idleUntil(() -> Host.playing(activity));
        assertTrue(Host.text(activity, R.id.max_player_track_title).startsWith("Morning Moon"));
    }

    @Test
    public void afterTheLastGenreNothingFollows() throws Exception {
        // Row 4 is Fusion, the last genre, so the end of its track leaves nothing to open, and the
        // player keeps Fusion's title.
        Host.play(activity, R.id.genre_list, 4);
        activity.SwitchToTrackNumber(3);
        Host.idleUntil(() -> Host.playing(activity));
        idle(21);
        Host.idleUntil(() -> "no data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Fusion", Host.text(activity, R.id.max_player_master_title));
    }
}
