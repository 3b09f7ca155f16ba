/*
 * Reads every stored favorite master from DatabaseHelper, page by page from index 0, and shows
 * them through a MasterAdapter in a list built once when the view is created.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeza.jazzgoa.Adapters.MasterAdapter;
import com.zenmeza.jazzgoa.Helpers.DatabaseHelper;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored favorite masters, read page by page until a short page ends the list.
 */
public class FavoriteFragment extends Fragment {

    public FavoriteFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_fragment, container, false);
        RecyclerView favorite_recycleview = view.findViewById(R.id.favorite_list);
        favorite_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));

        DatabaseHelper db = new DatabaseHelper(getActivity());
        List<LocalMasterDetail> list = new ArrayList<>();
        List<LocalMasterDetail> page;
        int index = 0;
        // A page of exactly 25 means more may follow. With 30 favorites, pages 0 and 1 give 25 and
        // 5 and the loop stops. Changes made elsewhere show only when the view is rebuilt.
        do {
            page = db.LoadFavoriteMasters(index++);
            list.addAll(page);
        } while (page.size() == 25);

        favorite_recycleview.setAdapter(new MasterAdapter(list, getActivity()));
        return view;
    }
}
