/*
 * Shows broadcast entries in a vertical list that loads further pages from the server as the user
 * scrolls to its end. Each load checks connectivity, then posts a Volley form request for the
 * current page with size 25 and shows a spinner until a reply arrives. The JSON reply is parsed
 * with Gson, and its Data entries are appended to one list shared with the adapter. The scroll
 * listener and the request callbacks share the page index, which the listener advances and
 * getParams reads. They also share the loading gate, which the listener clears and a successful
 * reply sets again.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.jazzgoa.Adapters.BroadcastAdapter;
import com.zenmeza.jazzgoa.Models.InternetConnection;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.Models.ServerMasterDetail;
import com.zenmeza.jazzgoa.R;
import com.zenmeza.jazzgoa.ViewModels.BroadcastViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastFragment extends Fragment {
    private RecyclerView song_recycleview;
    private BroadcastAdapter adapter;
    /**
     * Once the adapter exists it reads this same list; replies append to it rather than replace
     * it.
     */
    private List<LocalMasterDetail> list;

    private int mLoadedItems = 0;

    LinearLayoutManager linearLayoutManager;

    /**
     * Refreshed on each downward scroll and used only for the end-of-list test.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * One-based page number sent as Index. The first load sends 1, and each scroll-triggered load
     * raises it by one before the request.
     */
    int current_page_index = 1;
    /**
     * Gates scroll-triggered loads. It is cleared when a request starts and set again when a page
     * arrives, so one scroll burst sends only one request.
     */
    private boolean loading = true;
    private BroadcastViewModel mViewModel;
    private RequestQueue queue;

    public BroadcastFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.broadcast_fragment, container, false);
        song_recycleview = view.findViewById(R.id.broadcast_list_api);
        // Item changes never resize the RecyclerView itself, so it can skip relayout of its own
        // bounds when pages are appended.
        song_recycleview.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getActivity());

        song_recycleview.setLayoutManager(linearLayoutManager);

        song_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward and zero scrolls never trigger a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: with 25 items loaded, 7 children on screen and first visible
                        // position 18, 7 + 18 = 25 reaches the total, so page 2 is requested. With
                        // first visible position 10 the sum is 17 and nothing happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            // Raised before the call so getParams sends the new page number.
                            current_page_index = current_page_index + 1;
                            LoadBroadcasts();
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The list exists before the first load, so the adapter and the parser share this
        // instance. A recreated view starts again from page 1 with a new adapter on it.
        list = new ArrayList<>();
        adapter = null;
        current_page_index = 1;

        LoadBroadcasts();

        return view;
    }

    /**
     * Runs once when the view is created, then from the scroll listener for each further page.
     */
    private void LoadBroadcasts() {
        if (InternetConnection.checkConnection(getActivity())) {
            BroadcastList();
        } else {
            // Offline, the list is cleared instead of fetched, and the adapter is told so.
            if (list != null)
                list.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts one page request. Volley delivers both listeners on the main thread, so they may touch
     * the views and the list directly.
     */
    private void BroadcastList() {

        // A new spinner for each request, dismissed by whichever listener runs.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Please Wait");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

        // Covers a call made before onCreateView set up the list.
        if (list == null)
            list = new ArrayList<>();


        StringRequest request = new StringRequest(Request.Method.POST, "https://music-app.example/api/player/getmasters", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();

                        Log.d("real", response);
                        ServerMasterDetail serverData;

                        // An empty body shows a toast and leaves the list and adapter as they
                        // were.
                        if (!response.isEmpty()) {
                            Gson gson = new Gson();
                            // The TypeToken gives Gson the target type. The reply's Data entries
                            // then follow the entries from earlier pages.
                            serverData = gson.fromJson(response, new TypeToken<ServerMasterDetail>() {
                            }.getType());
                            BroadcastFragment.this.list.addAll(serverData.Data);

                            // On the first filled reply, the adapter is built on the shared list
                            // and attached to the view. Later pages only need the notify call.
                            if (adapter == null) {
                                adapter = new BroadcastAdapter(list, getActivity());
                                song_recycleview.setAdapter(adapter);
                            }
                             adapter.notifyDataSetChanged();
                             // The next scroll to the end may ask for the following page.
                             loading = true;
                        } else {
                            Toast.makeText(getActivity(), "no data found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors dismiss the spinner just as a success does, then log the error before
                // choosing a toast.
                progress.dismiss();
                Log.d("error", String.valueOf(error));
                // Any other NetworkError is only logged. Server errors, no connection and timeouts
                // show a toast.
                if (!(error instanceof NetworkError) || error instanceof NoConnectionError) {
                    if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), "something went wrong ,Please wait", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), "TimeoutError", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ObjectID", "null");
                map.put("Type", "2");
                map.put("Index", String.valueOf(current_page_index));
                // Page size. Each scroll-triggered load asks for the next 25 entries.
                map.put("Size", "25");
                return map;
            }
        };
        // The first call builds the request queue and later pages reuse it.
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity());
        int socketTimeout = 10000;
        // Sets a 10-second timeout with one retry. With backoff multiplier 1, Volley doubles the
        // timeout for the retry to 20 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        queue.add(request);
    }
}
