/*
 * Lists every downloaded track in one RecyclerView. Pages are read from DatabaseHelper from index
 * 0 until one comes back shorter than 25, then joined and handed to a TrackAdapter titled
 * Downloads. The back button asks MainActivity to show the Settings segment.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeza.jazzgoa.Adapters.TrackAdapter;
import com.zenmeza.jazzgoa.Helpers.DatabaseHelper;
import com.zenmeza.jazzgoa.MainActivity;
import com.zenmeza.jazzgoa.Models.Enumerations.SegementType;
import com.zenmeza.jazzgoa.Models.LocalTrackDetail;
import com.zenmeza.jazzgoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded tracks, read page by page, titled "Downloads", with a back button to the
 * Settings segment.
 */
public class DownloadFragment extends Fragment {

    public DownloadFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_fragment, container, false);
        RecyclerView download_recycleview = view.findViewById(R.id.download_list);
        download_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));

        // getActivity() is cast to MainActivity, so this fragment only works inside that activity.
        view.findViewById(R.id.bck_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SwitchToMaster(SegementType.Settings);
            }
        });

        DatabaseHelper db = new DatabaseHelper(getActivity());
        List<LocalTrackDetail> list = new ArrayList<>();
        List<LocalTrackDetail> page;
        int index = 0;
        // The loop always reads at least one page. With 27 downloads, index 0 gives 25 rows and
        // index 1 gives 2, which ends it. A total that is a multiple of 25, such as 50, takes one
        // more read that returns an empty page.
        do {
            page = db.LoadDownloadedTracks(index++);
            list.addAll(page);
        } while (page.size() == 25);

        download_recycleview.setAdapter(new TrackAdapter(list, getActivity(), "Downloads"));
        return view;
    }
}
