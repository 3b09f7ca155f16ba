package com.zenmeza.jazzgoa.Models;

import java.util.List;

/**
 * Body of a gettracklist reply: one page of a master's tracks.
 */
public class ServerTrackDetail {
    public List<LocalTrackDetail> Data;
}
