/*
 * Shows each broadcast entry of a caller-supplied list as a card with its name and trimmed detail
 * text, and hands a tapped entry to the hosting activity's player with start index 0.
 * onCreateViewHolder inflates the broadcast_card layout, and onBindViewHolder fills a recycled
 * holder from the entry at the given position. The list is read directly, not copied, so whoever
 * changes it must call notifyDataSetChanged on this adapter.
 */
package com.zenmeza.jazzgoa.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.jazzgoa.MainActivity;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.R;

import java.util.List;

public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastAdapter.MyViewHolder> {
    private List<LocalMasterDetail> masterList;
    /**
     * Must be a MainActivity, because the card click casts it to one.
     */
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView song_title, song_description;
        LinearLayout card_lyt;
        String id, name, type, detail;


        public MyViewHolder(View view) {
            super(view);
            song_title = view.findViewById(R.id.song_title);
            song_description = view.findViewById(R.id.song_description);
            card_lyt = view.findViewById(R.id.card_lyt);

        }
    }

    public BroadcastAdapter(List<LocalMasterDetail> masterList, Context context) {
        this.masterList = masterList;
        this.context = context;
    }

    @Override
    public BroadcastAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.broadcast_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listener below keeps the entry bound at this moment, even if the
        // holder is later rebound.
        final LocalMasterDetail master = masterList.get(position);
        holder.song_title.setText(master.name);
        // Detail must be non-null here; only the shown text is trimmed, while the holder keeps the
        // untrimmed value.
        holder.song_description.setText(master.detail.trim());
        holder.detail = master.detail;
        holder.id = String.valueOf(master.uid);
        holder.name = master.name;
        holder.type = String.valueOf(master.type);

        holder.card_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).OpenPlayer(master,0);
            }
        });


    }

    @Override
    public int getItemCount() {
        // No null check, so the list given to the constructor must not be null.
        return masterList.size();
    }


}
