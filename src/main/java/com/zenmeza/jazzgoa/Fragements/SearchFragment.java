/*
 * Lists favorite masters that match a query as it is typed. onCreateView sets up the list and the
 * database helper and attaches a watcher to the search box. Each edit calls Search, which reads
 * every matching page and puts a new MasterAdapter on the list. onCreateView must run before any
 * edit, because Search relies on the two fields it sets.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenmeza.jazzgoa.Adapters.MasterAdapter;
import com.zenmeza.jazzgoa.Helpers.DatabaseHelper;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the favorite genres by name as the query is typed.
 */
public class SearchFragment extends Fragment {
    /**
     * Set in onCreateView and used by Search on every edit.
     */
    private RecyclerView search_recycleview;
    private DatabaseHelper db;

    public SearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        search_recycleview = view.findViewById(R.id.search_list);
        search_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        db = new DatabaseHelper(getActivity());

        EditText search_text = view.findViewById(R.id.search_text);
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Called after each change, including the change that empties the box. The text is
            // passed on exactly as typed, with no trimming and no minimum length.
            @Override
            public void afterTextChanged(Editable s) {
                Search(s.toString());
            }
        });

        return view;
    }

    private void Search(String query) {
        List<LocalMasterDetail> list = new ArrayList<>();
        List<LocalMasterDetail> page;
        int index = 0;
        // Paged the same way as the liked list: reading continues while a page holds exactly 25
        // entries. For example, 30 matches give pages of 25 and 5, which takes two reads.
        do {
            page = db.SearchFavoriteMasters(query, index++);
            list.addAll(page);
        } while (page.size() == 25);

        // Each search builds a new adapter instead of updating the old one, so the list always
        // shows only the latest query's results.
        search_recycleview.setAdapter(new MasterAdapter(list, getActivity()));
    }
}
