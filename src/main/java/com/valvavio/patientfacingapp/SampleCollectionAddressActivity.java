/*
 * Lists the patient's saved sample-collection addresses, lets them pick one and go on to the order
 * summary, or add a new address through an inline form. onCreate fills the read-only pincode,
 * city, state and country fields from a JSON extra and then calls getPatientAddress, which GETs
 * the address list into sampleAddressArr for SampleCollectionAddressAdapter. The adapter calls
 * selectedAddress back to record the choice that the proceed button later sends on. addNewAddress
 * POSTs the form and, on success, clears the list and fetches it again. Both requests share one
 * Volley queue and one progress dialog field, and send the same headers.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * The list and the add form take turns on screen: the form is visible while the list and bottom
 * bar are gone, and the other way round. The add button, the up button, the back key and the two
 * server responses each flip between these two states.
 */
public class SampleCollectionAddressActivity extends AppCompatActivity {
    private RecyclerView sampleAddressView;
    private SampleCollectionAddressAdapter sampleCollectionAddressAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * One map per address with keys ContactName, ContactNumber, CollectionAddress, AddressId and
     * ValidPin. The adapter holds this same list object, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<HashMap<String,String>> sampleAddressArr;
    private TextView emptyText, addAddress, proceed;
    private LinearLayout addressForm, sampleAddressBottom, addAddressBtn;
    private EditText cityEt, stateEt, countryEt, pinCodeEt, addLine1Et,addLine2Et,contactNameEt, contactNumberEt;
    private JSONObject pinCodeObj;
    /**
     * These ids come from the PinCodeObj extra and go into the add-address request; without that
     * extra they stay 0.
     */
    private int pinCodeId = 0, countryId = 0,stateId = 0,cityId = 0;

    private String pinCode = "";
    /**
     * Id of the chosen address, or empty while none is chosen. The adapter reads it to highlight
     * the chosen row, and the proceed button reads it to decide whether it may continue.
     */
    public String selectedAddress = "";
    private String addressText = "";

    private AppConfigClass appConfigClass;

    private ProgressDialog loader;

