/*
 * Turns each map in the activity's list into one row of the action list. Each row shows either a
 * reminder with Done and Missed buttons or a per-task summary, both inside the same inflated
 * layout. The list view asks getCount and then getView for each visible position; getView hides
 * one half of the row and fills the other. The buttons call back into the owning
 * ActionListActivity with the row's reminder id.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Backs the list of {@link ActionListActivity}. A row map with "Reminder" = "reminder" is a
 * reminder (ReminderId, ReminderName, ReminderTime, ReminderDate, ReminderRecordType) with done
 * and missed actions; "summary" is a per-task summary (SummaryName, SummaryBy, SummaryIgnore,
 * SummaryMissed, SummaryCompleted, SummaryType).
 */
public class ActionListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    /**
     * The activity must be an ActionListActivity, since the button listeners cast it to that type
     * when clicked; the list is kept by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    public ActionListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.action_list_row, parent, false);

        LinearLayout reminderLayout = vi.findViewById(R.id.actionReminderLayout);
        LinearLayout summaryLayout = vi.findViewById(R.id.actionSummaryLayout);

        final HashMap<String, String> row = data.get(position);

        // The literal is the receiver, so a missing or null Reminder value falls to the reminder
        // branch instead of throwing; "Summary" and "SUMMARY" also count as summaries.
        if ("summary".equalsIgnoreCase(row.get("Reminder"))) {
            // Both halves exist in every row, so each branch sets both visibilities; otherwise a
            // recycled reminder row shown for a summary would keep its reminder half visible.
            reminderLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.VISIBLE);

            ((TextView) vi.findViewById(R.id.actionSummaryName)).setText(row.get("SummaryName"));
            ((TextView) vi.findViewById(R.id.actionSummaryType)).setText(row.get("SummaryType"));
            ((TextView) vi.findViewById(R.id.actionSummaryBy)).setText(row.get("SummaryBy"));
            ((TextView) vi.findViewById(R.id.actionSummaryCompleted)).setText(row.get("SummaryCompleted"));
            ((TextView) vi.findViewById(R.id.actionSummaryMissed)).setText(row.get("SummaryMissed"));
            ((TextView) vi.findViewById(R.id.actionSummaryIgnore)).setText(row.get("SummaryIgnore"));
        } else {
            reminderLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.GONE);

            ((TextView) vi.findViewById(R.id.actionReminderName)).setText(row.get("ReminderName"));
            ((TextView) vi.findViewById(R.id.actionReminderType)).setText(row.get("ReminderRecordType"));
            ((TextView) vi.findViewById(R.id.actionReminderDateTime)).setText(row.get("ReminderDate") + " " + row.get("ReminderTime"));

            // Listeners are set on every bind, replacing those of whatever row this view showed
            // before.
            Button done = vi.findViewById(R.id.actionReminderDone);
            Button missed = vi.findViewById(R.id.actionReminderMissed);
            // The listeners capture this row's map, so a recycled view never updates the old row.
            // captured is 1 for done and 2 for missed; a reminder never marked stays unattended.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActionListActivity) activity).updateReminder(row.get("ReminderId"), 1);
                }
            });
            missed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActionListActivity) activity).updateReminder(row.get("ReminderId"), 2);
                }
            });
        }
        return vi;
    }
}
