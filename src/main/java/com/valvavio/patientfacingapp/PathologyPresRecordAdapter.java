/*
 * Binds each prescription record to a row showing who prescribed it and when, and lets the user
 * toggle the record's selection by tapping its card. Selection is tracked in three places: the
 * model's selected flag, a per-adapter counter that shows or hides the static proceed layout on
 * PathologyUploadPres, and a static list of selected positions other code can read. Tapping the
 * attachment view posts the record URL to the configured attachment endpoint through the shared
 * Volley queue, showing a blocking spinner meanwhile. The "response" string it returns is opened
 * with ACTION_VIEW.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathologyPresRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PathPresRecordModel> data;
    /**
     * Captured from the parent in onCreateViewHolder and later used for the dialog, the request
     * queue and startActivity.
     */
    private Context context;
    private RecyclerView.LayoutManager mLayoutManager;
    private PathologyUploadPres pathologyUploadPres;
    /**
     * Starts at 0 in the constructor and changes only when a card is tapped.
     */
    private int selectCount;
    private AppConfigClass appConfigClass;
    /**
     * Static, so one list is shared by every adapter instance; it holds boxed Integer row
     * positions.
     */
    public static List list;
    public static JSONArray presArr;
    public PathologyPresRecordAdapter(List<PathPresRecordModel> modelData, PathologyUploadPres pathologyUploadPres) {
        this.data = modelData;
        this.pathologyUploadPres = pathologyUploadPres;
        appConfigClass = new AppConfigClass();
        selectCount = 0;
        // Building a new adapter replaces the static list, so positions recorded by an earlier
        // adapter are dropped.
        list = new ArrayList();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_path_prescription_record, parent, false);
        context = parent.getContext();
        return new PathologyPresRecordAdapter.ItemViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Declared final so both click listeners below capture this row's model, and the position
        // parameter, as they were at bind time.
        final PathPresRecordModel testData = (PathPresRecordModel) data.get(position);

        ((ItemViewHolder) holder).prescribedBy.setText(testData.getPrescribedBy());
        ((ItemViewHolder) holder).createdBy.setText(testData.getCreatedOn());
        ((ItemViewHolder) holder).attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresRecordViewReport(testData.getRecordUrl());
            }
        });

        // Holders are recycled, so the tint must be reset from the model on every bind. Both
        // branches set the same icon and differ only in tint: colorPrimaryDark when selected,
        // colorShadow when not.
        if (testData.isSelected()) {
            ((ItemViewHolder) holder).selectItem.setImageDrawable(pathologyUploadPres.getResources().getDrawable(R.drawable.ic_tick_circle));
            ((ItemViewHolder) holder).selectItem.setColorFilter(pathologyUploadPres.getResources().getColor(R.color.colorPrimaryDark));

        } else {
            ((ItemViewHolder) holder).selectItem.setImageDrawable(pathologyUploadPres.getResources().getDrawable(R.drawable.ic_tick_circle));
            ((ItemViewHolder) holder).selectItem.setColorFilter(pathologyUploadPres.getResources().getColor(R.color.colorShadow));
        }

        ((ItemViewHolder) holder).selectRecordCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, and the branch then follows the new value.
                testData.setSelected(!testData.isSelected());
                if (testData.isSelected()) {
                    ((ItemViewHolder) holder).selectItem.setImageDrawable(pathologyUploadPres.getResources().getDrawable(R.drawable.ic_tick_circle));
                    ((ItemViewHolder) holder).selectItem.setColorFilter(pathologyUploadPres.getResources().getColor(R.color.colorPrimaryDark));
                    selectCount++;

                    if(selectCount>0) {
                        PathologyUploadPres.proceedBtnLayout.setVisibility(View.VISIBLE);
                    }else{
                        PathologyUploadPres.proceedBtnLayout.setVisibility(View.GONE);
                    }
                    // The bind-time position is autoboxed to Integer and appended.
                    list.add(position);


                } else {
                    ((ItemViewHolder) holder).selectItem.setImageDrawable(pathologyUploadPres.getResources().getDrawable(R.drawable.ic_tick_circle));
                    ((ItemViewHolder) holder).selectItem.setColorFilter(pathologyUploadPres.getResources().getColor(R.color.colorShadow));
                    selectCount--;
                    // Visibility follows the running count: with two rows selected, clearing one
                    // leaves 1 and the proceed layout stays visible; clearing the other reaches 0
                    // and hides it.
                    if(selectCount>0) {
                        PathologyUploadPres.proceedBtnLayout.setVisibility(View.VISIBLE);
                    }else{
                        PathologyUploadPres.proceedBtnLayout.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // Entries are matched by their string form, so Integer 3 matches position
                        // 3 because both read "3".
                        if (list.get(i).toString().equalsIgnoreCase(String.valueOf(position))){
                            list.remove(i);
                        }
                    }

                }
            }
        });


    }


    /**
     * Sends the record URL in a JSON body and opens the link returned in the reply. The spinner
     * blocks the screen until the request succeeds or fails.
     */
    private void getPresRecordViewReport(String recordAttachment) {

        final ProgressDialog loader;

        // Every tap uses the application-wide request queue.
        RequestQueue requestQueue = AppImageRequest.getInstance(context).getRequestQueue();
        String getAttachment = appConfigClass.getAttachment;
        Log.d("Getting Attach", "*********");


        loader = new ProgressDialog(context);
        loader.setMessage(context.getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(context.getString(R.string.fetching_attachment));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Because the dialog is not cancelable, only the response or error listener can close it.
        loader.setCancelable(false);
        loader.show();

        JSONObject urlObj = new JSONObject();
        try {
            urlObj.put("url", recordAttachment);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d("Url Obj", urlObj.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getAttachment, urlObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("Order ", response.toString());
                // The dialog is dismissed before parsing, so it closes even if reading or
                // launching fails below.
                loader.dismiss();
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A missing "response" key makes getString throw JSONException, and a URI no
                    // app can handle makes startActivity throw; the catch below logs either one.
                    intent.setData(Uri.parse(response.getString("response")));
                    context.startActivity(intent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Volley builds these headers when it runs the request, so the static login token
                // is read then rather than when the tap happens.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        // The request runs asynchronously; Volley delivers both listeners on the main thread,
        // where dismissing the dialog and starting the activity take place.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * The constructor looks up six views and creates sampleArr; the other fields are not assigned
     * there. The adapter reads selection from the model, not from this holder's isSelected flag.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView prescribedBy,createdBy;
        public PathologyPresRecordAdapter pathologyOrderReportListRecycleAdapter;
        public RecyclerView sampleRecycleView;
        public RelativeLayout reportLayout;
        public RelativeLayout selectRecord,selectRecordCard,deselectRecord;
        public String sampleListString = "";
        public ImageView selectItem,reportStatusArrow;
        public View itemView;
        private boolean isSelected =false;
        public TextView attachment;
        public ArrayList<HashMap<String, String>> sampleArr;
        public LinearLayout reportSampleListLayout;

        public ItemViewHolder(View view) {
            super(view);
            this.itemView = view;
            prescribedBy = itemView.findViewById(R.id.prescribeBy);
            attachment = itemView.findViewById(R.id.attachedView);
            createdBy = itemView.findViewById(R.id.createdOn);
            selectRecord = itemView.findViewById(R.id.pathSelectRecord);
            selectRecordCard = itemView.findViewById(R.id.selectRecordCard);
            selectItem = itemView.findViewById(R.id.pathSelectRecordIcon);
            sampleArr = new ArrayList<>();
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
