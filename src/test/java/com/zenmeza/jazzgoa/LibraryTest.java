/*
 * Drives MainActivity through Host and checks each result twice: in the views, and in a separate
 * DatabaseHelper that reads the same database. Every test calls start(), which boots the host and
 * sets activity and db, so those fields are null until then. bebop() and track() build models that
 * carry only the keys the lookups use. Most tests click a player or dialog button and then read
 * the database right away, so the write must happen inside the click.
 */
package com.zenmeza.jazzgoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.jazzgoa.Helpers.DatabaseHelper;
import com.zenmeza.jazzgoa.Models.InternetConnection;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.Models.LocalTrackDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Favorites, search, likes, downloads and offline play, as the player's buttons and the tabs use
 * DatabaseHelper. Bebop (uid 1) is the first genre; its tracks are Sun Dance (101) and Morning
 * River (102) and Night Street (103).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    MainActivity activity;
    DatabaseHelper db;

    MainActivity start() throws Exception {
        activity = Host.start().get();
        // A second helper on the same context, so the assertions read what the app stored rather
        // than what its views show.
        db = new DatabaseHelper(activity);
        return activity;
    }

    LocalMasterDetail bebop() {
        LocalMasterDetail master = new LocalMasterDetail();
        // Only uid is filled, and that is enough for the IsFavoriteMaster checks below.
        master.uid = 1;
        return master;
    }

    LocalTrackDetail track(int uid) {
        LocalTrackDetail track = new LocalTrackDetail();
        track.uid = uid;
        // muid 1 places the track under Bebop.
        track.muid = 1;
        return track;
    }

    void tab(int id) {
        activity.findViewById(id).performClick();
        // Runs the fragment transaction the tab click posted, so the tab's views exist when they
        // are looked up.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFavoriteFromThePlayerIsStoredAndListedAndPlays() throws Exception {
        Host.play(start(), R.id.genre_list, 0);
        activity.findViewById(R.id.max_player_favorite).performClick();
        assertTrue(db.IsFavoriteMaster(bebop()));
        // getCreatedFromResId reads back which drawable the button now shows, here the filled
        // favorite icon.
        assertEquals(R.drawable.ic_favorite, Host.icon(activity.findViewById(R.id.max_player_favorite)));

        tab(R.id.action_favorite);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.favorite_list)).getAdapter().getItemCount());
        assertEquals("Bebop", Host.title(activity.findViewById(R.id.favorite_list), 0));
        // Moves the player off the first track, so the Sun Dance assertion below shows that
        // playing from Favorites restarts the genre from its first track.
        activity.SwitchToTrackNumber(2);
        Host.play(activity, R.id.favorite_list, 0);
        assertTrue(Host.text(activity, R.id.max_player_track_title).startsWith("Sun Dance"));

        // A second click on the same button removes the stored favorite again.
        activity.findViewById(R.id.max_player_favorite).performClick();
        assertFalse(db.IsFavoriteMaster(bebop()));
        assertEquals(R.drawable.ic_unfavorite, Host.icon(activity.findViewById(R.id.max_player_favorite)));
    }

    @Test
    public void theDetailDialogTogglesTheStoredFavorite() throws Exception {
        RecyclerView genres = start().findViewById(R.id.genre_list);
        Host.idleUntil(() -> genres.getChildCount() > 0);
        genres.getChildAt(0).findViewById(R.id.song_info_icon).performClick();
        ShadowLooper.idleMainLooper();

        // The detail dialog is looked up by the tag "DialogFragment".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        assertEquals("Bebop", ((TextView) dialog.getView().findViewById(R.id.detail_name)).getText().toString());
        ImageView toggle = dialog.getView().findViewById(R.id.detail_favorite);
        toggle.performClick();
        assertTrue(db.IsFavoriteMaster(bebop()));
        assertEquals(R.drawable.ic_favorite, Host.icon(toggle));
        toggle.performClick();
        assertFalse(db.IsFavoriteMaster(bebop()));
        assertEquals(R.drawable.ic_unfavorite, Host.icon(toggle));
    }

    @Test
    public void searchFindsFavoriteGenresByPartOfTheirName() throws Exception {
        start();
        LocalMasterDetail swing = bebop();
        // Swing is written to the database directly as a favorite, without going through the UI.
        swing.uid = 3;
        swing.name = "Swing";
        swing.detail = "Big bands for dancing";
        swing.favorite = true;
        db.SetFavoriteMaster(swing);
        tab(R.id.action_search);

        EditText query = activity.findViewById(R.id.search_text);
        // "win" is a middle part of "Swing". "bop" gives no rows because Bebop was never made a
        // favorite in this test, which shows that search covers only stored favorites.
        query.setText("win");
        assertEquals("Swing", Host.title(activity.findViewById(R.id.search_list), 0));
        query.setText("bop");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.search_list)).getAdapter().getItemCount());
    }

    @Test
    public void aLikedTrackIsStoredAndTheLikesListPlaysFromIt() throws Exception {
        Host.play(start(), R.id.genre_list, 0);
        // Next moves to Morning River (102), so the like is stored for that track.
        activity.findViewById(R.id.max_player_next).performClick();
        activity.findViewById(R.id.max_player_like).performClick();
        assertTrue(db.IsLikedTrack(track(102)));
        // Liking a track also leaves exactly one stored row for its genre.
        assertEquals(1, db.GetMaster(1).size());
        assertEquals(R.drawable.ic_like, Host.icon(activity.findViewById(R.id.max_player_like)));

        tab(R.id.action_likes);
        assertEquals("Morning River", Host.title(activity.findViewById(R.id.like_list), 0));
        Host.play(activity, R.id.like_list, 0);
        assertEquals("Likes", Host.text(activity, R.id.max_player_master_title));
        assertTrue(Host.text(activity, R.id.max_player_track_title).startsWith("Morning River"));

        // The Likes list is no master of its own: its heart changes the icon but stores nothing.
        activity.findViewById(R.id.max_player_favorite).performClick();
        assertEquals(R.drawable.ic_favorite, Host.icon(activity.findViewById(R.id.max_player_favorite)));
        assertTrue(db.LoadFavoriteMasters(0).isEmpty());
    }

    @Test
    public void aDownloadedTrackIsListedAndPlaysFromItsFile() throws Exception {
        // Granted before start so that the download can write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.play(start(), R.id.genre_list, 0);
        activity.findViewById(R.id.max_player_download).performClick();
        // Checked straight after the click, before any idling, so the status is written as
        // "downloading" right away.
        assertEquals("downloading", db.GetDownloadStatus(track(101)));
        Host.idleUntil(() -> "downloaded".equals(db.GetDownloadStatus(track(101))));
        // The button is disabled after the status changes, so the two waits are separate.
        Host.idleUntil(() -> !activity.findViewById(R.id.max_player_download).isEnabled());
        assertEquals(R.drawable.ic_download_disabled, Host.icon(activity.findViewById(R.id.max_player_download)));
        String file = Environment.getExternalStorageDirectory() + "/jazzgoa" + db.GetTrack(101, 1).get(0).download;
        // 44 header bytes plus 80000 data bytes, which Host's header arithmetic reads as 20
        // seconds at 4000 bytes per second.
        assertEquals(44 + 80000, new File(file).length());

        // Back on the track in the same player, it plays from the file.
        activity.findViewById(R.id.max_player_next).performClick();
        activity.findViewById(R.id.max_player_previous).performClick();
        // DataSource.toDataSource is how ShadowMediaPlayer records a path, so the comparison shows
        // that the service's player opened the local file.
        Host.idleUntil(() -> Host.playing(activity) && DataSource.toDataSource(file).equals(
                shadowOf((MediaPlayer) Host.field(Host.service, "mMediaPlayer")).getDataSource()));

        tab(R.id.action_settings);
        // The Downloads list is reached through a row on the Settings screen.
        activity.findViewById(R.id.download_lyt).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sun Dance", Host.title(activity.findViewById(R.id.download_list), 0));
        Host.play(activity, R.id.download_list, 0);
        assertEquals("Downloads", Host.text(activity, R.id.max_player_master_title));
        assertEquals(DataSource.toDataSource(file), shadowOf((MediaPlayer) Host.field(Host.service, "mMediaPlayer")).getDataSource());
    }

    @Test
    public void offlineAFavoritePlaysItsStoredTracksAndListsShowTheDisc() throws Exception {
        // Bebop becomes a favorite and only Morning River is liked, so the offline favorite has
        // one stored track.
        Host.play(start(), R.id.genre_list, 0);
        activity.findViewById(R.id.max_player_favorite).performClick();
        activity.findViewById(R.id.max_player_next).performClick();
        activity.findViewById(R.id.max_player_like).performClick();

        tab(R.id.action_settings);
        activity.findViewById(R.id.offline_switchButton).performClick();
        assertFalse(InternetConnection.checkConnection(activity));
        tab(R.id.action_favorite);
        RecyclerView favorites = activity.findViewById(R.id.favorite_list);
        // Called only to scroll row 0 into view and wait for its holder; the title itself is not
        // used.
        Host.title(favorites, 0);
        assertEquals(R.drawable.disc_icon, Host.icon(favorites.getChildAt(0).findViewById(R.id.song_image)));

        Host.play(activity, R.id.favorite_list, 0);
        // A single slider page shows that offline only the stored track is loaded.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.max_player_slider)).getAdapter().getCount());
        assertTrue(Host.text(activity, R.id.max_player_track_title).startsWith("Morning River"));
    }

    @Test
    public void withoutANetworkTheGenreListStaysEmpty() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes checkConnection report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertFalse(InternetConnection.checkConnection(activity));
        long end = System.currentTimeMillis() + 1000;
        // Lets one real second pass while the looper advances, so a fetch started at launch would
        // have had time to fill the list or show a toast.
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.genre_list)).getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());
    }
}
