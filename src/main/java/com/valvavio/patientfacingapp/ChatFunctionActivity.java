/*
 * Loads the patient's record categories from a server into a list, can load one category's records
 * into the same list, and posts the records selected in the list to a chat share endpoint. The
 * three Volley requests share one lazily created queue, the recordOverview list and the list
 * adapter, and each successful load builds a new adapter over that same list. The up button goes
 * back from record level (type 1) to categories by fetching them again, and otherwise closes the
 * screen. A successful share returns the adapter's shared data to the caller through setResult and
 * then finishes.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFunctionActivity extends AppCompatActivity {

    /**
     * Supplies the endpoint URLs and appOrigin through this instance; loginToken, patientId,
     * chatId and doctorId are read as static fields of the class.
     */
    private AppConfigClass appConfigClass;

    private ListView recordList;
    private Button share;
    /**
     * Each row is a string map: category rows carry RecordCat, RecordCount, RecordCatId and
     * RecordType "1", while record rows carry the RecordView keys plus RecordType and RecordUrl.
     * The same list object is kept and handed to every new adapter.
     */
    private ArrayList<HashMap<String, String>> recordOverview;
    /**
     * Null until a load succeeds; shareData reads recordIdArr and sharedData from it.
     */
    private ChatFunctionListAdapter chatFunctionListAdapter;
    private ProgressBar loader;
    private TextView emptyText;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    public boolean showCheckbox = false;
    /**
     * 0 means the category level; when it is 1, the up button reloads categories instead of
     * closing.
     */
    public int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_function);

        getSupportActionBar().setTitle("Select Record");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow is drawn as a close icon, and onOptionsItemSelected decides whether it
        // closes or goes back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        recordList = findViewById(R.id.chatFunRecordList);
        share = findViewById(R.id.chatFunShare);
        loader = findViewById(R.id.chatFunLoader);
        emptyText = findViewById(R.id.chatFunEmptyText);

        appConfigClass = new AppConfigClass();

        recordOverview = new ArrayList<>();

        // The adapter only exists once this response arrives, so the list stays empty until then.
        getRecordOverview();

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareData takes the selection from the adapter, so it relies on a list having
                // been loaded first.
                shareData();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The queue is null if no request was ever made; stopping it halts its dispatchers once
        // the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Creates the queue once, so every request in this activity goes through the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                if (type == 1) {
                    // getRecordOverview appends to the list, so it is cleared here first. Without
                    // the clear, the category rows would be added after the old record rows, and
                    // the old rows would stay visible while loading.
                    recordOverview.clear();
                    chatFunctionListAdapter.notifyDataSetChanged();
                    getRecordOverview();
                    // Reset right after the request is queued, before its response comes back.
                    type = 0;
                } else {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getRecordOverview() {
        RequestQueue requestQueue = getRequestQueue();

        // Shows the loading state; the response and error handlers hide the loader again.
        loader.setVisibility(View.VISIBLE);

        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("Fetching record data...");

        LanguagePreGlobalValue globalVariable = (LanguagePreGlobalValue) getApplicationContext();
        // For example, if the language code is "en", the URL becomes the overview endpoint
        // followed by "?lang=en".
        String getUrl = appConfigClass.getRecordOverview + "?lang=" + globalVariable.getLangPreCode();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("Record Response 1", response.toString());

                loader.setVisibility(View.GONE);
                // Both outcomes of the parse below show emptyText again where they need it.
                emptyText.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = response.getJSONObject("response");
                    JSONArray recordCount = jsonObject.getJSONArray("recordCount");

                    // With an empty array no adapter is set, so only the message is shown.
                    if (recordCount.length() > 0) {

                        for (int i = 0; i < recordCount.length(); i++) {
                            JSONObject catRecord = recordCount.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();

                            String category = catRecord.getString("category");
                            String count = catRecord.getString("count");
                            String catId = catRecord.getString("id");

                            map.put("RecordCat", category);
                            map.put("RecordCount", count);
                            map.put("RecordCatId", catId);
                            // Marks category rows; record rows instead carry the recordType passed
                            // to getSingleRecordData.
                            map.put("RecordType", "1");

                            recordOverview.add(map);
                        }

                        chatFunctionListAdapter = new ChatFunctionListAdapter(ChatFunctionActivity.this, recordOverview);
                        recordList.setAdapter(chatFunctionListAdapter);

                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Records found to share");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("Something went wrong. Try again later.");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response", error.toString());

                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Something went wrong. Try again later.");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from the static loginToken when Volley builds the headers, not
                // when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Loads one page of records for a category and provider. recordType is sent as sharedOrCreated
     * and copied into each row, and per_page is fixed at 10.
     */
    public void getSingleRecordData(final String recordType, String catId, String providerId, String pageNo) {
        RequestQueue requestQueue = getRequestQueue();
        String doctorId = providerId;
        String catid = catId;

        LanguagePreGlobalValue globalVariable = (LanguagePreGlobalValue) getApplicationContext();
        // For example, catId "5", providerId "7" and pageNo "1" give
        // "?catid=5&doctorId=7&patientId=…&sharedOrCreated=…&visibility=patient_view_visible&pref=patient_view_pref&per_page=10&page=1&lang=…".
        String getUrl = appConfigClass.getSingleRecordData + "?catid=" + catid + "&doctorId=" + doctorId + "&patientId=" + AppConfigClass.patientId + "&sharedOrCreated=" + recordType + "&visibility=patient_view_visible&pref=patient_view_pref&per_page=10&page=" + pageNo + "&lang=" + globalVariable.getLangPreCode();

        loader.setVisibility(View.VISIBLE);

        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("Fetching record data...");

        // Clearing before the request makes the previous rows disappear at once. The adapter may
        // still be null if no list has loaded yet.
        recordOverview.clear();
        if (chatFunctionListAdapter != null) {
            chatFunctionListAdapter.notifyDataSetChanged();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("Record Response", response.toString());

                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = response.getJSONObject("response");
                    // Tells which record fields to show: the primary label and key are required,
                    // while the secondary and tertiary ones are optional.
                    JSONObject patientViewPref = jsonObject.getJSONObject("patient_view_pref");

                    String primary_field = patientViewPref.getString("primary_field");
                    String primary_key = patientViewPref.getString("primary_key");
                    // An empty string means the field is not set and skips the matching puts
                    // below.
                    String secondaryField = "";
                    String secondaryKey = "";
                    String ternaryField = "";
                    String ternaryKey = "";

                    if (patientViewPref.has("secondary_field")) {
                        secondaryField = patientViewPref.getString("secondary_field");
                    }

                    if (patientViewPref.has("secondary_key")) {
                        secondaryKey = patientViewPref.getString("secondary_key");
                    }

                    if (patientViewPref.has("tertiary_field")) {
                        ternaryField = patientViewPref.getString("tertiary_field");
                    }

                    if (patientViewPref.has("tertiary_key")) {
                        ternaryKey = patientViewPref.getString("tertiary_key");
                    }

                    JSONArray records = jsonObject.getJSONArray("records");

                    for (int i = 0; i < records.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();

                        JSONObject record = records.getJSONObject(i);

                        map.put("RecordViewID", record.getString("record_id"));
                        // The field is the label stored under the Key entry, and the key names the
                        // record property whose value is shown. For example, primary_field "Date"
                        // with primary_key "created_at" gives RecordViewPrimaryKey "Date" and
                        // RecordViewPrimary set to that record's created_at value.
                        map.put("RecordViewPrimaryKey", primary_field);
                        // Unlike the optional keys, this throws if a record lacks the primary
                        // property, which aborts the whole page.
                        map.put("RecordViewPrimary", record.getString(primary_key));

                        if (!secondaryField.equals("")) {
                            map.put("RecordViewSecondaryKey", secondaryField);
                        }
                        // The value is put only if the record has that property, so a row can
                        // carry a label with no value.
                        if (!secondaryKey.equals("") && record.has(secondaryKey)) {
                            map.put("RecordViewSecondary", record.getString(secondaryKey));
                        }
                        if (!ternaryField.equals("")) {
                            map.put("RecordViewTernaryKey", ternaryField);
                        }
                        if (!ternaryKey.equals("") && record.has(ternaryKey)) {
                            map.put("RecordViewTernary", record.getString(ternaryKey));
                        }

                        map.put("RecordType", recordType);
                        map.put("RecordUrl", record.getString("url"));

                        recordOverview.add(map);
                    }

                    // Built even when records is empty, and emptyText stays hidden in that case.
                    chatFunctionListAdapter = new ChatFunctionListAdapter(ChatFunctionActivity.this, recordOverview);
                    recordList.setAdapter(chatFunctionListAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("Something went wrong. Try again later.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response", error.toString());

                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Something went wrong. Try again later.");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Posts the ids of the selected records, together with the chat, patient and doctor ids, as
     * shared records.
     */
    public void shareData() {

        RequestQueue requestQueue = getRequestQueue();
        String postUrl = appConfigClass.shareChatRecords;

        // A dialog that cannot be cancelled blocks the screen until the response or error handler
        // dismisses it.
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Sharing your records...");
        loading.setCancelable(false);
        loading.show();

        JSONObject params = new JSONObject();

        try {
            // Formats in the device's default time zone, and the same Date is used twice, so
            // added_on and shared_on are identical.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();

            // The selection is collected by the adapter as rows are chosen.
            params.put("record_id", chatFunctionListAdapter.recordIdArr);
            params.put("chat_id", AppConfigClass.chatId);
            params.put("added_on", dateFormat.format(date));
            params.put("added", AppConfigClass.patientId);
            params.put("shared", "yes");
            params.put("shared_on", dateFormat.format(date));
            params.put("shared_by", AppConfigClass.patientId);
            params.put("shared_with", AppConfigClass.doctorId);
            params.put("added_with", "");

        } catch (Exception e) {
            // If a put fails, the request is still sent with only the fields put before it.
            e.printStackTrace();
        }

        Log.d("Shared Data", params.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, postUrl, params, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading.dismiss();
                Log.d("Share Response 1", response.toString());

                try {
                    Toast.makeText(ChatFunctionActivity.this, "Records shared successfully.", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    // The caller gets the adapter's sharedData as a string under "share_data".
                    intent.putExtra("share_data", chatFunctionListAdapter.sharedData.toString());
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Share Error.Response", error.toString());
                // The screen stays open after an error, so the user can press share again.
                Toast.makeText(ChatFunctionActivity.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                loading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        // The request gets 30000 ms, that is 30 seconds, with no retries, so on a timeout this
        // POST is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
