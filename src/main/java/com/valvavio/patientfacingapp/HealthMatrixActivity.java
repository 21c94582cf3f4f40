/*
 * Shows the patient's health-matrix categories in a list and lets the user open the health
 * calculator, delete chosen categories, or share them with a doctor. onResume loads the categories
 * from the record-overview endpoint into healthMatrixModels, the list the adapter draws from. The
 * showCheckbox flag, the bottom button's label and the visibility of the two menu items together
 * mark which mode the screen is in: normal, delete selection or share selection. Ids picked in the
 * list are read from the adapter's recordIdArr, which deleteRecord and shareRecord send to the
 * server. In share mode, getDocList swaps the category list for a doctor list before shareRecord
 * is called with a doctor id.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

public class HealthMatrixActivity extends AppCompatActivity {
    private RecyclerView matrixList;
    /**
     * Backing list handed to the adapter in onCreate; it is cleared and refilled in place, so the
     * adapter only needs notifyDataSetChanged after each change.
     */
    private List<HealthMatrixModel> healthMatrixModels;
    private HealthMatrixListAdapter healthMatrixListAdapter;
    private AppConfigClass appConfigClass;
    private TextView emptyText;
    private ProgressBar loader;
    private ProgressDialog otpLoading;
    private Button calculate;
    /**
     * True while the list is in delete or share selection mode; each mode change here is followed
     * by notifyDataSetChanged so the list redraws for the new mode.
     */
    public boolean showCheckbox;
    /**
     * Set only in onCreateOptionsMenu, so it is null until the action bar menu has been built;
     * item 0 is delete and item 1 is share.
     */
    private Menu menu;
    private Drawable homeIcon;
    /**
     * Doctor rows for the doctor list, each a map with the keys DocId and DocName, filled by
     * getDocList.
     */
    private ArrayList<HashMap<String,String>> docListData;
    private DocListAdapter docListAdapter;
    private ListView docList;
    /**
     * Created lazily by getRequestQueue and shared by every request this screen sends.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_matrix);

        // No data is requested here, because onResume always runs after onCreate and does the
        // first load.
        matrixList=findViewById(R.id.healthMatrixList);
        emptyText=findViewById(R.id.healthMatrixEmptyText);
        loader=findViewById(R.id.healthMatrixListLoader);
        calculate=findViewById(R.id.healthMatrixCalculate);
        docList=findViewById(R.id.recordDocList);
        healthMatrixModels=new ArrayList<>();
        healthMatrixListAdapter=new HealthMatrixListAdapter(healthMatrixModels, this);
        appConfigClass=new AppConfigClass();
        showCheckbox=false;
        docListData=new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        matrixList.setLayoutManager(mLayoutManager);
        matrixList.setItemAnimator(new DefaultItemAnimator());
        matrixList.setAdapter(healthMatrixListAdapter);


        getSupportActionBar().setTitle(getResources().getString(R.string.health_matrix));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_IN keeps the shape of the arrow's opaque pixels but paints them white, so it shows
        // up on the action bar.
        homeIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(homeIcon);

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label is what tells the three modes apart: the delete label means
                // delete mode, the share label means share mode, and any other label opens the
                // calculator.
                if(calculate.getText().equals(getResources().getString(R.string.common_delete_record))) {
                    JSONObject args=new JSONObject();
                    try {
                        // If the put fails, args has no "ids" key, but the request is still
                        // guarded by the selection length check below.
                        args.put("ids",healthMatrixListAdapter.recordIdArr);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // A request is only sent with at least one id selected; with none, the user
                    // just gets a prompt to pick a record.
                    if(healthMatrixListAdapter.recordIdArr.length()>0)
                        deleteRecord(args);
                    else {
                        Toast.makeText(HealthMatrixActivity.this, getResources().getString(R.string.please_select_record_message), Toast.LENGTH_SHORT).show();
                    }
                }
                else if(calculate.getText().equals(getResources().getString(R.string.shared_record))) {
                    if(healthMatrixListAdapter.recordIdArr.length()>0) {
                        // Moves on to choosing a doctor; both menu items are hidden so the user
                        // cannot switch modes while the doctor list is up.
                        getDocList();
                        menu.getItem(0).setVisible(false);
                        menu.getItem(1).setVisible(false);
                    }
                    else {
                        Toast.makeText(HealthMatrixActivity.this, getResources().getString(R.string.please_select_record_message), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Normal mode: opens the calculator, and onResume reloads the list when the
                    // user comes back.
                    Intent i=new Intent(HealthMatrixActivity.this,HealthCalculatorActivity.class);
                    startActivity(i);
                }
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Clearing the list before the reload makes sure rows from before the pause are not shown
        // while the new request is running.
        Log.d("On Resume","@@@@@@@@@@@@@@@@@");
        healthMatrixModels.clear();
        if(healthMatrixListAdapter!=null)
            healthMatrixListAdapter.notifyDataSetChanged();
        getRecordOverview();
    }

    @Override
    protected void onDestroy() {
        // Stopping the shared queue keeps it from sending further requests for this activity once
        // it is gone.
        if(requestQueue!=null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Creates the queue on first use and then returns the same instance, so every call from this
     * screen goes through one queue.
     */
    private RequestQueue getRequestQueue() {
        if(requestQueue==null)
            requestQueue=Volley.newRequestQueue(this);
        return requestQueue;
    }

    /**
     * Goes from the doctor list back to share selection after the doctor request fails or its
     * reply cannot be parsed; the share item comes back, while the delete item stays hidden as it
     * does in share mode.
     */
    private void restoreShareSelection() {
        matrixList.setVisibility(View.VISIBLE);
        docList.setVisibility(View.GONE);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
        menu.getItem(1).setVisible(true);
        calculate.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record_view, menu);
        Drawable deleteIcon=getResources().getDrawable(R.drawable.ic_delete);
        deleteIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        // Items are reached by position, so this code relies on the menu resource listing delete
        // first and share second.
        menu.getItem(0).setIcon(deleteIcon);
        Drawable shareIcon=getResources().getDrawable(R.drawable.ic_share);
        shareIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        menu.getItem(1).setIcon(shareIcon);
        // Kept so the response callbacks can later show or hide the two items.
        this.menu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home does one of three things: it leaves the screen in normal mode, goes from the
            // doctor list back to share selection, or leaves selection mode.
            if(!showCheckbox) {
                finish();
            }
            else {
                emptyText.setVisibility(View.GONE);
                if(docList.getVisibility()==View.VISIBLE)
                {
                    // Doctor list to share selection: the picked record ids are left in place, so
                    // the user can choose another doctor or change what is selected.
                    matrixList.setVisibility(View.VISIBLE);
                    docList.setVisibility(View.GONE);
                    docListData.clear();
                    healthMatrixListAdapter.notifyDataSetChanged();
                    getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
                    menu.getItem(1).setVisible(true);
                    calculate.setVisibility(View.VISIBLE);
                }
                else {
                    // Leaving selection mode puts back the arrow icon and the calculator label;
                    // which menu items come back depends on whether any categories are loaded.
                    showCheckbox = false;
                    healthMatrixListAdapter.notifyDataSetChanged();
                    getSupportActionBar().setTitle(getResources().getString(R.string.health_matrix));
                    homeIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
                    homeIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                    getSupportActionBar().setHomeAsUpIndicator(homeIcon);
                    if (healthMatrixModels.size() == 0) {
                        menu.getItem(0).setVisible(false);
                        menu.getItem(1).setVisible(false);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                        calculate.setText(getResources().getString(R.string.health_cal));
                    } else {
                        menu.getItem(0).setVisible(true);
                        menu.getItem(1).setVisible(true);
                        calculate.setText(getResources().getString(R.string.health_cal));
                        emptyText.setVisibility(View.GONE);
                    }
                }
            }
            return true;
        } else if(id==R.id.actionDelete)
        {
            // The first tap on delete switches to delete mode, hiding the share item and
            // relabelling the button; a second tap while in selection mode works like pressing the
            // delete button.
            if(!showCheckbox) {
                showCheckbox=true;
                healthMatrixListAdapter.notifyDataSetChanged();
                getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_delete));
                homeIcon = getResources().getDrawable(R.drawable.ic_close);
                homeIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
                menu.getItem(1).setVisible(false);
                calculate.setText(getResources().getString(R.string.common_delete_record));
            }
            else
            {
                JSONObject args=new JSONObject();
                try {
                    args.put("ids",healthMatrixListAdapter.recordIdArr);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if(healthMatrixListAdapter.recordIdArr.length()>0)
                    deleteRecord(args);
                else
                    Toast.makeText(HealthMatrixActivity.this, getResources().getString(R.string.please_select_record_message), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if(id==R.id.actionShare)
        {
            // Share follows the same two-step pattern as delete: the first tap switches to share
            // mode, and a later tap moves on to the doctor list if anything is selected.
            if(!showCheckbox) {
                showCheckbox=true;
                healthMatrixListAdapter.notifyDataSetChanged();
                getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
                homeIcon = getResources().getDrawable(R.drawable.ic_close);
                homeIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
                menu.getItem(0).setVisible(false);
                calculate.setText(getResources().getString(R.string.shared_record));
            } else
            {
                if(healthMatrixListAdapter.recordIdArr.length()>0) {
                    getDocList();
                    menu.getItem(0).setVisible(false);
                    menu.getItem(1).setVisible(false);
                }
                else
                    Toast.makeText(HealthMatrixActivity.this, getResources().getString(R.string.please_select_record_message), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void getRecordOverview()
    {

        RequestQueue queue = getRequestQueue();
        LanguagePreGlobalValue languagePreGlobalValue=(LanguagePreGlobalValue) getApplicationContext();
        // The language code is added as a query parameter; for example a code of "en" produces
        // getRecordOverview + "?lang=en".
        String overviewUrl=appConfigClass.getRecordOverview+"?lang="+languagePreGlobalValue.getLangPreCode();
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        healthMatrixModels.clear();
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.GET, overviewUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Record Response 1", response.toString());
                        loader.setVisibility(View.GONE);
                        try {
                            // The reply must hold response.recordCount as an array; if that key is
                            // missing, the catch below only logs the error, and the loader has
                            // already been hidden.
                            JSONArray respArr=response.getJSONObject("response").getJSONArray("recordCount");
                            if(respArr.length()>0) {
                                for (int i = 0; i < respArr.length(); i++) {
                                    JSONObject dataObj = respArr.getJSONObject(i);
                                    // Only categories 48 and 49 belong to the health matrix
                                    if (!dataObj.getString("id").equals("48") && !dataObj.getString("id").equals("49"))
                                        continue;
                                    HealthMatrixModel healthMatrixModel = new HealthMatrixModel();
                                    healthMatrixModel.setMatirxName(dataObj.getString("category"));
                                    healthMatrixModel.setMatrixCount(dataObj.getString("count"));
                                    // The id comes as a string and is stored as an int, for
                                    // example "48" becomes 48; deleteRecord compares this value
                                    // with the selected ids.
                                    healthMatrixModel.setId(Integer.parseInt(dataObj.getString("id")));
                                    healthMatrixModels.add(healthMatrixModel);
                                }
                                // An empty list after filtering is treated like an empty reply:
                                // only the no-records message is shown.
                                if(healthMatrixModels.size()==0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                                    menu.getItem(0).setVisible(false);
                                    menu.getItem(1).setVisible(false);
                                } else if(!showCheckbox && menu!=null) {
                                    menu.getItem(0).setVisible(true);
                                    menu.getItem(1).setVisible(true);
                                }
                                healthMatrixListAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                                menu.getItem(0).setVisible(false);
                                menu.getItem(1).setVisible(false);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response", error.toString());
                loader.setVisibility(View.GONE);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                // The same three headers go with every request on this screen, with the bearer
                // token taken from the static login token.
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        // DefaultRetryPolicy(60000, 1, 1.0f) gives the first attempt 60 s and allows one retry,
        // whose timeout grows by the multiplier: 60000 + 60000 × 1.0 = 120000 ms.
        queue.add(objectRequest);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    public void deleteRecord(JSONObject args)
    {
        RequestQueue queue = getRequestQueue();
        final String deleteUrl=appConfigClass.deleteRecordCategory;
        // The dialog cannot be cancelled, so the user stays blocked until one of the callbacks
        // dismisses it.
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle(getResources().getString(R.string.deleting_your_record));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.POST,deleteUrl,args,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Record Response",response.toString());
                        otpLoading.dismiss();
                        try {
                            // The ids to remove from the list are read back from the request body,
                            // which holds the array the adapter had when the request was built.
                            JSONArray requestIds=args.getJSONArray("ids");
                            // Only a response value of "1" counts as a successful delete; any
                            // other value just closes the dialog and leaves both the list and the
                            // selection as they were.
                            if(response.getString("response").equalsIgnoreCase("1"))
                            {
                                Toast.makeText(HealthMatrixActivity.this, getResources().getString(R.string.record_delete_successfully), Toast.LENGTH_SHORT).show();
                                // Each sent id is matched against the loaded models by the int id
                                // set in getRecordOverview, and matching models are removed from
                                // the list.
                                for (int i=0;i<requestIds.length();i++)
                                {
                                    int id=requestIds.getInt(i);
                                    for (int j=0;j<healthMatrixModels.size();j++)
                                    {
                                        HealthMatrixModel hm=healthMatrixModels.get(j);
                                        if(hm.getId()==id)
                                            healthMatrixModels.remove(hm);
                                    }
                                }
                                // When the last category is gone, both menu items are hidden and
                                // the empty message is shown; the screen stays in delete mode.
                                if(healthMatrixModels.size()==0) {
                                    menu.getItem(0).setVisible(false);
                                    menu.getItem(1).setVisible(false);
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                                }
                                healthMatrixListAdapter.notifyDataSetChanged();
                                // The selection is emptied from the end. Going backwards means
                                // removing one entry never shifts an entry still waiting to be
                                // removed; for example, with three ids, indexes 2, 1 and 0 are
                                // removed in that order.
                                for (int i=healthMatrixListAdapter.recordIdArr.length()-1;i>=0;i--)
                                    healthMatrixListAdapter.recordIdArr.remove(i);
                            }
                        }
                        catch (Exception e)
                        {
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
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(objectRequest);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    public void getDocList()
    {
        RequestQueue queue = getRequestQueue();
        // Sets the title for the doctor step right away, before the doctor request is sent.
        getSupportActionBar().setTitle(getResources().getString(R.string.select_doctor));
        // The button is hidden while a doctor is chosen. Home, a failed doctor request or a
        // successful share shows it again.
        calculate.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        docListData.clear();
        LanguagePreGlobalValue languagePreGlobalValue=(LanguagePreGlobalValue) getApplicationContext();
        // Doctors come from the same record-overview endpoint as the categories, but are read from
        // a different key of its response.
        String overviewUrl=appConfigClass.getRecordOverview+"?lang="+languagePreGlobalValue.getLangPreCode();
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.GET, overviewUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Doc List Response", response.toString());
                        try {
                            // Each doctor object gives its id and fname, which are stored under
                            // DocId and DocName for DocListAdapter.
                            JSONArray respArr=response.getJSONObject("response").getJSONArray("doctrs");
                            if(respArr.length()>0) {
                                for (int i = 0; i < respArr.length(); i++) {
                                    JSONObject dataObj = respArr.getJSONObject(i);
                                    HashMap<String,String> docData=new HashMap<>();
                                    docData.put("DocId",dataObj.getString("id"));
                                    docData.put("DocName",dataObj.getString("fname"));
                                    docListData.add(docData);
                                }
                                matrixList.setVisibility(View.GONE);
                                docList.setVisibility(View.VISIBLE);
                                // A new adapter is built on each call over docListData, which was
                                // cleared above, so the list shows only this response's doctors.
                                docListAdapter=new DocListAdapter(HealthMatrixActivity.this,docListData);
                                docList.setAdapter(docListAdapter);
                            }
                            else {
                                // With no doctors returned, the empty doctor list stays on screen
                                // with a message; the button stays hidden and Home returns to
                                // share selection.
                                matrixList.setVisibility(View.GONE);
                                docList.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.you_have_no_doctor_mapped_message));
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            // A reply that cannot be parsed is handled the same way as a failed
                            // request.
                            restoreShareSelection();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                restoreShareSelection();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(objectRequest);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    public void shareRecord(String docId)
    {
        // The request body holds the selected category ids, the chosen doctor's id and the static
        // patient id; if a put fails, the request is still sent without that key.
        JSONObject args=new JSONObject();
        try {
            args.put("ids",healthMatrixListAdapter.recordIdArr);
            args.put("docId",docId);
            args.put("userId",AppConfigClass.patientId);
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestQueue queue = getRequestQueue();
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.updating_record_data));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        // Unlike the delete, this sends no selection check of its own, so it relies on the caller
        // only offering doctors after ids were chosen.
        String shareRecord=appConfigClass.shareRecordCategory;
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.POST,shareRecord,args,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Shared Record Response",response.toString());
                        otpLoading.dismiss();
                        try {
                            // Here success is the string "success" and is checked ignoring case,
                            // unlike the "1" that deleteRecord checks for; any other value only
                            // closes the dialog and leaves the doctor list showing.
                            if(response.getString("response").equalsIgnoreCase("success"))
                            {
                                Toast.makeText(HealthMatrixActivity.this, getResources().getString(R.string.record_share_successfully), Toast.LENGTH_SHORT).show();
                                // Success returns the screen to normal mode: category list shown,
                                // arrow icon, calculator label, and both menu items visible.
                                docList.setVisibility(View.GONE);
                                matrixList.setVisibility(View.VISIBLE);
                                showCheckbox = false;
                                healthMatrixListAdapter.notifyDataSetChanged();
                                getSupportActionBar().setTitle(getResources().getString(R.string.health_matrix));
                                homeIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
                                homeIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
                                calculate.setText(getResources().getString(R.string.health_cal));
                                calculate.setVisibility(View.VISIBLE);
                                menu.getItem(0).setVisible(true);
                                menu.getItem(1).setVisible(true);
                                for (int i=0;i<healthMatrixListAdapter.recordIdArr.length();i++)
                                    healthMatrixListAdapter.recordIdArr.remove(i);
                                // The adapter gets a new empty array, so the next delete or share
                                // starts with no ids selected.
                                healthMatrixListAdapter.recordIdArr=new JSONArray();
                                Log.d("Record Selected List",healthMatrixListAdapter.recordIdArr.length()+"");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            otpLoading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            // On failure the screen goes back to the normal view with nothing selected.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                docList.setVisibility(View.GONE);
                matrixList.setVisibility(View.VISIBLE);
                showCheckbox = false;
                healthMatrixListAdapter.notifyDataSetChanged();
                getSupportActionBar().setTitle(getResources().getString(R.string.health_matrix));
                homeIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
                homeIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                getSupportActionBar().setHomeAsUpIndicator(homeIcon);
                calculate.setText(getResources().getString(R.string.health_cal));
                calculate.setVisibility(View.VISIBLE);
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(true);
                // Here too a new empty array replaces the selection, so the ids that failed to
                // send are not carried over into the next action.
                healthMatrixListAdapter.recordIdArr=new JSONArray();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        // The same retry policy as the other requests: 60 s for the first attempt and one retry of
        // 120 s.
        queue.add(objectRequest);
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }
}
