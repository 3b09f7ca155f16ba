/*
 * A ViewModel exposing a LocalTrackDetail list and an int Total as public fields that callers
 * assign.
 */
package com.zenmeza.jazzgoa.ViewModels;

import android.arch.lifecycle.ViewModel;

import com.zenmeza.jazzgoa.Models.LocalTrackDetail;

import java.util.List;

public class TrackViewModel extends ViewModel {
    public List<LocalTrackDetail> tracks;
    public int Total;
}
