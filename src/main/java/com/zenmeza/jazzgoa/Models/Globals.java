package com.zenmeza.jazzgoa.Models;

/**
 * Position and duration of the playing track in milliseconds. AudioService writes them while it
 * plays; the player timer in MainActivity reads them.
 */
public class Globals {
    public static long CurrentDuration = 0;
    public static long CurrentPostion = 0;
}
