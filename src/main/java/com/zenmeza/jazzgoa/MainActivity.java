/*
 * Hosts the main screen: a bottom navigation bar swaps fragments into the content area, while a
 * full-size and a mini player panel drive audio playback through a media session run by
 * AudioService. A master passed to OpenPlayer gets its tracks from the server through Volley or,
 * offline, from the local database; ResetPlayer then builds a Player over that list, and PlayAudio
 * sends the current track's stream URL or local file to the session. Playback state comes back
 * through the controller callback, which sets the play, pause and loading visuals. A 100 ms
 * handler loop copies position and duration from Globals into the time labels and seek bars. The
 * media browser must connect before the controller exists; it is released in onStop and rebuilt in
 * onStart, and the FileHelper task saves tracks to external storage with a database row per file.
 */
package com.zenmeza.jazzgoa;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.jazzgoa.Adapters.ViewPagerAdapter;
import com.zenmeza.jazzgoa.Fragements.AboutFragment;
import com.zenmeza.jazzgoa.Fragements.DetailFragment;
import com.zenmeza.jazzgoa.Fragements.DownloadFragment;
import com.zenmeza.jazzgoa.Fragements.FavoriteFragment;
import com.zenmeza.jazzgoa.Fragements.HomeFragment;
import com.zenmeza.jazzgoa.Fragements.LikeFragment;
import com.zenmeza.jazzgoa.Fragements.PrivacyFragment;
import com.zenmeza.jazzgoa.Fragements.SearchFragment;
import com.zenmeza.jazzgoa.Fragements.SettingsFragment;
import com.zenmeza.jazzgoa.Helpers.DatabaseHelper;
import com.zenmeza.jazzgoa.Helpers.TimeHelper;
import com.zenmeza.jazzgoa.Models.Enumerations.AudioItemState;
import com.zenmeza.jazzgoa.Models.Enumerations.SegementType;
import com.zenmeza.jazzgoa.Models.Globals;
import com.zenmeza.jazzgoa.Models.InternetConnection;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.Models.LocalTrackDetail;
import com.zenmeza.jazzgoa.Models.MediaSeekBar;
import com.zenmeza.jazzgoa.Models.Player;
import com.zenmeza.jazzgoa.Models.ServerTrackDetail;
import com.zenmeza.jazzgoa.Services.AudioService;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, HomeFragment.OnFragmentInteractionListener{


    /**
     * The selected tab is tracked in segementType, not read back from the bar, because
     * onNavigationItemSelected returns false.
     */
    BottomNavigationView navigation;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int STATE_PAUSED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_STOP = 2;

    /**
     * ShowMaxPlayer shows the full panel and hides the mini one; HideMaxPlayer hides the full one
     * and shows the mini panel only while playing.
     */
    View minplayer, maxplayer;
    //  Player Views
    ImageView max_player_share
            , max_player_favorite
            , max_player_like
            , max_player_play
            , max_player_next
            , max_player_previous
            , max_player_toggle
            , min_player_play
            , min_player_toggle;
    /**
     * Its enabled state and icon follow the current track's download status through
     * SetDownloadImage.
     */
    ImageButton max_player_download;
    TextView max_player_track_title
            , max_player_master_title
            , max_player_start_time
            , max_player_end_time
            , min_player_master_title
            , min_player_track_title
            ;
    /**
     * Both bars are display-only and get the same progress value from mUpdateTimeTask.
     */
    MediaSeekBar max_player_seekbar,min_player_seekbar;
    ProgressBar max_player_progress;
    /**
     * Set in ResetPlayer; PlayAudio moves it to the playing track.
     */
    ViewPager maxPlayerViewPager;

    /**
     * The master last handed to SwitchToMasterDetail. LoadFragement reads it for the Detail
     * segment, so it must be set before that case is used.
     */
    LocalMasterDetail masterDetail;
    /**
     * The segment now on screen. onNavigationItemSelected compares the tapped tab against it to
     * tell a new tab from a reselected one.
     */
    SegementType segementType;
    DatabaseHelper db;
    // One request queue serves every track list and next master request.
    RequestQueue requestQueue;

    /**
     * Null until ResetPlayer first builds one from a non-empty track list. Every playback action
     * checks it, and a non-null player also means maxPlayerViewPager has been set, which PlayAudio
     * relies on.
     */
    Player player = null;

    /**
     * Connected in onCreate and in onStart after a release, then disconnected and cleared in
     * releaseResources.
     */
    private MediaBrowserCompat mMediaBrowserCompat;
    /**
     * Created only in onConnected, so it stays null until the browser has reached AudioService.
     * GetMediaPlayerState allows for null, but PlayAudio and TogglePlayPause call it directly and
     * need the connection made first.
     */
    private MediaControllerCompat mMediaControllerCompat;

    private MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    super.onConnected();

                    try {
                        // The session token exists only after connection, so the controller is
                        // made here and not in onCreate. Registering the callback routes the
                        // service's playback states into this activity's panels. A RemoteException
                        // is swallowed, and the panels then get no state updates.
                        mMediaControllerCompat = new MediaControllerCompat(MainActivity.this, mMediaBrowserCompat.getSessionToken());
                        mMediaControllerCompat.registerCallback(mMediaControllerCompatCallback);
                    } catch (RemoteException e) {
                    }

                }
            };

    /**
     * Maps session playback states onto the player panels; metadata changes are only passed to
     * super.
     */
    private MediaControllerCompat.Callback mMediaControllerCompatCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            // A null state carries nothing to show, so the panels are left as they are.
            if (state == null) {
                return;
            }

            switch (state.getState()) {

                // Only the playing state switches to the pause icon and starts the progress loop;
                // paused and stopped both show the play icon.
                case PlaybackStateCompat.STATE_PLAYING: {
                    SetAudioState(AudioItemState.Play);
                    break;
                }
                case PlaybackStateCompat.STATE_PAUSED: {
                    SetAudioState(AudioItemState.Pause);
                    break;
                }
                case PlaybackStateCompat.STATE_STOPPED: {
                    SetAudioState(AudioItemState.Pause);
                    break;
                }
                // The service reports a skip request as a state. The activity owns the track list,
                // so it moves the Player itself and calls PlayAudio.
                case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS: {
                    SetAudioState(AudioItemState.Pause);
                    PreviousTrack();
                    break;
                }
                // Within the list this advances like NextTrack. At the last track it asks the
                // server for the next master when online, and that response opens the new master
                // at track 0. Offline, playback stays paused at the end.
                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT: {
                    SetAudioState(AudioItemState.Pause);
                    if (player != null) {
                        if (player.isNextTrackAvailable()) {
                            player.setNextTrack();
                            PlayAudio();
                        } else {
                            // The connection is checked at skip time, so a lost connection leaves
                            // the session paused with the current list.
                            boolean isOnline = InternetConnection.checkConnection(getApplicationContext());
                            if (isOnline) {
                                LoadNextMasterFromServer();
                            }

                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);

        minplayer = findViewById(R.id.minplayer);
        maxplayer = findViewById(R.id.maxplayer);

        InitialiseMaxPlayerControls();
        InitialiseMinPlayerControls();
        // One helper serves the favorite, like, download and offline track queries throughout the
        // activity.
        db = new DatabaseHelper(this);

        // Genre is the start segment. LoadFragement ends in HideMaxPlayer, which needs minplayer
        // and maxplayer found above. The controller is still null here, so GetMediaPlayerState
        // reports STATE_STOPPED, the mini panel keeps its layout visibility and the full panel is
        // hidden.
        segementType = SegementType.Genre;
        LoadFragement(segementType);

        // Binds to AudioService; every playback command goes through the controller that
        // onConnected creates from this browser.
        mMediaBrowserCompat = new MediaBrowserCompat(
                this,
                new ComponentName(this, AudioService.class),
                mMediaBrowserCompatConnectionCallback,
                null);

        mMediaBrowserCompat.connect();
    }

    /**
     * The back key goes to super and is reported as handled. Super routes it to onBackPressed,
     * which does nothing here. All other keys return false and are left to the system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            super.onKeyDown(keyCode, event);
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        return;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop disconnected the browser. Coming back connects a new one, and its onConnected
        // registers the callback again.
        if (mMediaBrowserCompat == null) {
            mMediaBrowserCompat = new MediaBrowserCompat(this, new ComponentName(this, AudioService.class),
                    mMediaBrowserCompatConnectionCallback, null);
            mMediaBrowserCompat.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If the session is playing when the activity is destroyed it is paused first; any other
        // state is left alone.
        if(GetMediaPlayerState() == PlaybackStateCompat.STATE_PLAYING)
            mMediaControllerCompat.getTransportControls().pause();

        releaseResources();
    }

    /**
     * Runs from both onStop and onDestroy, so a second call must cope with a browser already gone.
     * The isConnected check skips it then. Clearing the field is what makes onStart build and
     * connect a new browser; a browser that was not connected is kept, and onStart then leaves it
     * alone.
     */
    protected void releaseResources() {
        if (mMediaControllerCompat != null)
            mMediaControllerCompat.unregisterCallback(mMediaControllerCompatCallback);

        if (mMediaBrowserCompat != null && mMediaBrowserCompat.isConnected()) {
            mMediaBrowserCompat.disconnect();
            mMediaBrowserCompat = null;
        }

        max_player_seekbar.disconnectController();
    }

    private void InitialiseMaxPlayerControls() {
        max_player_master_title = findViewById(R.id.max_player_master_title);
        max_player_track_title = findViewById(R.id.max_player_track_title);
        // A TextView only runs its marquee while selected, so this lets a long track title scroll.
        max_player_track_title.setSelected(true);

        max_player_start_time = findViewById(R.id.max_player_start_time);
        max_player_end_time = findViewById(R.id.max_player_end_time);

        max_player_seekbar = findViewById(R.id.max_player_seekbar);

        // Consuming every touch makes the bar display-only; its position changes only through
        // mUpdateTimeTask.
        max_player_seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


        //share
        max_player_share = findViewById(R.id.max_player_share);
        max_player_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (player != null) {

                    // Only the current track's name goes into the shared text.
                    Share(player.currentTrack.name);
                }
            }
        });

        //download
        max_player_download = findViewById(R.id.max_player_download);

        max_player_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Download needs a current track; DownloadTrack then checks storage permission
                // before starting.
                if (player != null && player.currentTrack != null) {
                    DownloadTrack(player.currentTrack);
                }
            }
        });


        //favorite
        max_player_favorite = findViewById(R.id.max_player_favorite);
        max_player_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalMasterDetail masterDetail = player.getMaster();

                // showFavorite is true, so the full player's icon always follows the new state
                // here.
                UpdateFavoriteStatus(masterDetail, true);
            }
        });

        //like
        max_player_like = findViewById(R.id.max_player_like);
        max_player_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    LocalMasterDetail m = player.getMaster();
                    LocalTrackDetail t = player.currentTrack;
                    // The new value is the opposite of what the database holds, not of t.liked, so
                    // the button flips the stored state even when the in-memory flag differs. The
                    // track is saved under its master, then the icon is updated.
                    t.liked = !db.IsLikedTrack(t);

                    db.SetLikedTrack(m, t);

                    SetLikeImage(t.liked);
                }
            }
        });

        //previous
        max_player_previous = findViewById(R.id.max_player_previous);
        max_player_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PreviousTrack();
            }
        });

        //play / pause
        max_player_progress = findViewById(R.id.max_player_progress);
        // The full and mini play buttons share TogglePlayPause, so SetAudioState keeps both icons
        // in step.
        max_player_play = findViewById(R.id.max_player_play);

        max_player_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TogglePlayPause();
            }
        });

        // next
        max_player_next = findViewById(R.id.max_player_next);
        max_player_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NextTrack();
            }
        });

        //toggle min player
        max_player_toggle = findViewById(R.id.max_player_toggle);
        max_player_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HideMaxPlayer();
            }
        });

    }

    private void InitialiseMinPlayerControls(){
        min_player_master_title = findViewById(R.id.min_player_master_title);
        min_player_track_title = findViewById(R.id.min_player_track_title);
        min_player_track_title.setSelected(true);

        min_player_seekbar = findViewById(R.id.min_player_seekbar);

        min_player_seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        //play / pause
        min_player_play = findViewById(R.id.min_player_play);

        min_player_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TogglePlayPause();
            }
        });

        //toggle max player
        min_player_toggle = findViewById(R.id.min_player_toggle);
        min_player_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowMaxPlayer();
            }
        });
    }

    /**
     * Moves back one track and starts it; at the first track nothing happens. The session's
     * skip-to-previous state also comes here.
     */
    public void PreviousTrack() {
        if (player != null) {
            if (player.isPreviousTrackAvailable()) {
                player.setPreviousTrack();
                PlayAudio();
            }
        }
    }

    /**
     * Unlike the session's skip-to-next, this never fetches the next master: at the last track it
     * does nothing, and PlayAudio has already disabled the button in that case.
     */
    public void NextTrack() {
        if (player != null) {
            if (player.isNextTrackAvailable()) {
                player.setNextTrack();
                PlayAudio();
            }
        }
    }
    
    /**
     * Flips the favorite flag relative to the database. The Downloads and Likes lists, matched by
     * name ignoring case, are never written as favorites, so their flag changes in memory only.
     * With showFavorite false, the full player's icon changes only when this master is the one
     * loaded in the player.
     */
    public void UpdateFavoriteStatus(LocalMasterDetail masterDetail, boolean showFavorite) {
        masterDetail.favorite = !db.IsFavoriteMaster(masterDetail);

        if (!(masterDetail.name.equalsIgnoreCase("Downloads") || masterDetail.name.equalsIgnoreCase("Likes"))) {
            db.SetFavoriteMaster(masterDetail);
        }

        if (showFavorite == true) {
            SetFavoriteImage(masterDetail.favorite);
        } else if (player != null && player.muid == masterDetail.uid) {
            SetFavoriteImage(masterDetail.favorite);
        }
    }
    
    public void Share(String name) {
        try {
            Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
            txtIntent .setType("text/plain");
            // The chooser lets the user pick the app that sends the text; any failure to start it
            // is dropped by the catch.
            String shareBody = "I am enjoying " + name + " at MEDIA-HOST.example.Please download the IOS and Android apps from the linked provided at htts://media-host.example\n\n";
            txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(txtIntent ,"choose one"));
        } catch(Exception e) {
        }
    }
    private void SetFavoriteImage(boolean toggle) {
        if (toggle) {
            max_player_favorite.setImageResource(R.drawable.ic_favorite);
        } else {
            max_player_favorite.setImageResource(R.drawable.ic_unfavorite);
        }
    }

    private void SetLikeImage(boolean toggle) {
        if (toggle) {
            max_player_like.setImageResource(R.drawable.ic_like);
        } else {
            max_player_like.setImageResource(R.drawable.ic_like_black);
        }
    }

    /**
     * A status of "downloaded" or "downloading", in any case, disables the button so another
     * download of the track can't start from here. Null, meaning no row or a failed download, and
     * any other status enable it.
     */
    private void SetDownloadImage(String status) {
        if (status != null
                && (status.equalsIgnoreCase("downloaded")
                    || status.equalsIgnoreCase("downloading"))) {

            max_player_download.setEnabled(false);
            max_player_download.setImageResource(R.drawable.ic_download_disabled);
        } else {
            max_player_download.setEnabled(true);
            max_player_download.setImageResource(R.drawable.ic_file_download_black_24dp);
        }
    }

    /**
     * Unknown item ids fall back to Genre. Returning false tells BottomNavigationView not to
     * display the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        SegementType tmpSegementType = SegementType.Genre;

        switch (item.getItemId()) {
            case R.id.action_genre :
                tmpSegementType = SegementType.Genre;
                break;
            case R.id.action_search:
                tmpSegementType = SegementType.Search;
                break;

            case R.id.action_favorite :
                tmpSegementType = SegementType.Favorite;
                break;

            case R.id.action_likes:
                tmpSegementType = SegementType.Like;
                break;

            case R.id.action_settings:
                tmpSegementType = SegementType.Settings;
                break;
        }

        // A new segment replaces the fragment, and LoadFragement also hides the full player.
        // Reselecting the current tab keeps the fragment and only hides the full player; for
        // example, tapping Favorite while on Favorite leaves the list as it is.
        if (tmpSegementType != segementType) {

            segementType = tmpSegementType;
            LoadFragement(segementType);
        } else {
            HideMaxPlayer();
        }

        return false;
    }

    /**
     * Each call builds a new fragment, and replace drops the previous one with its state.
     * Broadcast and unknown segments both show HomeFragment. Detail needs masterDetail set first.
     * The full player is hidden after every switch.
     */
    public void LoadFragement(SegementType temp) {
        Fragment fragment = null;

        switch (temp) {
            case Genre :
                fragment = new HomeFragment();
                break;

            case Broadcast:
                fragment = new HomeFragment();

                break;

            case Search:
                fragment = new SearchFragment();
                break;

            case Favorite :
                fragment = new FavoriteFragment();
                break;

            case Like:
                fragment = new LikeFragment();
                break;

            case Settings:
                fragment = new SettingsFragment();
                break;

            case Downloads:
                fragment = new DownloadFragment();
                break;

            case Privacy:
                fragment = new PrivacyFragment();
                break;

            case About:
                fragment = new AboutFragment();
                break;

            case Detail:
                fragment = new DetailFragment(masterDetail);
                break;

            default:
                fragment = new HomeFragment();
                break;
        }

        // Every branch above assigns a fragment, so the transaction runs on each call.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.content, fragment);
            fragmentTransaction.commit();
        }

        HideMaxPlayer();
    }

    /**
     * Lets a fragment change segment. Setting segementType first keeps the reselect check in
     * onNavigationItemSelected in step, though the bar's highlight is not touched here.
     */
    public void SwitchToMaster(SegementType tmpSegementType) {
        segementType = tmpSegementType;
        LoadFragement(tmpSegementType);
    }

    /**
     * trackNumber goes straight to Player.setCurrentTrack, and playback restarts on that track;
     * without a player nothing happens.
     */
    public void SwitchToTrackNumber(int trackNumber){

        if(player != null) {
            player.setCurrentTrack(trackNumber);
            PlayAudio();
        }
    }

    /**
     * Opens the detail as a dialog over the current screen instead of replacing the content area.
     * The master is also remembered for a later Detail segment load.
     */
    public void SwitchToMasterDetail(LocalMasterDetail ld) {

        masterDetail = ld;

        DetailFragment dialog = new DetailFragment(masterDetail);
        dialog.show(getSupportFragmentManager().beginTransaction(), "DialogFragment");
    }

    /**
     * Playback starts at the first track: trackAt is not used, and LoadTracks always hands index 0
     * to ResetPlayer.
     */
    public void OpenPlayer(LocalMasterDetail ld, int trackAt) {
        LoadTracks(ld);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * The mini panel is made INVISIBLE, so it keeps its layout space while the full panel is up.
     */
    private void ShowMaxPlayer() {
        maxplayer.setVisibility(View.VISIBLE);
        minplayer.setVisibility(View.INVISIBLE);
    }

    private boolean IsPlaying() {
        return GetMediaPlayerState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * The mini panel appears only while playing; otherwise it keeps its current visibility. For
     * example, after ShowMaxPlayer while paused, hiding leaves both panels hidden until a later
     * HideMaxPlayer runs during playback.
     */
    private void HideMaxPlayer() {
        if(GetMediaPlayerState() == PlaybackStateCompat.STATE_PLAYING) {
            minplayer.setVisibility(View.VISIBLE);
        }

        maxplayer.setVisibility(View.GONE);
    }

    private void ShowMinPlayer() {
        minplayer.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the current track to the session. It fills the titles, the like and download icons,
     * the pager position and the next and previous enablement, then picks a stream or local source
     * and calls playFromUri with the track text in a bundle. It returns early without a player or
     * current track.
     */
    private void PlayAudio() {
        if(player == null) {
            return;
        }

        LocalTrackDetail localTrackDetail = player.currentTrack;

        if(localTrackDetail == null) {
            return;
        }

        max_player_master_title.setText(player.title);
        min_player_master_title.setText(player.title);

        // tracks of type "2" masters without detail get a default host line
        if("2".equals(player.mtype) && (localTrackDetail.detail == null || localTrackDetail.detail.isEmpty())) {
            localTrackDetail.detail = "Hosted by Sam Rivera";
        }

        //set like image
        SetLikeImage(localTrackDetail.liked);

        //set download image
        Boolean downloaded = db.IsDownloadedTrack(localTrackDetail);
        // downloaded decides the playback source below; the status string only drives the download
        // button.
        SetDownloadImage(db.GetDownloadStatus(localTrackDetail));

        String ts = localTrackDetail.name + " - " + localTrackDetail.detail;
        // Marquee text only scrolls when it is wider than its view, so spaces are appended, more
        // for text under 50 characters. This widens short titles and leaves a gap before the text
        // repeats.
        ts = ts.length() < 50 ? ts + "                                                                              "
                : ts + "                                           ";

        min_player_track_title.setText(ts);
        max_player_track_title.setText(ts);

        // maxPlayerViewPager is always set by ResetPlayer before it first calls PlayAudio.
        maxPlayerViewPager.setCurrentItem(player.currentTrackAt);

        //enable / disable track next and previous
        max_player_previous.setEnabled(player.isPreviousTrackAvailable());
        // At either end of the list the matching button is disabled, in line with the early
        // returns in PreviousTrack and NextTrack.
        max_player_next.setEnabled(player.isNextTrackAvailable());

        // The stream address joins the track uid, the master type and the master uid.
        String url = "https://media-host.example/api/player/gettrackbyid//"
                + String.valueOf(localTrackDetail.uid) + "/"
                + player.mtype + "/"
                + String.valueOf(player.muid);

        // A downloaded track is played from its local file instead of the server URL, found
        // from the stored row, since a track from the server carries no download status. When no
        // local path comes back, an empty string is used so Uri.parse never gets null.
        if (downloaded) {
            // The stored row is looked up by the track's uid and its master uid, and the first row
            // returned supplies the local path.
            url = GetLocalPathForTrack(db.GetTrack(localTrackDetail.uid, localTrackDetail.muid).get(0));

            if (url == null) {
                url = "";
            }
        }


        // Load shows the spinner and resets the times. The session's STATE_PLAYING report later
        // swaps the spinner for the pause icon.
        SetAudioState(AudioItemState.Load);
        min_player_play.setImageResource(R.drawable.play_button);

        Bundle bundle = new Bundle();
        bundle.putString("title", player.title);
        bundle.putString("subtitle", localTrackDetail.name);
        bundle.putString("detail", localTrackDetail.detail);
        bundle.putString("url", url);
        // The service gets the title, subtitle, detail and url strings in the bundle alongside the
        // URI. This line needs the controller, which onConnected creates.
        mMediaControllerCompat.getTransportControls().playFromUri(Uri.parse(url), bundle);

    }

    /**
     * Created with the activity on the main thread, so the progress task runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts the 100 ms refresh loop. Each call posts another copy of the same task;
     * ResetTrackTime removes all pending copies at once.
     */
    public void updateProgressBar() {

        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reads the duration and position in milliseconds from Globals, which this activity never
     * writes, and sets both seek bars to the same progress. It reposts itself, so it keeps running
     * while paused and stops only in ResetTrackTime.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = Globals.CurrentDuration;
            long currentDuration = Globals.CurrentPostion;

            // Displaying Total Duration time
            max_player_end_time.setText(TimeHelper.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            max_player_start_time.setText(TimeHelper.milliSecondsToTimer(currentDuration));
            int progress = TimeHelper.getProgressPercentage(currentDuration, totalDuration);

            // Updating progress bar
            max_player_seekbar.setProgress(progress);
            min_player_seekbar.setProgress(progress);


            // Run again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Clears the labels and bars for a new track and stops the refresh loop until the next Play
     * state starts it again.
     */
    private void ResetTrackTime() {
        max_player_end_time.setText("00.00");
        max_player_start_time.setText("00.00");
        max_player_seekbar.setProgress(0);
        min_player_seekbar.setProgress(0);
        min_player_track_title.requestFocus();
        max_player_track_title.requestFocus();

        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (Exception e) {

        }
    }

    /**
     * Decides by the session's reported state, not by the icon. The icon changes right away, and
     * the callback sets it again when the session reports the new state.
     */
    private void TogglePlayPause() {
        if(IsPlaying()) {
            mMediaControllerCompat.getTransportControls().pause();
            SetAudioState(AudioItemState.Pause);

        } else {
            mMediaControllerCompat.getTransportControls().play();
            SetAudioState(AudioItemState.Play);
        }

    }

    /**
     * Load swaps the play button for the spinner and resets the time. Play shows pause icons and
     * starts the refresh loop. Pause and any other value show play icons with the spinner hidden.
     * Both panels' buttons always change together.
     */
    private void SetAudioState(AudioItemState audioState) {
        switch(audioState) {

            case Load:
                max_player_play.setVisibility(View.INVISIBLE);
                max_player_progress.setVisibility(View.VISIBLE);
                max_player_play.setImageResource(R.drawable.play_button);
                min_player_play.setImageResource(R.drawable.play_button);
                ResetTrackTime();
                break;
            case Play:
                max_player_progress.setVisibility(View.INVISIBLE);
                max_player_play.setVisibility(View.VISIBLE);
                max_player_play.setImageResource(R.drawable.pause_button);
                min_player_play.setImageResource(R.drawable.pause_button);
                updateProgressBar();
                break;
            case Pause:
            default:
                max_player_progress.setVisibility(View.INVISIBLE);
                max_player_play.setVisibility(View.VISIBLE);
                max_player_play.setImageResource(R.drawable.play_button);
                min_player_play.setImageResource(R.drawable.play_button);
                break;
        }
    }

    /**
     * Online, the list always comes from the server, even for the Downloads and Likes lists.
     * Offline, those two names select the downloaded or liked tracks, passing 0, and any other
     * master reads its stored tracks. A null result gets the toast, while an empty list reaches
     * ResetPlayer and stops there without a message.
     */
    private void LoadTracks(LocalMasterDetail ld) {
        boolean isConnected = InternetConnection.checkConnection(this);

        if(isConnected) {
            LoadTracksFromServer(ld);
        } else {
            List<LocalTrackDetail> tracks;

            if("Downloads".equals(ld.name)) {
                tracks = db.LoadDownloadedTracks(0);
            }else if ("Likes".equals(ld.name)) {
                tracks = db.LoadLikedTracks(0);
            } else {
                tracks = db.LoadTracksByMaster(ld.uid, ld.type);
            }

            if(tracks != null) {
                ResetPlayer(ld, tracks, 0);
            } else {
                Toast.makeText(getApplicationContext(), "No offline track found",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An empty list changes nothing, so any current player keeps going. Otherwise a new Player
     * replaces the old one and the favorite icon shows the stored flag. The artwork pager and its
     * tab indicator get a new adapter over the same list, and the full panel opens before
     * PlayAudio starts the track at trackAt. The pager must be set before PlayAudio, which moves
     * it to the current item.
     */
    public void ResetPlayer(final LocalMasterDetail ld, final List<LocalTrackDetail> tracks, int trackAt) {
        if(tracks.size() == 0){
            return;
        }

        //un/favorite button
        Boolean isFavorite = db.IsFavoriteMaster(ld);
        SetFavoriteImage(isFavorite);

        player = new Player(ld.uid, ld.name, ld.detail, String.valueOf(ld.type), tracks, trackAt);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(tracks, this);
        maxPlayerViewPager = findViewById(R.id.max_player_slider);
        maxPlayerViewPager.setAdapter(viewPagerAdapter);

        TabLayout indicator = findViewById(R.id.max_player_tablayout);
        indicator.setupWithViewPager(maxPlayerViewPager,true);

        ShowMaxPlayer();
        PlayAudio();
    }

    /**
     * Asks for page 1 with up to 100 tracks of this master. The spinner is dismissed when a
     * response or an error arrives.
     */
    private void LoadTracksFromServer(final LocalMasterDetail ld) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please Wait");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

        // Filled inside the response listener, which can reach it because it is final.
        final List<LocalTrackDetail> tracks = new ArrayList<LocalTrackDetail>();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://media-host.example/api/player/gettracklist"
                ,new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                progress.dismiss();
                Log.d("real",response);
                // An empty body is reported as no data and leaves the current player as it was.
                if(!response.isEmpty()){
                    Gson gson = new Gson();

                    // The body is parsed as a ServerTrackDetail, and its Data list becomes the
                    // track list, played from index 0.
                    ServerTrackDetail td = gson.fromJson(response, new TypeToken<ServerTrackDetail>() {
                    }.getType());

                    tracks.addAll(td.Data);

                    ResetPlayer(ld, tracks, 0);

                }else{
                    Toast.makeText(getApplicationContext(), "no data found", Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Log.d("error",String.valueOf(error));
                        // NoConnectionError is a NetworkError too, so it is let through to its toast.
                        if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {

                        } else if (error instanceof ServerError) {
                            // ServerError covers error responses from the server; TimeoutError
                            // comes once every attempt allowed by the retry policy has timed out.
                            Toast.makeText(getApplicationContext(), "something went wrong ,Please wait", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "TimeoutError", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("ObjectID", String.valueOf(ld.uid));
                params.put("Type", String.valueOf(ld.type));
                params.put("Index", "1");
                params.put("Size", "100");

                return params;
            }

        };

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The first attempt waits 10,000 ms, and 1 retry is allowed. With backoff 1.0 the retry's
        // timeout grows by its own size to 20,000 ms, so an unanswered request reaches the error
        // listener after about 30 seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestQueue.add(postRequest);
    }

    /**
     * Asks the server for the master after the one now loaded, sending the player's master uid and
     * type with Size 1. The answer is read as one LocalMasterDetail and opened through OpenPlayer,
     * which goes back through LoadTracks and checks the connection again.
     */
    private void LoadNextMasterFromServer() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please Wait");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://media-host.example/api/player/getnextmaster/"
                ,new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                progress.dismiss();
                Log.d("real",response);
                if(!response.isEmpty()){
                    Gson gson = new Gson();

                    LocalMasterDetail ld = gson.fromJson(response, new TypeToken<LocalMasterDetail>() {
                    }.getType());

                    OpenPlayer(ld, 0);

                }else{
                    Toast.makeText(getApplicationContext(), "no data found", Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Log.d("error",String.valueOf(error));
                        // NoConnectionError is a NetworkError too, so it is let through to its toast.
                        if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {

                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "something went wrong ,Please wait", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "TimeoutError", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // getParams runs when Volley sends the request, so player is read at that moment.
                // The only caller, the skip-to-next branch, has already checked that player is not
                // null.
                params.put("ObjectID", String.valueOf(player.muid));
                params.put("Type", player.mtype);
                params.put("Index", "1");
                params.put("Size", "1");

                return params;
            }

        };

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Same retry policy as the track list: about 30 seconds before the error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestQueue.add(postRequest);
    }

    /**
     * Without the permission this only asks for it and returns. The download does not start, and
     * the user taps again once it is granted.
     */
    private void DownloadTrack(LocalTrackDetail td) {

        if (isWriteStoragePermissionGranted()) {
            new FileHelper(td).execute();
        }
    }

    /**
     * A path comes back only for the status "downloaded" in any case; "downloading", null or
     * anything else gives null. The path is built exactly like the storage path in FileHelper:
     * storage root plus "/jazzgoa" plus the stored file name, with no separator added. For
     * example, "<root>/jazzgoa" plus "x.mp3" gives "<root>/jazzgoax.mp3".
     */
    public String GetLocalPathForTrack(LocalTrackDetail trackDetail) {
        String url = null;

        if (trackDetail.status != null && trackDetail.status.equalsIgnoreCase("downloaded")) {
            url = Environment.getExternalStorageDirectory().toString() + "/jazzgoa"
                    + trackDetail.download;
        }

        return url;
    }

    /**
     * Below API 23 the permission is granted at install, so the result is true. From API 23 a
     * missing grant starts the system request with code 2 and returns false at once; the answer
     * arrives later in onRequestPermissionsResult.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Log.v("TAG","Permission is granted2");
                return true;
            } else {

                Log.v("TAG","Permission is revoked2");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("TAG","Permission is granted2");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only results for PERMISSION_REQUEST_CODE are looked at. A grant there checks the
        // permission again and uses nothing from the answer, so no pending download is resumed.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                break;
        }
    }

    /* Download Track to SD Card */
    public class FileHelper extends AsyncTask<Void, String, String>
    {
        /**
         * Changed in place: onPreExecute sets its download file name and its status.
         */
        public LocalTrackDetail trackDetail;
        public String trackName;
        /**
         * Starts as "downloading" and is what doInBackground returns: "downloaded" on success,
         * null on failure.
         */
        public String status = "downloading";

        DatabaseHelper dbHelper;

        public String fileName;

        public FileHelper(LocalTrackDetail td) {
            this.trackDetail = td;
            this.trackName = td.name;
        }

        @Override
        protected void onPreExecute()
        {
            Toast.makeText(getApplicationContext(), "Download started for "
                    + trackName, Toast.LENGTH_LONG).show();


            // A random UUID name gives each download its own file, even when the same track is
            // downloaded again. The name is also the key ChangeDownloadStatus uses afterward.
            fileName = UUID.randomUUID().toString() + ".mp3";

            dbHelper = new DatabaseHelper(getBaseContext());
            trackDetail.download = fileName;
            trackDetail.status = "downloading";
            // The row is stored on the UI thread before the transfer begins, with the generated
            // file name and status "downloading".
            dbHelper.SetDownloadTrack(null, trackDetail);
            dbHelper.close();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {


            try {
                // The download address joins the track uid and its master type.
                String tempUrl = "https://media-host.example/api/player/downloadtrack/"
                        + String.valueOf(trackDetail.uid) + "/"
                        + String.valueOf(trackDetail.mtype);

                URL url = new URL(tempUrl);
                URLConnection conection = url.openConnection();
                conection.connect();

                // Taken from the response header; URLConnection gives -1 when the length is
                // unknown.
                int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

                String storagePath = Environment.getExternalStorageDirectory().toString() + "/jazzgoa" + fileName;

                OutputStream output = new FileOutputStream(storagePath);

                byte data[] = new byte[1024];

                long total = 0;
                int count ;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent done; for example, 512,000 of 2,048,000 bytes gives 25. This task
                    // has no onProgressUpdate override, so the values are not shown. A length of 0
                    // makes the division throw into the catch as a failure, and a length of -1
                    // gives negative values.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // Reached only when the whole stream has been copied and both streams closed.
                status = "downloaded";

            } catch (Exception e) {

                Log.e("Error: ", String.valueOf(e));
                // Any failure, such as a bad URL, an I/O error or the zero-length division,
                // returns null, which onPostExecute stores as the final status.
                status = null;
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status)
        {
            // Runs on the UI thread. The row found by fileName gets the final status, then the
            // download button and a toast report the outcome.
            dbHelper = new DatabaseHelper(getBaseContext());
            dbHelper.ChangeDownloadStatus(fileName, status);
            dbHelper.close();


            SetDownloadImage(status);
            if (status == null) {
                Toast.makeText(getApplicationContext(), "Track " + trackName
                        + " downloaded failed. Try again!", Toast.LENGTH_LONG).show();
            } else if (status == "downloaded") {
                Toast.makeText(getApplicationContext(), "Track " + trackName
                        + " downloaded successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Track " + trackName
                        + " downloaded failed. Try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Before the controller exists this reports STATE_STOPPED, which IsPlaying and HideMaxPlayer
     * treat as not playing.
     */
    protected int GetMediaPlayerState() {
        int state = PlaybackStateCompat.STATE_STOPPED;
        if(mMediaControllerCompat != null)
            state = mMediaControllerCompat.getPlaybackState().getState();
        return state;
    }
}
