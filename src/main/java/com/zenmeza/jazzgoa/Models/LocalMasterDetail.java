package com.zenmeza.jazzgoa.Models;

/**
 * A genre or broadcast as stored in the master table and sent by the server; Gson fills it by
 * field name.
 */
public class LocalMasterDetail {
    public int uid;
    public String name;
    public String detail;
    public int type;
    public boolean favorite;
}
