/*
 * Lists one category's records for the logged-in user, fetched page by page from the server, and
 * lets the user open a record, delete selected records, or share them with a doctor picked from a
 * second list. Each network call is a Volley JSON request on one lazily created queue, with the
 * same JSON, App-Origin and bearer-token headers. The rows live in recordViews, which this
 * activity and RecordViewListAdapter share. The adapter holds the selection that the delete and
 * share actions send. Menu groups 0 and 1 (delete and share) and the visibility of the record list
 * and doctor list mark which screen state is active. onResume rebuilds the list from the first
 * page, and the "cn" category loads consultant notes from a separate endpoint instead.
 */
package com.valvavio.patientfacingapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class shows the records of the selected category for the logged in patient
 * and lets the patient delete them or share them with a doctor.
 */


public class RecordViewActivity extends AppCompatActivity {

    /**
     * recordViewList being INVISIBLE is the flag that onBackPressed and the up button read to tell
     * that the doctor picker replaced the records; getDocList sets it.
     */
    private ListView recordViewList,docList;
    private ProgressBar loader;
    private TextView emptyText;
    private ProgressDialog progressBar;
    /**
     * docId is the doctor id sent with record and consultant-note requests: the stored user's id,
     * or AppConfigClass.doctorId when RecordType is "0". recordType is sent as sharedOrCreated,
     * and "0" is rewritten to "1" in onCreate.
     */
    private String catId, imageUrl, catName, docId, recordType;
    /**
     * recordViews is the same list instance the record adapter was built with, so it is changed in
     * place and followed by notifyDataSetChanged. docListData is cleared at the start of each
     * getDocList call.
     */
    private ArrayList<HashMap<String, String>> recordViews, docListData;
    private RecordViewListAdapter recordViewListAdapter;
    private AppDatabaseManager appDatabaseManager;
    private RelativeLayout recordListLayout,docListLayout;
    private AppConfigClass appConfigClass;
    private Button btnLoadMore;
    /**
     * pageNumber is the server page for getSingleRecordData; onResume resets it to 1 and the
     * load-more footer raises it. Consultant notes do not page: consultPerPage grows by 10 and the
     * whole set is fetched again.
     */
    private int pageNumber = 1,consultPerPage = 10;
    /**
     * recordDetailObj is the latest record response with its "records" replaced by every record
     * loaded so far. fieldDic is the field dictionary of the latest page and is only sent on for
     * category "21".
     */
    private JSONObject recordDetailObj,fieldDic;
    /**
     * recordArr accumulates the raw records of all loaded pages. recordDetailsArr is a one-element
     * array wrapping recordDetailObj.
     */
    private JSONArray recordDetailsArr,recordArr;
    /**
     * Set in onCreateOptionsMenu. The network callbacks call setGroupVisible on it, so they rely
     * on the options menu having been created first.
     */
    private Menu menu;
    private FloatingActionButton addNewFab;
    private DocListAdapter docListAdapter;
    public ImageLoader imageLoader;
    private RelativeLayout moreInfoView;
    /**
     * Created on first use by getRequestQueue. onDestroy stops it and clears the field.
     */
    private RequestQueue recordRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_view);

        //getting the id of all objects which taking part in this activity for further processing
        recordViewList = findViewById(R.id.recordViewList);
        docList = findViewById(R.id.recordViewDocList);
        recordListLayout = findViewById(R.id.recordViewListLayout);
        docListLayout = findViewById(R.id.recordViewDocListLayout);
        addNewFab = findViewById(R.id.recordViewAddNew);
        loader = findViewById(R.id.recordViewLoader);
        emptyText = findViewById(R.id.recordViewEmptyText);
        appConfigClass = new AppConfigClass();
        recordViews = new ArrayList<HashMap<String, String>>();
        docListData = new ArrayList<HashMap<String, String>>();
        // RecordCatName becomes the action bar title. RecordCatId picks the endpoint ("cn") and
        // the detail format passed on ("21").
        catName = getIntent().getStringExtra("RecordCatName");
        imageUrl = getIntent().getStringExtra("RecordCatName");
        catId = getIntent().getStringExtra("RecordCatId");
        recordType = getIntent().getStringExtra("RecordType");
        appDatabaseManager = new AppDatabaseManager(RecordViewActivity.this);
        // The adapter receives recordViews itself, not a copy, which is why the request callbacks
        // only need to edit the list and notify.
        recordViewListAdapter = new RecordViewListAdapter(RecordViewActivity.this,recordViews);
        recordViewList.setAdapter(recordViewListAdapter);
        // Both start empty so showMoreInfoView can serialize them for category "21" even before a
        // response arrives.
        recordArr = new JSONArray();
        fieldDic = new JSONObject();
        //actionbar title change according to the row selected on previous activity
        getSupportActionBar().setTitle(catName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SRC_IN keeps the arrow's shape (its alpha) and replaces its pixels with white, so the up
        // indicator matches the white menu icons.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // The first stored user row supplies docId. With no rows, docId stays unset unless the
        // RecordType "0" branch below assigns it.
        List<AppUserManager> userData = appDatabaseManager.getUserData();
        if (userData.size() > 0) {
            docId = Integer.toString(userData.get(0).getUserId());
        }

        //condition check for user view
        if(recordType.equals("0")){
            docId = Integer.toString(AppConfigClass.doctorId);
            addNewFab.setVisibility(View.GONE);
            recordType = "1";
        }

        // One non-cancelable dialog serves delete, share and the doctor list. Each of them sets
        // its own message before show(), and each response or error callback dismisses it.
        progressBar = new ProgressDialog(this);
        progressBar.setMessage(getResources().getString(R.string.updating_record_data));
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);

        addNewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any record created there appears when this screen comes back, because onResume
                // reloads the list from page 1.
                Intent recordCreate = new Intent(RecordViewActivity.this, RecordCreateActivity.class);
                recordCreate.putExtra("CategoryId", catId);
                recordCreate.putExtra("CategoryName", catName);
                startActivity(recordCreate);
            }
        });

    }


    //menu item implementation and deleting and sharing code implementation when we called this action
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icons are fetched by position, so item 0 must stay delete and item 1 share in
        // menu_record_view. Both get the same white SRC_IN tint as the up arrow.
        getMenuInflater().inflate(R.menu.menu_record_view, menu);

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_delete);
        drawable1.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        menu.getItem(0).setIcon(drawable1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_share);
        drawable2.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        menu.getItem(1).setIcon(drawable2);

        // Both groups start visible. getSingleRecordData later hides them when the category turns
        // out to have no records.
        this.menu = menu;
        this.menu.setGroupVisible(0, true);
        this.menu.setGroupVisible(1, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.actionDelete:
                // The adapter keeps the selected record ids under "ids" in deleteRecordObj. Both
                // the delete and share actions read that same object.
                Log.d("Deleting Obj", recordViewListAdapter.deleteRecordObj.toString());
                // A missing "ids" key makes getJSONArray throw. The catch then shows the same
                // prompt as an empty selection.
                try {
                    JSONArray idsArr = recordViewListAdapter.deleteRecordObj.getJSONArray("ids");
                    if (idsArr.length() > 0) {
                        deleteRecord(recordViewListAdapter.deleteRecordObj);
                    } else {
                        Toast.makeText(RecordViewActivity.this,
                                getResources().getString(R.string.please_select_a_record_to_delete), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RecordViewActivity.this,
                            getResources().getString(R.string.please_select_a_record_to_delete), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.actionShare:
                // This only opens the doctor picker. The share request itself is sent by
                // shareRecord once a doctor id is passed to it.
                try {
                    JSONArray idsArr = recordViewListAdapter.deleteRecordObj.getJSONArray("ids");
                    if (idsArr.length() > 0) {
                        // Both menu groups are hidden while the doctor list is shown, so delete
                        // and share cannot be triggered from the picker. They come back on back,
                        // on up, after a share, or when the doctor list fails to load.
                        menu.setGroupVisible(0, false);
                        menu.setGroupVisible(1, false);
                        getDocList();
                    } else {
                        Toast.makeText(RecordViewActivity.this,
                                getResources().getString(R.string.please_select_record_to_share), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RecordViewActivity.this,
                            getResources().getString(R.string.please_select_record_to_share), Toast.LENGTH_LONG).show();
                }
                return true;
            // The up button behaves exactly like onBackPressed. When the record list is INVISIBLE
            // it restores the record list, title and menu instead of leaving the activity.
            case android.R.id.home:
                if (recordViewList.getVisibility() == View.INVISIBLE) {
                    recordListLayout.removeView(moreInfoView);
                    recordViewList.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle(catName);
                    docListLayout.setVisibility(View.GONE);
                    recordListLayout.setVisibility(View.VISIBLE);

                    menu.setGroupVisible(0, true);
                    menu.setGroupVisible(1, true);
                } else {
                    finish();
                }
                return true;

        }

        // Any other item, for example one added by the framework, is left to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // This must stay in step with the android.R.id.home branch of onOptionsItemSelected, since
        // the two restore the same view state.
        if (recordViewList.getVisibility() == View.INVISIBLE) {
            recordListLayout.removeView(moreInfoView);
            recordViewList.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(catName);
            docListLayout.setVisibility(View.GONE);
            recordListLayout.setVisibility(View.VISIBLE);

            menu.setGroupVisible(0, true);
            menu.setGroupVisible(1, true);
        } else {
            finish();
        }
    }


    //refresh the screen with updated data and call when the screen comes back after deleting of new record insert
    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared and the adapter notified before the request, so old rows never sit
        // beside freshly loaded page-1 rows.
        recordViews.clear();
        recordViewListAdapter.notifyDataSetChanged();
        // Removing the old load-more footer first keeps a second footer from stacking when page 1
        // again yields ten rows.
        recordViewList.removeFooterView(btnLoadMore);
        pageNumber = 1;
        //checking for consultant notes
        if (catId.equals("cn")) {
            // Only the "cn" category uses the consultant-note endpoint. Every other category goes
            // through getSingleRecordData with recordType.
            getConsultantNote();
        } else {
            getSingleRecordData(recordType);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads. Clearing the field lets getRequestQueue
        // build a new one if a request is still made afterwards.
        if (recordRequestQueue != null) {
            recordRequestQueue.stop();
            recordRequestQueue = null;
        }
    }

    /**
     * All requests of this activity share one queue, built on first use.
     */
    private RequestQueue getRequestQueue() {
        if (recordRequestQueue == null) {
            recordRequestQueue = Volley.newRequestQueue(RecordViewActivity.this);
        }
        return recordRequestQueue;
    }


    //getting one page of record data from server and showing the empty text if there are no records
    private void getSingleRecordData(final String recordType) {
        RequestQueue requestQueue = getRequestQueue();
        LanguagePreGlobalValue globalVariable = (LanguagePreGlobalValue) getApplicationContext();

        // Example: category "5" on its second page asks with per_page=10&page=2. The language code
        // comes from the application object, which must be a LanguagePreGlobalValue for the cast
        // to succeed.
        String url = appConfigClass.getSingleRecordData + "?catid=" + catId +
                "&doctorId=" + docId + "&patientId=" + AppConfigClass.patientId +
                "&sharedOrCreated=" + recordType + "&visibility=patient_view_visible" +
                "&pref=patient_view_pref&per_page=10&page=" + pageNumber + "&lang=" + globalVariable.getLangPreCode();
        Log.d("URL", url);
        // The spinner shows and the empty text hides until a response or error arrives.
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Record Response", response.toString());
                        loader.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        try {
                            JSONObject responseObj = response.getJSONObject("response");
                            // The whole response is wrapped in a one-element array because
                            // showMoreInfoView passes that array on as RecordDetail for most
                            // categories. The records of every loaded page are kept, so that each
                            // listed record opens its details; the field dictionary is replaced.
                            // recordData stays this page's records for the rows built below.
                            JSONArray recordData = responseObj.getJSONArray("records");
                            // Page 1 restarts the accumulation. Example: 10 records on page 1 and
                            // 4 on page 2 leave 14 entries in recordArr.
                            if (pageNumber == 1) {
                                recordArr = new JSONArray();
                            }
                            for (int i = 0; i < recordData.length(); i++) {
                                recordArr.put(recordData.get(i));
                            }
                            // JSONObject.put returns the object it was called on, so
                            // recordDetailObj is responseObj itself, with "records" swapped for
                            // the accumulated array.
                            recordDetailObj = responseObj.put("records", recordArr);
                            recordDetailsArr = new JSONArray();
                            recordDetailsArr.put(recordDetailObj);
                            fieldDic = responseObj.getJSONObject("field-dictionary");
                            // patient_view_pref says which record keys fill a row. Each record's
                            // primary_key value is shown under the primary_field label, and the
                            // secondary and tertiary pairs are optional, with an empty string
                            // meaning absent.
                            JSONObject prefObj = responseObj.getJSONObject("patient_view_pref");
                            String primaryField = prefObj.getString("primary_field");
                            String primaryKey = prefObj.getString("primary_key");
                            String secondaryField = "";
                            String secondaryKey = "";
                            String ternaryField = "";
                            String ternaryKey = "";
                            if (prefObj.has("secondary_field")) {
                                secondaryField = prefObj.getString("secondary_field");
                            }
                            if (prefObj.has("secondary_key")) {
                                secondaryKey = prefObj.getString("secondary_key");
                            }
                            if (prefObj.has("tertiary_field")) {
                                ternaryField = prefObj.getString("tertiary_field");
                            }
                            if (prefObj.has("tertiary_key")) {
                                ternaryKey = prefObj.getString("tertiary_key");
                            }
                            // Delete and share are offered only when the page returned records. An
                            // empty page hides them and shows the create prompt only while no rows
                            // are listed.
                            if (recordData.length() > 0) {
                                menu.setGroupVisible(0, true);
                                menu.setGroupVisible(1, true);
                                // getString throws for a record without record_id, the primary key
                                // or url. The catch then ends the processing of this page, and
                                // rows already added stay in the list.
                                for (int i = 0; i < recordData.length(); i++) {
                                    HashMap<String, String> itemMap = new HashMap<String, String>();
                                    itemMap.put("RecordViewID", recordData.getJSONObject(i).getString("record_id"));
                                    itemMap.put("RecordViewPrimaryKey", primaryField);
                                    itemMap.put("RecordViewPrimary", recordData.getJSONObject(i).getString(primaryKey));
                                    if (!secondaryField.equals("")) {
                                        itemMap.put("RecordViewSecondaryKey", secondaryField);
                                    }
                                    // A label can be added without a value: the secondary value is
                                    // stored only when this record actually has the secondary key.
                                    // The tertiary pair below works the same way.
                                    if (!secondaryKey.equals("") && recordData.getJSONObject(i).has(secondaryKey)) {
                                        itemMap.put("RecordViewSecondary", recordData.getJSONObject(i).getString(secondaryKey));
                                    }
                                    if (!ternaryField.equals("")) {
                                        itemMap.put("RecordViewTernaryKey", ternaryField);
                                    }
                                    if (!ternaryKey.equals("") && recordData.getJSONObject(i).has(ternaryKey)) {
                                        itemMap.put("RecordViewTernary", recordData.getJSONObject(i).getString(ternaryKey));
                                    }
                                    itemMap.put("RecordType", recordType);
                                    //adding url attachment in recordmap
                                    itemMap.put("RecordUrl", recordData.getJSONObject(i).getString("url"));

                                    recordViews.add(itemMap);

                                }

                                recordViewListAdapter.notifyDataSetChanged();
                                Log.d("Length", recordViews.size() + "");
                                // The footer is added only when the list holds exactly ten rows in
                                // total, as after a full first page. Its click raises pageNumber
                                // and fetches again, and since the page is no longer 1, the new
                                // rows are appended.
                                if (recordViews.size() == 10) {

                                    btnLoadMore = new Button(RecordViewActivity.this);
                                    btnLoadMore.setText(getResources().getString(R.string.common_load_more));
                                    recordViewList.addFooterView(btnLoadMore);

                                    btnLoadMore.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pageNumber++;
                                            getSingleRecordData(recordType);
                                        }
                                    });
                                }
                            } else if (recordViews.size() == 0) {
                                menu.setGroupVisible(0, false);
                                menu.setGroupVisible(1, false);
                                emptyText.setText("You have not created any new records. Tap on below button to create new");
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a malformed response the empty text shows only when no rows are
                            // listed, and keeps whatever text it last had.
                            if (recordViews.size() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the empty text is shown regardless of how many rows are
                // already listed.
                Log.d("Record Error.Response", error.toString());
                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
        // 60000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits up
        // to 60000 ms rather than a longer time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }



    /**
     * POSTs the adapter's selection object. On a "1" reply it removes the deleted ids from the
     * listed rows and clears the selection, without reloading from the server.
     */
    public void deleteRecord(final JSONObject deleteRecordObj) {
        RequestQueue requestQueue = getRequestQueue();

        String url = appConfigClass.deleteRecord;

        progressBar.setMessage("Processing request. Please Wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.show();

        //add new data to deleteRecordObj
        try {
            // The key goes onto the adapter's own object, not a copy, so it stays there. That
            // includes when shareRecord falls back to this same object.
            deleteRecordObj.put("shared", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, deleteRecordObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Record Response", response.toString());
                        progressBar.dismiss();
                        try {
                            JSONArray idsArr = deleteRecordObj.getJSONArray("ids");
                            // Only a "response" of "1" (any case) counts as success. Any other
                            // value leaves the rows and selection untouched and shows no message.
                            if (response.getString("response").equalsIgnoreCase("1")) {
                                Toast.makeText(RecordViewActivity.this,
                                        getResources().getString(R.string.record_delete_successfully), Toast.LENGTH_SHORT).show();
                                //get id in string remove from array
                                for (int k = 0; k < idsArr.length(); k++) {
                                    // The ids arrive as ints while rows store strings, so 42 is
                                    // compared as "42". Walking the list backwards keeps removals
                                    // from shifting rows not yet visited.
                                    String deleteId = Integer.toString(idsArr.getInt(k));
                                    for (int i = recordViews.size() - 1; i >= 0; i--) {
                                        HashMap<String, String> itemMap = recordViews.get(i);
                                        if (deleteId.equals(itemMap.get("RecordViewID"))) {
                                            recordViews.remove(itemMap);
                                        }
                                    }
                                }
                                // Deleting the last listed row hides delete and share, just as an
                                // empty first page does.
                                if(recordViews.size() == 0){
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText("You have not created any new records. Click the below button to add new record.");
                                    menu.setGroupVisible(0, false);
                                    menu.setGroupVisible(1, false);
                                }

                                //clear the selected ids
                                while (recordViewListAdapter.recordIDArr.length() > 0) {
                                    recordViewListAdapter.recordIDArr.remove(0);
                                }
                                recordViewListAdapter.notifyDataSetChanged();


                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog goes away. The rows and selection stay, so the user
                // can try again.
                progressBar.dismiss();
                Log.d("Record Error.Response", error.toString());

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }


    /**
     * Sends the chosen doctor id and the current patient id along with the selection, then returns
     * to the record list on a "success" reply.
     */
    public void shareRecord(String shareDocId){
        try {
            // Without a dedicated share object, the selection object itself is used. docId and
            // userId are then written onto deleteRecordObj and remain there for later deletes.
            if(recordViewListAdapter.shareObj == null) {
                recordViewListAdapter.shareObj = recordViewListAdapter.deleteRecordObj;
            }
            recordViewListAdapter.shareObj.put("docId",shareDocId);
            recordViewListAdapter.shareObj.put("userId", AppConfigClass.patientId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = getRequestQueue();

        progressBar.setMessage("Sharing your data with the doctor.");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.show();

        String url = appConfigClass.shareRecord;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, recordViewListAdapter.shareObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Shared Record Response", response.toString());
                        progressBar.dismiss();
                        try {
                            // The share endpoint signals success with "success", unlike the "1" of
                            // the delete endpoint. Any other reply leaves the doctor list on
                            // screen.
                            if(response.getString("response").equalsIgnoreCase("success")){
                                Toast.makeText(RecordViewActivity.this,
                                        getResources().getString(R.string.record_share_successfully), Toast.LENGTH_SHORT).show();

                                docListLayout.setVisibility(View.GONE);
                                recordListLayout.setVisibility(View.VISIBLE);
                                recordViewList.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle(catName);
                                menu.setGroupVisible(0,true);
                                menu.setGroupVisible(1, true);

                                //clear the selected ids
                                while (recordViewListAdapter.recordIDArr.length() > 0) {
                                    recordViewListAdapter.recordIDArr.remove(0);
                                }
                                recordViewListAdapter.notifyDataSetChanged();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                progressBar.dismiss();
                docListLayout.setVisibility(View.GONE);
                recordListLayout.setVisibility(View.VISIBLE);
                recordViewList.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(catName);
                menu.setGroupVisible(0, true);
                menu.setGroupVisible(1, true);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }


    /**
     * Switches the screen to the doctor picker. The title changes and the dialog shows before the
     * request, and the layouts swap only once a non-empty list arrives.
     */
    public void getDocList(){
        RequestQueue requestQueue = getRequestQueue();

        getSupportActionBar().setTitle(getResources().getString(R.string.select_doctor));
        emptyText.setVisibility(View.GONE);
        docListData.clear();

        progressBar.setMessage("Fetching doctor list");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.show();

        LanguagePreGlobalValue globalVariable = (LanguagePreGlobalValue) getApplicationContext();

        // The doctors come from the record-overview endpoint, as the "doctrs" array inside
        // "response". Each doctor needs "id" and "fname".
        String url = appConfigClass.getRecordOverview + "?lang=" + globalVariable.getLangPreCode()+ "&doctorId=" + AppConfigClass.doctorId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Doc List Response", response.toString());
                        progressBar.dismiss();
                        try {

                            JSONObject responseObj = response.getJSONObject("response");
                            JSONArray docListArr = responseObj.getJSONArray("doctrs");
                            // With doctors, the record layout is hidden and recordViewList is set
                            // INVISIBLE; that is the state onBackPressed and up undo. A new
                            // DocListAdapter is built over docListData on every call.
                            if(docListArr.length() > 0){
                                for(int i = 0; i < docListArr.length(); i++){
                                    JSONObject docData = docListArr.getJSONObject(i);
                                    HashMap<String,String> itemMap = new HashMap<String,String>();

                                    itemMap.put("DocId",docData.getString("id"));
                                    itemMap.put("DocName",docData.getString("fname"));

                                    docListData.add(itemMap);
                                }

                                recordListLayout.setVisibility(View.GONE);
                                docListLayout.setVisibility(View.VISIBLE);
                                recordViewList.setVisibility(View.INVISIBLE);

                                //set adapter
                                docListAdapter = new DocListAdapter(RecordViewActivity.this,docListData);
                                docList.setAdapter(docListAdapter);

                            }else {
                                // With no doctors, the picker area shows the no-doctor message
                                // instead of a list.
                                recordListLayout.setVisibility(View.GONE);
                                docListLayout.setVisibility(View.VISIBLE);

                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.you_have_no_doctor_mapped_message));
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the layouts have not been switched yet, so only the title and the
                // menu hidden by the share action need restoring.
                progressBar.dismiss();
                Log.d("Doc Error.Response", error.toString());
                getSupportActionBar().setTitle(catName);
                menu.setGroupVisible(0, true);
                menu.setGroupVisible(1, true);

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin",appConfigClass.appOrigin);
                params.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }

    /**
     * Lets callers outside this activity show or hide delete and share together. It needs the
     * options menu to exist already.
     */
    public void setMenuVisible(boolean val){
        menu.setGroupVisible(0,val);
        menu.setGroupVisible(1,val);
    }


    /**
     * Opens RecordsMoreInfoActivity for the tapped record id, passing the category and the
     * accumulated record data in the form that category expects.
     */
    public void showMoreInfoView(String id){

        //get record details and send it further from here
        Log.d("Record Id", id);
        // Category "21" gets the raw records array plus the field dictionary. Every other category
        // gets the wrapped response. Both hold the records of every loaded page.
        if (!catId.equalsIgnoreCase("21")) {
            Intent moreInfo = new Intent(RecordViewActivity.this, RecordsMoreInfoActivity.class);
            moreInfo.putExtra("CatId", catId);
            moreInfo.putExtra("RecordId", id);
            moreInfo.putExtra("RecordDetail", recordDetailsArr.toString());
            startActivity(moreInfo);
        } else {
            Intent moreInfo = new Intent(RecordViewActivity.this, RecordsMoreInfoActivity.class);
            moreInfo.putExtra("CatId", catId);
            moreInfo.putExtra("RecordId", id);
            moreInfo.putExtra("RecordDetail", recordArr.toString());
            moreInfo.putExtra("RecordFieldDic",fieldDic.toString());
            startActivity(moreInfo);
        }

    }


    /**
     * Same as showMoreInfoView, but for categories other than "21" it also passes the record's
     * image url as RecordImageUrl. The "21" branch does not forward imgUrl.
     */
    public void showMoreInfoViewTwo(String id,String imgUrl){

        //get record details and send it further from here
        Log.d("Record Id", id);
        if (!catId.equalsIgnoreCase("21")) {
            Intent moreInfo = new Intent(RecordViewActivity.this, RecordsMoreInfoActivity.class);
            moreInfo.putExtra("CatId", catId);
            moreInfo.putExtra("RecordId", id);
            moreInfo.putExtra("RecordDetail", recordDetailsArr.toString());
            moreInfo.putExtra("RecordImageUrl",imgUrl);
            startActivity(moreInfo);
        } else {
            Intent moreInfo = new Intent(RecordViewActivity.this, RecordsMoreInfoActivity.class);
            moreInfo.putExtra("CatId", catId);
            moreInfo.putExtra("RecordId", id);
            moreInfo.putExtra("RecordDetail", recordArr.toString());
            moreInfo.putExtra("RecordFieldDic",fieldDic.toString());
            startActivity(moreInfo);
        }

    }



    //loading consultant notes here
    public void getConsultantNote(){
        // Consultant notes use the user-derived docId and send no page number. Each call refetches
        // the whole set up to consultPerPage notes.
        RequestQueue requestQueue = getRequestQueue();
        loader.setVisibility(View.VISIBLE);
        // Example: the first load asks for per_page=10; one tap on load more asks for per_page=20,
        // returning the first ten notes again plus the next ten.
        String url = appConfigClass.getConsultantData + "?doctor_id=" + docId + "&patient_id=" + AppConfigClass.patientId +
                "&per_page=" + consultPerPage;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Consult List Response", response.toString());
                        loader.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        try {
                            JSONObject responseObj = response.getJSONObject("response");
                            JSONObject notesObj = responseObj.getJSONObject("existing_notes");
                            JSONArray dataArr = notesObj.getJSONArray("data");
                            // The rows are cleared because every response holds the complete set,
                            // not just one increment.
                            recordViews.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject dataObj = dataArr.getJSONObject(i);
                                HashMap<String, String> itemMap = new HashMap<String, String>();
                                itemMap.put("RecordViewID", dataObj.getString("id"));
                                itemMap.put("RecordViewPrimaryKey","Title");
                                itemMap.put("RecordViewPrimary", dataObj.getString("title"));
                                itemMap.put("RecordViewSecondaryKey","Date");
                                // The date's first space-separated token is parsed as yyyy-MM-dd
                                // and shown as dd MMM yyyy (day, short month name, year) in the
                                // default locale. The second token becomes the Time column.
                                String dateString = dataObj.getString("date");
                                String[] dateArr = dateString.split(" ");
                                String date = dateArr[0];

                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                                Date formatedDate =  sdf.parse(date);

                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy");

                                itemMap.put("RecordViewSecondary", sdf2.format(formatedDate));
                                itemMap.put("RecordType",recordType);

                                itemMap.put("RecordViewTernaryKey","Time");
                                // A date with no space makes index 1 fail. The catch then shows
                                // the empty text, keeping the rows added before it.
                                itemMap.put("RecordViewTernary",dataObj.getString("date").split(" ")[1]);

                                recordViews.add(itemMap);
                            }
                            // A new adapter replaces the one from onCreate. Its selection state
                            // starts empty, and the delete and share actions read this new adapter
                            // from now on.
                            recordViewListAdapter = new RecordViewListAdapter(RecordViewActivity.this,recordViews);
                            recordViewList.setAdapter(recordViewListAdapter);
                            // As with records, the footer appears only when exactly ten rows are
                            // listed.
                            if (recordViews.size() == 10) {

                                btnLoadMore = new Button(RecordViewActivity.this);
                                btnLoadMore.setText(getResources().getString(R.string.common_load_more));
                                recordViewList.addFooterView(btnLoadMore);
                                btnLoadMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Growing consultPerPage by 10 replaces paging. onResume
                                        // does not reset it, so returning to this screen keeps the
                                        // enlarged size.
                                        consultPerPage  = consultPerPage + 10;
                                        getConsultantNote();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Consult Error.Response", error.toString());
                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }


    /**
     * POSTs the stored attachment url as {"url": ...} and opens the url string from the reply's
     * "response" with ACTION_VIEW, so the system picks the viewing app.
     */
    public void getAttachmentImage(String imageUrl){

        RequestQueue requestQueue = getRequestQueue();
        Log.d("URL", imageUrl);
        //post the attachment url and open the link that comes back
        String url = appConfigClass.getAttachment;

        JSONObject imageUrlObj = new JSONObject();
        try {
            imageUrlObj.put("url",imageUrl);
        }catch (Exception e){
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, imageUrlObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            Intent imageView = new Intent(Intent.ACTION_VIEW);
                            // An unparsable reply, or a device with no app for the url, throws
                            // inside this try. The catch only logs it, so nothing opens.
                            imageView.setData(Uri.parse(response.getString("response")));
                            startActivity(imageView);

                        }catch (Exception e){
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed attachment request is only logged. No dialog or message is shown for
                // it.
                Log.d("Consult Error.Response", error.toString());

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }



}
