package com.zenmeza.jazzgoa.Models;

import java.util.List;

/**
 * Body of a getmasters reply: one page of masters.
 */
public class ServerMasterDetail {
    public List<LocalMasterDetail> Data;
}
