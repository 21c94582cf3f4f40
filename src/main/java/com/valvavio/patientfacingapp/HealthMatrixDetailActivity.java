/*
 * Shows a patient's stored values for one record category as a horizontally scrolling bar graph,
 * and lets the user delete or share the bar snapped to the centre. onCreate wires the views and
 * reads the category from the launching intent, then starts getMetricDetails. That method fills
 * healthMatrixDetailModels with four zero-value placeholders on each side of the real records. The
 * graph adapter is bound to that same list, so later removals only need notifyDataSetChanged.
 * Scrolling to rest updates matrixVal and metricId, and the delete and share buttons act on
 * metricId; sharing first loads a doctor list into a second layout, and the header text doubles as
 * the flag for which layout is showing. All requests go through one lazily created Volley queue
 * that onDestroy stops.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all state on the activity itself, and every network callback writes to these fields on the
 * main thread.
 */
public class HealthMatrixDetailActivity extends AppCompatActivity {

    /**
     * detailLayout and docListLayout are swapped between the graph and the doctor picker, and
     * bottomActions is hidden once only placeholders remain in the list.
     */
    private LinearLayout delete, share, detailLayout, bottomActions;
    /**
     * Large value readout above the graph, set from the selected entry and blanked when the list
     * holds only placeholders.
     */
    public TextView matrixVal;
    /**
     * Id of the record under the centre bar; 0 means nothing is selected, and both the delete and
     * share handlers refuse to act while it is 0.
     */
    public int metricId = 0;
    /**
     * Taken from maxVal in the metric response before any record is added to the list.
     */
    public double max = 0;
    private AppConfigClass appConfigClass;
    /**
     * Backing list shared with healthMatrixGraphAdapter: placeholders at indices 0 to 3 and in the
     * last four slots, with real records between them in response order.
     */
    private List<HealthMatrixDetailModel> healthMatrixDetailModels;
    /**
     * value and date are reassigned by the scroll listener to the views of the most recently
     * centred bar.
     */
    private TextView value, date, headerText, matrixSubText, emptyText, graphEmptyText;
    /**
     * Bar view of the most recently centred item, coloured with the accent colour when scrolling
     * stops.
     */
    private View barGraph;
    private HealthMatrixGraphAdapter healthMatrixGraphAdapter;
    private RecyclerView graphView;
    /**
     * One progress dialog reference, replaced by each request method and dismissed by that
     * request's callbacks.
     */
    private ProgressDialog otpLoading;
    /**
     * Created on first use by getSharedRequestQueue and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;
    /**
     * key1[0] and key2[0] name the JSON field whose string value becomes a record's bar for
     * categories 48 and 49 respectively.
     */
    private String[] key1 = new String[] {"450", "444", "445", "443"};
    private String[] key2 = new String[] {"451", "447", "448", "449", "446"};

    //Variables for Doctor List
    private RelativeLayout docListLayout;
    /**
     * Doctor picker list, filled by getDocList when the share action is used.
     */
    private ListView docList;
    /**
     * One map per doctor with keys DocId and DocName, cleared and refilled by getDocList and
     * handed to DocListAdapter.
     */
    private ArrayList<HashMap<String, String>> docListData;
    private DocListAdapter docListAdapter;

    /**
     * Header back icon, with the same two-mode behaviour as onBackPressed.
     */
    private ImageView backIcon;
    /**
     * Category from the launching intent; 48 and 49 choose the header text and the JSON key, and
     * for 48 also the range labels.
     */
    private int catID;
    /**
     * Header text for the category, restored whenever the doctor picker is left; for categories
     * other than 48 and 49 it stays empty.
     */
    private String headerStr = "";

