/*
 * Shows one row per report map with its test name; tapping a row's report area posts that row's
 * TestReportUrl to the attachment endpoint and opens the returned link with an ACTION_VIEW intent.
 * onCreateViewHolder stores the parent's context, and getOrderViewReport uses it for the queue,
 * the spinner and startActivity, so no report can be fetched before a row has been inflated. The
 * Volley queue is built on the first tap and reused for later taps.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.json.JSONObject;

public class PathologyOrderReportListRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by position; bound rows use the keys TestName and TestReportUrl.
     */
    private ArrayList<HashMap<String,String>> data;
    private PathologyOrderDetailsActivity pathologyOrderDetailsActivity;
    private RecyclerView.LayoutManager mLayoutManager;
    private AppConfigClass appConfigClass;
    /**
     * Not set by the constructor: filled from the parent view group in onCreateViewHolder, and
     * null until the first row is inflated.
     */
    private Context context;
    /**
     * Created on the first report tap and shared by every later report request from this adapter.
     */
    private RequestQueue requestQueue;
    /**
     * Finds the row's child views once per inflated row so binding does not search the layout
     * again; binding here sets testName's text and reportLayout's click listener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public TextView testName,testStatus,reportStatus,preTestInst;
        public LinearLayout reportSampleListLayout;
        public RelativeLayout reportLayout;
        public ImageView reportStatusArrow;
        public ArrayList<HashMap<String,String>> sampleArr;
        public RecyclerView sampleRecycleView;
        public View itemView;
        public PathologyOrderReportListRecycleAdapter pathologyOrderReportListRecycleAdapter;
        public String sampleListString = "";
        public ItemViewHolder(View view){
            super(view);
            this.itemView = view;
            testName = this.itemView.findViewById(R.id.pathoDetReportStatusName);
            testStatus = this.itemView.findViewById(R.id.pathoDetTestStatusText);
            reportLayout = this.itemView.findViewById(R.id.pathoDetReportStatusLayout);
            sampleRecycleView = this.itemView.findViewById(R.id.pathoTestSampleRecyclerView);
            reportSampleListLayout = this.itemView.findViewById(R.id.pathoTestSampleLayout);
            reportStatus = this.itemView.findViewById(R.id.pathoDetTestReportStatus);
            reportStatusArrow = this.itemView.findViewById(R.id.pathoDetTestStatusArrow);
            sampleArr = new ArrayList<>();
        }
    }
    /**
     * Only stores the rows and the owning screen; no Context is available yet, so requests cannot
     * be made until a row exists.
     */
    public PathologyOrderReportListRecycleAdapter(ArrayList<HashMap<String, String>> reportArr, PathologyOrderDetailsActivity pathologyOrderDetailsActivity){
        this.data = reportArr;
        this.pathologyOrderDetailsActivity = pathologyOrderDetailsActivity;
        appConfigClass = new AppConfigClass();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PathologyOrderReportListRecycleAdapter.ItemViewHolder itemViewHolder;
        View  itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_pathodet_report_list, parent, false);
        // Overwritten on every inflation with the parent's context, which getOrderViewReport
        // relies on being non-null.
        this.context = parent.getContext();
        itemViewHolder = new PathologyOrderReportListRecycleAdapter.ItemViewHolder(itemView);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PathologyOrderReportListRecycleAdapter.ItemViewHolder itemViewHolder;
        // testData is final so the click listener captures this row's map; the listener is
        // replaced on each bind, so a recycled row opens the report of the position it currently
        // shows.
        final HashMap<String,String> testData = data.get(position);
        itemViewHolder = (PathologyOrderReportListRecycleAdapter.ItemViewHolder)holder;
        itemViewHolder.testName.setText(testData.get("TestName"));
        itemViewHolder.reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOrderViewReport(testData.get("TestReportUrl"));
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Sends a body of the form {url: reportURL} and expects the reply's response field to hold a
     * link. A spinner covers the wait and is dismissed on success and on network error.
     */
    private void getOrderViewReport(String reportURL){
        if (requestQueue == null) {
            // Built from the application context, so the queue does not keep a reference to the
            // screen that inflated the rows.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        String url = appConfigClass.getAttachment;
        Log.d("Getting Attach","*********");
        final ProgressDialog loader = new ProgressDialog(context);
        loader.setMessage(context.getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(context.getString(R.string.fetching_attachment));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot start another report fetch until a callback dismisses
        // it.
        loader.setCancelable(false);
        loader.show();
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("url",reportURL);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("Url Obj",jsonObject.toString());
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,url,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Order ",response.toString());
                loader.dismiss();
                try{
                    Intent openVendorURL = new Intent(Intent.ACTION_VIEW);
                    // If the reply has no string response field, getString throws, the catch logs
                    // it and no activity is started.
                    openVendorURL.setData(Uri.parse(response.getString("response")));
                    context.startActivity(openVendorURL);
                }catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response",error.toString());
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> params = new HashMap<String,String>();
                params.put("Content-Type","application/json");
                params.put("App-Origin",appConfigClass.appOrigin);
                params.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return params;
            }

        };
        // Runs asynchronously; Volley delivers both callbacks on the main thread, which lets them
        // dismiss the dialog and start an activity.
        requestQueue.add(stringRequest);
    }
}
