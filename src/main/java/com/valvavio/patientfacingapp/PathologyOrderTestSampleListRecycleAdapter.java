/*
 * Renders the sample rows nested under an expanded pathology test, one row per map in the given
 * list. The test list adapter builds these maps from the test's sample JSON. Each bind copies the
 * name and status directly and prefixes three of the values with a localized label.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class PathologyOrderTestSampleListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored by reference, so items the caller adds or clears change what
     * getItemCount reports.
     */
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;
    private Context context;

    public PathologyOrderTestSampleListRecycleAdapter(ArrayList<HashMap<String, String>> list, Activity activity) {
        this.data = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_pathodet_sample, parent, false);
        // Saved for the label lookups in onBindViewHolder, which runs on a holder only after that
        // holder has been created here.
        context = parent.getContext();
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final HashMap<String, String> item = data.get(position);
        final ItemViewHolder itemHolder = ((ItemViewHolder) holder);
        itemHolder.sampleName.setText(item.get("SampleName"));
        itemHolder.sampleStatus.setText(item.get("SampleStatus"));

        // The label and value are joined with no separator, so any spacing or colon must come from
        // the label string; for example, a label "Amount: " with the value "5 ml" reads "Amount: 5
        // ml".
        itemHolder.firstText.setText(context.getString(R.string.common_description) + item.get("SampleFirst"));
        itemHolder.secondText.setText(context.getString(R.string.amount_of_sample_collection) + item.get("SampleSecond"));
        itemHolder.thirdText.setText(context.getString(R.string.pre_test_instructions) + item.get("SampleThird"));
        // The fourth value is shown as it is, with no label in front.
        itemHolder.fourthText.setText(item.get("SampleFourth"));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the six text views of one sample row so that binds avoid repeated view lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView sampleName, sampleStatus, firstText, secondText, thirdText, fourthText;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            sampleName = itemView.findViewById(R.id.pathoLabSampleName);
            sampleStatus = itemView.findViewById(R.id.pathoLabSampleStatus);
            firstText = itemView.findViewById(R.id.pathoLabSampleFirstText);
            secondText = itemView.findViewById(R.id.pathoLabSampleSecondText);
            thirdText = itemView.findViewById(R.id.pathoLabSampleThirdText);
            fourthText = itemView.findViewById(R.id.pathoLabSampleFourthText);
        }
    }
}
