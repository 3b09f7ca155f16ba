/*
 * Builds one master's card with its name, detail, picture and a favorite button. The picture is
 * fetched by the master's uid and type only when checkConnection allows it; otherwise the disc
 * icon is shown. The button's first icon comes from the database, and each tap hands the master to
 * MainActivity and then redraws the icon from master.favorite.
 */
package com.zenmeza.jazzgoa.Fragements;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenmeza.jazzgoa.Helpers.DatabaseHelper;
import com.zenmeza.jazzgoa.MainActivity;
import com.zenmeza.jazzgoa.Models.InternetConnection;
import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.R;

/**
 * A master's name, detail and image, with a favorite toggle. Shown as a dialog, or as plain
 * content when put into a container.
 */
public class DetailFragment extends DialogFragment {
    private LocalMasterDetail master;
    ImageView detail_favorite;

    /**
     * The master is kept as given and read each time the view is built; the tap handler reads its
     * favorite field after MainActivity has handled the tap.
     */
    public DetailFragment(LocalMasterDetail master) {
        this.master = master;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_fragment, container, false);
        ((TextView) view.findViewById(R.id.detail_name)).setText(master.name);
        ((TextView) view.findViewById(R.id.detail_detail)).setText(master.detail);

        // The image is loaded as MasterAdapter loads it.
        ImageView detail_image = view.findViewById(R.id.detail_image);
        if (InternetConnection.checkConnection(getActivity())) {
            Picasso.with(getActivity()).load("https://music-app.example/api/player/getmasterimage/" + master.uid + "/" + master.type).placeholder(R.drawable.disc_icon).error(R.drawable.disc_icon).into(detail_image);
        } else {
            detail_image.setImageResource(R.drawable.disc_icon);
        }

        detail_favorite = view.findViewById(R.id.detail_favorite);
        // The starting state is asked of the database rather than taken from master.favorite.
        SetFavoriteImage(new DatabaseHelper(getActivity()).IsFavoriteMaster(master));
        detail_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).UpdateFavoriteStatus(master, false);
                // The second argument passed is false; the icon is then drawn from master.favorite
                // as it stands once that call returns.
                SetFavoriteImage(master.favorite);
            }
        });

        return view;
    }

    /**
     * Must run only after detail_favorite has been found in the inflated view, since it sets that
     * view's image.
     */
    private void SetFavoriteImage(boolean favorite) {
        detail_favorite.setImageResource(favorite ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
    }
}
