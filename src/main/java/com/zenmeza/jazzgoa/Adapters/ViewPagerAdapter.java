/*
 * Builds one ViewPager slide per track, each with cover image, name and detail, and tells the
 * hosting activity which track number was tapped. instantiateItem inflates slider_item, adds it to
 * the container and returns the view itself as the page key. That is why isViewFromObject compares
 * by identity and destroyItem removes that same object. Unlike the card adapters, the image is
 * requested through Picasso without a connection check, with the disc icon as placeholder and
 * error image.
 */
package com.zenmeza.jazzgoa.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenmeza.jazzgoa.MainActivity;
import com.zenmeza.jazzgoa.Models.LocalTrackDetail;
import com.zenmeza.jazzgoa.R;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    private List<LocalTrackDetail> tracks;
    Context context;

    public ViewPagerAdapter(List<LocalTrackDetail> tracks, Context context) {
        this.context = context;
        this.tracks = tracks;

    }

    @Override
    public int getCount() {
        // Logs the count on every call; the pager may call this often.
        Log.d("TAG1", String.valueOf(tracks.size()));
         return tracks.size();

    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // The key is cast to LinearLayout here and in destroyItem, so slider_item's root must be a
        // LinearLayout.
        return v == ((LinearLayout) obj);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LocalTrackDetail track = tracks.get(position);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.slider_item, container, false);
        final String id = String.valueOf(track.uid);
        final String sType = String.valueOf(track.mtype);

        ImageView image = view.findViewById(R.id.slider_image);
        TextView title = view.findViewById(R.id.slider_title);
        TextView detail = view.findViewById(R.id.slider_detail);

        // The path ends in the track's uid and mtype, as in the track cards.
        Picasso.with(context).load("https://music-app.example/api/player/getmasterimage/"+id+ "/"+sType).placeholder(R.drawable.disc_icon).error(R.drawable.disc_icon).into(image);
        detail.setText(track.detail);
        title.setText(track.name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  ((MainActivity) context).SwitchToTrackNumber(position);
            }
        });

        // The pager expects instantiateItem to attach the page itself before returning its key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

}
