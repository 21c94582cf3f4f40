/*
 * Shows the user's medicine orders in two tabs, active and past, fetched with Volley and shown
 * through an adapter that shares the medOrderList instance. onCreate, tab clicks and swipe refresh
 * each clear that list and call getMedOrderList with the current activePast value, and the
 * response appends one map per order. getOrderDetail swaps the list layout for the detail layout
 * and fills in the request number, status and address, then getImageUrl resolves the prescription
 * URL into imgUrlPath for the full-size dialog. Cancelling goes from cancelConfirm to cancelOrder,
 * which removes the row locally on success. Every request goes through one application-wide queue
 * with the same three headers.
 */
package com.valvavio.patientfacingapp;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineOrderActivity extends AppCompatActivity {

    private TextView emptyText,requestNo,status,address;
    private RelativeLayout orderNowLayout,activeTab,pastTab,listLayout,detailLayout;
    private View activeBottomLine,pastBottomLine;
    private ListView medOrderListView;
    private ProgressBar loader;
    /**
     * Set once in onCreate, when the task holds only this activity; back and Up then launch
     * MainActivity instead of only finishing, because finishing alone would close the whole task.
     */
    private boolean isLastActiviy=false;
    private ImageView orderIcon;
    private AppConfigClass appConfigClass;
    /**
     * The adapter receives this same instance, so rows added or removed here are what it displays;
     * each change is followed by notifyDataSetChanged or setAdapter so the ListView redraws.
     */
    public ArrayList<HashMap<String, String>> medOrderList;
    private MedicineOrderListAdapter medicineOrderListAdapter;
    private ProgressDialog otpLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty until getImageUrl succeeds, and reset to empty at the start of each detail response,
     * so the image dialog always loads the URL resolved most recently.
     */
    private String imgUrlPath="";
    private NetworkImageView prescDetailImg;
    /**
     * Assigned from the AppImageRequest singleton in the image click listener and in getImageUrl,
     * not in onCreate.
     */
    public ImageLoader imageLoader;
    /**
     * Either "active" or "past"; it is sent as the status query parameter and reused by swipe
     * refresh, so a refresh reloads the tab the user last picked.
     */
    private String activePast ="active";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_order);

        //set toolbar title and icon
        getSupportActionBar().setTitle(getResources().getString(R
                .string.my_medicine_order));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable homeIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_IN keeps the icon's shape but replaces its colour with white.
        homeIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(homeIcon);

        //check activity is last in stack
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            // getRunningTasks lists the most recent task first, so index 0 is this task; one
            // activity whose top class is this class means nothing lies beneath it.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);
            if (taskInfo.get(0).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                isLastActiviy=true;
            }
        }

        medOrderListView = findViewById(R.id.medOrderList);
        orderIcon = findViewById(R.id.medOrderNowIcon);
        orderNowLayout= findViewById(R.id.medOrderNow);
        activeTab=findViewById(R.id.medOrderActiveTab);
        pastTab=findViewById(R.id.medOrderPastTab);
        activeBottomLine=findViewById(R.id.medOrderTabActiveBottom);
        pastBottomLine=findViewById(R.id.medOrderTabPastBottom);
        emptyText=findViewById(R.id.medOrderEmptyText);
        listLayout=findViewById(R.id.medOrderListLayout);
        detailLayout=findViewById(R.id.medOrderDetailLayout);
        requestNo=findViewById(R.id.medOrderDetailOrderNo);
        status=findViewById(R.id.medOrderDetailStatus);
        address=findViewById(R.id.medOrderDetailAddress);
        prescDetailImg=findViewById(R.id.medOrderDetailPrescImg);
        swipeRefreshLayout = findViewById(R.id.medOrderSwipeContainer);
        loader = findViewById(R.id.medOrderLoader);



        Drawable cartIcon = getResources().getDrawable(R.drawable.ic_cart);
        cartIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        orderIcon.setImageDrawable(cartIcon);

        appConfigClass = new AppConfigClass();

        medOrderList = new ArrayList<HashMap<String, String>>();
        // The adapter is attached to the ListView only after a response arrives, in
        // getMedOrderList.
        medicineOrderListAdapter = new MedicineOrderListAdapter(MedicineOrderActivity.this, medOrderList);

        activeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeBottomLine.setVisibility(View.VISIBLE);
                pastBottomLine.setVisibility(View.GONE);
                // The list is cleared before fetching because getMedOrderList only appends;
                // without this the other tab's rows would stay and the new rows would be added
                // after them.
                medOrderList.clear();
                medicineOrderListAdapter.notifyDataSetChanged();
                activePast = "active";
                getMedOrderList(activePast);
            }
        });

        pastTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeBottomLine.setVisibility(View.GONE);
                pastBottomLine.setVisibility(View.VISIBLE);
                medOrderList.clear();
                medicineOrderListAdapter.notifyDataSetChanged();
                activePast = "past";
                getMedOrderList(activePast);
            }
        });

        orderNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MedicineOrderActivity.this,MedicineOrderWaysActivity.class);
                startActivity(intent);
            }
        });

        prescDetailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog view is inflated on each tap, with no parent because the
                // AlertDialog takes ownership of it.
                View dch = getLayoutInflater().inflate(R.layout.image_view_dialog, null);
                NetworkImageView prescImg = dch.findViewById(R.id.imageView);
                imageLoader = AppImageRequest.getInstance(MedicineOrderActivity.this).getImageLoader();
                // The listener shows the reload drawable while loading and the alert icon on
                // failure, and setImageUrl then binds the NetworkImageView to the same URL and
                // loader.
                imageLoader.get(imgUrlPath, ImageLoader.getImageListener(prescImg,
                        R.drawable.ic_reload, android.R.drawable.ic_dialog_alert));
                prescImg.setImageUrl(imgUrlPath, imageLoader);
                
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MedicineOrderActivity.this);
                builder1.setPositiveButton(getResources().getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder1.setView(dch);
                builder1.show();
            }
        });

        //reload the order list on swipe refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Same order as the tab handlers: empty the shared list and redraw first, then
                // reload the tab held in activePast.
                medOrderList.clear();
                medicineOrderListAdapter.notifyDataSetChanged();
                getMedOrderList(activePast);
            }
        });


        // First load uses the default "active" tab.
        getMedOrderList(activePast);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Checked first, so even with the detail view open, Up from a lone activity goes
                // to MainActivity.
                if (isLastActiviy) {
                    Intent a = new Intent(MedicineOrderActivity.this, MainActivity.class);
                    startActivity(a);
                    finish();
                }else if (detailLayout.getVisibility()==View.VISIBLE){
                    detailLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    address.setText("");
                    status.setText("Status: -");
                    requestNo.setText("Request No: -");
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The same three-way choice as the Up button, but the detail text fields are left as they
        // were.
        if (isLastActiviy) {
            Intent a = new Intent(MedicineOrderActivity.this, MainActivity.class);
            startActivity(a);
            finish();
        }else if (detailLayout.getVisibility()==View.VISIBLE){
            detailLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

        } else {
            finish();
        }
    }

    //get all orders list from server
    public void getMedOrderList(final String getActiveType){

        RequestQueue requestQueue = getSharedRequestQueue();
        // Cancels earlier list requests tagged with this activity (the tag is set below), so after
        // a quick tab switch a late response from the other tab cannot append its rows; the
        // cancel, detail and image requests carry no tag and are not affected.
        requestQueue.cancelAll(this);

        // For example, the past tab requests the list URL followed by "?status=past".
        String getDocFilter = appConfigClass.getMedOrderList +"?status="+getActiveType;

        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        JsonObjectRequest GetDoc = new JsonObjectRequest(Request.Method.GET, getDocFilter, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Med Order Detail", response.toString());
                loader.setVisibility(View.GONE);
                // The swipe spinner is stopped only if a pull-to-refresh started it; plain loads
                // use the loader ProgressBar.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                try {
                    // Expects the shape {"response":{"data":[...]}}; a missing key throws and is
                    // handled by the catch below.
                    JSONArray orderArray = response.getJSONObject("response").getJSONArray("data");

                    if (orderArray.length()!=0){

                        emptyText.setVisibility(View.GONE);

                        // Each order becomes one map, and OrderType records which tab it came
                        // from. The map is added only after all seven getString calls succeed:
                        // with three orders where the second lacks record_id, only the first is
                        // added before the loop throws.
                        for (int i=0;i<orderArray.length();i++){
                            JSONObject objectA = orderArray.getJSONObject(i);

                            HashMap<String, String> list = new HashMap<String, String>();
                            list.put("OrderNo", objectA.getString("order_id"));
                            list.put("OrderStatus", objectA.getString("status"));
                            list.put("OrderDate", objectA.getString("created_at"));
                            list.put("OrderType", getActiveType);
                            list.put("OrderAddressId", objectA.getString("address_id"));
                            list.put("OrderId",objectA.getString("id"));
                            list.put("OrderRecordId",objectA.getString("record_id"));
                            medOrderList.add(list);
                        }

                        // Setting the adapter here also redraws the list, which stands in for
                        // notifyDataSetChanged.
                        medOrderListView.setAdapter(medicineOrderListAdapter);

                    }else {
                        // The active-tab message is set first and then replaced when the tab is
                        // past.
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources()
                                .getString(R.string.no_active_order_present));

                        if(getActiveType.equalsIgnoreCase("past")){
                            emptyText.setText(getResources()
                                    .getString(R.string.no_past_order_found));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure the adapter is still attached, so any rows parsed before
                    // the exception are shown.
                    medOrderListView.setAdapter(medicineOrderListAdapter);
                }

            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                Log.d("Doc Error.Response", error.toString());
                // A network error only hides the loading indicators; the list stays cleared and
                // the empty text stays hidden.
                loader.setVisibility(View.GONE);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        }

        ) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // All four requests here send these same headers; the bearer token is read from
                // the static AppConfigClass.loginToken each time headers are built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return params;
            }

        };

        // This tag is what the cancelAll(this) call at the top of this method matches.
        GetDoc.setTag(this);
        requestQueue.add(GetDoc);




    }

    /**
     * Only "Yes" calls cancelOrder; "No" just closes the dialog.
     */
    public void cancelConfirm(final String orderId){
        new AlertDialog.Builder(this)

                .setTitle("Cancel Order")

                .setMessage("Do you really want to cancel your order?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(orderId);
                        dialog.dismiss();
                    }

                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })

                .show();
    }

    public void cancelOrder( final String orderId){
        RequestQueue requestQueue = getSharedRequestQueue();

        // The non-cancelable spinner blocks input until the success or error listener dismisses
        // it.
        otpLoading = new ProgressDialog(MedicineOrderActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.wait_cancelling_order_loader_message));
        otpLoading.setTitle(getResources().getString(R.string.cancelling_order_loader_title));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        // The order id is appended as a path segment, and the body {"status":11} sends the same
        // code that the detail switch shows as cancelled by the user.
        String cancelOrder = appConfigClass.cancelMedOrder+"/"+orderId;
        JSONObject jsonParameter = new JSONObject();
        try {
            jsonParameter.put("status",11);

        }catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest CancelOrder = new JsonObjectRequest(Request.Method.POST, cancelOrder, jsonParameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Med Order Cancel", response.toString());

                otpLoading.dismiss();
                try {

                    // Removes the first map whose OrderId matches, ignoring case. The break is
                    // needed because removing shifts later indices, and if nothing matches the
                    // list is left unchanged.
                    for(int i=0;i<medOrderList.size();i++){
                        HashMap<String, String> map = medOrderList.get(i);
                        if (map.get("OrderId").equalsIgnoreCase(orderId)){
                            medOrderList.remove(map);
                            break;
                        }
                    }

                    medicineOrderListAdapter.notifyDataSetChanged();

                    // When the last row is removed, the empty message appears with fixed text.
                    if (medOrderList.size()==0){
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Active Order Present");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                // On failure the list is left as it was and only a toast is shown.
                Toast.makeText(MedicineOrderActivity.this, getResources().getString(R.string.could_not_cancel_order), Toast.LENGTH_SHORT).show();



            }
        }

        ) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return params;
            }

        };

        requestQueue.add(CancelOrder);
    }

    public void getOrderDetail(final String orderID){
        RequestQueue requestQueue = getSharedRequestQueue();

        // The layouts switch before the response arrives; the error listener switches them back.
        listLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);

        String orderDetailURL = appConfigClass.getMedOrderDetail+"/"+orderID;

        JsonObjectRequest getOrderDetail = new JsonObjectRequest(Request.Method.GET, orderDetailURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Med Order Cancel", response.toString());

                try {
                    // The image is cleared first, so the previous order's prescription is not
                    // shown when this order has no attachment or parsing stops early.
                    imgUrlPath = "";
                    prescDetailImg.setImageUrl(null, imageLoader);

                    JSONObject orderDetailObj = response.getJSONObject("response").getJSONObject("order");

                    String requestNumber = getResources().getString(R.string.request_number)+orderDetailObj.getString("order_id");

                    requestNo.setText(requestNumber);

                    // The status arrives as a string and is parsed to an int; codes 0 to 11 each
                    // map to one string, and any other number leaves the status text unchanged. A
                    // non-numeric value throws, which skips the address and image steps.
                    switch (Integer.parseInt(orderDetailObj.getString("status"))){
                        case 0:
                            String req_place=getResources()
                                    .getString(R.string.status_request_place);
                            status.setText(req_place);
                            break;

                            case 1:
                                String req_seen=getResources()
                                        .getString(R.string.status_order_seen);
                                status.setText(req_seen);
                                break;

                            case 2:
                                String req_accepted=getResources()
                                        .getString(R.string.status_order_accepted);
                                status.setText(req_accepted);
                                break;

                            case 3:
                                String req_declined=getResources()
                                        .getString(R.string.status_order_decline);
                                status.setText(req_declined);
                                break;

                            case 4:
                                String req_exp=getResources()
                                        .getString(R.string.status_order_expired);
                                status.setText(req_exp);
                                break;

                            case 5:
                                String out_for_del=getResources()
                                        .getString(R.string.status_out_for_delivery);
                                status.setText(out_for_del);
                                break;

                            case 6:
                                String req_re=getResources()
                                        .getString(R.string.status_order_reschedule);
                                status.setText(req_re);
                                break;

                            case 7:
                                String req_cancel=getResources()
                                        .getString(R.string.status_order_cancelled);
                                status.setText(req_cancel);
                                break;

                            case 8:
                                String req_delivered=getResources()
                                        .getString(R.string.status_order_delivered);
                                status.setText(req_delivered);
                                break;

                            case 9:
                                String req_del_failed=getResources()
                                        .getString(R.string.status_delivery_failed);
                                status.setText(req_del_failed);
                                break;

                            case 10:
                                String req_del_refused=getResources()
                                        .getString(R.string.status_delivery_refused);
                                status.setText(req_del_refused);
                                break;

                            case 11:
                                String req_cancel_by_user=getResources()
                                        .getString(R.string.status_cancelled_by_you);
                                status.setText(req_cancel_by_user);
                                break;
                    }

                    JSONObject orderAddressObj = orderDetailObj.getJSONObject("address");

                    // Shown on three lines: contact person, phone, then the address text.
                    String addressStr = orderAddressObj.getString("contact_person")+"\n"+orderAddressObj.getString("contact_phone")+"\n"+
                            orderAddressObj.getString("address");
                    address.setText(addressStr);

                    // A second request turns the attachment's host value into a loadable URL;
                    // without an attachment object this throws, and imgUrlPath stays empty.
                    JSONObject orderAttachment = response.getJSONObject("response").getJSONObject("order").getJSONObject("attachment");

                    getImageUrl(orderAttachment.getString("host"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                Log.d("Doc Error.Response", error.toString());
                // Falls back to the list so the user is not left on an empty detail view.
                detailLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                Toast.makeText(MedicineOrderActivity.this, "Could not load order details", Toast.LENGTH_SHORT).show();



            }
        }

        ) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return params;
            }

        };

        requestQueue.add(getOrderDetail);
    }

    /**
     * POSTs {"url": imageUrl} to the getArticleImage endpoint and reads the loadable URL from the
     * string field "response".
     */
    private void getImageUrl(final String imageUrl){
        RequestQueue requestQueue = getSharedRequestQueue();

        String imageUrlStr = appConfigClass.getArticleImage;
        JSONObject jsonParameter = new JSONObject();
        try {

            jsonParameter.put("url", imageUrl);

        }catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest getImageUrl = new JsonObjectRequest(Request.Method.POST, imageUrlStr, jsonParameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Med Order Cancel", response.toString());

                try {
                    // Stored so that tapping the thumbnail opens the same URL in the dialog.
                    imgUrlPath = response.getString("response");

                    imageLoader = AppImageRequest.getInstance(MedicineOrderActivity.this).getImageLoader();
                    imageLoader.get(imgUrlPath, ImageLoader.getImageListener(prescDetailImg,
                            R.drawable.ic_reload, android.R.drawable.ic_dialog_alert));
                    // Binds the detail thumbnail to the resolved URL through the shared image
                    // loader.
                    prescDetailImg.setImageUrl(imgUrlPath, imageLoader);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                // A failure is only logged; the thumbnail stays cleared from the detail response.
                Log.d("Doc Error.Response", error.toString());



            }
        }

        ) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return params;
            }

        };

        requestQueue.add(getImageUrl);
    }

    /**
     * Every request uses one queue from the singleton, built with the application context rather
     * than this activity's.
     */
    private RequestQueue getSharedRequestQueue(){
        return AppImageRequest.getInstance(getApplication()).getRequestQueue();
    }
}
