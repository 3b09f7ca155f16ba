package com.zenmeza.jazzgoa.Models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenmeza.jazzgoa.Helpers.SharedPreferenceHelper;

public class InternetConnection {

    /**
     * True only while a network is connected and the Offline Mode setting is off. Offline Mode
     * makes the app behave as if there were no network.
     */
    public static boolean checkConnection(Context context) {
        if (new SharedPreferenceHelper(context).GetOfflineMode()) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
