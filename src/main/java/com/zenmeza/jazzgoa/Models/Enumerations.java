package com.zenmeza.jazzgoa.Models;

public class Enumerations {

    /**
     * The screens MainActivity.LoadFragement can put in the content area.
     */
    public enum SegementType {
        Genre, Broadcast, Search, Favorite, Like, Settings, Downloads, Privacy, About, Detail
    }

    /**
     * What the play buttons show: the spinner while loading, or the pause or play icon.
     */
    public enum AudioItemState {
        Load, Play, Pause
    }
}
