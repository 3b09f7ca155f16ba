/*
 * Adds no members, so it behaves exactly like the base ViewModel class.
 */
package com.zenmeza.jazzgoa.ViewModels;

import android.arch.lifecycle.ViewModel;

public class BroadcastViewModel extends ViewModel {
}