    /**
     * Views and the adapter are set up before getMetricDetails is called, because its callback
     * writes to them. Volley delivers responses on the main thread, so the listeners registered
     * later in this method are in place before any response is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_matrix_detail);

        // setStatusBarColor needs API 21, hence the version check before colouring the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorDarkGrey));
        }

        delete = findViewById(R.id.healthMatDelete);
        share = findViewById(R.id.healthMatShare);
        matrixVal = findViewById(R.id.matrixValue);
        graphView = findViewById(R.id.healthMatrixGraph);
        detailLayout = findViewById(R.id.healthMatDetailLayout);
        docListLayout = findViewById(R.id.healthMatDocListLayout);
        backIcon = findViewById(R.id.healthMatHeaderBack);
        headerText = findViewById(R.id.healthMatHeaderText);
        matrixSubText = findViewById(R.id.matrixSubText);
        emptyText = findViewById(R.id.healthMatEmptyText);
        graphEmptyText = findViewById(R.id.healthMatGraphEmptyText);
        bottomActions = findViewById(R.id.healthMatBottomActions);
        appConfigClass = new AppConfigClass();
        healthMatrixDetailModels = new ArrayList<>();
        docListData = new ArrayList<>();
        docList = findViewById(R.id.healthMatDocList);
        // The adapter is given the list itself, so each add or remove on healthMatrixDetailModels
        // appears once notifyDataSetChanged is called.
        healthMatrixGraphAdapter = new HealthMatrixGraphAdapter(healthMatrixDetailModels, this);
        // Kept final because the scroll listener uses this same manager to turn the centred view
        // back into a list index.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        graphView.setLayoutManager(linearLayoutManager);
        graphView.setItemAnimator(new DefaultItemAnimator());
        // Graph starts empty; getMetricDetails adds the entries and notifies the adapter.
        graphView.setAdapter(healthMatrixGraphAdapter);


        //Category passed in by the launching screen
        catID = getIntent().getIntExtra("CatID", 0);
        Log.d("Category ID", "" + catID);

        // With no CatID extra the default 0 skips loading entirely. Any other value is requested,
        // but only 48 and 49 turn records into bars, so other categories end in the empty state.
        if (catID != 0) {
            getMetricDetails(catID);
        }

        // Category 49 also replaces the sub text with a unit string, because the range labels
        // below are only applied to 48.
        if (catID == 48) {
            headerStr = getResources().getString(R.string.bmi);
            headerText.setText(headerStr);
        } else if (catID == 49) {
            headerStr = getResources().getString(R.string.bmr);
            headerText.setText(headerStr);
            matrixSubText.setText(getResources().getString(R.string.health_cal_bmr_unit));
        }

        // Overrides the velocity-based target so each fling moves the selection by exactly one
        // entry, whether that entry is a record or a placeholder.
        final LinearSnapHelper snapHelper = new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // Without a view at the snap point there is no position to step from.
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                // Negative velocity steps back one, and anything else, including zero, steps
                // forward. For example, centred at 6, a fling with negative velocityX targets 5
                // and a positive one targets 7.
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                // With the horizontal manager used here only the first branch applies; if a
                // manager could scroll both ways, this vertical result would overwrite it.
                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                // Clamps to the valid range: from position 0 a backward fling gives -1, raised to
                // 0, and from the last index 11 of 12 items a forward fling gives 12, lowered to
                // 11.
                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        // Attaching makes the fling target above decide where the list settles, which the idle
        // branch below then reads back with findSnapView.
        snapHelper.attachToRecyclerView(graphView);

        // The highlight follows the scroll state: the centred bar is coloured in the accent colour
        // when scrolling stops, and set back to white when a drag starts.
        graphView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list comes to rest, the snapped view decides the selection. Its adapter
                // position indexes healthMatrixDetailModels, whose value and id become the readout
                // and metricId. Placeholders can be centred too, in which case their zero value is
                // shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(linearLayoutManager);
                    value = centerView.findViewById(R.id.graphValue);
                    value.setTextColor(getResources().getColor(R.color.colorAccent));
                    date = centerView.findViewById(R.id.graphDate);
                    date.setTextColor(getResources().getColor(R.color.colorAccent));
                    barGraph = centerView.findViewById(R.id.graphBar);
                    barGraph.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    // Position comes from the layout manager rather than the view, so it is the
                    // index into the current list even after deletions.
                    int pos = linearLayoutManager.getPosition(centerView);
                    matrixVal.setText("" + healthMatrixDetailModels.get(pos).getValue());
                    metricId = healthMatrixDetailModels.get(pos).getId();
                    // Category 48 values are banded with inclusive upper bounds: up to 18.5, above
                    // 18.5 to 25, above 25 to 30, and above 30. For example, 25.0 falls in the
                    // second band and 25.1 in the third. The same banding appears in
                    // getMetricDetails and deleteRecord, so a change must be made in all three
                    // places.
                    if (catID == 48) {
                        if (healthMatrixDetailModels.get(pos).getValue() <= 18.5) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorBlue));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_underweight));
                        } else if (healthMatrixDetailModels.get(pos).getValue() > 18.5 && healthMatrixDetailModels.get(pos).getValue() <= 25) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorSuccess));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_healthy));
                        } else if (healthMatrixDetailModels.get(pos).getValue() > 25 && healthMatrixDetailModels.get(pos).getValue() <= 30) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorYellow));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_overweight));
                        } else if (healthMatrixDetailModels.get(pos).getValue() > 30) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorDanger));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_obess));
                        }
                    }
                }
                // A drag starting resets the bar that was centred to white, undoing the highlight
                // set when scrolling last stopped.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    View centerView = snapHelper.findSnapView(linearLayoutManager);
                    ((TextView) centerView.findViewById(R.id.graphValue)).setTextColor(getResources().getColor(R.color.colorWhite));
                    ((TextView) centerView.findViewById(R.id.graphDate)).setTextColor(getResources().getColor(R.color.colorWhite));
                    centerView.findViewById(R.id.graphBar).setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
            }
        });

        //Code to delete Metric
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a body of the form {"ids":[metricId]}. deleteRecord adds the shared
                    // flag and reads the same ids back when the server confirms.
                    if (metricId != 0) {
                        JSONObject deleteMetric;
                        deleteMetric = new JSONObject();
                        JSONArray recordID = new JSONArray();
                        recordID.put(metricId);
                        deleteMetric.put("ids", recordID);
                        deleteRecord(deleteMetric);
                    } else {
                        // No record is selected yet, so the user is told to pick one instead of
                        // sending a request.
                        Toast.makeText(HealthMatrixDetailActivity.this, getResources().getString(R.string.health_matrix_select_id), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing starts by loading the doctor list; the share request itself is sent
                // later by shareRecord with a chosen doctor id.
                if (metricId != 0) {
                    getDocList();
                } else {
                    Toast.makeText(HealthMatrixDetailActivity.this, getResources().getString(R.string.health_matrix_select_id), Toast.LENGTH_SHORT).show();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header text acts as the mode flag: it equals the select_doctor string while
                // the picker is shown, so back returns to the graph instead of closing.
                if (headerText.getText().equals(getResources().getString(R.string.select_doctor))) {
                    docListLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    headerText.setText(headerStr);
                } else {
                    finish();
                }
            }
        });


    }

    /**
     * Loads the category's records and builds the graph list around them. The list is appended to
     * and never cleared here, so the layout of four placeholders, records, then four placeholders
     * holds for a single call, as made from onCreate.
     */
    private void getMetricDetails(int catID) {
        RequestQueue requestQueue = getSharedRequestQueue();
        // The query carries the category id and a fixed visibility filter.
        String healthMetricUrl = appConfigClass.getHealthMetricDetails + "?record_category_id=" + catID + "&visibility=patient_create_visible";

        // The non-cancellable dialog blocks the screen until the response or error callback
        // dismisses it.
        otpLoading = new ProgressDialog(HealthMatrixDetailActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false); // disable dismiss by tapping outside of the dialog
        otpLoading.show();

        JsonObjectRequest metricRequest = new JsonObjectRequest(Request.Method.GET, healthMetricUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                otpLoading.dismiss();
                Log.d("Metric Detail Response", response.toString());
                try {
                    // Expects {"response":{"maxVal":number,"records":[...]}}. A missing field
                    // throws, and the catch then leaves the list with whatever was added so far,
                    // with the adapter not notified.
                    JSONObject dataResponse = response.getJSONObject("response");
                    max = dataResponse.getDouble("maxVal");
                    HealthMatrixDetailModel healthMatrixDetailTrail = null;

                    // Four zero placeholders come first, which puts the first real record at index
                    // 4, the index read below as the initial selection.
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);

                    // Server timestamps are parsed with the 12-hour hh pattern and reformatted to
                    // day/month for each record's date.
                    DateFormat infoDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    DateFormat separetor = new SimpleDateFormat("dd/MM");

                    JSONArray recordList = dataResponse.getJSONArray("records");

                    // Records without the category's key are skipped and get no bar. A value that
                    // is not a number, or a date that fails to parse, throws and ends the whole
                    // loop.
                    for (int r = 0; r < recordList.length(); r++) {
                        if (catID == 48) {
                            HealthMatrixDetailModel record = new HealthMatrixDetailModel();
                            JSONObject recordObj = recordList.getJSONObject(r);
                            // Each record object carries the value as a string under the key, the
                            // timestamp in created_at.date, and record_id as the id later used for
                            // delete and share.
                            if (recordObj.has(key1[0])) {
                                record.setValue(Double.parseDouble(recordObj.getString(key1[0])));
                                JSONObject infoDate = recordObj.getJSONObject("created_at");
                                String infoTime = separetor.format(infoDateFormat.parse(infoDate.getString("date")));
                                record.setDate(infoTime);
                                record.setId(recordObj.getInt("record_id"));
                                healthMatrixDetailModels.add(record);
                            }

                        } else if (catID == 49) {
                            HealthMatrixDetailModel record = new HealthMatrixDetailModel();
                            JSONObject recordObj = recordList.getJSONObject(r);
                            if (recordObj.has(key2[0])) {
                                record.setValue(Double.parseDouble(recordObj.getString(key2[0])));
                                JSONObject infoDate = recordObj.getJSONObject("created_at");
                                String infoTime = separetor.format(infoDateFormat.parse(infoDate.getString("date")));
                                record.setDate(infoTime);
                                record.setId(recordObj.getInt("record_id"));
                                healthMatrixDetailModels.add(record);
                            }
                        }
                    }

                    // The trailing placeholders mirror the leading four, and the empty checks here
                    // and in deleteRecord rely on the total of 8. They are added before index 4 is
                    // read, so a category with no values reads a placeholder there.
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);
                    healthMatrixDetailTrail = new HealthMatrixDetailModel();
                    healthMatrixDetailTrail.setValue(0);
                    healthMatrixDetailModels.add(healthMatrixDetailTrail);

                    // Index 4 is the first record in response order; when no record was added it
                    // is the first trailing placeholder.
                    matrixVal.setText("" + healthMatrixDetailModels.get(4).getValue());
                    metricId = healthMatrixDetailModels.get(4).getId();
                    if (catID == 48) {
                        if (healthMatrixDetailModels.get(4).getValue() <= 18.5) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorBlue));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_underweight));
                        } else if (healthMatrixDetailModels.get(4).getValue() > 18.5 && healthMatrixDetailModels.get(4).getValue() <= 25) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorSuccess));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_healthy));
                        } else if (healthMatrixDetailModels.get(4).getValue() > 25 && healthMatrixDetailModels.get(4).getValue() <= 30) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorYellow));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_overweight));
                        } else if (healthMatrixDetailModels.get(4).getValue() > 30) {
                            matrixSubText.setTextColor(getResources().getColor(R.color.colorDanger));
                            matrixSubText.setText(getResources().getString(R.string.health_cal_obess));
                        }
                    }
                    // A size of 8 means only placeholders are present. The empty messages then
                    // replace the readout, and the delete and share actions are hidden.
                    if (healthMatrixDetailModels.size() - 8 == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        graphEmptyText.setVisibility(View.VISIBLE);
                        bottomActions.setVisibility(View.GONE);
                        matrixVal.setText("");
                        matrixSubText.setText("");
                    }

                    // Until this call the adapter has not been told about any of the entries added
                    // above.
                    healthMatrixGraphAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On failure only the dialog is closed; the list stays empty, so no bars appear.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Metric Detail.Response", error.toString());
                otpLoading.dismiss();
            }
        }) {
            // Every request in this class sends the same three headers: JSON content type,
            // App-Origin from the config, and the static login token as a Bearer credential.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        requestQueue.add(metricRequest);

        // 60-second initial timeout with Volley's default retry count and backoff multiplier;
        // every request in this class uses the same policy.
        metricRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Posts the given body to the delete endpoint. When the server answers with response "1", it
     * removes the matching entries from the graph list and selects a neighbouring bar. The
     * caller's JSONObject is changed in place by adding shared=0, and its ids array is read again
     * in the response handler to learn what was removed.
     */
    public void deleteRecord(JSONObject deleteRecord) {
        RequestQueue requestQueue = getSharedRequestQueue();
        String deleteMetricUrl = appConfigClass.deleteRecord;

        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle(getResources().getString(R.string.deleting_your_record));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false); // disable dismiss by tapping outside of the dialog
        otpLoading.show();

        try {
            // A failed put only logs, and the request is still sent without the flag.
            deleteRecord.put("shared", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        JsonObjectRequest deleteRecordRequest = new JsonObjectRequest(Request.Method.POST, deleteMetricUrl, deleteRecord, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                otpLoading.dismiss();
                Log.d("Record Response", response.toString());
                try {
                    // Reads the ids from the request body rather than the response, so the
                    // response only needs to carry the status.
                    JSONArray deletedIDs = deleteRecord.getJSONArray("ids");
                    int deletedIndx = 0;
                    // Any value other than "1" leaves the list and selection untouched and shows
                    // no message.
                    if (response.getString("response").equalsIgnoreCase("1")) {
                        Toast.makeText(HealthMatrixDetailActivity.this, getResources().getString(R.string.record_delete_successfully), Toast.LENGTH_SHORT).show();
                        // For each deleted id, entries with that id are removed and deletedIndx
                        // keeps the index of the last match. With the single id sent by the delete
                        // button, this is the removed bar's old index.
                        for (int d = 0; d < deletedIDs.length(); d++) {
                            String txt = Integer.toString(deletedIDs.getInt(d));
                            for (int f = 0; f < healthMatrixDetailModels.size(); f++) {
                                HealthMatrixDetailModel data = healthMatrixDetailModels.get(f);
                                if (data.getId() == (Integer.parseInt(txt))) {
                                    deletedIndx = f;
                                    healthMatrixDetailModels.remove(data);
                                }
                            }
                        }
                        // Refreshes the graph before the new selection is read, so the bars match
                        // the shortened list.
                        healthMatrixGraphAdapter.notifyDataSetChanged();
                        // The bar before the deleted one becomes the selection; after removing the
                        // first record (index 4) the next record, now at index 4, is shown.
                        deletedIndx = Math.max(deletedIndx, 5);
                        // Example: with records at indices 4 to 9, deleting index 7 selects index
                        // 6. When no id matched, deletedIndx stays 0 and becomes 5, so index 4 is
                        // selected.
                        matrixVal.setText("" + healthMatrixDetailModels.get(deletedIndx - 1).getValue());
                        metricId = healthMatrixDetailModels.get(deletedIndx - 1).getId();
                        if (catID == 48) {
                            if (healthMatrixDetailModels.get(deletedIndx - 1).getValue() <= 18.5) {
                                matrixSubText.setTextColor(getResources().getColor(R.color.colorBlue));
                                matrixSubText.setText(getResources().getString(R.string.health_cal_underweight));
                            } else if (healthMatrixDetailModels.get(deletedIndx - 1).getValue() > 18.5 && healthMatrixDetailModels.get(deletedIndx - 1).getValue() <= 25) {
                                matrixSubText.setTextColor(getResources().getColor(R.color.colorSuccess));
                                matrixSubText.setText(getResources().getString(R.string.health_cal_healthy));
                            } else if (healthMatrixDetailModels.get(deletedIndx - 1).getValue() > 25 && healthMatrixDetailModels.get(deletedIndx - 1).getValue() <= 30) {
                                matrixSubText.setTextColor(getResources().getColor(R.color.colorYellow));
                                matrixSubText.setText(getResources().getString(R.string.health_cal_overweight));
                            } else if (healthMatrixDetailModels.get(deletedIndx - 1).getValue() > 30) {
                                matrixSubText.setTextColor(getResources().getColor(R.color.colorDanger));
                                matrixSubText.setText(getResources().getString(R.string.health_cal_obess));
                            }
                        }
                        // When the last record is gone, the read above landed on a placeholder,
                        // and this block blanks the readout and hides the actions.
                        int metricSize = healthMatrixDetailModels.size() - 8;
                        if (metricSize == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                            graphEmptyText.setVisibility(View.VISIBLE);
                            bottomActions.setVisibility(View.GONE);
                            matrixVal.setText("");
                            matrixSubText.setText("");
                        }
                    }

                } catch (Exception e) {
                    // The dialog was already dismissed at the top of the handler; this repeats it
                    // after a parse failure.
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response", error.toString());
                otpLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        requestQueue.add(deleteRecordRequest);

        deleteRecordRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    /**
     * Posts the record id from metricId as it is at call time, together with the given doctor id
     * and the patient id from AppConfigClass, to the share endpoint.
     */
    public void shareRecord(String docID) {
        JSONObject shareRecord;
        shareRecord = new JSONObject();
        JSONArray recordID = new JSONArray();
        recordID.put(metricId);
        // A failed put only logs, and the request is still sent with whichever fields were set.
        try {
            shareRecord.put("ids", recordID);
            shareRecord.put("docId", docID);
            shareRecord.put("userId", AppConfigClass.patientId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final RequestQueue requestQueue = getSharedRequestQueue();
        otpLoading = new ProgressDialog(HealthMatrixDetailActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.updating_record_data));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false); // disable dismiss by tapping outside of the dialog
        otpLoading.show();

        String docListURL = appConfigClass.shareRecord;
        final JsonObjectRequest docListRequest = new JsonObjectRequest(Request.Method.POST, docListURL, shareRecord, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Shared Record Response", response.toString());
                otpLoading.dismiss();
                try {
                    // Only the string success, in any case, closes the picker and restores the
                    // graph. Any other answer leaves the picker open with no message.
                    if (response.getString("response").equalsIgnoreCase("success")) {
                        Toast.makeText(HealthMatrixDetailActivity.this, getResources().getString(R.string.record_share_successfully), Toast.LENGTH_SHORT).show();
                        docListLayout.setVisibility(View.GONE);
                        detailLayout.setVisibility(View.VISIBLE);
                        headerText.setText(headerStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            // On error the picker is closed and the graph restored as well, but no message is
            // shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                //Handle Exception
                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                docListLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                headerText.setText(headerStr);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        requestQueue.add(docListRequest);

        docListRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Switches the header to the select_doctor text before the request, since back handling checks
     * that text. It then loads doctors in the app's language and shows them in place of the graph.
     * On an error or a malformed response the header is restored, and because the layouts are only
     * swapped after parsing, the graph stays visible.
     */
    public void getDocList() {
        final RequestQueue requestQueue = getSharedRequestQueue();
        headerText.setText(getResources().getString(R.string.select_doctor));
        otpLoading = new ProgressDialog(HealthMatrixDetailActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false); // disable dismiss by tapping outside of the dialog
        otpLoading.show();
        // The application object must be a LanguagePreGlobalValue, because the language code for
        // the query comes from it.
        LanguagePreGlobalValue localLang = (LanguagePreGlobalValue) getApplicationContext();
        String docURL = appConfigClass.getRecordOverview + "?lang=" + localLang.getLangPreCode();
        final JsonObjectRequest docListRequest = new JsonObjectRequest(Request.Method.GET, docURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                otpLoading.dismiss();
                Log.d("Doc List Response", response.toString());
                try {
                    JSONObject responseObj;
                    // Expects {"response":{"doctrs":[{"id":...,"fname":...},...]}}; only these two
                    // fields are kept per doctor.
                    responseObj = response.getJSONObject("response");
                    JSONArray docResponse = responseObj.getJSONArray("doctrs");
                    // Cleared before refilling so repeated share taps do not accumulate doctors.
                    docListData.clear();
                    if (docResponse.length() > 0) {
                        for (int d = 0; d < docResponse.length(); d++) {
                            JSONObject data = docResponse.getJSONObject(d);
                            HashMap<String, String> listData = new HashMap<>();
                            listData.put("DocId", data.getString("id"));
                            listData.put("DocName", data.getString("fname"));
                            docListData.add(listData);
                        }
                        detailLayout.setVisibility(View.GONE);
                        docListLayout.setVisibility(View.VISIBLE);
                        // A new adapter is built on each successful load over the shared
                        // docListData list.
                        docListAdapter = new DocListAdapter(HealthMatrixDetailActivity.this, docListData);
                        docList.setAdapter(docListAdapter);
                    } else {
                        // With no doctors the picker layout is still shown, but no new adapter is
                        // set on the list.
                        detailLayout.setVisibility(View.GONE);
                        docListLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    //Exception Handling
                    e.printStackTrace();
                    otpLoading.dismiss();
                    // Restoring the header here also makes back handling treat the screen as the
                    // graph again.
                    headerText.setText(headerStr);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Handle Exception
                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                headerText.setText(headerStr);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        // Goes on the same shared queue as the other requests, so it is stopped along with them in
        // onDestroy.
        requestQueue.add(docListRequest);

        docListRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Mirrors the header back icon: leaves the doctor picker if the header shows select_doctor,
     * otherwise closes the activity.
     */
    @Override
    public void onBackPressed() {

        if (headerText.getText().equals(getResources().getString(R.string.select_doctor))) {
            docListLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            headerText.setText(headerStr);
        } else {
            finish();
        }
    }

    /**
     * Lazily creates one queue per activity instance, so all four request methods share it;
     * requests added after onDestroy has stopped it are not processed.
     */
    private RequestQueue getSharedRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(this);
        }
        return sharedRequestQueue;
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a request was made. Stopping it ends its dispatchers so that
        // still-queued requests are not processed after the activity is gone.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }
}
