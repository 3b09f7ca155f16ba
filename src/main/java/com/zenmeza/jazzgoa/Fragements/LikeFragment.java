/*
 * Builds the liked-tracks screen. onCreateView inflates the layout, reads every page of liked
 * tracks from DatabaseHelper into one list and hands that list to a TrackAdapter with the title
 * "Likes".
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
import com.zenmeza.jazzgoa.Models.LocalTrackDetail;
import com.zenmeza.jazzgoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The liked tracks, read page by page; a tap plays the list titled "Likes" from that track.
 */
public class LikeFragment extends Fragment {

    public LikeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.like_fragment, container, false);
        RecyclerView like_recycleview = view.findViewById(R.id.like_list);
        like_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));

        DatabaseHelper db = new DatabaseHelper(getActivity());
        List<LocalTrackDetail> list = new ArrayList<>();
        List<LocalTrackDetail> page;
        // Page indexes start at 0 and rise by one on each pass.
        int index = 0;
        // Reading goes on while a page holds exactly 25 entries, so 30 likes take two reads (25,
        // then 5). 50 likes take three reads, the last returning an empty page.
        do {
            page = db.LoadLikedTracks(index++);
            list.addAll(page);
        } while (page.size() == 25);

        // All pages are read before the view is returned, so the adapter gets the complete list at
        // once.
        like_recycleview.setAdapter(new TrackAdapter(list, getActivity(), "Likes"));
        return view;
    }
}