    /**
     * Created on first use by either request method and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_collection_address);
        sampleAddressView = findViewById(R.id.sampleAddressRecycleView);
        emptyText = findViewById(R.id.sampleAddressEmptyText);
        addAddress = findViewById(R.id.sampleAddressAdd);
        proceed = findViewById(R.id.sampleAddressProceed);
        addressForm = findViewById(R.id.sampleAddressFormLayout);

        sampleAddressBottom = findViewById(R.id.sampleAddressBottom);

        addAddressBtn = findViewById(R.id.sampleAddressAddBtn);

        pinCodeEt = findViewById(R.id.sampleAddressFormPin);
        contactNameEt = findViewById(R.id.sampleAddressFormName);
        contactNumberEt = findViewById(R.id.sampleAddressFormNumber);
        addLine1Et = findViewById(R.id.sampleAddressFormAddLine1);
        addLine2Et = findViewById(R.id.sampleAddressFormAddLine2);

        cityEt = findViewById(R.id.sampleAddressFormCity);
        stateEt = findViewById(R.id.sampleAddressFormState);
        countryEt = findViewById(R.id.sampleAddressFormCountry);

        sampleAddressArr = new ArrayList<>();

        appConfigClass = new AppConfigClass();

        // Pincode to match the saved addresses against; the PinCodeObj extra below overwrites it
        // when present.
        pinCode = getIntent().getStringExtra("PinCode");

        // These fields are only filled in by code, from the pincode object or the fetched
        // addresses, so the user can't type into them; only the two address lines stay editable.
        pinCodeEt.setFocusable(false);
        cityEt.setFocusable(false);
        stateEt.setFocusable(false);
        countryEt.setFocusable(false);
        contactNumberEt.setFocusable(false);
        contactNameEt.setFocusable(false);

        try {
            // A missing or malformed object, or one without the nested citymaster, state and
            // country keys, throws JSONException. That exception is caught below, so any field
            // read before the failing key keeps its value and the rest keep their defaults of 0 or
            // empty.
            if(getIntent().getStringExtra("PinCodeObj") != null){
                pinCodeObj = new JSONObject(getIntent().getStringExtra("PinCodeObj"));
                pinCode = pinCodeObj.getString("pincode");
                pinCodeId = pinCodeObj.getInt("id");

                pinCodeEt.setText(pinCodeObj.getString("pincode"));

                cityId = pinCodeObj.getJSONObject("citymaster").getInt("id");
                cityEt.setText(pinCodeObj.getJSONObject("citymaster").getString("city"));

                stateId = pinCodeObj.getJSONObject("citymaster").getJSONObject("state").getInt("id");
                stateEt.setText(pinCodeObj.getJSONObject("citymaster").getJSONObject("state").getString("name"));

                countryId = pinCodeObj.getJSONObject("citymaster").getJSONObject("state").getJSONObject("country").getInt("id");
                countryEt.setText(pinCodeObj.getJSONObject("citymaster").getJSONObject("state").getJSONObject("country").getString("name"));

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.common_my_address));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The adapter gets the activity itself so it can read selectedAddress and call
        // selectedAddress() back when a row is tapped.
        sampleCollectionAddressAdapter = new SampleCollectionAddressAdapter(sampleAddressArr, this);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        sampleAddressView.setLayoutManager(mLayoutManager);
        sampleAddressView.setItemAnimator(new DefaultItemAnimator());
        sampleAddressView.setAdapter(sampleCollectionAddressAdapter);


        // The list starts empty and fills asynchronously; if the server returns no addresses, the
        // response handler opens the add form on its own.
        getPatientAddress();


        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressForm.setVisibility(View.VISIBLE);
                sampleAddressView.setVisibility(View.GONE);
                sampleAddressBottom.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getResources().getString(R.string.add_new_address));
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id means no row has been picked yet. Otherwise the id, the collect mode
                // 1 and the address line text picked with it are passed to the order summary
                // screen.
                if(!selectedAddress.equalsIgnoreCase("")){
                    Intent orderSummaryIntent = new Intent(SampleCollectionAddressActivity.this, PathologyOrderSummaryActivity.class);
                    orderSummaryIntent.putExtra("AddressId", selectedAddress);
                    orderSummaryIntent.putExtra("CollectMode", 1);
                    orderSummaryIntent.putExtra("AddressText", addressText);
                    startActivity(orderSummaryIntent);
                }else {
                    Toast.makeText(SampleCollectionAddressActivity.this,getResources().getString(R.string.please_select_one_address), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first address line is checked before sending; the second line may be
                // empty, and the location ids come from the pincode object.
                if(!addLine1Et.getText().toString().equalsIgnoreCase("")){
                    addNewAddress();
                }else {
                    Toast.makeText(SampleCollectionAddressActivity.this,getResources().getString(R.string.please_fill_the_mandotory_fields), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:


                // While the add form is open, up returns to the list and restores its title
                // instead of leaving the screen. onBackPressed applies the same rule to the back
                // key.
                if(addressForm.getVisibility() == View.VISIBLE){
                    addressForm.setVisibility(View.GONE);
                    sampleAddressView.setVisibility(View.VISIBLE);
                    sampleAddressBottom.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle(getResources().getString(R.string.my_address));
                }else {
                    finish();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if(addressForm.getVisibility() == View.VISIBLE){
            addressForm.setVisibility(View.GONE);
            sampleAddressView.setVisibility(View.VISIBLE);
            sampleAddressBottom.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(getResources().getString(R.string.my_address));
        }else {
            finish();
        }
    }

    /**
     * Stopping the queue keeps queued requests from being dispatched once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if(requestQueue != null){
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Fetches the patient's saved addresses and appends one row per address to sampleAddressArr.
     * It never clears the list, so a caller that wants a fresh list must clear it first, as
     * addNewAddress does.
     */
    private void getPatientAddress(){
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;

        String URL = appConfigClass.getPatientSampleAddress;

        emptyText.setVisibility(View.GONE);

        // A new non-cancelable dialog replaces the loader field on each call. Every response path
        // below dismisses it, so the screen stays blocked only until the request finishes or
        // fails.
        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_address));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();


        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Address Data", response.toString());
                        loader.dismiss();
                        try {
                            JSONArray serviceArr = response.getJSONArray("response");
                            // An empty array is treated as having no saved address: the empty text
                            // and the add form appear, as if the user had pressed add.
                            if(serviceArr.length()>0){
                                for (int i=0;i<serviceArr.length();i++){
                                    JSONObject serviceObj = serviceArr.getJSONObject(i);
                                    HashMap<String, String> data = new HashMap<>();

                                    data.put("ContactName", serviceObj.getJSONObject("userinfo").getString("fname"));
                                    data.put("ContactNumber", serviceObj.getJSONObject("userinfo").getString("phone"));
                                    data.put("CollectionAddress", serviceObj.getString("address_line_1"));
                                    data.put("AddressId", serviceObj.getString("id"));
                                    // ValidPin marks whether the address's pincode equals the one
                                    // this screen was opened with, ignoring case. If pinCode is
                                    // null, equalsIgnoreCase returns false, so every row gets
                                    // "false".
                                    if(serviceObj.getJSONObject("pincodeinfo").getString("pincode").equalsIgnoreCase(pinCode)){
                                        data.put("ValidPin", "true");
                                    }else {
                                        data.put("ValidPin", "false");
                                    }
                                    // Each pass overwrites the read-only contact fields of the
                                    // form, so after the loop they hold the name and phone of the
                                    // last address in the response.
                                    contactNameEt.setText(serviceObj.getJSONObject("userinfo").getString("fname"));
                                    contactNumberEt.setText(serviceObj.getJSONObject("userinfo").getString("phone"));
                                    sampleAddressArr.add(data);
                                }
                                // Called once after the whole array is added, not per row. If a
                                // key is missing partway, the exception skips this call and the
                                // rows added so far are not shown until the list next refreshes.
                                sampleCollectionAddressAdapter.notifyDataSetChanged();

                            }else {
                                emptyText.setVisibility(View.VISIBLE);
                                addressForm.setVisibility(View.VISIBLE);
                                sampleAddressView.setVisibility(View.GONE);
                                sampleAddressBottom.setVisibility(View.GONE);
                                getSupportActionBar().setTitle(getResources().getString(R.string.add_new_address));
                            }

                        } catch (Exception e){
                            e.printStackTrace();
                            loader.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Address Error.Response", error.toString());
                        loader.dismiss();

                    }
                }) {
            // Both requests send these headers. The token is read from the static
            // AppConfigClass.loginToken each time the request builds its headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+AppConfigClass.loginToken);

                return params;
            }
        };

        queue.add(jsObjRequest);
    }

    /**
     * Called by the adapter when a row's select button is tapped. Refreshing the whole list lets
     * each row compare its id with the new selection, so the old row loses its highlight and the
     * new one gains it.
     */
    public void selectedAddress(String addressId, String addressText){
        this.selectedAddress = addressId;
        this.addressText = addressText;
        sampleCollectionAddressAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the two typed address lines with the city, state, country and pincode ids taken from
     * the pincode object. A response containing an id under "response" counts as success.
     */
    public void addNewAddress(){
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;

        String URL = appConfigClass.addPathologyNewAddress;

        emptyText.setVisibility(View.GONE);

        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.updating_data));
        loader.setTitle(getResources().getString(R.string.add_new_address));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        // A JSONException here is only logged, and the request still goes out with whatever fields
        // were put before it.
        JSONObject object = new JSONObject();
        try {
            object.put("address_line_1", addLine1Et.getText().toString());
            object.put("address_line_2", addLine2Et.getText().toString());
            object.put("city_id", cityId);
            object.put("state_id", stateId);
            object.put("country_id", countryId);
            object.put("pincode_id", pinCodeId);
        } catch (Exception e){
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Address Data", response.toString());
                        loader.dismiss();
                        // If the response has no id, the form stays open with the user's input and
                        // nothing else is shown. A "response" that is missing or not an object
                        // throws and lands in the catch.
                        try {      if(response.getJSONObject("response").has("id")){
                            addressForm.setVisibility(View.GONE);
                            sampleAddressView.setVisibility(View.VISIBLE);
                            sampleAddressBottom.setVisibility(View.VISIBLE);
                            getSupportActionBar().setTitle(getResources().getString(R.string.my_address));
                            // Clearing first is needed because getPatientAddress appends; without
                            // it every old address would be listed twice after the refetch.
                            sampleAddressArr.clear();
                            // This opens a second loader for the fetch; the add loader was already
                            // dismissed above.
                            getPatientAddress();
                        }


                        } catch (Exception e){
                            e.printStackTrace();
                            loader.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Address Error.Response", error.toString());
                        loader.dismiss();

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+AppConfigClass.loginToken);

                return params;
            }
        };

        queue.add(jsObjRequest);
    }
}
