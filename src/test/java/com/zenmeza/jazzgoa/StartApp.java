package com.zenmeza.jazzgoa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts JazzGoa the way a user does, with Robolectric as the phone (see Host), prints what the
 * screen shows and draws it to target/screen.png; then opens the first genre, lets it play and
 * draws the player to target/player.png. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();
        RecyclerView genres = activity.findViewById(R.id.genre_list);
        Host.idleUntil(() -> genres.getChildCount() > 0);
        long pictures = System.currentTimeMillis() + 1000;
        Host.idleUntil(() -> System.currentTimeMillis() > pictures);
        Show(activity.getWindow().getDecorView(), "screen");

        genres.getChildAt(0).findViewById(R.id.card_lyt).performClick();
        Host.idleUntil(() -> Host.playing(activity));
        Show(activity.findViewById(R.id.maxplayer), "player");
    }

    static void Show(View root, String name) throws Exception {
        System.out.println("---- " + name + " ----");
        Print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(drawn to target/" + name + ".png)");
    }

    static void Print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
