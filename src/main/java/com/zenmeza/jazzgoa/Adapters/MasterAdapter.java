/*
 * Renders master entries as cards with name, trimmed detail and a cover image, and routes two taps
 * to the hosting activity. The info icon opens the entry's detail view, and the card itself starts
 * the player at index 0. Binding copies the entry's uid and type into the holder as strings, and
 * those two strings form the path of the image request. Picasso fetches the image only when a
 * connection is reported. Otherwise, and also while loading or on failure, the disc icon is shown.
 */
package com.zenmeza.jazzgoa.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenmeza.jazzgoa.MainActivity;
import com.zenmeza.jazzgoa.Models.InternetConnection;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.R;

import java.util.List;

public class MasterAdapter extends RecyclerView.Adapter<MasterAdapter.MyViewHolder> {
    private List<LocalMasterDetail> masterList;
    /**
     * Must be a MainActivity, since both click listeners cast it to one.
     */
    Context context;
    LocalMasterDetail master;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView song_title, song_description;
        LinearLayout card_lyt;
        ImageView song_image, song_info_btn;
        String id, name, type, detail;


        public MyViewHolder(View view) {
            super(view);
            song_title = view.findViewById(R.id.song_title);
            song_description = view.findViewById(R.id.song_description);
            song_info_btn = view.findViewById(R.id.song_info_icon);
            card_lyt = view.findViewById(R.id.card_lyt);
            song_image = view.findViewById(R.id.song_image);
        }
    }

    public MasterAdapter(List<LocalMasterDetail> masterList, Context context) {
        this.masterList = masterList;
        this.context = context;
    }

    @Override
    public MasterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.style_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        LocalMasterDetail master = masterList.get(position);
        holder.song_title.setText(master.name);
        // Detail must be non-null; the text is trimmed for display only.
        holder.song_description.setText(master.detail.trim());
        holder.detail = master.detail;
        holder.id = String.valueOf(master.uid);
        holder.name = master.name;
        holder.type = String.valueOf(master.type);

        // Checked on every bind, so rows bound after the connection returns request their image
        // again.
        if (InternetConnection.checkConnection(context)) {
            // Example: uid 12 and type 3 request the image path ending in /12/3. The disc icon
            // shows until the image arrives and stays if loading fails.
            Picasso.with(context).load("https://music-app.example/api/player/getmasterimage/" + holder.id + "/" + holder.type).placeholder(R.drawable.disc_icon).error(R.drawable.disc_icon).into(holder.song_image);
        } else {
            // Replaces any cover a recycled holder still shows from a previous row.
            holder.song_image.setImageResource(R.drawable.disc_icon);
        }

        holder.song_info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).SwitchToMasterDetail(masterList.get(position));
            }
        });

        holder.card_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ((MainActivity) context).OpenPlayer(masterList.get(position),0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return masterList == null ? 0 : masterList.size();
    }
}
