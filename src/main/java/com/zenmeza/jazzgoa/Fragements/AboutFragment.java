/*
 * Shows the about page. A back button returns the hosting activity to the master view for the
 * settings segment, and a web view loads the app's site with JavaScript enabled.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.zenmeza.jazzgoa.MainActivity;
import com.zenmeza.jazzgoa.Models.Enumerations.SegementType;
import com.zenmeza.jazzgoa.R;

public class AboutFragment extends Fragment {
    private Button bck_iv;
    WebView aboutus_webview;

    public AboutFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        bck_iv = view.findViewById(R.id.bck_iv);
        aboutus_webview = view.findViewById(R.id.aboutus_webview);

        bck_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SwitchToMaster(SegementType.Settings);
            }
        });

        // Set before loadUrl so scripts on the first page load already run.
        aboutus_webview.getSettings().setJavaScriptEnabled(true);
        aboutus_webview.loadUrl("https://music-app.example");

        return view;
    }

}
