/*
 * Turns the pathology cart into an order summary and places the order. onCreate reads the cart
 * from the local database, sums the test prices, builds the tests array and begins the staged
 * order body, then requests the client id. A successful client id reply starts the tax request,
 * and a successful tax reply fills the tax and payable totals and gives the place-order button its
 * label. Taps on the button are ignored while its text is empty, so an order can only be placed
 * after both requests succeed. A prescription returned under request code 1 is merged into the
 * same body, and placeOrder adds the address, payment and tests before posting it.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathologyOrderSummaryActivity extends AppCompatActivity {
    private SharedPreferences appPreference;
    private AppDatabaseManager appDatabaseManager;
    private AppConfigClass appConfigClass;
    private TextView testCounts,testTotalPrice,sampleCollectAddress,changeAddress,totalOrderCost,orderDiscount,additionalInfo,
            applyDiscount,uploadPresText,placeOrderBtn,tax,totalOrderPayment;
    private RelativeLayout uploadPres,additionalInfoLayout;
    /**
     * Holds one {id, mode_of_sample_collection} object per cart item. It is filled once in
     * onCreate and sent both to the tax endpoint and in the order body.
     */
    private JSONArray testIdArr;
    /**
     * The order body is filled in stages: centre and prescription defaults in onCreate, client_id
     * after the id fetch, the prescription in onActivityResult, and address, payment and tests in
     * placeOrder.
     */
    private JSONObject placeOrderObj;
    /**
     * Holds the intent's address id for address collection, or the string "0" when the sample is
     * collected at the centre.
     */
    private String collectionId;
    /**
     * Shared by getTaxData and placeOrder. Each call replaces it with a new dialog, and the
     * callbacks dismiss whichever dialog the field holds when they run.
     */
    private ProgressDialog loader;
    private RequestQueue requestQueue;

    /**
     * Creates the queue on first use so all requests from this screen share one queue, which
     * onDestroy then stops.
     */
    private RequestQueue getRequestQueue(){
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology_order_summary);
        testCounts = findViewById(R.id.pathoSummaryTestCounts);
        testTotalPrice = findViewById(R.id.pathoSummaryTotalTestPrice);
        sampleCollectAddress = findViewById(R.id.pathoSummaryOrderCollectAddress);
        changeAddress = findViewById(R.id.pathoSummaryOrderChangeAddress);
        totalOrderCost = findViewById(R.id.pathoSummaryTotalCost);
        orderDiscount = findViewById(R.id.pathoSummaryDiscount);
        applyDiscount = findViewById(R.id.pathoSummaryApplyDiscount);
        uploadPres = findViewById(R.id.pathoSummaryUploadPres);
        placeOrderBtn = findViewById(R.id.pathoSummaryPlaceOrder);
        tax = findViewById(R.id.pathoSummaryTax);
        totalOrderPayment = findViewById(R.id.pathoSummaryOrderPayment);
        uploadPresText = findViewById(R.id.pathoSummaryUploadPresText);
        additionalInfo = findViewById(R.id.pathoSummaryAdditionalInfoText);
        additionalInfoLayout = findViewById(R.id.pathoSummaryAdditionalInfo);
        appDatabaseManager = new AppDatabaseManager(PathologyOrderSummaryActivity.this);
        appConfigClass = new AppConfigClass();
        testIdArr = new JSONArray();
        placeOrderObj = new JSONObject();
        // A blank label marks the order as not ready; getTaxData's success handler sets the real
        // label.
        placeOrderBtn.setText("");
        appPreference = getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);
        getSupportActionBar().setTitle(getResources().getString(R.string.order_summary_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        // Tints the back arrow white before it is used as the up indicator.
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // Starts the client id and tax chain. Its callbacks are delivered on the main thread only
        // after onCreate returns, so testIdArr is fully built before getTaxData reads it.
        getClientId();
        uploadPres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the label shows the uploaded text, further taps do nothing.
                if(!uploadPresText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.common_prescription_uploaded))) {
                    Intent uploadPrescription = new Intent(PathologyOrderSummaryActivity.this, PathologyUploadPres.class);
                    // The PathoSummary extra is set to true, and the result comes back through
                    // onActivityResult under request code 1.
                    uploadPrescription.putExtra("PathoSummary", true);
                    startActivityForResult(uploadPrescription, 1);
                }
            }
        });

        // The cart must have at least one item. The centre name below comes from the first item
        // outside any try block, so an empty cart throws here.
        List<AppCartManager> appCartManagerList = appDatabaseManager.getCartItem();
        // Example: three cart items give "3" followed by the test_message string.
        testCounts.setText(appCartManagerList.size()+getResources().getString(R.string.test_message));
        // CollectMode 1 shows the address text passed in the intent and uses its AddressId. Any
        // other value, including a missing extra (default 0), shows the first cart item's centre
        // name with address id "0".
        if(getIntent().getIntExtra("CollectMode",0) == 1){
            sampleCollectAddress.setText(getIntent().getStringExtra("AddressText"));
            collectionId = getIntent().getStringExtra("AddressId");
            changeAddress.setVisibility(View.GONE);
        }else{
            sampleCollectAddress.setText(appCartManagerList.get(0).getTestCenterName());
            collectionId = "0";
            changeAddress.setVisibility(View.GONE);
        }
        try{
            placeOrderObj.put("centre_id",appCartManagerList.get(0).getTestCenterId());
            placeOrderObj.put("prescription",new JSONArray());
            // Defaults for an order without a prescription; onActivityResult replaces both keys
            // when one is uploaded.
            placeOrderObj.put("has_attached_prescriptions",0);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The sum is a double, so the displayed totals use Double.toString. Prices 250 and 300.5
        // show as 550.5, and a whole total of 500 shows as 500.0. A price string that is not a
        // number makes parseDouble throw, and nothing in this loop catches it.
        double totalOrderCostPrice = 0.0000;
        for(int i = 0;i<appCartManagerList.size();i++){
            AppCartManager appCartManager = appCartManagerList.get(i);
            totalOrderCostPrice+=Double.parseDouble(appCartManager.getTestPrice());
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("id",appCartManager.getTestId());
                jsonObject.put("mode_of_sample_collection",appCartManager.getTestCollectPlaceMode());
                testIdArr.put(jsonObject);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        testTotalPrice.setText(getResources().getString(R.string.common_rs)+totalOrderCostPrice);
        totalOrderCost.setText(getResources().getString(R.string.common_rs)+totalOrderCostPrice);
        applyDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(PathologyOrderSummaryActivity.this);
                final View applyCouponView = li.inflate(R.layout.apply_coupon_dialog, null);
                AlertDialog.Builder applyCouponDialogBuilder = new AlertDialog.Builder(PathologyOrderSummaryActivity.this);
                applyCouponDialogBuilder.setView(applyCouponView);
                final EditText applyCouponCode = applyCouponView.findViewById(R.id.confirmApplyCouponTv);

                applyCouponDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.apply_coupon_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = applyCouponDialogBuilder.create();
                alertDialog.show();
            }
        });
        placeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text means the tax fetch has not succeeded yet, so the tap is ignored.
                if(!placeOrderBtn.getText().toString().equalsIgnoreCase("")){
                    placeOrder();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        // The toolbar up arrow closes this screen; every other item goes to the default handling.
        switch(paramMenuItem.getItemId()){
            default:
                return super.onOptionsItemSelected(paramMenuItem);
            case android.R.id.home:
                finish();
                return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue when the screen is destroyed; it is null only if no request was
        // ever queued.
        if(requestQueue != null){
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the prescription upload uses request code 1, and any result other than RESULT_OK
        // leaves the order body unchanged.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                String presOBJ = data.getStringExtra("PrescripObj");
                Log.d("Pres Obj",presOBJ);
                try{
                    // Expects a JSON string holding a prescription array. An empty array keeps the
                    // defaults and the label, and malformed JSON is logged and ignored.
                    JSONObject presObj = new JSONObject(presOBJ);
                    JSONArray presArr = presObj.getJSONArray("prescription");
                    if(presArr.length()>0){
                        placeOrderObj.remove("prescription");
                        placeOrderObj.remove("has_attached_prescriptions");
                        placeOrderObj.put("prescription",presArr);
                        placeOrderObj.put("has_attached_prescriptions",1);
                        uploadPresText.setText(getResources().getString(R.string.common_prescription_uploaded));
                        uploadPresText.setTextColor(getResources().getColor(R.color.colorSuccess));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * GETs the client id. On success it starts the tax fetch and stores client_id in the order
     * body. On failure it logs and shows a message, so the button stays blank and no order can be placed.
     */
    private void getClientId(){
        RequestQueue requestQueue = getRequestQueue();
        String url = appConfigClass.getClientId;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("PAtho Data",response.toString());
                try{
                    // Reads response.client_id as an int. If it is missing or not numeric, getInt
                    // throws into the catch, the tax fetch never starts and the button stays
                    // blank.
                    getTaxData(response.getJSONObject("response").getInt("client_id"));
                    placeOrderObj.put("client_id",response.getJSONObject("response").getInt("client_id"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PAtho Error.Response",error.toString());
                Toast.makeText(PathologyOrderSummaryActivity.this, getResources().getString(R.string.fail_to_fetch_tax_data), Toast.LENGTH_SHORT).show();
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
        requestQueue.add(stringRequest);
    }
    /**
     * Posts the client id and the tests array to the tax endpoint behind a spinner the user cannot
     * cancel. On success it reads response.total.final_tax and final_rate_post_tax as strings into
     * the tax and payable views, labels the button and shows or hides the additional info panel. A
     * missing key throws into the catch, which shows the failure toast.
     */
    private void getTaxData(int clientId){
        RequestQueue requestQueue = getRequestQueue();
        String url = appConfigClass.getPathologyTaxData;
        loader = new ProgressDialog(PathologyOrderSummaryActivity.this);
        loader.setMessage(getResources().getString(R.string.preparing_your_order));
        loader.setTitle(getResources().getString(R.string.order_summary_header));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();
        JSONObject taxObj = new JSONObject();
        try{
            taxObj.put("client_id",clientId);
            taxObj.put("tests",testIdArr);
        }catch (Exception e){
            e.printStackTrace();
        }
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,url,taxObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Tax Data",response.toString());
                loader.dismiss();
                try{
                    tax.setText(getResources().getString(R.string.common_rs)+response.getJSONObject("response").getJSONObject("total").getString("final_tax"));
                    totalOrderPayment.setText(getResources().getString(R.string.pay_later_rs)+response.getJSONObject("response").getJSONObject("total").getString("final_rate_post_tax"));
                    // The label is set before additionalInfo is read, so a reply without
                    // additionalInfo still enables ordering while also showing the failure toast.
                    placeOrderBtn.setText(getResources().getString(R.string.place_order_small));
                    // A non-empty additionalInfo shows the panel with that text; an empty one
                    // hides the panel and clears its text.
                    if(!response.getJSONObject("response").getString("additionalInfo").equalsIgnoreCase("")){
                        additionalInfoLayout.setVisibility(View.VISIBLE);
                        additionalInfo.setText(response.getJSONObject("response").getString("additionalInfo"));
                    }else{
                        additionalInfoLayout.setVisibility(View.GONE);
                        additionalInfo.setText("");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                    Toast.makeText(PathologyOrderSummaryActivity.this, getResources().getString(R.string.fail_to_fetch_tax_data), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Tax Error",error.toString());
                loader.dismiss();
                Toast.makeText(PathologyOrderSummaryActivity.this, getResources().getString(R.string.fail_to_fetch_tax_data), Toast.LENGTH_SHORT).show();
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
        requestQueue.add(stringRequest);
    }
    /**
     * Adds the collection address, payment amount "0" with mode CC, and the tests array to the
     * staged body, then posts it. The cart is cleared and the order view opened only when
     * response.id exists and is non-zero; any other reply just closes the spinner and leaves the
     * user on this screen.
     */
    private void placeOrder(){
        RequestQueue requestQueue = getRequestQueue();
        String url = appConfigClass.placePathologyOrder;
        loader = new ProgressDialog(PathologyOrderSummaryActivity.this);
        loader.setMessage(getResources().getString(R.string.common_updating_server));
        loader.setTitle(getResources().getString(R.string.common_place_order));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();
        try{
            // JSONObject.put replaces existing keys, so a repeated tap resends the same keys
            // rather than adding duplicates.
            placeOrderObj.put("collection_address_id",collectionId);
            placeOrderObj.put("payment_amount","0");
            placeOrderObj.put("payment_mode","CC");
            placeOrderObj.put("tests",testIdArr);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("Order Obj",placeOrderObj.toString());
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,url,placeOrderObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Place Data",response.toString());
                loader.dismiss();
                try{
                    if(response.getJSONObject("response").has("id")){
                        if (response.getJSONObject("response").getInt("id") != 0){
                            appDatabaseManager.clearCart();
                            Intent pathoOrderViewIntent = new Intent(PathologyOrderSummaryActivity.this,PathologyOrderViewActivity.class);
                            // NEW_TASK with CLEAR_TASK clears the back stack, so pressing back in
                            // the order view cannot return to this summary or the emptied cart.
                            pathoOrderViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(pathoOrderViewIntent);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Place Error.Response",error.toString());
                // Timeouts, lost connections, auth, server, network and parse errors each show a
                // toast. An error of any other type shows nothing, but the spinner is still
                // dismissed below.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                }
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
        // No retries: placing an order is not idempotent
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,0,1.0f));
        // Uses a 3000 ms timeout and a backoff multiplier of 1; a slower reply reaches
        // onErrorResponse as a TimeoutError.
        requestQueue.add(stringRequest);
    }

}
