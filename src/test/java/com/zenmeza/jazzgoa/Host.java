/*
 * Brings the app up under Robolectric with everything it needs from a device. It starts a local
 * music server unless something already answers on loopback port 443, and tells ShadowMediaPlayer
 * each source's length from its WAV header. It creates AudioService and hands its binder to the
 * activity's media browser, then replaces the binder inside the activity's media controller with a
 * proxy that calls the session's callbacks directly. The static server and service are shared by
 * every later call, so start must run before forward, play or any read of service. idleUntil is
 * the polling loop the other helpers and the tests wait with.
 */
package com.zenmeza.jazzgoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.jazzgoa.Services.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Does the host's part for the app under Robolectric, as a phone would: starts the stand-in server
 * (stubs/MusicServer.java) unless one listens already, binds AudioService for the activity's media
 * browser, forwards the media controller's transport calls to the session (Robolectric's session
 * manager drops them), and lets ShadowMediaPlayer play what a device could: a WAV stream the
 * server sends or a WAV file on storage, for as long as its header says.
 */
public class Host {
    /**
     * The child process from startServer; null until one is started. Being static, it keeps a
     * second start in the same JVM from launching another, and the shutdown hook destroys it.
     */
    static java.lang.Process server;
    /**
     * Replaced on every start; forward and the tests read its private session and player fields
     * through it.
     */
    public static AudioService service;

