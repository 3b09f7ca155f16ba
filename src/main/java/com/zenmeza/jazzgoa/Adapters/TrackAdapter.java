/*
 * Lists the tracks of one collection as cards with name, trimmed detail and cover image. A tap
 * asks the hosting activity to reset its player with the whole track list and the tapped position.
 * The constructor's title is not shown on the cards. It becomes the name and detail of a
 * placeholder master entry built on each tap. The cover comes from the same master-image path used
 * for master cards, keyed by the track's uid and mtype, and is requested only when a connection is
 * reported.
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
import com.zenmeza.jazzgoa.Models.LocalTrackDetail;
import com.zenmeza.jazzgoa.R;

import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.MyViewHolder> {
    private List<LocalTrackDetail> tracklist;
    Context context;
    /**
     * Used only at click time, as name and detail of the placeholder master entry.
     */
    String title;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView song_title, song_description;
        LinearLayout card_lyt;
        ImageView song_image;
        String id, name, type;


        public MyViewHolder(View view) {
            super(view);
            song_title = view.findViewById(R.id.song_title);
            song_description = view.findViewById(R.id.song_description);
            card_lyt = view.findViewById(R.id.card_lyt);
            song_image = view.findViewById(R.id.song_image);

        }
    }

    public TrackAdapter(List<LocalTrackDetail> tracklist, Context context, String title) {
        this.tracklist = tracklist;
        this.context = context;
        this.title = title;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        LocalTrackDetail track = tracklist.get(position);
        holder.song_title.setText(track.name);
        // Detail must be non-null, since it is trimmed before display.
        holder.song_description.setText(track.detail.trim());
        holder.id = String.valueOf(track.uid);
        holder.name = track.name;
        // The track's mtype, not a type field, supplies the second part of the image path.
        holder.type = String.valueOf(track.mtype);

        // Without a connection the disc icon replaces any cover left on a recycled holder.
        if (InternetConnection.checkConnection(context)) {
            Picasso.with(context).load("https://music-app.example/api/player/getmasterimage/" + holder.id + "/" + holder.type).placeholder(R.drawable.disc_icon).error(R.drawable.disc_icon).into(holder.song_image);
        } else {
            holder.song_image.setImageResource(R.drawable.disc_icon);
        }

        holder.card_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry per tap with uid 0 and type -1 stands for the list itself rather
                // than a server master. The player receives it together with the full list and the
                // tapped index, for example index 4 of a 10-track list.
                LocalMasterDetail masterDetail = new LocalMasterDetail();
                masterDetail.uid=0;
                masterDetail.type=-1;
                masterDetail.name = title;
                masterDetail.detail = title;
                ((MainActivity) context).ResetPlayer(masterDetail,tracklist,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tracklist == null ? 0 : tracklist.size();
    }
}
