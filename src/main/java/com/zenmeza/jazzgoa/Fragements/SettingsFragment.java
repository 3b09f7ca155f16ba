/*
 * Builds the settings screen. Two switches mirror and store the quality and offline-mode flags
 * through SharedPreferenceHelper, and three rows hand navigation to the hosting MainActivity. The
 * switches get their saved state before their listeners are attached, so loading that state does
 * not write it back. After that, each toggle is stored at once.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenmeza.jazzgoa.Helpers.SharedPreferenceHelper;
import com.zenmeza.jazzgoa.MainActivity;
import com.zenmeza.jazzgoa.Models.Enumerations.SegementType;
import com.zenmeza.jazzgoa.R;

public class SettingsFragment extends Fragment {

    private LinearLayout about_lyt,privacy_lyt,download_lyt;
    private SwitchCompat quality,offlineMode;
    SharedPreferenceHelper localStorage;
    ConstraintLayout main_media_lyt;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment,container,false);

        about_lyt =  v.findViewById(R.id.about_lyt);
        privacy_lyt =  v.findViewById(R.id.privacy_lyt);
        download_lyt = v.findViewById(R.id.download_lyt);

        quality =v.findViewById(R.id.high_quality_switchButton);
        offlineMode = v.findViewById(R.id.offline_switchButton);

        // getActivity() supplies the context for preference access, so this must run while the
        // fragment is attached. Both switches show off when nothing was stored yet.
        localStorage = new SharedPreferenceHelper(getActivity());
        quality.setChecked(localStorage.GetQualitySetting());
        offlineMode.setChecked(localStorage.GetOfflineMode());

        // Each change is written immediately through the helper. There is no separate save step
        // when leaving the screen.
        quality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                localStorage.SetQualitySetting(isChecked);
            }
        });
        offlineMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                localStorage.SetOfflineMode(isChecked);
            }
        });

        // All three rows cast the host to MainActivity, so hosting this fragment in any other
        // activity throws ClassCastException on click. Each row passes the SegementType of the
        // page to open.
        about_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).SwitchToMaster(SegementType.About);
            }
        });
        privacy_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).SwitchToMaster(SegementType.Privacy);
            }
        });
        download_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).SwitchToMaster(SegementType.Downloads);
            }
        });
        return v;
    }
}
