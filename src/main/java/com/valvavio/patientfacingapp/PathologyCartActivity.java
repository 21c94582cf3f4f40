/*
 * Shows the pathology tests saved in the local cart database and lets the user pick a sample
 * collection place for each test. For home collection, it checks availability for a pin code with
 * a POST request before going on to the address or order summary screens. onCreate copies the
 * database rows into cartData, a list of string maps shared with PathologyCartRecycleAdapter,
 * which calls back into removeCartItem and showChangePlaceDialog. The bottom bar's text works as
 * the screen's state: a tap acts on whatever string it currently holds, and both the place dialog
 * and the availability response rewrite it. testids gathers the ids of tests whose place is home
 * and is sent with the check, together with centerId and the entered pin code.
 */
package com.valvavio.patientfacingapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathologyCartActivity extends AppCompatActivity {
    private RecyclerView cartView;
    List<AppCartManager> appCartManagers;
    private RelativeLayout bottomLayout;
    private TextView emptyText, bottomText;
    private RecyclerView.LayoutManager mLayoutManager;
    private PathologyCartRecycleAdapter  pathologyCartRecycleAdapter;
    private AppDatabaseManager appDatabaseManager;
    /**
     * One map per cart row, keyed TestId, TestName, TestPrice, TestDesp, TestPlace (the
     * comma-separated place list), SelectedPlace, HomeCollection ("", "Yes" or "No") and
     * TestCenterName. The adapter holds this same list, so any edit needs notifyDataSetChanged to
     * appear.
     */
    private ArrayList<HashMap<String, String>> cartData;
    private RelativeLayout pinCodeLayout;
    private EditText pinCode;
    private TextView findAvailability;
    /**
     * The "pincode" object from the last availability response that contained tests; it is
     * forwarded as a string to the address screen.
     */
    private JSONObject pinCodeObj;
    private ProgressDialog loader;
    /**
     * Ids of tests whose selected place is home. It is null until onCreate meets a home default or
     * the place dialog is first submitted, and each submit rebuilds it from every row.
     */
    private JSONArray testids;
    private AppConfigClass appConfigClass;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Holds the label text of the last radio button checked. A dialog submitted without checking
     * anything leaves the rows as they were.
     */
    public String placeSelected = "";
    /**
     * Centre id sent with the availability check. Each cart row in onCreate overwrites it, so it
     * ends as the last row's centre, or 0 for an empty cart.
     */
    private int centerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology_cart);

        cartView = findViewById(R.id.pathoCartRecyclerView);
        bottomLayout = findViewById(R.id.pathoCartBottomLayout);
        bottomText = findViewById(R.id.pathoCartBottomText);
        emptyText = findViewById(R.id.pathoCartEmptyText);
        pinCodeLayout = findViewById(R.id.pathoCartPinCodeLayout);
        pinCode = findViewById(R.id.pathoCartPinCode);
        findAvailability = findViewById(R.id.pathoCartFindPinCode);

        centerId = 0;
        appDatabaseManager = new AppDatabaseManager(PathologyCartActivity.this);
        cartData = new ArrayList<HashMap<String, String>>();
        appConfigClass = new AppConfigClass();

        bottomText.setText(getResources().getString(R.string.proceed_to_checkout));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        backArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);



        pathologyCartRecycleAdapter = new PathologyCartRecycleAdapter(cartData,PathologyCartActivity.this);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        cartView.setLayoutManager(mLayoutManager);
        cartView.setItemAnimator(new DefaultItemAnimator());
        cartView.setAdapter(pathologyCartRecycleAdapter);

        appCartManagers = appDatabaseManager.getCartItem();

        // The count sits between two string resources; for example, three cart rows give my_cart +
        // "3" + my_cart_item.
        getSupportActionBar().setTitle(getResources().getString(R.string.my_cart)+appCartManagers.size()+getResources().getString(R.string.my_cart_item));

        if(appCartManagers.size() > 0)
        {
            bottomLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            for (int i=0;i< appCartManagers.size();i++)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("TestId", Integer.toString(appCartManagers.get(i).getTestId()));
                map.put("TestName", appCartManagers.get(i).getTestName());
                map.put("TestPrice", appCartManagers.get(i).getTestPrice());
                map.put("TestDesp", appCartManagers.get(i).getTestDesp());
                map.put("TestPlace", appCartManagers.get(i).getTestCollectPlace());
                // The default place is the first entry of the comma list, trimmed; for example,
                // "Home, Premise" gives "Home".
                map.put("SelectedPlace", appCartManagers.get(i).getTestCollectPlace().split(",")[0].trim());
                // A test whose default place is home needs the availability check, as after the
                // place dialog.
                if (map.get("SelectedPlace").equalsIgnoreCase("home"))
                {
                    bottomText.setText(getResources().getString(R.string.check_home_availability_sample_collection));
                    // Created on first need, so the array stays null when no row starts at home.
                    testids = testids == null ? new JSONArray() : testids;
                    testids.put(appCartManagers.get(i).getTestId());
                }
                // An empty value makes the adapter hide the availability label until a check has
                // run.
                map.put("HomeCollection", "");
                map.put("TestCenterName", appCartManagers.get(i).getTestCenterName());
                // Only the last row's centre survives the loop.
                centerId = appCartManagers.get(i).getTestCenterId();

                cartData.add(map);
            }
        }
        else
        {
            bottomLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        // The adapter was attached before the rows were added, so it must be told the list has
        // filled.
        pathologyCartRecycleAdapter.notifyDataSetChanged();

        // What a tap does depends on substrings of the current bottom text, tested in this order.
        // The three string resources must therefore not contain one another's checked text, or the
        // wrong branch wins.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomText.getText().toString().contains(getResources().getString(R.string.check_home)))
                {
                    // Reveals the pin entry and raises the keyboard; the request itself only
                    // starts from findAvailability.
                    pinCodeLayout.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(pinCode, InputMethodManager.SHOW_IMPLICIT);
                }
                else if(bottomText.getText().toString().contains(getResources().getString(R.string.common_address_cart)))
                {
                    Intent intent = new Intent(PathologyCartActivity.this, SampleCollectionAddressActivity.class);
                    // pinCodeObj is assigned only by an availability response that holds a "tests"
                    // key.
                    intent.putExtra("PinCodeObj",pinCodeObj.toString());
                    intent.putExtra("PinCode",pinCode.getText().toString());
                    startActivity(intent);
                }
                else if(bottomText.getText().toString().contains(getResources().getString(R.string.check_out))){
                    Intent intent = new Intent(PathologyCartActivity.this,  PathologyOrderSummaryActivity.class);
                    intent.putExtra("CollectMode", 2);
                    startActivity(intent);
                }
            }
        });

        findAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty pin is rejected here. A non-numeric pin reaches Integer.parseInt in
                // checkHomeCollection, which throws inside its try, so the body is sent with only
                // centre_id.
                if (!pinCode.getText().toString().equalsIgnoreCase(""))
                {
                    //Call Pin Code Service
                    checkHomeCollection();
                }
                else
                {
                    Toast.makeText(PathologyCartActivity.this, getResources().getString(R.string.please_enter_pin_code), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The action bar's up arrow finishes this activity instead of navigating to a parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the queue's dispatchers only when a request has ever been made.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * One queue per activity, created on the first availability check and reused for later ones.
     */
    private RequestQueue getRequestQueue()
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(PathologyCartActivity.this);
        }
        return requestQueue;
    }

    /**
     * Called by the adapter's remove button. It deletes the row from the database first, then
     * drops the first map with a matching TestId (compared case-insensitively). The title and
     * bottom bar are only rewritten once the list becomes empty, so after removing one of three
     * items the title keeps the count from onCreate.
     */
    public void removeCartItem(String testID)
    {
        //Remove in SQLDatabase
        appDatabaseManager.removeCartItem(testID);

        //Remove in Array List
        for (int i=0; i< cartData.size();i++)
        {
            HashMap<String, String> map = cartData.get(i);
            if (map.get("TestId").equalsIgnoreCase(testID))
            {
                cartData.remove(map);
                // Stopping after the first match avoids the index shift that removing while
                // looping forward would cause; each id has a single row.
                break;
            }
        }
        pathologyCartRecycleAdapter.notifyDataSetChanged();

        if(cartData.size() == 0)
        {
            getSupportActionBar().setTitle(getResources().getString(R.string.my_cart)+cartData.size()+getResources().getString(R.string.my_cart_item));

            bottomLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter with the row's comma-split place list. Only the radio buttons whose
     * names match a trimmed entry, ignoring case, are shown; for example, ["Premise", " Home"]
     * shows premise and home but hides satellite. The dialog is not cancelable, so it closes only
     * through submit or cancel.
     */
    public void showChangePlaceDialog(String[] places, final String testId)
    {
        final Dialog dialog = new Dialog(PathologyCartActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.patho_order_test_change_place_dialog);


        TextView submit = dialog.findViewById(R.id.pathoChangePlaceSubmit);
        TextView cancel = dialog.findViewById(R.id.pathoChangePlaceCancel);

        final RadioButton premise, home, satellite;
        premise = dialog.findViewById(R.id.pathoChangePlacePremise);
        home = dialog.findViewById(R.id.pathoChangePlaceHome);
        satellite = dialog.findViewById(R.id.pathoChangePlaceSatellite);
        RadioGroup group = dialog.findViewById(R.id.pathoChangePlaceRadioGroup);

        premise.setVisibility(View.GONE);
        home.setVisibility(View.GONE);
        satellite.setVisibility(View.GONE);

        for (int i=0; i<places.length; i++)
        {
            if (places[i].trim().equalsIgnoreCase("premise"))
                premise.setVisibility(View.VISIBLE);

            if (places[i].trim().equalsIgnoreCase("home"))
                home.setVisibility(View.VISIBLE);

            if (places[i].trim().equalsIgnoreCase("satellite"))
                satellite.setVisibility(View.VISIBLE);
        }


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (group.getCheckedRadioButtonId() == -1)
                {
                    dialog.dismiss();
                    return;
                }
                // Submitting resets the bar and rebuilds testids from every row, not just the
                // edited one. For example, with rows A=Home and B=Premise, changing B to Satellite
                // leaves testids as [A] and the bar back on the home check.
                bottomText.setText(getResources().getString(R.string.proceed_to_checkout));
                testids = new JSONArray();

                for (int i=0; i<cartData.size(); i++)
                {
                    HashMap<String, String> map = cartData.get(i);
                    if(testId.equalsIgnoreCase(map.get("TestId")))
                    {
                        map.remove("SelectedPlace");
                        // The new place is the label text of the checked button, stored as
                        // placeSelected by the listener below.
                        map.put("SelectedPlace", placeSelected);
                        // Premise (2) and satellite (3) are saved for the summary at once; home
                        // (1) is saved by the availability check.
                        if (!placeSelected.trim().equalsIgnoreCase("home")) {
                            appDatabaseManager.updateTestCollectionMode(Integer.parseInt(testId), placeSelected.trim().equalsIgnoreCase("satellite") ? 3 : 2);
                        }
                    }

                    // Any row left at home, including ones the dialog did not touch, puts the home
                    // check back on the bar.
                    if (map.get("SelectedPlace").trim().equalsIgnoreCase("home"))
                    {
                        bottomText.setText(getResources().getString(R.string.check_home_availability_sample_collection));
                        testids.put(Integer.parseInt(map.get("TestId")));
                    }
                }

                dialog.dismiss();
                // Redraws the rows so the edited row shows its new place.
                pathologyCartRecycleAdapter.notifyDataSetChanged();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Copies the checked button's label into placeSelected. The submit handler compares that
        // text with "home" and "satellite", so the layout labels must read those words.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkid) {
                switch (checkid)
                {
                    case R.id.pathoChangePlacePremise:
                        placeSelected = premise.getText().toString();
                        break;

                    case R.id.pathoChangePlaceHome:
                        placeSelected = home.getText().toString();
                        break;

                    case R.id.pathoChangePlaceSatellite:
                        placeSelected = satellite.getText().toString();
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends centre_id, pincode and test_id to the availability endpoint. The spinner it shows
     * cannot be cancelled, and both the success and error listeners dismiss it. It also hides the
     * keyboard opened for the pin field.
     */
    private void checkHomeCollection()
    {
        RequestQueue requestQueue = getRequestQueue();
        String checkHomeCollection = appConfigClass.checkHomeCollectionAvailability;

        loader = new ProgressDialog(PathologyCartActivity.this);
        loader.setMessage(getResources().getString(R.string.check_for_availability));
        loader.setTitle(getResources().getString(R.string.check_home_collection));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(pinCode.getWindowToken(), 0);
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("centre_id",centerId);
            // The pin is sent as a number, so leading zeros are lost; for example, "0560" goes as
            // 560.
            jsonBody.put("pincode",Integer.parseInt(pinCode.getText().toString()));
            // testids stays null until the place dialog has been submitted once or a test starts
            // at home. org.json drops a key put with a null value, so test_id is then omitted.
            jsonBody.put("test_id",testids);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.d("Check Home Obj",jsonBody.toString());

        JsonObjectRequest checkHomeRequest = new JsonObjectRequest(Request.Method.POST, checkHomeCollection, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject checkHome) {
                        Log.d("Check home Data", checkHome.toString());
                        loader.dismiss();
                        try {
                            // A missing "response" object throws here, and the catch below handles
                            // it. A response without "tests" falls to the else branch.
                            if(checkHome.getJSONObject("response").has("tests"))
                            {
                                pinCodeObj = checkHome.getJSONObject("response").getJSONObject("pincode");
                                JSONArray testArray = checkHome.getJSONObject("response").getJSONArray("tests");
                                // The bar starts on proceed_to_checkout and is only switched if a
                                // matched test comes back available.
                                bottomText.setText(getResources().getString(R.string.proceed_to_checkout));

                                for (int i=0; i<testArray.length();i++)
                                {
                                    JSONObject homeTestObj = testArray.getJSONObject(i);
                                    Log.d("Test ID*******",homeTestObj.getString("id"));

                                    for (int j=0;j < cartData.size();j++)
                                    {
                                        HashMap<String , String> map = cartData.get(j);

                                        Log.d("Cart ID*******",map.get("TestId"));

                                        // Cart ids are strings, so the response's int id is
                                        // converted before comparing; for example, id 17 matches
                                        // TestId "17".
                                        if (map.get("TestId").equalsIgnoreCase(Integer.toString(homeTestObj.getInt("id"))))
                                        {
                                            // With several tests in the response, one available
                                            // at home is enough for the address step.
                                            if (homeTestObj.getBoolean("status"))
                                            {
                                                map.remove("HomeCollection");
                                                map.put("HomeCollection","Yes");
                                                bottomText.setText(getResources().getString(R.string.select_address));

                                                //Set in DB
                                                appDatabaseManager.updateTestCollectionMode( Integer.parseInt(map.get("TestId")), 1);

                                            }
                                            else
                                            {
                                                map.remove("HomeCollection");
                                                map.remove("SelectedPlace");
                                                // An unavailable test falls back to Premise, and
                                                // mode 2 is stored for it.
                                                map.put("SelectedPlace","Premise");
                                                map.put("HomeCollection","No");

                                                //Set in DB
                                                appDatabaseManager.updateTestCollectionMode( Integer.parseInt(map.get("TestId")), 2);
                                            }

                                            // Each response entry updates at most one cart row.
                                            break;
                                        }
                                    }
                                }

                                pathologyCartRecycleAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // With no "tests" key, every row, including rows never set to
                                // home, is switched to Premise and marked "No". Collection modes
                                // in the database are left unchanged here.
                                for (int i=0; i < cartData.size(); i++)
                                {
                                    HashMap<String, String> map = cartData.get(i);
                                    map.remove("HomeCollection");
                                    map.remove("SelectedPlace");
                                    map.put("SelectedPlace","Premise");
                                    map.put("HomeCollection","No");
                                }

                                bottomText.setText(getResources().getString(R.string.proceed_to_checkout));
                                pathologyCartRecycleAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception ex) {
                            // A parse failure partway through leaves the rows already processed
                            // updated and the others untouched, without a redraw.
                            ex.printStackTrace();
                            loader.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, rows and bar stay as they were, so the user can tap
                // to check again.
                Log.d("check home Error", error.toString());
                loader.dismiss();
            }
        }) {
            // Volley calls this when sending, so the bearer token is whatever the static
            // AppConfigClass.loginToken holds at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        requestQueue.add(checkHomeRequest);
    }

}
