/*
 * Shows one expandable row per pathology test of an order, and on tap expands it into a nested
 * list of that test's samples. Each row's map supplies the name, status, pre-test instruction and
 * a JSON string of samples. That string is parsed only when the row is expanded, into maps that a
 * PathologyOrderTestSampleListRecycleAdapter renders in the row's own inner RecyclerView.
 * Collapsing the row, or rebinding a recycled holder, clears those maps and hides the inner list,
 * so expansion state lives only in the holder.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description - this class is used to display the test list for pathology order details
 */

public class PathologyOrderTestListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One map per test; onBindViewHolder reads the keys TestName, TestStatus, TestSample and
     * TestPreInst from it.
     */
    private ArrayList<HashMap<String, String>> data;
    private PathologyOrderDetailsActivity pathologyOrderDetailsActivity;
    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView runs before binding that
     * holder, so onBindViewHolder can use it for string lookups.
     */
    private Context context;

    /**
     * Replaced on every expansion, because a layout manager can be attached to only one
     * RecyclerView; each inner list gets its own.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    public PathologyOrderTestListRecycleAdapter(ArrayList<HashMap<String, String>> list, PathologyOrderDetailsActivity activity) {
        this.data = list;
        this.pathologyOrderDetailsActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_pathodet_test_list, parent, false);
        context = parent.getContext();
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final HashMap<String, String> item = data.get(position);
        final ItemViewHolder itemHolder = ((ItemViewHolder) holder);
        itemHolder.testName.setText(item.get("TestName"));
        itemHolder.testStatus.setText(item.get("TestStatus"));
        // The raw JSON is kept unparsed until the row is tapped open.
        itemHolder.sampleListString = item.get("TestSample");
        // Holders are recycled, so any expanded state left over from another position is reset
        // here: the inner list is hidden, old samples are dropped and the arrow points right.
        itemHolder.testSampleListLayout.setVisibility(View.GONE);
        itemHolder.sampleArr.clear();
        itemHolder.testStatusArrow.setImageDrawable(pathologyOrderDetailsActivity.getResources().getDrawable(R.drawable.ic_arrow_right));
        itemHolder.testStatus.setText(item.get("TestStatus"));

        // An empty instruction shows a generic no-specific-instruction text instead of a blank
        // line.
        if(!item.get("TestPreInst").equalsIgnoreCase("")) {
            itemHolder.preTestInst.setText(item.get("TestPreInst"));
        } else {
            itemHolder.preTestInst.setText(context.getString(R.string.no_specific_instruction));
        }

        itemHolder.testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means the row is collapsed, so this tap expands it; otherwise the else
                // branch collapses it.
                if(itemHolder.testSampleListLayout.getVisibility() == View.GONE) {
                    itemHolder.testStatusArrow.setImageDrawable(pathologyOrderDetailsActivity.getResources().getDrawable(R.drawable.ic_arrow_down));
                    try {
                        // Each array element must carry a status and a nested sample object with
                        // type, description, amount and pre_sample_instructions_for_patient; for
                        // example, an array of two such elements yields two maps and two inner
                        // rows.
                        JSONArray sampleArray = new JSONArray(itemHolder.sampleListString);
                        for(int i = 0; i < sampleArray.length(); i++) {
                            JSONObject sample = sampleArray.getJSONObject(i).getJSONObject("sample");
                            HashMap<String, String> list = new HashMap<>();
                            list.put("SampleName", sample.getString("type"));
                            list.put("SampleStatus", sampleArray.getJSONObject(i).getString("status"));
                            list.put("SampleFirst", sample.getString("description"));
                            list.put("SampleSecond", sample.getString("amount"));
                            list.put("SampleThird", sample.getString("pre_sample_instructions_for_patient"));
                            // The fourth text line is filled with an empty string, so the inner
                            // row shows nothing there.
                            list.put("SampleFourth", "");
                            itemHolder.sampleArr.add(list);
                        }
                        // The list is shown only after the whole array has parsed; a failure
                        // earlier in the loop leaves it hidden.
                        itemHolder.testSampleListLayout.setVisibility(View.VISIBLE);
                        itemHolder.pathologyOrderTestSampleListRecycleAdapter = new PathologyOrderTestSampleListRecycleAdapter(itemHolder.sampleArr, pathologyOrderDetailsActivity);
                        mLayoutManager = new LinearLayoutManager(pathologyOrderDetailsActivity);
                        itemHolder.sampleRecycleView.setLayoutManager(mLayoutManager);
                        itemHolder.sampleRecycleView.setItemAnimator(new DefaultItemAnimator());
                        itemHolder.sampleRecycleView.setAdapter(itemHolder.pathologyOrderTestSampleListRecycleAdapter);
                    } catch (Exception e) {
                        // A missing key or malformed JSON lands here: samples already added are
                        // removed and the arrow reverts, leaving the row collapsed so that a later
                        // tap retries the parse.
                        e.printStackTrace();
                        itemHolder.sampleArr.clear();
                        itemHolder.testStatusArrow.setImageDrawable(pathologyOrderDetailsActivity.getResources().getDrawable(R.drawable.ic_arrow_right));
                    }
                } else {
                    // Clearing on collapse makes the next expansion parse again from
                    // sampleListString rather than append duplicate samples.
                    itemHolder.testSampleListLayout.setVisibility(View.GONE);
                    itemHolder.sampleArr.clear();
                    itemHolder.testStatusArrow.setImageDrawable(pathologyOrderDetailsActivity.getResources().getDrawable(R.drawable.ic_arrow_right));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row views, plus the per-row sample list and inner adapter that the click handler
     * builds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView testName, testStatus, reportStatus, preTestInst;
        public RecyclerView sampleRecycleView;
        public LinearLayout testSampleListLayout;
        public PathologyOrderTestSampleListRecycleAdapter pathologyOrderTestSampleListRecycleAdapter;
        public ArrayList<HashMap<String, String>> sampleArr;
        public RelativeLayout testLayout;
        public String sampleListString = "";
        public ImageView testStatusArrow;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            testName = itemView.findViewById(R.id.pathoDetTestStatusName);
            testStatus = itemView.findViewById(R.id.pathoDetTestStatusText);
            testLayout = itemView.findViewById(R.id.pathoDetTestStatusLayout);
            sampleRecycleView = itemView.findViewById(R.id.pathoTestSampleRecyclerView);
            testSampleListLayout = itemView.findViewById(R.id.pathoTestSampleLayout);
            reportStatus = itemView.findViewById(R.id.pathoDetTestReportStatus);
            preTestInst = itemView.findViewById(R.id.pathoDetPreInst);
            testStatusArrow = itemView.findViewById(R.id.pathoDetTestStatusArrow);
            // Created once per holder and reused across binds; it is cleared rather than replaced,
            // so an inner adapter built on it sees the same list.
            sampleArr = new ArrayList<>();
        }
    }
}
