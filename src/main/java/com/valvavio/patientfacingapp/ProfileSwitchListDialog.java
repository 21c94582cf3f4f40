/*
 * Title-less dialog that hosts a vertical list driven by the adapter it is given. The adapter is
 * attached in onCreate, so the list is built the first time the dialog is shown; row taps are
 * handled entirely by that adapter.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dialog showing the profile switch list of {@link SettingsActivity}; the adapter handles taps.
 */
public class ProfileSwitchListDialog extends Dialog {

    private Activity activity;
    private RecyclerView.Adapter adapter;

    public ProfileSwitchListDialog(Activity activity, RecyclerView.Adapter adapter) {
        super(activity);
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_switch_list_dialog);

        RecyclerView recyclerView = findViewById(R.id.profileSwitchList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
