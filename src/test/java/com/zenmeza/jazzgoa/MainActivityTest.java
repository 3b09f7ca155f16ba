/*
 * Tests the activity's shell: the start screen, sharing, and the Settings screen with the screens
 * it opens. @Before runs Host.start for each test, so the server runs, the service is bound and
 * the controller's calls are forwarded before any test body. content() idles the main looper
 * first, so fragment transactions from the last click are committed before R.id.content is read.
 */
package com.zenmeza.jazzgoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.view.Menu;
import android.view.View;

import com.zenmeza.jazzgoa.Fragements.AboutFragment;
import com.zenmeza.jazzgoa.Fragements.DownloadFragment;
import com.zenmeza.jazzgoa.Fragements.HomeFragment;
import com.zenmeza.jazzgoa.Fragements.PrivacyFragment;
import com.zenmeza.jazzgoa.Fragements.SettingsFragment;
import com.zenmeza.jazzgoa.Helpers.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Host.start().get();
    }

    /**
     * Clicks only post fragment transactions, so the looper must run before the container reflects
     * them.
     */
    Fragment content() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void startsOnTheGenresWithBothPlayersHiddenAndTheBrowserConnected() throws Exception {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        String titles = "";
        for (int i = 0; i < menu.size(); i++) {
            titles += menu.getItem(i).getTitle() + " ";
        }
        // Each title is followed by a space, so the expected string ends with one.
        assertEquals("Genre Search Favorite Likes Settings ", titles);
        assertTrue(content() instanceof HomeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.maxplayer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.minplayer).getVisibility());
        // A connected browser shows that the binder Host registered reached the activity.
        assertTrue(((MediaBrowserCompat) Host.field(activity, "mMediaBrowserCompat")).isConnected());
    }

    @Test
    public void shareSendsTheTrackNameThroughAChooser() throws Exception {
        Host.play(activity, R.id.genre_list, 0);
        activity.findViewById(R.id.max_player_share).performClick();

        // getNextStartedActivity returns the chooser, and the send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sun Dance"));
    }

    @Test
    public void settingsStoresBothSwitchesAndItsRowsOpenScreensThatComeBack() {
        activity.findViewById(R.id.action_settings).performClick();
        assertTrue(content() instanceof SettingsFragment);

        activity.findViewById(R.id.high_quality_switchButton).performClick();
        activity.findViewById(R.id.offline_switchButton).performClick();
        // A new helper reads the stored preferences, showing that the clicks were saved and not
        // just shown.
        SharedPreferenceHelper settings = new SharedPreferenceHelper(activity);
        assertTrue(settings.GetQualitySetting());
        assertTrue(settings.GetOfflineMode());
        activity.findViewById(R.id.offline_switchButton).performClick();
        assertFalse(settings.GetOfflineMode());

        // Three arrays indexed together: the row to click, the fragment it must open and the page
        // its web view must load. null means no web view check, for the Downloads screen.
        int[] rows = {R.id.about_lyt, R.id.privacy_lyt, R.id.download_lyt};
        Class<?>[] screens = {AboutFragment.class, PrivacyFragment.class, DownloadFragment.class};
        String[] pages = {"https://music-app.example", "https://music-app.example/privacy", null};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i], content().getClass());
            if (pages[i] != null) {
                assertEquals(pages[i], shadowOf((android.webkit.WebView) activity.findViewById(R.id.aboutus_webview)).getLastLoadedUrl());
            }
            // Each row's back button must return to Settings before the next row is tried.
            activity.findViewById(R.id.bck_iv).performClick();
            assertTrue(content() instanceof SettingsFragment);
        }
    }
}
