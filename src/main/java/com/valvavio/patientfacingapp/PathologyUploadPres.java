/*
 * Lets the patient pick prescription records and then either hand them back to the calling screen
 * or place a prescription-only lab order with them. Each onResume reloads the list over Volley
 * with the patient's bearer token. The response becomes PathPresRecordModel rows shown by a fresh
 * adapter. The proceed button turns the picked models into a JSON array. With the PathoSummary
 * extra that array is returned as the result. Otherwise getClientId fetches the lab client and
 * chains into placeOrder, which posts the order once and opens the order view when a non-zero id
 * comes back.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the patient's prescription records to pick for a lab order. From the order summary
 * (PathoSummary=true) the picked prescriptions go back as PrescripObj; from the order mode screen
 * they are placed as a prescription-only order.
 */
public class PathologyUploadPres extends AppCompatActivity {

    /**
     * Shown by PathologyPresRecordAdapter while at least one record is picked.
     */
    public static RelativeLayout proceedBtnLayout;
    /**
     * The record category of prescriptions.
     */
    public static final String PRESCRIPTION_CATEGORY_ID = "21";

    private RecyclerView presRecordList;
    private PathologyPresRecordAdapter pathologyPresRecordAdapter;
    /**
     * Backing list given to each new adapter; it is cleared and refilled on every load, and its
     * isSelected flags are read when proceeding.
     */
    private List<PathPresRecordModel> presRecords;
    private ProgressBar loader;
    private TextView emptyText, proceedBtn;
    private Button addNewPres;
    private ProgressDialog progressDialog;
    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    /**
     * True only when opened with the PathoSummary extra; it decides whether proceed returns the
     * picks or places an order.
     */
    private boolean fromSummary;
    /**
     * One queue serves all three requests; the PrescriptionRecords tag lets a reload cancel a list
     * fetch that is still pending.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology_upload_pres);

        // Relies on the theme supplying an action bar, since getSupportActionBar is dereferenced
        // directly.
        getSupportActionBar().setTitle(getResources().getString(R.string.patho_upload_pres_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_IN paints white only where the arrow drawable is opaque, so the icon keeps its
        // shape.
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        presRecordList = findViewById(R.id.pathoUploadPresList);
        loader = findViewById(R.id.pathoUploadPresLoader);
        emptyText = findViewById(R.id.pathoUploadPresEmptyText);
        addNewPres = findViewById(R.id.pathoUploadPresAddNew);
        // Stored in the static field so PathologyPresRecordAdapter can toggle it; the field holds
        // the layout of the most recently created instance.
        proceedBtnLayout = findViewById(R.id.pathoUploadPresProceedLayout);
        proceedBtn = findViewById(R.id.pathoUploadPresProceedBtn);

        appConfigClass = new AppConfigClass();
        appDatabaseManager = new AppDatabaseManager(this);
        requestQueue = Volley.newRequestQueue(this);
        // Defaults to false, so without the extra the proceed button places an order directly.
        fromSummary = getIntent().getBooleanExtra("PathoSummary", false);
        presRecords = new ArrayList<>();
        presRecordList.setLayoutManager(new LinearLayoutManager(this));

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be dismissed by the user; it stays up from the client-id request
        // through the order request and is closed only in their callbacks.
        progressDialog.setCancelable(false);

        // A new prescription is made through the record form, and the list reloads on return.
        addNewPres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recordCreate = new Intent(PathologyUploadPres.this, RecordCreateActivity.class);
                recordCreate.putExtra("CategoryId", PRESCRIPTION_CATEGORY_ID);
                recordCreate.putExtra("CategoryName", getResources().getString(R.string.patho_upload_pres_category_name));
                startActivity(recordCreate);
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the current isSelected flags on each tap, so it reflects every pick
                // made since the last load.
                JSONArray presArr = getSelectedPrescriptions();
                // An empty selection only shows a toast; nothing is returned or sent.
                if (presArr.length() == 0) {
                    Toast.makeText(PathologyUploadPres.this, getResources().getString(R.string.please_select_record_message), Toast.LENGTH_SHORT).show();
                } else if (fromSummary) {
                    try {
                        JSONObject presObj = new JSONObject();
                        // Wrapped as {"prescription": [...]}, the same key placeOrder sends,
                        // before being passed back as a string extra.
                        presObj.put("prescription", presArr);
                        Intent result = new Intent();
                        result.putExtra("PrescripObj", presObj.toString());
                        setResult(RESULT_OK, result);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Order path: two chained requests, first the client id, then the order
                    // itself.
                    getClientId(presArr);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, so a record created in
        // RecordCreateActivity appears without extra wiring.
        getPrescriptionRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers once the screen is gone.
        requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes; with no setResult call, a caller from the summary gets
            // RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One entry per picked record, in the "prescription" format of placePathologyOrder.
     */
    private JSONArray getSelectedPrescriptions() {
        JSONArray presArr = new JSONArray();
        try {
            // Keeps list order; only selected models are written, each as an object with eight
            // keys.
            for (PathPresRecordModel model : presRecords) {
                if (model.isSelected()) {
                    JSONObject pres = new JSONObject();
                    pres.put("record_id", model.getOrderID());
                    pres.put("file_url", model.getRecordUrl());
                    pres.put("doctor_type", model.getDoctorType());
                    pres.put("int_doc_id", model.getIntDocId());
                    pres.put("ext_doc_name", model.getExtDocName());
                    pres.put("ext_doc_email", model.getExtDocEmail());
                    pres.put("ext_doc_mobile", model.getExtDocMobile());
                    pres.put("ext_doc_reg_no", model.getExtDocRegNo());
                    presArr.put(pres);
                }
            }
        } catch (Exception e) {
            // Because the catch sits outside the loop, a failed put ends the loop while the
            // entries added before it stay in the array.
            e.printStackTrace();
        }
        // Also published to the adapter's static presArr on every call, including when the array
        // is empty.
        PathologyPresRecordAdapter.presArr = presArr;
        return presArr;
    }

