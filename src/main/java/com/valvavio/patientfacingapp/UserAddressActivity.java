/*
 * Lets a patient pick a delivery address for a medicine order, or add a new one, before moving on
 * to the order confirmation screen. onCreate binds the views, reads the record and optional order
 * ids from the intent, and starts loading saved addresses. The saved-address list and the
 * add-address form share the screen and are swapped by toggling visibility. Adding an address runs
 * in this order: load cities and prefill contact details, look up a 6-digit pin code, reveal the
 * rest of the form, then POST it and reload the list. Every request goes through one lazily
 * created Volley queue with the same auth headers, and the queue is stopped in onDestroy.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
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
 * The whole state of this step lives in fields, because every Volley callback and click listener
 * here is an anonymous inner class that reads and writes them directly. The public selectedAddress
 * and setDefault methods are the way outside code changes the selection or the default.
 */
public class UserAddressActivity extends AppCompatActivity {

    private TextView proceed;
    private AppConfigClass appConfigClass;
    private TextView addAddress, saveAddress;
    private ListView addressView;
    private LinearLayout addressBottom;
    private Button setDefault;
    private EditText contactName, contactNumber, fullAddress, landmark;
    private TextView emptyText;
    private ArrayList<HashMap<String, String>> cityList;
    private Spinner city, pincode;
    private ProgressBar loader;
    /**
     * One map per saved address, with the string keys AddressId, AddressName, AddressPhone,
     * AddressText, AddressDefault and AddressSelected. The list is passed to
     * UserAddressListAdapter, and every in-place edit is followed by notifyDataSetChanged so the
     * rows redraw.
     */
    public ArrayList<HashMap<String, String>> addressList;
    private UserAddressListAdapter userAddressListAdapter;
    /**
     * Holds 0 or 1. The form's default toggle flips it, and it is sent as the "default" field of a
     * new address. Opening the form again does not reset it.
     */
    private int defaultState = 0;
    /**
     * An empty selectedAddress means nothing is chosen, and the proceed button checks for that.
     * The selected* fields are filled either from the server's default address or by
     * selectedAddress(). recordID and recordImg come from the intent and are forwarded to the next
     * screen, but getOrderDetail may replace recordImg.
     */
    private String recordID = "", selectedAddressId = "", selectedAddress = "", selectedName = "", selectedNo = "", orderId="", recordImg = "";
    /**
     * Blocking progress dialog shared by performPinCodeSearch and saveAddress. Each call creates a
     * new dialog, and the callbacks dismiss whichever dialog the field holds when they run.
     */
    private ProgressDialog otpLoading;
    private RequestQueue requestQueue;
    private TextView pinCodeSearch,pinCodeValue, cityValue, noData;
    private ImageButton searchIcon;
    private RelativeLayout addressForm, pinCodeLayout,cityLayout, noDataText, addressDetailsLayout, patientDetailsLayout;
    private LinearLayout userAddressFormBottom;
    /**
     * Results of the last successful pin-code lookup. Saving parses city_id as an int, so a lookup
     * has to succeed before an address can be saved; the save bar is only shown after one does.
     */
    private  String pinCode_id, pinCode, city_id, cityName;
    /**
     * Runs in a fixed order: bind views, create the shared collections, read the intent, start the
     * address fetch, hide every form field so the form opens showing only the pin-code search, and
     * finally attach the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_address);

        // Replaces the up arrow with ic_arrow_back tinted by an SRC_IN colour filter. Presses on
        // it are handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(getResources().getString(R.string.step_delivery_address));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        backArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);

        addressView = findViewById(R.id.userAddressList);
        addressBottom = findViewById(R.id.userAddressBottom);
        addressForm = findViewById(R.id.userAddressForm);
        addAddress = findViewById(R.id.userAddressAdd);
        city = findViewById(R.id.userAddressFormCity);
        pincode = findViewById(R.id.userAddressFormPincode);
        saveAddress = findViewById(R.id.userAddressSave);
        fullAddress = findViewById(R.id.userAddressFormFullAdd);
        landmark = findViewById(R.id.userAddressFormLandmark);
        contactName = findViewById(R.id.userAddressFormContactName);
        contactNumber = findViewById(R.id.userAddressFormContactNumber);
        setDefault = findViewById(R.id.userAddressFormDefault);
        proceed = findViewById(R.id.userAddressProceed);
        emptyText = findViewById(R.id.userAddressEmptyText);
        loader = findViewById(R.id.userAddressLoader);
        pinCodeSearch = findViewById(R.id.userFormPinCode);
        searchIcon = findViewById(R.id.searchIcon);
        pinCodeValue = findViewById(R.id.pinCodeValue);
        cityValue = findViewById(R.id.cityValue);
        pinCodeLayout = findViewById(R.id.pinCodeLayout);
        cityLayout = findViewById(R.id.cityLayout);
        noDataText = findViewById(R.id.noDataText);
        noData = findViewById(R.id.noData);
        userAddressFormBottom = findViewById(R.id.userAddressFormBottom);
        addressDetailsLayout = findViewById(R.id.addressDetailsLayout);
        patientDetailsLayout = findViewById(R.id.patientDetailsLayout);

        // Both collections must exist before any callback runs: getUserAddress appends to
        // addressList and getCities appends to cityList.
        appConfigClass = new AppConfigClass();
        addressList=new ArrayList<>();
        cityList=new ArrayList<HashMap<String, String>>();
        // Sets the search button's colours; the pin-code text watcher later switches its
        // background between primary and shadow.
        searchIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        userAddressFormBottom.setBackgroundColor(getResources().getColor(R.color.colorShadow));

        // Gives the default toggle its "off" look to match defaultState 0. The toggle's click
        // listener switches between this look and the primary colour.
        final Drawable bgDrawable = setDefault.getBackground();
        bgDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.SRC_IN));
        setDefault.setBackground(bgDrawable);
        setDefault.setTextColor(Color.BLACK);

        // RecordID and RecordImg are forwarded unchanged to the confirmation screen. OrderId is
        // optional; when present it starts a lookup that may overwrite recordImg with the order
        // attachment's host value.
        recordID = getIntent().getStringExtra("RecordID");
        recordImg = getIntent().getStringExtra("RecordImg");
        Log.d("Record Id", recordID);
        if(getIntent().getStringExtra("OrderId") != null) {
            orderId = getIntent().getStringExtra("OrderId");
            getOrderDetail(orderId);
        }


        // Starts the first network call. If the server returns no saved addresses, the callback
        // opens the form and loads the cities itself.
        getUserAddress();


        // Initial form state: only the pin-code search row is visible, and the search and save
        // controls stay disabled until the text watchers enable them.
        pincode.setVisibility(View.GONE);

        fullAddress.setVisibility(View.GONE);

        landmark.setVisibility(View.GONE);
        contactName.setVisibility(View.GONE);
        contactNumber.setVisibility(View.GONE);
        setDefault.setVisibility(View.GONE);
        pinCodeLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        // The button is disabled here and turned on only by the pin-code watcher when the text
        // reaches 6 characters.
        searchIcon.setEnabled(false);
        userAddressFormBottom.setEnabled(false);

        saveAddress.setEnabled(false);
        userAddressFormBottom.setVisibility(View.GONE);
        addressDetailsLayout.setVisibility(View.GONE);
        patientDetailsLayout.setVisibility(View.GONE);

        // Switches from the list to the form and resets the form to show only the pin-code search.
        // Contact name and number are not cleared here, because getCities chains into
        // getUserDetail, which refills them from the profile.
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addressForm.setVisibility(View.VISIBLE);
                addressBottom.setVisibility(View.GONE);
                addressView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                getCities();
                pinCodeSearch.setText("");
                fullAddress.setText("");
                landmark.setText("");
                // The no-data panel doubles as the prompt for the first search and as the "not
                // served" message that performPinCodeSearch shows.
                noDataText.setVisibility(View.VISIBLE);
                noData.setText("Please enter your \n 6 digit pin code \n above");

                pincode.setVisibility(View.GONE);

                fullAddress.setVisibility(View.GONE);
                landmark.setVisibility(View.GONE);
                contactName.setVisibility(View.GONE);
                contactNumber.setVisibility(View.GONE);
                setDefault.setVisibility(View.GONE);
                pinCodeLayout.setVisibility(View.GONE);
                cityLayout.setVisibility(View.GONE);
                userAddressFormBottom.setVisibility(View.GONE);
                addressDetailsLayout.setVisibility(View.GONE);
                patientDetailsLayout.setVisibility(View.GONE);
            }
        });
        // Starts a pin-code lookup from the search button. The rest of the form stays hidden until
        // performPinCodeSearch gets a match back.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pinCodeText = pinCodeSearch.getText().toString();
                // Only exactly 6 characters are accepted. For example, 12345 shows the toast,
                // while 123456 hides the keyboard and starts the lookup.
                if(pinCodeText.length() == 6){

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is closed first so the lookup's dialog and the revealed form
                    // are not hidden behind it.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    performPinCodeSearch(pinCodeSearch.getText().toString());

                } else{
                    Toast.makeText(UserAddressActivity.this, "Please Enter Your 6 digit Pin Code",Toast.LENGTH_LONG).show();


                }

            }
        });
        // Enables the search button and colours it primary exactly when the text is 6 characters
        // long. Both 5 and 7 characters disable it and turn it grey. Only the length is checked
        // here.
        pinCodeSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 6) {
                    searchIcon.setEnabled(true);

                    searchIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


                } else {

                    searchIcon.setEnabled(false);

                    searchIcon.setBackgroundColor(getResources().getColor(R.color.colorShadow));
                }
            }

            @Override
            public void afterTextChanged(Editable a) {

            }
        });

        // Save becomes active once the full address has at least 10 characters. For example, 9
        // characters keep the bottom bar grey and disabled, and 10 turn it primary and clickable.
        fullAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() >= 10) {
                    saveAddress.setEnabled(true);
                    userAddressFormBottom.setEnabled(true);
                    userAddressFormBottom.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


                } else {
                    saveAddress.setEnabled(false);
                    userAddressFormBottom.setEnabled(false);
                    userAddressFormBottom.setBackgroundColor(getResources().getColor(R.color.colorShadow));
                }
            }

            @Override
            public void afterTextChanged(Editable a) {

            }
        });

        // Checks full address, contact name and contact number in that order, and shows a toast
        // for the first one that is empty. Landmark may be left empty.
        saveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(! fullAddress.getText().toString().equalsIgnoreCase("")) { // Check Full Address
                    if(! contactName.getText().toString().equalsIgnoreCase("")) { // Check Contact Name
                        if(! contactNumber.getText().toString().equalsIgnoreCase("")) { // Check Patient Contact Number
                                try {
                                    // Builds the POST body. pincode is taken from the lookup
                                    // result in pinCodeValue, not from the typed search text.
                                    // default is the toggle's 0 or 1, and city is the numeric id
                                    // from the last lookup. If the id cannot be parsed, the catch
                                    // is taken and nothing is sent.
                                    JSONObject addressObj = new JSONObject();
                                    addressObj.put("name", contactName.getText().toString());
                                    addressObj.put("phone", contactNumber.getText().toString());
                                    addressObj.put("pincode", pinCodeValue.getText().toString());
                                    addressObj.put("address", fullAddress.getText().toString());
                                    addressObj.put("landmark", landmark.getText().toString());
                                    addressObj.put("default", defaultState);
                                    addressObj.put("city", Integer.parseInt(city_id));
                                    Log.d("Address Obj", addressObj.toString());
                                    saveAddress(addressObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        } else { //Contact Number
                            Toast.makeText(UserAddressActivity.this, getResources().getString(R.string.address_contact_number), Toast.LENGTH_SHORT).show();
                        }
                    } else { //Contact Name
                        Toast.makeText(UserAddressActivity.this, getResources().getString(R.string.address_contact_name), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserAddressActivity.this, getResources().getString(R.string.please_enter_full_address), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Flips defaultState between 0 and 1 and recolours the button to match. This only affects
        // the next address saved; the public setDefault method is what changes an existing address
        // on the server.
        setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defaultState == 1) {
                    defaultState = 0;
                    final Drawable bgDrawable = setDefault.getBackground();
                    bgDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.SRC_IN));
                    setDefault.setBackground(bgDrawable);
                    setDefault.setTextColor(Color.BLACK);
                } else {
                    defaultState = 1;
                    final Drawable bgDrawable = setDefault.getBackground();
                    bgDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
                    setDefault.setBackground(bgDrawable);
                    setDefault.setTextColor(Color.WHITE);
                }
            }
        });

        // Requires a chosen address, set either by the server's default flag in getUserAddress or
        // by selectedAddress(). Passes the record and the chosen address's id, text, name and
        // phone to MedicineOrderConfirmActivity. This activity is not finished, so going back
        // returns here.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 if(!"".equals(selectedAddress)) {
                     Intent i = new Intent(UserAddressActivity.this, MedicineOrderConfirmActivity.class);
                     i.putExtra("RecordId", recordID);
                     i.putExtra("AddressId", selectedAddressId);
                     i.putExtra("Address", selectedAddress);
                     i.putExtra("Name", selectedName);
                     i.putExtra("Phone", selectedNo);
                     i.putExtra("RecordImg", recordImg);
                     startActivity(i);
                 } else {
                            Toast.makeText(UserAddressActivity.this, "Please select one address", Toast.LENGTH_SHORT).show();
                 }

            }
        });


        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Shows the pin-code spinner only when a real city is chosen. The item text is
                // compared with the select_your_city placeholder that getCities inserts at
                // position 0.
                Log.d("City Name", city.getSelectedItem().toString());
                if(! city.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_your_city))) {

                    pincode.setVisibility(View.VISIBLE);
                } else {
                    pincode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        pincode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any choice other than the select_pin_code placeholder text reveals the address
                // and contact fields, and choosing the placeholder hides them again.
                if(! pincode.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_pin_code))) {

                    fullAddress.setVisibility(View.VISIBLE);
                    landmark.setVisibility(View.VISIBLE);
                    contactName.setVisibility(View.VISIBLE);
                    contactNumber.setVisibility(View.VISIBLE);
                    setDefault.setVisibility(View.VISIBLE);

                } else {
                    fullAddress.setVisibility(View.GONE);
                    landmark.setVisibility(View.GONE);
                    contactName.setVisibility(View.GONE);
                    contactNumber.setVisibility(View.GONE);
                    setDefault.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });


    }


    /**
     * The up button does the same as onBackPressed: it closes the form back to the list when the
     * form is open, and finishes otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if(addressForm.getVisibility() == View.VISIBLE) {
                    addressForm.setVisibility(View.GONE);
                    addressBottom.setVisibility(View.VISIBLE);
                    addressView.setVisibility(View.VISIBLE);
                    // The empty-state text is shown again only when no addresses were loaded,
                    // because the add-address click hid it.
                    if(addressList.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created on first use from the application context and reused by every request method.
     * onDestroy sets it back to null, so a call after that would build a fresh queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplication());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not
        // processed after the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    // To get the back press of mobile
    @Override
    public void onBackPressed() {
        // super is not called, so this replaces the default back behaviour: an open form closes
        // back to the list, otherwise the activity finishes.
        if(addressForm.getVisibility() == View.VISIBLE) {
            addressForm.setVisibility(View.GONE);
            addressBottom.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            if(addressList.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }


    /**
     * GETs one medicine order by id and keeps only response.order.attachment.host, storing it as
     * recordImg. A missing key lands in the catch and leaves the intent's RecordImg as it was. The
     * request is asynchronous, so proceed forwards whichever value is held at the moment it is
     * pressed.
     */
    public void getOrderDetail(String id) {
        // Every request method shares one RequestQueue for this screen.
        RequestQueue queue = getRequestQueue();
        String getRecord = appConfigClass.getMedOrderDetail + "/" + id;
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, getRecord, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Med Order Detail", response.toString());
                        try {
                            // Expected shape is response.order.attachment.host; each getJSONObject
                            // throws if its level is missing.
                            JSONObject res = response.getJSONObject("response");
                            JSONObject orders = res.getJSONObject("order");
                            JSONObject attachment = orders.getJSONObject("attachment");
                            recordImg = attachment.getString("host");
                            Log.d("Record Image", recordImg);

                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                    }
                }
        ) {
            // Same headers as every other request here: a JSON content type, the app origin, and a
            // bearer token read from the static AppConfigClass.loginToken when Volley builds the
            // request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Loads the saved addresses and shows the loader until a reply arrives. Each address is
     * appended to addressList, so a caller that reloads must clear the list first, as saveAddress
     * does.
     */
    private void getUserAddress() {
        RequestQueue queue = getRequestQueue();
        String getAddress = appConfigClass.getSavedAddress;
        loader.setVisibility(View.VISIBLE);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, getAddress, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Med Order Detail Response", response.toString());
                        // The loader is hidden on success here and on failure in the error
                        // listener, so it never stays up after a reply.
                        loader.setVisibility(View.GONE);
                                                        try {
                            // response is an array whose items each hold a user_address object
                            // with id, contact_person, contact_phone, address and default. Any
                            // missing key jumps to the catch.
                            JSONArray realResponse = response.getJSONArray("response");
                            if(realResponse.length() != 0) {
                                for (int i = 0; i < realResponse.length(); i++) {
                                    JSONObject obj = realResponse.getJSONObject(i);
                                    JSONObject userAddressObj = obj.getJSONObject("user_address");
                                    HashMap<String, String> addressMap = new HashMap<>();
                                    // Every value is stored as a string, including the id and the
                                    // default flag, and later compared as text.
                                    addressMap.put("AddressId", userAddressObj.getString("id"));
                                    addressMap.put("AddressName", userAddressObj.getString("contact_person"));
                                    addressMap.put("AddressPhone", userAddressObj.getString("contact_phone"));
                                    addressMap.put("AddressText", userAddressObj.getString("address"));
                                    addressMap.put("AddressDefault", userAddressObj.getString("default"));
                                    // An address whose default is "1" starts out selected and
                                    // fills the selected* fields, so proceed works without a tap.
                                    // If several are flagged, each of those rows is marked
                                    // selected and the last one supplies the fields.
                                    if(userAddressObj.getString("default").equalsIgnoreCase("1")) {
                                        addressMap.put("AddressSelected", "1");
                                        selectedAddressId = userAddressObj.getString("id");
                                        selectedAddress = userAddressObj.getString("address");
                                        selectedName = userAddressObj.getString("contact_person");
                                        selectedNo = userAddressObj.getString("contact_phone");
                                    } else {
                                        addressMap.put("AddressSelected", "0");
                                    }


                                    addressList.add(addressMap);
                                }

                                // A new adapter is built on every load and bound to the same
                                // addressList.
                                userAddressListAdapter = new UserAddressListAdapter(UserAddressActivity.this, addressList);
                                addressView.setAdapter(userAddressListAdapter);
                            } else {
                                addressForm.setVisibility(View.VISIBLE);
                                addressBottom.setVisibility(View.GONE);
                                addressView.setVisibility(View.GONE);

                                getCities();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                        loader.setVisibility(View.GONE);
                        // Only an HTTP error that carries a body is shown, as a toast with the raw
                        // body text. Errors with no networkResponse, such as timeouts, are only
                        // logged.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            // Print Error!
                            Log.d("Forgot PAssword Error", jsonError);
                            Toast.makeText(getApplicationContext(), jsonError, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Records the chosen address for proceed, then marks exactly one row. First every row's
     * AddressSelected is set to "0", then the first row whose AddressId matches id, ignoring case,
     * gets "1". With an unknown id no row is marked, but the selected* fields still take the
     * values passed in. It must only run after getUserAddress has created the adapter.
     */
    public void selectedAddress(String id, String address, String name, String phone){
        selectedAddressId =id;
        selectedAddress = address;
        selectedName = name;
        selectedNo = phone;
        for(int p =0; p < addressList.size(); p++) {
            HashMap<String, String> user = addressList.get(p);
            user.remove("AddressSelected");
            user.put("AddressSelected", "0");
        }
        for(int i =0; i < addressList.size(); i++) {
            HashMap<String, String> user = addressList.get(i);
            if(user.get("AddressId").equalsIgnoreCase(id)) {
                user.remove("AddressSelected");
                user.put("AddressSelected", "1");
                break;
            }

        }
        userAddressListAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same two passes as selectedAddress, but on AddressDefault, then sends the change to
     * the server through updateDefaultAddress. The local list is changed before the request and
     * stays changed whatever the reply is. Selection is not touched, so the default row and the
     * selected row can differ.
     */
    public void setDefault(String id){
        for(int p =0; p < addressList.size(); p++) {
            HashMap<String, String> user = addressList.get(p);
            user.remove("AddressDefault");
            user.put("AddressDefault", "0");
        }
        for(int i =0; i < addressList.size(); i++) {
            HashMap<String, String> user = addressList.get(i);
            if(user.get("AddressId").equalsIgnoreCase(id)) {
                user.remove("AddressDefault");
                user.put("AddressDefault", "1");
                break;
            }

        }
        userAddressListAdapter.notifyDataSetChanged();

        updateDefaultAddress(id);

    }

    /**
     * Fetches the served cities into the city spinner and adds a name/id pair for each to
     * cityList. getUserDetail is chained only after the spinner is set, so a failed or malformed
     * city reply also skips the contact prefill.
     */
    private void getCities() {
        RequestQueue queue = getRequestQueue();
        String getCities = appConfigClass.getCities;
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, getCities, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Med Order Detail", response.toString());
                        try {

                            // Each item must have city and id; one missing key stops the loop and
                            // skips the spinner update.
                            JSONArray obj = response.getJSONArray("response");
                            List<String> spinnerArray =  new ArrayList<String>();

                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);

                                spinnerArray.add(jsonObject.getString("city"));
                                HashMap<String, String> cityMap = new HashMap<>();
                                cityMap.put("CityName", jsonObject.getString("city"));
                                cityMap.put("CityId", jsonObject.getString("id"));
                                cityList.add(cityMap);
                            }

                            // The placeholder goes in at index 0, so the real cities start at
                            // position 1. For example, 3 cities from the server give a spinner of
                            // 4 entries.
                            spinnerArray.add(0, getResources().getString(R.string.select_your_city));

                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(UserAddressActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                            city.setAdapter(spinnerArrayAdapter);

                            getUserDetail();

                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }
    /**
     * Looks up a pin code with a GET that carries interface_id and pincode as query parameters. A
     * non-cancelable dialog blocks the screen until either callback dismisses it.
     */
    private void performPinCodeSearch(String searchPinCode) {
        RequestQueue queue = getRequestQueue();
        String getPinCodeUrl = appConfigClass.pinCodeBaseCity + "?interface_id=" + appConfigClass.appOrigin+ "&pincode="+searchPinCode ;
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage("Please Wait");
        otpLoading.setTitle("");
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        JsonObjectRequest  postRequest = new JsonObjectRequest(Request.Method.GET, getPinCodeUrl, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cityBasePinCodeDetails", response.toString());

                        // The dialog is dismissed before parsing, so a malformed reply still
                        // unblocks the screen.
                        otpLoading.dismiss();

                        try {
                            JSONArray responseArray = response.getJSONArray("response");

                            if(responseArray.length() > 0) {
                                // If several rows come back, each one overwrites the four fields,
                                // so the pin code and city of the last row are used.
                                for (int k = 0; k < responseArray.length(); k++) {
                                    JSONObject temp = responseArray.getJSONObject(k);
                                     pinCode_id = temp.getString("pincode_id");
                                     pinCode = temp.getString("pincode");
                                     city_id = temp.getString("city_id");
                                     cityName = temp.getString("city");

                                }


                                // A match shows the pin code and city in their text views and
                                // reveals the whole form. It then focuses the full-address field
                                // and asks for the keyboard so typing can start at once.
                                pinCodeValue.setText(pinCode);
                                cityValue.setText(cityName);
                                fullAddress.setVisibility(View.VISIBLE);

                                landmark.setVisibility(View.VISIBLE);
                                contactName.setVisibility(View.VISIBLE);
                                contactNumber.setVisibility(View.VISIBLE);
                                setDefault.setVisibility(View.VISIBLE);
                                pinCodeLayout.setVisibility(View.VISIBLE);
                                cityLayout.setVisibility(View.VISIBLE);
                                userAddressFormBottom.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                                addressDetailsLayout.setVisibility(View.VISIBLE);
                                patientDetailsLayout.setVisibility(View.VISIBLE);
                                fullAddress.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.showSoftInput(fullAddress, InputMethodManager.SHOW_IMPLICIT);
                            } else {
                                fullAddress.setVisibility(View.GONE);

                                landmark.setVisibility(View.GONE);
                                contactName.setVisibility(View.GONE);
                                contactNumber.setVisibility(View.GONE);
                                setDefault.setVisibility(View.GONE);
                                pinCodeLayout.setVisibility(View.GONE);
                                cityLayout.setVisibility(View.GONE);
                                userAddressFormBottom.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noData.setText("Sorry, We \ndo not currently deliver \nto your pin code");
                                addressDetailsLayout.setVisibility(View.GONE);
                                patientDetailsLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a network failure only the dialog is dismissed; the form stays as the
                    // previous search left it.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                        otpLoading.dismiss();
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        queue.add(postRequest);
    }
    /**
     * Checks whether any pin code is served for this app origin. A non-empty list clears the empty
     * text, shows the address bottom bar and loads the saved addresses. An empty list shows a
     * fixed message and hides the bar. The loader is hidden on every path.
     */
    private void checkPincode() {
        RequestQueue queue = getRequestQueue();
        String getPincode = appConfigClass.getPinCode + "?interface_id=" + appConfigClass.appOrigin;
        loader.setVisibility(View.VISIBLE);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, getPincode, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.setVisibility(View.GONE);
                         Log.d("Med Order Pin", response.toString());
                        try {

                            JSONArray pins = response.getJSONArray("response");
                            if(pins.length() > 0) {
                                emptyText.setVisibility(View.GONE);
                                emptyText.setText("");
                                addressBottom.setVisibility(View.VISIBLE);
                                getUserAddress();


                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("We are not delivering to any location for now");
                                addressBottom.setVisibility(View.GONE);
                            }

                        } catch(Exception e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                        loader.setVisibility(View.GONE);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Fills the pin-code spinner with every served pin code, placing a "Select A Pincode" entry at
     * index 0. The spinner's listener compares selections against the select_pin_code string
     * resource. An empty list shows the fixed "not delivering" text instead.
     */
    private void getPincode() {
        RequestQueue queue = getRequestQueue();
        String getPincode = appConfigClass.getPinCode + "?interface_id=" + appConfigClass.appOrigin;
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, getPincode, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                    Log.d("Med Order Pin", response.toString());
                    try {

                        JSONArray pins = response.getJSONArray("response");
                        if(pins.length() > 0) {
                            emptyText.setVisibility(View.GONE);
                            emptyText.setText("");
                            List<String> pincodeArray =  new ArrayList<String>();

                            for (int i = 0; i < pins.length(); i++) {
                                JSONObject jsonObject = pins.getJSONObject(i);
                                pincodeArray.add(jsonObject.getString("pincode"));
                            }


                            pincodeArray.add(0, "Select A Pincode");

                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(UserAddressActivity.this, android.R.layout.simple_spinner_dropdown_item, pincodeArray);
                            pincode.setAdapter(spinnerArrayAdapter);


                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("We are not delivering to any location for now");
                        }

                    } catch(Exception e) {
                        e.printStackTrace();
                        loader.setVisibility(View.GONE);
                    }
                }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                        loader.setVisibility(View.GONE);

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * POSTs the new address as the JSON body while a non-cancelable dialog is shown. On failure
     * the dialog closes and the form stays open with the user's input.
     */
    private void saveAddress(JSONObject obj)
    {
        RequestQueue queue = getRequestQueue();
        String saveAddress = appConfigClass.addUserAddress;
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.loader_address_message));
        otpLoading.setTitle(getResources().getString(R.string.loader_address_title));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, saveAddress, obj,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Med Order Detail Response", response.toString());
                        otpLoading.dismiss();
                        try {
                            // Success returns to the list and reloads it from the server, so the
                            // new entry and any changed default flags come back as stored.
                            addressForm.setVisibility(View.GONE);
                            addressBottom.setVisibility(View.VISIBLE);
                            addressView.setVisibility(View.VISIBLE);
                            // Clearing first matters because getUserAddress only appends; without
                            // it every earlier address would be listed twice.
                            addressList.clear();
                            getUserAddress();

                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                        otpLoading.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Prefills contact name and phone from the logged-in patient's profile (user.fname and
     * user.phone), overwriting anything already typed. The getInt on id throws into the catch when
     * id is missing or not numeric, and then neither field is set.
     */
    private void getUserDetail() {
        RequestQueue queue = getRequestQueue();

        String getDetail = appConfigClass.getPatientDetail;
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, getDetail, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Detail Response", response.toString());
                        try {
                            JSONObject user = response.getJSONObject("user");
                            user.getInt("id");
                            contactName.setText(user.getString("fname"));
                            contactNumber.setText(user.getString("phone"));


                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * POSTs with no body, putting the address id in the last path segment. The reply and any error
     * are only logged, so the screen keeps the local change made by setDefault either way.
     */
    private void updateDefaultAddress(String addressId) {
        RequestQueue queue = getRequestQueue();
        String getCities = appConfigClass.updateDefaultAddress + "/" + addressId;
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, getCities, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("addressId_update_res", response.toString());

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };
        queue.add(postRequest);
    }
}
