package com.zenmeza.jazzgoa.Models;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * The player's seek bar. MainActivity's timer sets its progress; no media controller is attached
 * to it.
 */
public class MediaSeekBar extends AppCompatSeekBar {

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called when the activity releases its media resources. Nothing is attached, so nothing is
     * left to release.
     */
    public void disconnectController() {
    }
}
