/*
 * Adapter that shows each string of the given array as one row and passes the tapped row's string
 * to a listener. The array is used as given for both the row count and binding, and the listener
 * receives the name rather than the position.
 */
package com.valvavio.patientfacingapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists the profile names of the switch popup in {@link SettingsActivity}; a tap hands the name
 * to the listener.
 */
public class ProfileSwitchAdapter extends RecyclerView.Adapter<ProfileSwitchAdapter.ProfileViewHolder> {

    private String[] names;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public ProfileSwitchAdapter(String[] names, RecyclerViewItemClickListener listener) {
        // Both references are kept as passed; nothing in the adapter changes the array.
        this.names = names;
        this.recyclerViewItemClickListener = listener;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_switch_list_row, parent, false);
        return new ProfileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, final int position) {
        holder.profileName.setText(names[position]);
        // A new listener is set on every bind and replaces the one from the view's previous row,
        // so a recycled view always reports the name it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewItemClickListener.clickOnItem(names[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the array length, so an empty array shows no rows.
        return names.length;
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public TextView profileName;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            profileName = itemView.findViewById(R.id.profileSwitchName);
        }
    }

    /**
     * Receives the name of the tapped profile.
     */
    public interface RecyclerViewItemClickListener {
        void clickOnItem(String name);
    }
}
