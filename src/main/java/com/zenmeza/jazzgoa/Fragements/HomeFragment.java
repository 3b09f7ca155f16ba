/*
 * Shows the Genre tab's masters and adds the Broadcast tab on demand. The first page is requested
 * when the view is built. Later, a downward scroll that reaches the last item while loading is
 * true switches loading off, advances current_page_index and asks for the next page. GenreList
 * posts that page number through one Volley queue, and a non-empty reply is appended to list, the
 * same object the MasterAdapter holds, before loading is switched back on. Selecting a tab swaps
 * visibility between the genre list and the broadcast container.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenmeza.jazzgoa.Adapters.MasterAdapter;
import com.zenmeza.jazzgoa.Models.InternetConnection;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.Models.ServerMasterDetail;
import com.zenmeza.jazzgoa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Genre segment: genre masters fetched 25 at a time into one shared list, and a second tab
 * that hosts BroadcastFragment.
 */
public class HomeFragment extends Fragment {
    private RecyclerView genre_recycleview;
    private View broadcast_container;
    private MasterAdapter adapter;
    /**
     * The adapter holds this same list, so it is only changed in place (addAll, clear) and then
     * followed by notifyDataSetChanged.
     */
    private List<LocalMasterDetail> list = new ArrayList<>();

    /**
     * Kept in a field so the scroll listener can ask it for the visible and total item counts.
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * The page number sent as Index, starting at 1; loading gates scroll-triggered requests as in
     * BroadcastFragment.
     */
    int current_page_index = 1;
    /**
     * Starts true so the first scroll to the end may ask for page 2; the request made from
     * onCreateView does not check it.
     */
    private boolean loading = true;
    /**
     * Created on the first request and reused by later ones.
     */
    private RequestQueue queue;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        genre_recycleview = view.findViewById(R.id.genre_list);
        broadcast_container = view.findViewById(R.id.broadcast_container);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        genre_recycleview.setLayoutManager(linearLayoutManager);
        adapter = new MasterAdapter(list, getActivity());
        genre_recycleview.setAdapter(adapter);

        genre_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The end test: with 10 children on screen, the first visible at position 15 and
                // 25 items in all, 10 + 15 >= 25 holds, so the next page is requested.
                if (dy > 0 && loading
                        && linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition()
                        >= linearLayoutManager.getItemCount()) {
                    // Cleared before the request so further scroll events cannot send the same
                    // page again while it is in flight.
                    loading = false;
                    // The index moves on before the request is sent, so page 2 follows the initial
                    // page 1.
                    current_page_index = current_page_index + 1;
                    LoadGenres();
                }
            }
        });

        // The Broadcast tab is created on first use and kept while this fragment lives.
        TabLayout tabs = view.findViewById(R.id.home_tabs);
        tabs.addTab(tabs.newTab().setText("Genre"));
        tabs.addTab(tabs.newTab().setText("Broadcast"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the Broadcast tab, the second one added.
                boolean broadcast = tab.getPosition() == 1;
                if (broadcast && getChildFragmentManager().findFragmentById(R.id.broadcast_container) == null) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.broadcast_container, new BroadcastFragment()).commit();
                }
                // Only visibility is swapped; the genre list and its loaded pages stay in memory
                // while broadcasts are shown.
                broadcast_container.setVisibility(broadcast ? View.VISIBLE : View.GONE);
                genre_recycleview.setVisibility(broadcast ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Page 1 is fetched here directly, without the loading check.
        LoadGenres();

        return view;
    }

    /**
     * Offline also covers the Offline Mode setting, since checkConnection returns false whenever
     * it is on. This path does not set loading back to true.
     */
    private void LoadGenres() {
        if (InternetConnection.checkConnection(getActivity())) {
            GenreList();
        } else {
            // Offline, the list is cleared instead of fetched.
            list.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void GenreList() {
        // A progress dialog is shown for each page and dismissed in both the success and the error
        // listener.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Please Wait");
        progress.setIndeterminate(true);
        progress.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://music-app.example/api/player/getmasters", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();

                        // An empty body means no more pages; loading stays off, so no further
                        // page is asked for.
                        if (!response.isEmpty()) {
                            // Gson maps the reply onto ServerMasterDetail, and its Data entries
                            // are appended after the pages already shown.
                            ServerMasterDetail serverData = new Gson().fromJson(response, ServerMasterDetail.class);
                            list.addAll(serverData.Data);
                            adapter.notifyDataSetChanged();
                            // Only a page that actually arrived re-arms the scroll trigger.
                            loading = true;
                        } else {
                            Toast.makeText(getActivity(), "no data found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors leave loading false, so scrolling sends no further request after a failure.
            // Only server and timeout errors show a toast; others are only logged.
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Log.d("error", String.valueOf(error));
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "something went wrong ,Please wait", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "TimeoutError", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // ObjectID is sent as the text null and Type as 0 for every genre page; Size
                // matches the 25 used by the paging checks.
                map.put("ObjectID", "null");
                map.put("Type", "0");
                map.put("Index", String.valueOf(current_page_index));
                map.put("Size", "25");
                return map;
            }
        };
        // Initial timeout of 10 s with one retry. The multiplier of 1 adds the current timeout
        // again, so the retry waits 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());
        queue.add(request);
    }
}
