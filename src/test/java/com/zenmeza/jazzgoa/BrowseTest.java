package com.zenmeza.jazzgoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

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
        activity = Host.start().get();
    }

    String title(RecyclerView rows, int at) throws Exception {
        rows.scrollToPosition(at);
        return ((TextView) Host.idleUntil(() -> rows.findViewHolderForAdapterPosition(at)).itemView.findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void genresComeFromTheServerWithTheirPictures() throws Exception {
        RecyclerView genres = activity.findViewById(R.id.genre_list);
        Host.idleUntil(() -> genres.getChildCount() > 0);
        assertEquals(5, genres.getAdapter().getItemCount());
        assertEquals("Bebop", title(genres, 0));
        ImageView picture = genres.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_image);
        Host.idleUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.disc_icon);
        assertEquals("Fusion", title(genres, 4));
    }

    @Test
    public void broadcastsLoadTheirNextPageAtTheEndUntilThereIsNoMore() throws Exception {
        ((TabLayout) activity.findViewById(R.id.home_tabs)).getTabAt(1).select();
        RecyclerView broadcasts = Host.idleUntil(() -> activity.findViewById(R.id.broadcast_list_api));
        Host.idleUntil(() -> broadcasts.getAdapter() != null && broadcasts.getChildCount() > 0);
        assertEquals(25, broadcasts.getAdapter().getItemCount());
        assertEquals("Morning Sessions", title(broadcasts, 0));

        broadcasts.scrollBy(0, 100000);
        Host.idleUntil(() -> broadcasts.getAdapter().getItemCount() == 27);
        assertEquals("Ballads Only", title(broadcasts, 25));
        assertNotEquals(title(broadcasts, 0), title(broadcasts, 25));

        broadcasts.scrollBy(0, 100000);
        Host.idleUntil(() -> "no data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(27, broadcasts.getAdapter().getItemCount());

        Host.play(activity, R.id.broadcast_list_api, 26);
        assertEquals("Last Call", ((TextView) activity.findViewById(R.id.max_player_master_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.max_player_track_title)).getText().toString().contains(" - Played by "));
    }
}
