/*
 * Lists the patient's pathology orders in a RecyclerView with two tabs, ongoing (status filter
 * "1,2") and past ("3,4,5"). Orders come page by page as JSON from a server, through one Volley
 * queue that the activity creates lazily and stops in onDestroy. onCreate loads page 1 of ongoing
 * orders, and each tab click clears the shared OrderViewList and fetches page 1 again with its own
 * filter. Each response becomes PathologyOrderViewModel rows appended to OrderViewList, and
 * display() either builds the adapter (static page is 1) or refreshes it. Row clicks lead to a
 * cancel confirmation, a next-page fetch, an attachment or report link opened through an
 * ACTION_VIEW intent, or the order details screen.
 */
package com.valvavio.patientfacingapp;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathologyOrderViewActivity extends AppCompatActivity {

    /**
     * Set in onCreate when the task holds only this activity. Back and up then start MainActivity
     * before finishing, so leaving this screen lands there instead of ending the task.
     */
    private boolean isLastActiviy = false;
    private TextView emptyText;
    /**
     * Rewritten after every list response that parses: true when the returned data array has ten
     * or more entries, false otherwise.
     */
    public static boolean isMoreData;
    /**
     * Static, so it is shared by every instance of this activity, which is why onCreate resets it
     * to 1. display() reads it to choose between building a new adapter (1) and notifying the
     * existing one. Tab clicks reset it and LOADMORE clicks increment it.
     */
    public static int page=1;
    /**
     * Sent as the per_page query value on every list request.
     */
    public int perPage=10;
    /**
     * Comma list sent as the status query value: "1,2" for the ongoing tab, "3,4,5" for the past
     * tab. It also picks which empty-state message is shown.
     */
    public String activePastFilter = "1,2";
    private ProgressBar loader;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Stays null until display() first runs with page 1, which is why the tab handlers check it
     * before notifying.
     */
    RecyclerView.Adapter mAdapter;
    /**
     * Backing list handed to the adapter by reference. Tab switches clear it, list responses
     * append to it and a successful cancel removes from it. Each change must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    List<PathologyOrderViewModel> OrderViewList;
    private AppConfigClass appConfigClass;
    /**
     * Replaced with a new list for every parsed order, so each model receives its own file URL
     * list.
     */
    public ArrayList<String> urlArrList;
    private RelativeLayout onGoingTab;
    private RelativeLayout pastTab;
    private View onGoingTabUnderline;
    private View pastTabUnderline;

    private Button loadMore;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Tag placed on list requests only, so a page 1 fetch can cancel pending list fetches without
     * touching attachment, report or cancel requests.
     */
    private static final String ORDER_LIST_TAG = "orderList";

    /**
     * Binds the views, styles the action bar, records whether this is the task's only activity,
     * and starts the first fetch of ongoing orders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology_order_view);

        appConfigClass = new AppConfigClass();
        loader = findViewById(R.id.appointLoader);
        loader.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recycleViewContainer);
        onGoingTab =findViewById(R.id.pathologyOrderViewOngoingTab);
        pastTab =findViewById(R.id.pathologyOrderViewPastTab);
        onGoingTabUnderline = findViewById(R.id.pathologyOrderViewOngoingBottomLine);
        pastTabUnderline = findViewById(R.id.pathologyOrderViewPastBottomLine);


        //for Actionbar
        getSupportActionBar().setTitle(getResources().getString(R.string.path_order_view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted white with an SRC_IN color filter before it is set as the up
        // indicator.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);


        // Only the first entry returned by getRunningTasks is inspected. The flag is set when that
        // task has exactly one activity and its top activity is this class.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(10);
            if (runningTaskInfoList.get(0).numActivities == 1 && runningTaskInfoList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                //If this is last activity.
                isLastActiviy = true;
            }
        }

        emptyText = findViewById(R.id.emptyText);

        // The RecyclerView uses a vertical LinearLayoutManager, and the adapter is attached later
        // in display().
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        OrderViewList = new ArrayList<>();
        // Reset because the static page may still hold a value from an earlier instance. That
        // value would otherwise send display() down the notify path with no adapter.
        page=1;
        getOrderViewDetails(perPage,1, activePastFilter);

        // Clearing and notifying before the fetch removes the other tab's rows at once. Resetting
        // page to 1 makes display() build a fresh adapter when the new data arrives.
        onGoingTab.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view){
               onGoingTabUnderline.setVisibility(View.VISIBLE);
               pastTabUnderline.setVisibility(View.GONE);
               OrderViewList.clear();
               if(mAdapter != null)
               {
                   mAdapter.notifyDataSetChanged();
               }
               activePastFilter = "1,2";
               page = 1;
               getOrderViewDetails(perPage, page, activePastFilter);
           }
        });

        // Same steps as the ongoing tab, but with the past status filter "3,4,5".
        pastTab.setOnClickListener(new View.OnClickListener(){
           @Override
            public void onClick(View view){
               onGoingTabUnderline.setVisibility(View.GONE);
               pastTabUnderline.setVisibility(View.VISIBLE);
               OrderViewList.clear();
               if(mAdapter != null)
               {
                   mAdapter.notifyDataSetChanged();
               }
               activePastFilter = "3,4,5";
               page = 1;
               getOrderViewDetails(perPage, page, activePastFilter);
           }
        });

    }

    /**
     * The toolbar up arrow (android.R.id.home) is handled the same way as back. Returning true
     * marks the item as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                if(isLastActiviy){
                    startActivity(new Intent(PathologyOrderViewActivity.this, MainActivity.class));
                    finish();
                }else {
                    finish();
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called. The activity finishes itself, after first starting MainActivity when it
     * was the task's only activity.
     */
    @Override
    public void onBackPressed(){
        if(isLastActiviy){
            startActivity(new Intent(PathologyOrderViewActivity.this, MainActivity.class));
            finish();
        }else {
            finish();
        }

    }

    /**
     * Builds the single queue on the application context on first call and returns the same queue
     * afterwards. Every request in this activity goes through it.
     */
    private RequestQueue getRequestQueue(){
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(getApplication());
        }
        return requestQueue;
    }

    /**
     * Stopping the queue halts its dispatchers, so queued requests are no longer processed once
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy(){
        if(requestQueue != null){
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The page and perPage parameters shadow the fields. Here page only decides cancellation and
     * the query value, while display() reads the static field. Example: perPage 10, page 2, filter
     * "3,4,5" gives "?per_page=10&page=2&status=3,4,5&lang=" plus the language code.
     */
    public void getOrderViewDetails(int perPage, int page, final String activePastFilter){
        // The activity's shared request queue is used. A page 1 fetch starts a fresh list, so any
        // list fetch still pending is cancelled first.
        RequestQueue queue = getRequestQueue();
        if(page == 1){
            queue.cancelAll(ORDER_LIST_TAG);
        }
        // The cast requires the app's Application class to be LanguagePreGlobalValue; any other
        // type throws ClassCastException here.
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getApplicationContext();
        final String url = appConfigClass.getPathologyOrderView + "?per_page=" + perPage + "&page=" + page + "&status=" + activePastFilter + "&lang=" + languagePreGlobalValue.getLangPreCode();
        // Shows the loader and hides the empty message while the request is in flight.
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        JsonObjectRequest appointmentRequest = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){

                Log.d("Order view Detail",response.toString());
                // The loader is hidden on every successful response, before parsing starts.
                loader.setVisibility(View.GONE);
                try{

                    // Expected shape: an object under "response" holding "total" and a "data"
                    // array. A missing key throws JSONException, which the catch below swallows,
                    // so no rows are added.
                    JSONObject myResponse = response.getJSONObject("response");
                    int total = myResponse.getInt("total");
                    JSONArray orderViewArray = myResponse.getJSONArray("data");

                    // Compares against a literal ten rather than perPage. For example, a page of
                    // 10 orders sets the flag true and a page of 7 sets it false.
                    if(orderViewArray.length() >= 10){
                        isMoreData = true;
                    }else{
                        isMoreData = false;
                    }
                    if(orderViewArray.length() > 0) {
                        for (int i = 0; i < orderViewArray.length(); ++i) {
                            JSONObject orderViewObject = orderViewArray.getJSONObject(i);
                            // SimpleDateFormat.parse reads only the leading year-month-day part
                            // and ignores trailing text such as a time. The date is then
                            // reformatted as abbreviated month, day, comma and year in the default
                            // locale.
                            String date = orderViewObject.getString("created_at");
                            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                            Date convertedDate = simpleDate.parse(date);
                            String aptDate = new SimpleDateFormat("MMM dd,yyyy").format(convertedDate);

                            JSONArray testArray = orderViewObject.getJSONArray("tests");
                            // The model receives the number of tests as a string, not the tests
                            // themselves.
                            String test = String.valueOf(testArray.length());

                            JSONObject statusDetails = orderViewObject.getJSONObject("status_details");

                            int orderId = orderViewObject.getInt("id");

                             urlArrList = new ArrayList<>();
                            // Each fileurl entry must be an object with a file_url string; only
                            // those strings are kept, in array order.
                            if(orderViewObject.getJSONArray("fileurl").length() > 0) {
                                for (int j = 0; j < orderViewObject.getJSONArray("fileurl").length(); ++j) {
                                    String files = orderViewObject.getJSONArray("fileurl").getJSONObject(j).getString("file_url");
                                    urlArrList.add(files);
                                }
                            }

                            // The model receives 1 whenever the tests array is non-empty and this
                            // order_type value otherwise. For example, three tests give 1 whatever
                            // order_type says, while zero tests with order_type 0 give 0.
                            int test_arr = orderViewObject.getInt("order_type");

                            PathologyOrderViewModel pathologyOrderViewModel = new PathologyOrderViewModel(orderId, aptDate,test,orderViewObject.getString("final_rate_post_tax"), orderViewObject.getInt("payment_status"),"",statusDetails.getString("name"),statusDetails.getInt("is_end_state"),testArray.length() > 0 ? 1 : test_arr,urlArrList, total, orderViewObject.getString("payment_remaining"), orderViewObject.getString("reportsCount"), statusDetails.getString("color_code"));
                            OrderViewList.add(pathologyOrderViewModel);
                            // Runs once per added row. On page 1 a new adapter is therefore built
                            // and attached for each row; on later pages the existing adapter is
                            // notified for each row.
                            display();
                        }
                    }else{

                        // An empty page with rows already shown, such as a later page coming back
                        // empty, keeps the list and hides the message. Only an empty list shows
                        // the tab-specific empty text.
                        if(OrderViewList.size() > 0){
                            emptyText.setVisibility(View.GONE);
                        }else{
                            emptyText.setVisibility(View.VISIBLE);
                            //No ongoing orders: show the active error.
                            if(activePastFilter.equalsIgnoreCase("1,2")){
                                emptyText.setText(getResources().getString(R.string.no_active_order));
                            }else {
                                //No past orders: show the past error.
                                emptyText.setText(getResources().getString(R.string.no_past_order));
                            }
                        }

                        loader.setVisibility(View.INVISIBLE);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                // On a network or HTTP error only the loader is hidden; the list and the empty
                // message are left as they were.
                Log.d("Doc Error.Response",error.toString());
                loader.setVisibility(View.GONE);
            }
        }){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return headers;
            }

        };
        // Tagging lets a later page 1 fetch cancel this request if it is still pending.
        appointmentRequest.setTag(ORDER_LIST_TAG);
        queue.add(appointmentRequest);
    }

    /**
     * Uses the static page: 1 builds a new adapter around OrderViewList with the click handler and
     * attaches it, and any other value only notifies. A value above 1 therefore needs an adapter
     * built by an earlier page 1 display.
     */
    public void display(){

        if(page==1) {
            mAdapter = new PathologyOrderViewAdapter(PathologyOrderViewActivity.this, OrderViewList, new PathologyOrderViewItemClickListner() {
                @Override
                public void onItemClick(View view, int i, String orderStatus, final int orderId, int orderType, String attachmentURL, String action, String type) {
                    Log.d("Order Type", orderType+"");
                    if (orderType == 0) {
                        // A "CANCEL" status (any case) asks for confirmation first. Only Yes calls
                        // OrderViewCancel with the captured orderId, and No just closes the
                        // dialog.
                        if (orderStatus.equalsIgnoreCase("CANCEL")) {
                            // setup the alert builder
                            AlertDialog.Builder builder = new AlertDialog.Builder(PathologyOrderViewActivity.this);
                            builder.setTitle(getResources().getString(R.string.confirming_cancel));
                            builder.setMessage(getResources().getString(R.string.confirm_cancel_this_order));

                            // add the buttons
                            builder.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Call cancel order api.
                                    OrderViewCancel(orderId);

                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.common_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            // create and show the alert dialog

                            builder.show();

                        } else {
                            // Any non-cancel click on a type 0 row opens its attachment URL.
                            getAttachment(attachmentURL);
                        }
                    } else {
                        if (orderStatus.equalsIgnoreCase("CANCEL")) {
                            // setup the alert builder
                            AlertDialog.Builder builder = new AlertDialog.Builder(PathologyOrderViewActivity.this);
                            builder.setTitle(getResources().getString(R.string.confirming_cancel));
                            builder.setMessage(getResources().getString(R.string.confirm_cancel_this_order));

                            // add the buttons
                            builder.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Call cancel order api.
                                    OrderViewCancel(orderId);

                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.common_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            // create and show the alert dialog

                            builder.show();

                        } else if (action.equalsIgnoreCase("LOADMORE")) {
                            // The static page is incremented before fetching, so display() takes
                            // the notify path and appends rows instead of replacing the adapter.
                            // For example, page 1 becomes 2, and the request asks for page=2.
                            page = page + 1;
                            getOrderViewDetails(perPage, page, activePastFilter);
                        } else {
                            // A type of "ORDERVIEWREPORT" (any case) opens the report link; every
                            // other type opens the details screen.
                            if(type.equalsIgnoreCase("ORDERVIEWREPORT")) {
                                geOrderReport(attachmentURL);
                            }else{
                                Intent intent = new Intent(PathologyOrderViewActivity.this, PathologyOrderDetailsActivity.class);
                                // Position i indexes OrderViewList directly, so it must be a valid
                                // position in the list the adapter currently shows.
                                intent.putExtra("OrderId", OrderViewList.get(i).getOrderId());
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            // The adapter is notified and then attached; attaching is what makes a newly built
            // adapter visible.
            mAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }

    }

    //Get Attachment
    private void getAttachment(String url){
        RequestQueue queue = getRequestQueue();
        String getUrl = appConfigClass.getAttachment;
        Log.d("Getting Attach","*********");
        final ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_attachment));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();
        JSONObject jsonObjectRequest = new JSONObject();
        try{
            // JSONObject.put declares a checked JSONException, hence the try block.
            jsonObjectRequest.put("url",url);
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.d("Url Obj",jsonObjectRequest.toString());

        JsonObjectRequest appointmentRequest = new JsonObjectRequest(Request.Method.POST,getUrl,jsonObjectRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){


                Log.d("Order ",response.toString());
                loader.dismiss();
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // A missing "response" string throws JSONException and no handling activity
                    // throws ActivityNotFoundException; both land in the catch, which only logs.
                    browserIntent.setData(Uri.parse(response.getString("response")));
                    startActivity(browserIntent);
                }catch(Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                Log.d("Doc Error.Response",error.toString());
                loader.dismiss();
            }
        }){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return headers;
            }

        };
        // Left untagged, so a page 1 list fetch does not cancel it.
        queue.add(appointmentRequest);
    }

    //Get Order Report
    private void geOrderReport(String reportUrl){
        RequestQueue queue = getRequestQueue();
        String getUrl = appConfigClass.getAttachment;
        Log.d("Getting Attach","*********");
        final ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_report));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();
        JSONObject jsonObjectRequest = new JSONObject();
        try{
            jsonObjectRequest.put("url",reportUrl);
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.d("Url Obj",jsonObjectRequest.toString());

        JsonObjectRequest appointmentRequest = new JsonObjectRequest(Request.Method.POST,getUrl,jsonObjectRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){


                Log.d("Order ",response.toString());
                loader.dismiss();
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(response.getString("response")));
                    startActivity(browserIntent);
                }catch(Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                Log.d("Doc Error.Response",error.toString());
                loader.dismiss();
            }
        }){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return headers;
            }

        };
        queue.add(appointmentRequest);
    }

    /**
     * Cancels by GET to the cancel endpoint with the id appended, for example id 42 gives "/42".
     * The response's "response" value must be a Boolean; anything else throws ClassCastException,
     * which is caught. Only true changes the list, and the dialog is dismissed in every case.
     */
    private void OrderViewCancel(int orderId) {
        RequestQueue queue = getRequestQueue();
        String cancelURL = appConfigClass.getPathologyOrderViewCancel+"/"+orderId;
        final ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_cancelling_order_loader_message));
        loader.setTitle(getResources().getString(R.string.cancelling_order_loader_title));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();
        JsonObjectRequest orderViewCancelReq = new JsonObjectRequest(Request.Method.GET, cancelURL, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                // response
                loader.dismiss();
                try{
                   boolean isCancelSuccess = (boolean) response.get("response");
                   if(isCancelSuccess){
                       Toast.makeText(getApplication(),getResources().getString(R.string.order_cancel_successfully),Toast.LENGTH_LONG).show();
                       // Removes only the first row with a matching id and stops, so later indices
                       // are never visited after the shift. For example, ids [7, 42, 9] with 42
                       // cancelled become [7, 9].
                       for(int i=0;i<OrderViewList.size();i++){
                           if(OrderViewList.get(i).getOrderId() == orderId){
                               OrderViewList.remove(i);
                               break;
                           }
                       }
                       // The click that led here came from the adapter, so mAdapter is already
                       // set.
                       mAdapter.notifyDataSetChanged();
                       if(OrderViewList.size() > 0){
                           emptyText.setVisibility(View.GONE);
                       }else{
                           emptyText.setVisibility(View.VISIBLE);
                           //No ongoing orders left: show the active error.
                           if(activePastFilter.equalsIgnoreCase("1,2")){
                               emptyText.setText(getResources().getString(R.string.no_active_order));
                           }else {
                               //No past orders left: show the past error.
                               emptyText.setText(getResources().getString(R.string.no_past_order));
                           }
                       }


                   }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d("Doc Error.Response",error.toString());
                // Each listed error type shows the same toast; any other VolleyError shows none.
                // The dialog is dismissed after the checks in every case.
                if(error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                }
                else if(error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                }
                else if(error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                }
                else if(error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                }
                else if(error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                }
                loader.dismiss();
            }
        }){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return headers;
            }

        };
        queue.add(orderViewCancelReq);
    }
}
