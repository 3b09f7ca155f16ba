/*
 * Runs MainActivity under Robolectric and checks browsing from the user's side. It covers genres
 * and their pictures, broadcasts paged on scroll until the server has no more, playing the last
 * broadcast, and a scroll to the end with no network.
 */
package com.zenmeza.jazzgoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The stand-in catalogue holds 5 genres and 27 broadcasts, so broadcasts come in two pages of 25.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Each test starts with a fresh activity.
        activity = Host.start().get();
    }

    /** Picks the Broadcast tab and waits for its first page. */
    RecyclerView openBroadcasts() throws Exception {
        ((TabLayout) activity.findViewById(R.id.home_tabs)).getTabAt(1).select();
        // The broadcast list exists only after BroadcastFragment is added on the tab's first
        // selection.
        RecyclerView broadcasts = Host.idleUntil(() -> activity.findViewById(R.id.broadcast_list_api));
        Host.idleUntil(() -> broadcasts.getAdapter() != null && broadcasts.getChildCount() > 0);
        return broadcasts;
    }

    @Test
    public void genresComeFromTheServerWithTheirPictures() throws Exception {
        RecyclerView genres = activity.findViewById(R.id.genre_list);
        Host.idleUntil(() -> genres.getChildCount() > 0);
        // All five genres fit in the first page of 25, so no scrolling is needed.
        assertEquals(5, genres.getAdapter().getItemCount());
        assertEquals("Bebop", Host.title(genres, 0));
        ImageView picture = genres.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_image);
        // The picture counts as loaded once it is no longer the disc icon, which serves as both
        // placeholder and error image.
        Host.idleUntil(() -> Host.icon(picture) != R.drawable.disc_icon);
        assertEquals("Fusion", Host.title(genres, 4));
    }

    @Test
    public void broadcastsLoadTheirNextPageAtTheEndUntilThereIsNoMore() throws Exception {
        RecyclerView broadcasts = openBroadcasts();
        // Only the first page is shown before any scroll.
        assertEquals(25, broadcasts.getAdapter().getItemCount());
        assertEquals("Morning Sessions", Host.title(broadcasts, 0));

        // One large scroll reaches the last row and triggers the request for page 2, which holds
        // the remaining 2 broadcasts.
        broadcasts.scrollBy(0, 100000);
        Host.idleUntil(() -> broadcasts.getAdapter().getItemCount() == 27);
        assertEquals("Ballads Only", Host.title(broadcasts, 25));
        // Checks that the new rows are appended and are not a repeat of the first page.
        assertNotEquals(Host.title(broadcasts, 0), Host.title(broadcasts, 25));

        broadcasts.scrollBy(0, 100000);
        // The third request gets an empty reply, seen through the toast, and the count stays 27.
        Host.idleUntil(() -> "no data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(27, broadcasts.getAdapter().getItemCount());

        // Position 26 is the last broadcast; the player shows its master title and a track line
        // containing the Played by text.
        Host.play(activity, R.id.broadcast_list_api, 26);
        assertEquals("Last Call", Host.text(activity, R.id.max_player_master_title));
        assertTrue(Host.text(activity, R.id.max_player_track_title).contains(" - Played by "));
    }

    @Test
    public void scrollingToTheEndWithoutANetworkClearsTheBroadcastsShown() throws Exception {
        RecyclerView broadcasts = openBroadcasts();

        // Removing the active network makes checkConnection return false, and the test expects the
        // scroll-triggered load to empty the list, as LoadGenres does for genres.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcasts.scrollBy(0, 100000);
        Host.idleUntil(() -> broadcasts.getChildCount() == 0);
        assertEquals(0, broadcasts.getAdapter().getItemCount());
    }
}
