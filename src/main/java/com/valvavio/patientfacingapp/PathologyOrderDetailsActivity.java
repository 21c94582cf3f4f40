/*
 * Shows one pathology order fetched from the server. onCreate reads the order id from the
 * launching intent, starts the GET in getOrderDetails and binds two RecyclerViews to testListArr
 * and reportListArr. When the JSON arrives, the response listener fills the price fields and the
 * pending amount, builds a clickable file link per prescription, and appends test and report maps
 * to the two lists before notifying their adapters. Tapping a file link or the attachment text
 * calls getPrescriptionAttached, which posts a file URL to the attachment endpoint and opens the
 * returned address with ACTION_VIEW. Both requests show a blocking spinner dialog and send the
 * same three headers.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathologyOrderDetailsActivity extends AppCompatActivity {
    private RecyclerView testListView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rows for the test list, filled once in the order response; the adapter holds this same list
     * and only redraws after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> testListArr;
    private PathologyOrderTestListRecycleAdapter pathologyOrderTestListRecycleAdapter;
    private PathologyOrderReportListRecycleAdapter pathologyOrderReportListRecycleAdapter;
    private TextView noOfTest, viewAttach, orderViewReportHeader, preTestInst;
    private AppConfigClass appConfigClass;
    private ProgressDialog loader;
    public LinearLayout urlLinearLayoutOne, urlLinearLayoutTwo, urlLinearLayoutThree, urlLinearLayoutFour;
    private TextView orderPrice, discountPrice, totalAmt, amtPaid, amtPending, amtPendingText;
    private ImageView rsIcon1, rsIcon2, rsIcon3, rsIcon4, rsIcon5;
    /**
     * Prescription file URLs in response order; the index of a file link inside its TextView array
     * is its index into this list.
     */
    public ArrayList<String> urlArrList;
    /**
     * prescriptionUrl holds the last file URL seen in the response and is null until the order
     * data arrives.
     */
    private String prescriptionUrl, sel_cat;
    private RecyclerView reportListView;
    private ArrayList<HashMap<String, String>> reportListArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology_order_details);

        testListView = findViewById(R.id.pathoDetTestList);
        reportListView = findViewById(R.id.pathoDetReportList);
        noOfTest = findViewById(R.id.pathoDetNOTest);
        viewAttach = findViewById(R.id.pathoDetViewAttach);
        orderPrice = findViewById(R.id.pathoDetPayOrderPrice);
        discountPrice = findViewById(R.id.pathoDetPayDiscountPrice);
        totalAmt = findViewById(R.id.pathoDetTotalAmt);
        amtPaid = findViewById(R.id.pathoDetAmtPaid);
        amtPending = findViewById(R.id.pathoDetPending);
        amtPendingText = findViewById(R.id.pathoDetPendingText);
        preTestInst = findViewById(R.id.pathoDetPreInst);
        urlLinearLayoutOne = findViewById(R.id.fileUrl);
        urlLinearLayoutTwo = findViewById(R.id.fileUrlTwo);
        rsIcon1 = findViewById(R.id.pathoDetRsIcon1);
        rsIcon2 = findViewById(R.id.pathoDetRsIcon2);
        rsIcon3 = findViewById(R.id.pathoDetRsIcon3);
        rsIcon4 = findViewById(R.id.pathoDetRsIcon4);
        rsIcon5 = findViewById(R.id.pathoDetRsIcon5);
        orderViewReportHeader = findViewById(R.id.orderViewReportHeader);
        testListArr = new ArrayList<HashMap<String, String>>();
        reportListArr = new ArrayList<HashMap<String, String>>();
        urlArrList = new ArrayList<>();

        appConfigClass = new AppConfigClass();
        // All five currency icons get the default icon tint; rsIcon5 is hidden later when nothing
        // is pending.
        rsIcon1.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        rsIcon2.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        rsIcon3.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        rsIcon4.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        rsIcon5.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

        getSupportActionBar().setTitle(getResources().getString(R.string.order_detail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted white so it stays visible on the action bar.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // A missing extra gives 0, which is still sent as the order id in the request path.
        int orderId = getIntent().getIntExtra("OrderId", 0);
        // This runs before the adapters below exist. It works because Volley delivers the response
        // on the main thread after onCreate has returned, so both adapters are set by the time the
        // listener notifies them.
        getOrderDetails(orderId);

        // Opens prescriptionUrl, the last URL collected from the response; before the response
        // arrives the value is null.
        viewAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrescriptionAttached(prescriptionUrl);
            }
        });

        pathologyOrderTestListRecycleAdapter = new PathologyOrderTestListRecycleAdapter(testListArr, PathologyOrderDetailsActivity.this);
        // Each RecyclerView needs its own LayoutManager instance, so a new one is made for each
        // list; the field ends up holding the report list's manager.
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        testListView.setLayoutManager(mLayoutManager);
        testListView.setItemAnimator(new DefaultItemAnimator());
        testListView.setAdapter(pathologyOrderTestListRecycleAdapter);

        pathologyOrderReportListRecycleAdapter =
                new PathologyOrderReportListRecycleAdapter(reportListArr, PathologyOrderDetailsActivity.this);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        reportListView.setLayoutManager(mLayoutManager);
        reportListView.setItemAnimator(new DefaultItemAnimator());
        reportListView.setAdapter(pathologyOrderReportListRecycleAdapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow finishes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getOrderDetails(int orderId) {
        // A fresh queue per call, stopped in both listeners once its single request has completed.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The application object must be a LanguagePreGlobalValue, or this cast throws
        // ClassCastException.
        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
        // For order 42 and language code "en" the URL is getPathoOrderDetails + "/42?lang=en".
        String getOrderDetailUrl = appConfigClass.getPathoOrderDetails + "/" + orderId+"?lang=" + languagePreGlobalValue.getLangPreCode();
        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_order_details));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user waits until one of the listeners dismisses it.
        loader.setCancelable(false);
        loader.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, getOrderDetailUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObj) {
                        Log.d("Order Data", responseObj.toString());
                        loader.dismiss();
                        requestQueue.stop();

                        try {
                            // Every field is read from the nested "response" object; a missing key
                            // or wrong type throws JSONException, caught below, and the screen
                            // keeps whatever was already filled in.
                            JSONObject response = responseObj.getJSONObject("response");
                            JSONArray prescriptions = response.getJSONArray("prescriptions");
                            if (prescriptions.length() > 0) {
                                // Collects every file_url in order; after the loop prescriptionUrl
                                // holds the last one.
                                for (int k = 0; k < prescriptions.length(); k++) {
                                    JSONObject presData = prescriptions.getJSONObject(k);
                                    prescriptionUrl = presData.getString("file_url");
                                    urlArrList.add(prescriptionUrl);
                                }
                            }


                            // The test count is the length of the tests array, appended to the
                            // localized label.
                            noOfTest.setText(getResources().getString(R.string.number_of_test) + response.getJSONArray("tests").length());

                            // File links are built only when the flag equals 1; otherwise the URLs
                            // collected above get no links.
                            if (response.getInt("has_attached_prescriptions") == 1) {
                                // Sized to all URLs so a tapped view can be mapped back by index;
                                // this loop fills at most the first five slots. With 7 URLs, tv[0]
                                // to tv[4] are filled and tv[5], tv[6] stay null.
                                final TextView[] tv = new TextView[urlArrList.size()];
                                for (int i = 0; i < urlArrList.size() && i < 5; i++) {
                                    tv[i] = new TextView(getApplicationContext());
                                    if (i <= 4) {
                                        // Label is the common_file string plus the 1-based number,
                                        // so index 0 shows the label followed by 1; toString drops
                                        // any markup from Html.fromHtml.
                                        tv[i].setText(Html.fromHtml(getResources().getString(R.string.common_file) + (i + 1)).toString());
                                        tv[i].setPaintFlags(tv[i].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    }


                                    tv[i].setId(i);
                                    tv[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    tv[i].setTextColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
                                    tv[i].setPadding(20, 0, 0, 10);
                                    // Text size is given in pixels, taken from the text_margin
                                    // dimension resource.
                                    tv[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimension(R.dimen.text_margin));
                                    tv[i].setTypeface(null, Typeface.BOLD);
                                    urlLinearLayoutOne.addView(tv[i]);

                                    tv[i].setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Finds the tapped link by identity and opens the URL
                                            // at the same index; null slots never match. Tapping
                                            // the third link matches k = 2 and opens
                                            // urlArrList.get(2).
                                            for (int k = 0; k < tv.length; k++) {
                                                if (v == tv[k]) {
                                                    String url = urlArrList.get(k).toString();
                                                    getPrescriptionAttached(url);
                                                }
                                            }
                                        }
                                    });
                                }
                                // Files from the sixth on go into the second row
                                if (urlArrList.size() > 5) {
                                    // Same size as the URL list, with slots 0 to 4 left null, so
                                    // index k maps straight onto urlArrList.
                                    final TextView[] tv1 = new TextView[urlArrList.size()];
                                    for (int i = 5; i < urlArrList.size(); i++) {
                                        tv1[i] = new TextView(getApplicationContext());
                                        // Only indices 5 to 9, the sixth to tenth files, get a
                                        // numbered underlined label.
                                        if (i <= 9) {
                                            tv1[i].setText(Html.fromHtml(getResources().getString(R.string.common_file) + (i + 1)).toString());
                                            tv1[i].setPaintFlags(tv1[i].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        }


                                        tv1[i].setId(i);
                                        tv1[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        tv1[i].setTextColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
                                        tv1[i].setPadding(20, 0, 0, 10);
                                        tv1[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimension(R.dimen.text_margin));
                                        tv1[i].setTypeface(null, Typeface.BOLD);
                                        urlLinearLayoutTwo.addView(tv1[i]);

                                        tv1[i].setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The scan starts at 5 because the lower slots of
                                                // tv1 are empty.
                                                for (int k = 5; k < tv1.length; k++) {
                                                    if (v == tv1[k]) {
                                                        String url = urlArrList.get(k).toString();
                                                        getPrescriptionAttached(url);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }


                                // With links shown, the attachment text is cleared and made
                                // non-clickable.
                                viewAttach.setText("");
                                viewAttach.setTextColor(getResources().getColor(R.color.colorAccent));
                                viewAttach.setClickable(false);

                            } else {
                                // No attachments: a fixed message in the default icon colour, also
                                // non-clickable.
                                viewAttach.setText(getResources().getString(R.string.common_no_attachment));
                                viewAttach.setTextColor(getResources().getColor(R.color.colorIconDefault));
                                viewAttach.setClickable(false);
                            }

                            // Amounts are shown as the server's strings, without formatting.
                            orderPrice.setText(response.getString("final_rate_pre_tax"));
                            totalAmt.setText(response.getString("final_rate_post_tax"));
                            discountPrice.setText(response.getString("discount"));

                            amtPaid.setText(response.getString("total_payment_amount"));
                            // Pending is original_rate_post_tax minus total_payment_amount; "1200"
                            // and "1000" give 200.0. A non-numeric string throws
                            // NumberFormatException, which the catch below handles.
                            double amt = Double.parseDouble(response.getString("original_rate_post_tax")) - Double.parseDouble(response.getString("total_payment_amount"));

                            // Exact double comparison: only a difference of exactly 0 counts as
                            // fully paid, which hides the pending value and its currency icon.
                            if (amt == 0) {
                                amtPending.setTextColor(getResources().getColor(R.color.colorSuccess));
                                amtPendingText.setTextColor(getResources().getColor(R.color.colorSuccess));
                                amtPendingText.setText(getResources().getString(R.string.full_amount_paid));
                                rsIcon5.setVisibility(View.GONE);
                                amtPending.setVisibility(View.GONE);
                            } else {
                                amtPending.setTextColor(getResources().getColor(R.color.colorOrange));
                                amtPendingText.setTextColor(getResources().getColor(R.color.colorOrange));
                                amtPendingText.setText(getResources().getString(R.string.pending_amount));
                            }

                            // Set in both branches; 200.0 is shown as "200.0".
                            amtPending.setText(amt + "");

                            JSONArray testArr = response.getJSONArray("tests");
                            if (testArr.length() > 0) {

                                for (int i = 0; i < testArr.length(); i++) {
                                    JSONObject test = testArr.getJSONObject(i);
                                    HashMap<String, String> testDet = new HashMap<String, String>();
                                    testDet.put("TestName", test.getString("name"));
                                    // Samples are stored as the JSON array's text, not as separate
                                    // entries.
                                    testDet.put("TestSample", test.getJSONArray("samples").toString());
                                    testDet.put("TestReportStatus", test.getString("status"));
                                    testDet.put("TestPreInst", test.getString("pre_test_instructions"));
                                    // TestStatus comes from status_details.name, while
                                    // TestReportStatus keeps the raw status field.
                                    testDet.put("TestStatus", test.getJSONObject("status_details").getString("name"));
                                    testListArr.add(testDet);
                                }

                                // The adapter is refreshed only when at least one test exists.
                                pathologyOrderTestListRecycleAdapter.notifyDataSetChanged();

                            }
                            JSONArray reportArr =response.getJSONArray("reports");

                            // The report header is shown only when there is at least one report.
                            if (reportArr.length() > 0) {
                                orderViewReportHeader.setVisibility(View.VISIBLE);
                            } else {
                                orderViewReportHeader.setVisibility(View.GONE);
                            }


                            if(reportArr.length()>0){
                                for(int i=0; i< reportArr.length(); i++){
                                    JSONObject reportData = reportArr.getJSONObject(i);
                                    HashMap<String, String> reportData2 = new HashMap<String, String>();
                                    reportData2.put("TestReportUrl",reportData.getString("report_url"));
                                    reportData2.put("TestReportStatus",reportData.getString("status"));
                                    // Report rows take their test name from the testNames key.
                                    reportData2.put("TestName", reportData.getString("testNames"));

                                    reportListArr.add(reportData2);

                                }

                                pathologyOrderReportListRecycleAdapter.notifyDataSetChanged();
                            }


                        } catch (Exception e) {
                            // The UI keeps the fields set before the failing key; the dialog was
                            // already dismissed at the top of the listener.
                            e.printStackTrace();
                            loader.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only a log line is written; the dialog is closed and
                // the queue stopped.
                Log.d("Order Error.Response", error.toString());
                loader.dismiss();
                requestQueue.stop();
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

        requestQueue.add(jsonObjReq);
    }

    /**
     * Posts {"url": url} to the attachment endpoint and opens the "response" string of the reply
     * as a URI with ACTION_VIEW.
     */
    private void getPrescriptionAttached(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String getDocUrl = appConfigClass.getAttachment;
        Log.d("Getting Attach", "*********");
        // A local dialog that shadows the loader field, so the listeners below dismiss this one
        // and not the order dialog.
        ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_attachment));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Url Obj", obj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getDocUrl, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObj) {
                        Log.d("Order ", responseObj.toString());
                        loader.dismiss();
                        requestQueue.stop();
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The "response" value must parse as a URI; if no app can handle it,
                            // startActivity throws and the catch below logs it.
                            i.setData(Uri.parse(responseObj.getString("response")));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loader.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only log, close the dialog and stop this call's queue.
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
                requestQueue.stop();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same three headers as the order request.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        requestQueue.add(jsonObjReq);
    }


}
