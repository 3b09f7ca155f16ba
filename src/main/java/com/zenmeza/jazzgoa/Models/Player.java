package com.zenmeza.jazzgoa.Models;

import java.util.List;

/**
 * The master loaded in the player, its track list and the position of the current track.
 */
public class Player {
    public int muid;
    public String title;
    public String detail;
    public String mtype;
    public List<LocalTrackDetail> tracks;
    public LocalTrackDetail currentTrack;
    public int currentTrackAt;

    public Player(int muid, String title, String detail, String mtype, List<LocalTrackDetail> tracks, int trackAt) {
        this.muid = muid;
        this.title = title;
        this.detail = detail;
        this.mtype = mtype;
        this.tracks = tracks;
        setCurrentTrack(trackAt);
    }

    /**
     * A new master object built from the player's fields, for the favorite and like buttons.
     */
    public LocalMasterDetail getMaster() {
        LocalMasterDetail master = new LocalMasterDetail();
        master.uid = muid;
        master.name = title;
        master.detail = detail;
        master.type = Integer.parseInt(mtype);
        return master;
    }

    public boolean isNextTrackAvailable() {
        return currentTrackAt < tracks.size() - 1;
    }

    public void setNextTrack() {
        setCurrentTrack(currentTrackAt + 1);
    }

    public boolean isPreviousTrackAvailable() {
        return currentTrackAt > 0;
    }

    public void setPreviousTrack() {
        setCurrentTrack(currentTrackAt - 1);
    }

    public void setCurrentTrack(int trackAt) {
        currentTrackAt = trackAt;
        currentTrack = tracks.get(trackAt);
    }
}