    /**
     * The URL of the signed-in patient's own prescription records (up to 100), as
     * RecordViewActivity reads a category. The medicine-order screen lists the same records.
     */
    static String prescriptionRecordsUrl(AppCompatActivity activity, AppDatabaseManager appDatabaseManager) {
        // The application object must be a LanguagePreGlobalValue; it supplies the lang code
        // appended at the end.
        LanguagePreGlobalValue globalVariable = (LanguagePreGlobalValue) activity.getApplicationContext();
        String docId = "";
        List<AppUserManager> userData = appDatabaseManager.getUserData();
        // With no stored user, doctorId is sent with nothing after the equals sign; otherwise the
        // first stored user's id is used, e.g. user 42 gives "&doctorId=42".
        if (userData.size() > 0) {
            docId = Integer.toString(userData.get(0).getUserId());
        }
        // per_page=100 with page=1 means at most the first hundred prescription records are
        // listed; nothing here asks for further pages.
        return new AppConfigClass().getSingleRecordData + "?catid=" + PRESCRIPTION_CATEGORY_ID +
                "&doctorId=" + docId + "&patientId=" + AppConfigClass.patientId +
                "&sharedOrCreated=1&visibility=patient_view_visible" +
                "&pref=patient_view_pref&per_page=100&page=1&lang=" + globalVariable.getLangPreCode();
    }