    public static ActivityController<MainActivity> start() throws Exception {
        startServer();
        // ShadowMediaPlayer asks this provider about each data source it is given. The first 44
        // bytes are read as a canonical WAV header: the byte rate sits at offset 28 and the data
        // size at offset 40. For example, 80000 data bytes at 4000 bytes per second give 80000 *
        // 1000 / 4000 = 20000 ms. The 50 is the preparation delay in milliseconds. A short stream,
        // a non-200 answer or a byte rate of zero (division by zero) throws, and the catch turns
        // any of these into null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = open(Host.<String>field(source, "dataSource"))) {
                byte[] header = new byte[44];
                new DataInputStream(in).readFully(header);
                long bytesPerSecond = little(header, 28), size = little(header, 40);
                // size * 1000 is computed in long before the cast, so the product cannot overflow
                // int.
                return new ShadowMediaPlayer.MediaInfo((int) (size * 1000 / bytesPerSecond), 50);
            } catch (Exception e) {
                return null;
            }
        });

        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly instead of being bound, so onBind is called by hand to
        // get the binder that a real bind would return.
        service = Robolectric.buildService(AudioService.class).create().get();
        ComponentName name = new ComponentName(app, AudioService.class);
        // This has to be registered before the activity is set up, because setup connects the
        // activity's media browser, which binds to this component name.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name)));

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Passing null as previous accepts the first controller the activity creates.
        forward(activity.get(), null);
        return activity;
    }

    /** Waits for the activity's media controller that follows the previous one, and forwards its calls. */
    public static void forward(MainActivity activity, Object previous) throws Exception {
        // The comparison is by identity, and a null return keeps idleUntil polling until the field
        // holds an object other than previous.
        MediaControllerCompat controller = idleUntil(() -> {
            Object current = field(activity, "mMediaControllerCompat");
            return current != previous ? (MediaControllerCompat) current : null;
        });
        // mCbStub is the object inside the framework session that receives the controller's binder
        // calls, so calling it directly stands in for the system delivering them.
        Object callbacks = field(((MediaSessionCompat) field(service, "mMediaSessionCompat")).getMediaSession(), "mCbStub");
        MediaController framework = (MediaController) controller.getMediaController();
        Field binder = MediaController.class.getDeclaredField("mSessionBinder");
        binder.setAccessible(true);
        // Kept so that calls with no matching session callback still reach the real binder.
        Object original = binder.get(framework);
        // x(pkg, args...) on the controller becomes onX(pkg, pid, uid, args...) on the session.
        binder.set(framework, java.lang.reflect.Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    int count = args == null ? 0 : args.length;
                    // For example, "play" becomes "onPlay" and "seekTo" becomes "onSeekTo".
                    String on = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
                    try {
                        for (Method m : callbacks.getClass().getMethods()) {
                            // count > 0 is required because args[0] must be the package name. For
                            // seekTo(pkg, pos), count is 2, so the method needs 4 parameters;
                            // forwarded becomes {pkg, pid, uid, pos}, and arraycopy moves args[1]
                            // to forwarded[3].
                            if (m.getName().equals(on) && m.getParameterCount() == count + 2 && count > 0) {
                                Object[] forwarded = new Object[count + 2];
                                forwarded[0] = args[0];
                                forwarded[1] = Process.myPid();
                                forwarded[2] = Process.myUid();
                                System.arraycopy(args, 1, forwarded, 3, count - 1);
                                return m.invoke(callbacks, forwarded);
                            }
                        }
                        return method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so the caller sees the exception the
                        // callback itself threw.
                        throw e.getCause();
                    }
                }));
    }

    /** Taps a row of a list once the list shows it, and waits until its track plays. */
    public static void play(MainActivity activity, int list, int row) throws Exception {
        // Each step waits on the last. First the adapter must hold more than row items, then the
        // row is scrolled into view and its holder appears, then it is clicked. Last, the player
        // field must hold a new object while playing is true, which keeps a player that was
        // already running from ending the wait early.
        RecyclerView rows = activity.findViewById(list);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // scroll comes before the wait for the holder.
        rows.scrollToPosition(row);
        Object player = field(activity, "player");
        idleUntil(() -> rows.findViewHolderForAdapterPosition(row)).itemView.findViewById(R.id.card_lyt).performClick();
        idleUntil(() -> field(activity, "player") != player && playing(activity));
    }

    /** The title of a list's row, scrolled into view. */
    public static String title(RecyclerView rows, int at) throws Exception {
        rows.scrollToPosition(at);
        // Goes through idleUntil so that the scroll's layout pass runs before the holder is read.
        return ((TextView) idleUntil(() -> rows.findViewHolderForAdapterPosition(at)).itemView.findViewById(R.id.song_title)).getText().toString();
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int icon(View view) {
        // getCreatedFromResId gives the drawable's resource id, so tests can compare icons against
        // R.drawable values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** True once the session plays and the activity has been told so: its spinner is gone. */
    public static boolean playing(MainActivity activity) {
        return activity.GetMediaPlayerState() == PlaybackStateCompat.STATE_PLAYING
                && activity.findViewById(R.id.max_player_progress).getVisibility() != View.VISIBLE;
    }

    /** Runs the main looper, with real time for the network threads, until the value is there. */
    public static <T> T idleUntil(Callable<T> value) throws Exception {
        // The deadline is 20 s of wall-clock time. Each round sleeps 20 ms of real time for the
        // background threads and then advances the main looper's clock by 20 ms. A result counts
        // once it is neither null nor Boolean.FALSE, so a Boolean condition returns on true and
        // any other value returns as soon as it exists.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("timed out waiting");
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // Walks up the superclasses until one declares the name, which also reaches inherited
        // private fields. The unchecked cast means a wrong T shows up as a ClassCastException at
        // the caller.
        Class<?> type = owner.getClass();
        while (Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static InputStream open(String source) throws Exception {
        // Only sources starting with "https:" go over the network; anything else is opened as a
        // file path.
        if (!source.startsWith("https:")) {
            return new FileInputStream(new File(source));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IllegalArgumentException(source + " answered " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }

    static long little(byte[] bytes, int at) {
        // Reads four bytes as an unsigned little-endian 32-bit value. & 0xFFL stops sign
        // extension, so the bytes A0 0F 00 00 give 0x0FA0 = 4000.
        return (bytes[at] & 0xFFL) | (bytes[at + 1] & 0xFFL) << 8 | (bytes[at + 2] & 0xFFL) << 16 | (bytes[at + 3] & 0xFFL) << 24;
    }

    /**
     * synchronized so that concurrent callers cannot both start a process. The server source runs
     * through the same java executable as this JVM, with its output in target/stubs.log. The loop
     * checks the port every 200 ms for up to 60 s and fails early if the process exits.
     */
    static synchronized void startServer() throws Exception {
        if (listening() || server != null) {
            return;
        }
        File project = new File(System.getProperty("user.dir"));
        server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "stubs/MusicServer.java")
                .directory(project).redirectErrorStream(true)
                .redirectOutput(new File(project, "target/stubs.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!listening()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stand-in server did not start: see target/stubs.log");
            }
            Thread.sleep(200);
        }
    }

    static boolean listening() {
        // Any successful TCP connect counts as listening; any exception counts as not listening.
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
