package com.zenmeza.jazzgoa.Models;

/**
 * A track of a master (muid, mtype) as stored in the track table and sent by the server. download
 * holds the local file name and status the download state.
 */
public class LocalTrackDetail {
    public int uid;
    public String name;
    public String detail;
    public int muid;
    public int mtype;
    public String artist;
    public String genre;
    public boolean liked;
    public String download;
    public String status;
}
