/*
 * A ViewModel exposing a LocalMasterDetail list and an int Total as public fields that callers
 * assign directly.
 */
package com.zenmeza.jazzgoa.ViewModels;

import android.arch.lifecycle.ViewModel;

import com.zenmeza.jazzgoa.Models.LocalMasterDetail;

import java.util.List;

public class MasterViewModel extends ViewModel {
    public List<LocalMasterDetail> masters;
    public int Total;
}