    /**
     * The patient's own prescription records, read as RecordViewActivity reads a category.
     */
    private void getPrescriptionRecords() {
        String url = prescriptionRecordsUrl(this, appDatabaseManager);

        // Cancels a list fetch still in flight from an earlier onResume, so two responses cannot
        // both append to presRecords.
        requestQueue.cancelAll("PrescriptionRecords");
        // Rows are dropped at once, and the adapter from the previous load, if any, is notified,
        // so stale rows are not shown while loading.
        presRecords.clear();
        if (pathologyPresRecordAdapter != null) {
            pathologyPresRecordAdapter.notifyDataSetChanged();
        }
        // Hidden during reload because every previous pick is discarded with the old rows.
        proceedBtnLayout.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Prescription Records", response.toString());
                        loader.setVisibility(View.GONE);
                        try {
                            JSONObject responseObj = response.getJSONObject("response");
                            JSONObject prefObj = responseObj.getJSONObject("patient_view_pref");
                            // primary_key and secondary_key name record fields whose values go
                            // into each model; a record lacking either field gets an empty value
                            // for it.
                            String primaryKey = prefObj.getString("primary_key");
                            String secondaryKey = prefObj.optString("secondary_key", "");
                            JSONArray records = responseObj.getJSONArray("records");
                            for (int i = 0; i < records.length(); i++) {
                                // url and record_id are read with getString, so a record missing
                                // either throws, ends the loop and keeps only the records parsed
                                // before it.
                                JSONObject record = records.getJSONObject(i);
                                presRecords.add(new PathPresRecordModel(record.optString(primaryKey, ""),
                                        record.getString("url"), record.optString(secondaryKey, ""),
                                        record.getString("record_id"), record.optString("doctor_type", ""),
                                        record.optString("ext_doc_email", ""), record.optString("ext_doc_mobile", ""),
                                        record.optString("ext_doc_name", ""), record.optString("doctor_id", ""),
                                        record.optString("ext_doc_reg_no", "")));
                            }
                        } catch (Exception e) {
                            // Parse failures fall through, so whatever was parsed is still shown
                            // below.
                            e.printStackTrace();
                        }
                        // A new adapter is set on every response, even after a parse failure.
                        pathologyPresRecordAdapter = new PathologyPresRecordAdapter(presRecords, PathologyUploadPres.this);
                        presRecordList.setAdapter(pathologyPresRecordAdapter);
                        // The no-records message appears for zero parsed rows, which also covers a
                        // response that could not be read.
                        if (presRecords.size() == 0) {
                            emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response", error.toString());
                loader.setVisibility(View.GONE);
                // On any Volley error the list stays empty and the fetch-failure text replaces it.
                emptyText.setText(getResources().getString(R.string.could_not_fetch_the_data));
                emptyText.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                // The token is read from the static AppConfigClass.loginToken each time the
                // request is sent; the order requests below send the same three headers.
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        // This tag is what cancelAll at the top of the method matches.
        jsonObjectRequest.setTag("PrescriptionRecords");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The order needs the lab client, as in PathologyOrderSummaryActivity.
     */
    private void getClientId(final JSONArray presArr) {
        progressDialog.setTitle(getResources().getString(R.string.common_place_order));
        progressDialog.setMessage(getResources().getString(R.string.common_updating_server));
        progressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, appConfigClass.getClientId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // client_id is read as an int from the nested "response" object; if it is
                    // missing, the catch closes the dialog and shows a retry message instead of
                    // placing the order.
                    placeOrder(response.getJSONObject("response").getInt("client_id"), presArr);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(PathologyUploadPres.this, getResources().getString(R.string.something_wrong_try_later), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Client Error.Response", error.toString());
                progressDialog.dismiss();
                // Any Volley failure, not only a timeout, is reported with the slow-connection
                // message.
                Toast.makeText(PathologyUploadPres.this, getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * A prescription-only order: no tests and no centre; the lab reads the prescriptions.
     */
    private void placeOrder(int clientId, JSONArray presArr) {
        JSONObject placeOrderObj = new JSONObject();
        try {
            placeOrderObj.put("client_id", clientId);
            // Centre, collection address and amount are fixed at zero and tests are empty; only
            // client_id and the prescription array change between orders.
            placeOrderObj.put("centre_id", "0");
            placeOrderObj.put("collection_address_id", "0");
            placeOrderObj.put("payment_amount", "0");
            placeOrderObj.put("payment_mode", "CC");
            placeOrderObj.put("tests", new JSONArray());
            placeOrderObj.put("prescription", presArr);
            placeOrderObj.put("has_attached_prescriptions", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON build failure above is only logged, so the request is still sent with whatever
        // fields were set.
        Log.d("Order Obj", placeOrderObj.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, appConfigClass.placePathologyOrder, placeOrderObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Place Data", response.toString());
                progressDialog.dismiss();
                try {
                    // Success means a non-zero response.id; a missing id falls back to 0 and
                    // counts as failure.
                    if (response.getJSONObject("response").optInt("id", 0) != 0) {
                        Intent pathoOrderViewIntent = new Intent(PathologyUploadPres.this, PathologyOrderViewActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the whole back stack, so
                        // pressing back from the order view does not return here or to the order
                        // flow.
                        pathoOrderViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(pathoOrderViewIntent);
                    } else {
                        Toast.makeText(PathologyUploadPres.this, getResources().getString(R.string.something_wrong_try_later), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PathologyUploadPres.this, getResources().getString(R.string.something_wrong_try_later), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Place Error.Response", error.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        // No retries: placing an order is not idempotent
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1.0f));
        requestQueue.add(request);
    }
}
