package com.zenmeza.jazzgoa.Fragements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The About screen, with the site's privacy page in its WebView.
 */
public class PrivacyFragment extends AboutFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        aboutus_webview.loadUrl("https://music-app.example/privacy");
        return view;
    }
}
