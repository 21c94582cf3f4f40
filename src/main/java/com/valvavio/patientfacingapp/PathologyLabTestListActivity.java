/*
 * Shows a paged, searchable list of pathology lab tests for one test center and lets the user add
 * tests to a cart kept in the local database. Startup is a chain of three GET requests on one
 * shared Volley queue. getClientId gets the client id and passes it to getCenters, whose center
 * list either selects the only center and loads its tests or fills the spinner, whose selection
 * then loads tests. Each tests response appends rows to testListArr, the same list the recycler
 * adapter was built over, so every change is followed by notifyDataSetChanged. Cart state is read
 * from the database on each response and in onResume, and written in testSelected and
 * removeSelectedTest; each row carries a TestInCart flag of "0" or "1" that mirrors it.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

public class PathologyLabTestListActivity extends AppCompatActivity {

    /**
     * Action string written in the form of the receiver's fully qualified class name.
     */
    public static final String CUSTOM_BROADCAST_ACTION = "com.valvavio.patientfacingapp.PathologyLabBroadcastReceiver";

    private RecyclerView testListView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PathologyLabTestRecycleAdapter pathologyLabTestRecycleAdapter;
    /**
     * Rows of the list, one map per test, with keys such as TestId, TestName, TestPrice,
     * TestInCart and TestCenterId, all stored as strings. The adapter holds this same list, so it
     * is only cleared and appended in place, never replaced.
     */
    private ArrayList<HashMap<String, String>> testListArr;

    private RelativeLayout bottomLayout;
    private TextView selectedTestCount;
    private ImageView goToCartMenu;
    private Button goToCart;
    // for search
    private EditText searchText;
    private ImageView searchIcon;
    private TextView emptyText;

    private Spinner centerSelect;
    private LinearLayout centerSelectLayout;

    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    /**
     * Id of the center whose tests are shown. It stays 0 until getCenters supplies a center, and
     * it is stored on every cart item added in testSelected.
     */
    public int centerIdSelected = 0;
    private String centerName = "";

    /**
     * Created and shown in getClientId, which onCreate calls before any listener can start a tests
     * request, so the response callbacks always find it set.
     */
    private ProgressDialog loader;
    private SharedPreferences appPreference;
    /**
     * Set true by any tests page that has rows and false by an empty page. Like pageNo and
     * searchTextStr, it is public so code holding the activity can read the paging state.
     */
    public boolean isMoreData = true;
    /**
     * Sent as the page parameter of the tests URL; this file only resets it to 1 when the search
     * or the center changes.
     */
    public int pageNo = 1;
    public String searchTextStr = "";

    private PathologyLabBroadcastReceiver pathologyLabBroadcastReceiver;

    private List<String> centerNameArr;
    private List<Integer> centerIds;

    /**
     * Single Volley queue shared by all three requests. Whichever request method runs first
     * creates it, and onDestroy stops it.
     */
    private RequestQueue testRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pathology_lab_test_list);
        testListView = findViewById(R.id.pathoLabTestRecyclerView);
        bottomLayout = findViewById(R.id.pathoLabTestBottomLayout);
        selectedTestCount = findViewById(R.id.pathoLabTestSelectedNo);
        goToCartMenu = findViewById(R.id.pathoLabTestGoToCartMenu);
        goToCart = findViewById(R.id.pathoLabTestGoToCartBtn);
        searchText = findViewById(R.id.pathoLabTestSearchText);
        searchIcon = findViewById(R.id.pathoLabTestSearchIcon);
        emptyText = findViewById(R.id.pathoLabTestEmptyText);
        centerSelectLayout = findViewById(R.id.pathoLabTestCenterLayout);
        centerSelect = findViewById(R.id.pathoLabTestCenterSelect);

        testListArr = new ArrayList<>();
        appConfigClass = new AppConfigClass();
        appDatabaseManager = new AppDatabaseManager(this);
        centerIds = new ArrayList<>();

        appPreference = getSharedPreferences(appConfigClass.appSharedPref,MODE_PRIVATE);
        pathologyLabBroadcastReceiver = new PathologyLabBroadcastReceiver();

        // The cart icon starts as the empty cart tinted white; onResume and the request callbacks
        // swap it for the filled one when the database cart has items.
        Drawable img = getResources().getDrawable( R.drawable.ic_cart_empty );
        img.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        goToCartMenu.setImageDrawable(img);

        Drawable imgSearch = getResources().getDrawable( R.drawable.ic_search );
        imgSearch.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
        searchIcon.setImageDrawable(imgSearch);

        // The adapter receives this activity as well as the shared row list.
        pathologyLabTestRecycleAdapter = new PathologyLabTestRecycleAdapter(testListArr, this);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        testListView.setLayoutManager(mLayoutManager);
        testListView.setItemAnimator(new DefaultItemAnimator());
        testListView.setAdapter(pathologyLabTestRecycleAdapter);

        Drawable buttonBackground = getResources().getDrawable(R.drawable.login_capsule_btn);
        buttonBackground.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN));
        goToCart.setBackground(buttonBackground);

        // Starts the request chain that ends in the first tests page. It also creates the loader
        // that every later response dismisses.
        getClientId();

        goToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PathologyLabTestListActivity.this, PathologyCartActivity.class);
                startActivity(intent);
            }
        });

        goToCartMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PathologyLabTestListActivity.this, PathologyCartActivity.class);
                startActivity(intent);
            }
        });

        // for search
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The list is cleared and paging restarts before a new search so results
                    // replace the current rows instead of being appended to them.
                    if (testRequestQueue != null) {
                        // Only tests requests carry this tag, so an in-flight page for the old
                        // query is dropped while the client id and center requests are left alone.
                        testRequestQueue.cancelAll("PathoLabTests");
                    }
                    testListArr.clear();
                    pageNo = 1;
                    pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                    // The query is kept in searchTextStr as well as sent, so the value used for
                    // this search can still be read after the box is edited.
                    searchTextStr = searchText.getText().toString();
                    // This file always passes the type, mode, sort and exclusion filters empty;
                    // only the search text and the center vary.
                    getPathoLabTests(searchText.getText().toString(), "", "", "", "", "", "", centerIdSelected);
                    return true;
                }
                return false;
            }
        });

        centerSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner positions match indexes into centerIds and centerNameArr because
                // getCenters fills both lists in the same loop and builds the spinner adapter from
                // centerNameArr.
                centerIdSelected = centerIds.get(position);
                centerName = centerNameArr.get(position);
                if (testRequestQueue != null) {
                    testRequestQueue.cancelAll("PathoLabTests");
                }
                testListArr.clear();
                pageNo = 1;
                pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                getPathoLabTests(searchText.getText().toString(), "", "", "", "", "", "", centerIdSelected);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue's dispatchers when the activity goes away.
        if (testRequestQueue != null) {
            testRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Returning true consumes the Up/Home press without navigating anywhere.
                return true;
            case R.id.actionCart:
                // break leads on to super, so the cart item press opens the cart and then also
                // reaches the default handler.
                startActivity(new Intent(this, PathologyCartActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("On Resume", "******");
        // Runs again on every return to the screen, for example back from the cart, so row flags
        // and the bottom bar are rebuilt from the database rather than trusted from memory.
        List<AppCartManager> cartItem = appDatabaseManager.getCartItem();

        for (int testCount = 0; testCount < testListArr.size(); testCount++){
            HashMap<String, String> tDetail = testListArr.get(testCount);
            // With a non-empty cart, each row is reset to 0 and then set to 1 if any cart item has
            // the same TestId and TestCenterId, compared as strings ignoring case. For example, a
            // row with TestId 12 and TestCenterId 3 matches a cart item for test 12 at center 3
            // but not test 12 at center 4. Placeholder rows have empty ids and never match.
            if(cartItem.size() > 0){
                tDetail.put("TestInCart", "0");
                for(int cartCount = 0; cartCount < cartItem.size(); cartCount++){
                    if (tDetail.get("TestId").equalsIgnoreCase(Integer.toString(cartItem.get(cartCount).getTestId())) &&
                            tDetail.get("TestCenterId").equalsIgnoreCase(Integer.toString(cartItem.get(cartCount).getTestCenterId()))) {
                        Log.d("Test in cart", tDetail.get("TestId"));
                        tDetail.remove("TestInCart");
                        tDetail.put("TestInCart", "1");
                    }
                }
            } else {
                tDetail.remove("TestInCart");
                tDetail.put("TestInCart", "0");
            }
        }

        if(cartItem.size() > 0){
            bottomLayout.setVisibility(View.VISIBLE);
            // The count text is the number followed by the resource string; for example, 3 items
            // give "3" plus the test_selected text, with no space added here.
            selectedTestCount.setText(cartItem.size() + getResources().getString(R.string.test_selected));
            Drawable img = getResources().getDrawable( R.drawable.ic_cart_fill );
            img.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            goToCartMenu.setImageDrawable(img);
        } else {
            bottomLayout.setVisibility(View.GONE);
            selectedTestCount.setText("");
            Drawable img = getResources().getDrawable( R.drawable.ic_cart_empty );
            img.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            goToCartMenu.setImageDrawable(img);
        }
        pathologyLabTestRecycleAdapter.notifyDataSetChanged();
    }

    public void getPathoLabTests(String search, String type, String mode, String sortBy, String sort, String sampleExclude, String taxExclude, int centerId){
        if (testRequestQueue == null) {
            testRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = testRequestQueue;
        // Only the search text is URI-encoded, so "blood sugar" is sent as blood%20sugar; the
        // other parameters are appended raw. Each request asks for 10 rows of page pageNo; for
        // example, center 5 on page 1 ends with centre_id=5&per_page=10&page=1.
        final String url = appConfigClass.getPathologyLabTests + "?search=" + Uri.encode(search) + "&mode=" + mode + "&type=" + type + "&sortby=" + sortBy + "&sort=" + sort + "&sample_exclude=" + sampleExclude + "&tax_exclude=" + taxExclude + "&centre_id=" + centerId + "&per_page=" + 10 + "&page=" + pageNo;
        Log.d("Url************",url);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Lab Data", response.toString());
                // Every tests response dismisses the startup loader, including later pages when it
                // is already hidden.
                loader.dismiss();
                emptyText.setVisibility(View.GONE);
                try{
                    // The cart is read once per response so each new row's TestInCart can be set
                    // from the database before the row is shown.
                    List<AppCartManager> cartItem = appDatabaseManager.getCartItem();
                    JSONArray testlist = response.getJSONObject("response").getJSONArray("data");

                    if(testlist.length() > 0) {
                        isMoreData = true;
                        for (int testCount = 0; testCount < testlist.length(); testCount++) {
                            HashMap<String, String> testDetail = new HashMap<>();
                            JSONObject testObj = testlist.getJSONObject(testCount);
                            testDetail.put("TestId", testObj.getString("id"));
                            testDetail.put("TestName", testObj.getString("name"));
                            testDetail.put("TestDesp", testObj.getString("description"));
                            testDetail.put("TestPrice", testObj.getString("rate"));
                            testDetail.put("TestAdditionalInst", testObj.getString("pre_test_instructions"));
                            testDetail.put("TestInCart", "0");
                            testDetail.put("TestJsonData", testObj.toString());
                            testDetail.put("TestCollectionPlace", testObj.getString("collectionsString"));
                            // The row's center comes from the request's centerId argument, not
                            // from the JSON, and onResume compares this value against cart items.
                            testDetail.put("TestCenterId", Integer.toString(centerId));
                            // Real rows carry collect mode 2, which testSelected parses into the
                            // cart item; placeholder rows use 0.
                            testDetail.put("TestCollectMode", "2");

                            for(int cartCount = 0; cartCount < cartItem.size(); cartCount++){
                                // A row counts as in the cart only when both the test id and the
                                // requested center match a cart item; the same test at another
                                // center stays 0.
                                if(testObj.getString("id").equalsIgnoreCase(Integer.toString(cartItem.get(cartCount).getTestId())) && centerId == cartItem.get(cartCount).getTestCenterId())
                                    testDetail.put("TestInCart", "1");
                            }


                            // The bottom bar is refreshed once per row from the same cart list, so
                            // the result is the same as refreshing it once after the loop.
                            if(cartItem.size() > 0){
                                bottomLayout.setVisibility(View.VISIBLE);
                                selectedTestCount.setText(cartItem.size() + getResources().getString(R.string.test_selected));
                                Drawable img = getResources().getDrawable( R.drawable.ic_cart_fill );
                                img.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                                goToCartMenu.setImageDrawable(img);
                            } else {
                                bottomLayout.setVisibility(View.GONE);
                                selectedTestCount.setText("");
                                Drawable img = getResources().getDrawable( R.drawable.ic_cart_empty );
                                img.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                                goToCartMenu.setImageDrawable(img);
                            }

                            testListArr.add(testDetail);
                            Log.d("Test Data", testDetail.toString());
                        }
                        // empty placeholder row at the end of the list
                        HashMap<String, String> testDetail = new HashMap<>();
                        // Every page that returns rows adds one such row with all fields empty;
                        // for example, two pages of 10 tests leave 22 maps in the list.
                        testDetail.put("TestId", "");
                        testDetail.put("TestName", "");
                        testDetail.put("TestDesp", "");
                        testDetail.put("TestPrice", "");
                        testDetail.put("TestAdditionalInst", "");
                        testDetail.put("TestInCart", "0");
                        testDetail.put("TestJsonData", "");
                        testDetail.put("TestCollectionPlace", "");
                        testDetail.put("TestCenterId", "");
                        testDetail.put("TestCollectMode", "0");
                        testListArr.add(testDetail);

                        pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                    } else {
                        // no data available
                        isMoreData = false;
                        // An empty page only marks the end of paging. The message appears only if
                        // nothing at all is listed, and it depends on the text currently in the
                        // search box: any typed text shows the no-match message, while an empty
                        // box shows the no-tests one.
                        pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                        if(testListArr.size() == 0){
                            if(!searchText.getText().toString().equalsIgnoreCase("")){
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.no_criteria_matching_your_search));
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.no_test_avilable_for_now));
                            }
                        }
                    }
                } catch (Exception e) {
                    // A missing key or wrong type in the JSON stops parsing here; rows added
                    // before the failure stay in the list and are shown.
                    e.printStackTrace();
                    loader.dismiss();
                    pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Lab Error.Response", error.toString());
                // Network or HTTP errors only log and hide the loader; the list is left as it was.
                loader.dismiss();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + appConfigClass.loginToken);
                return params;
            }
        };
        // This is the tag that the search and center listeners pass to cancelAll.
        stringRequest.setTag("PathoLabTests");
        queue.add(stringRequest);
    }

    public void testSelected(String id){

        // The icon and bottom bar switch to the filled state up front, on the assumption that a
        // row with this id exists and will be added.
        Drawable img = getResources().getDrawable( R.drawable.ic_cart_fill );
        img.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        goToCartMenu.setImageDrawable(img);

        bottomLayout.setVisibility(View.VISIBLE);

        // Only the first row whose TestId equals id ignoring case is marked and stored. The cart
        // item takes its fields from that row plus the currently selected center and its name,
        // with TestId and TestCollectMode parsed to ints.
        for (int cartCount = 0; cartCount < testListArr.size(); cartCount++) {
            HashMap<String, String> tDetail = testListArr.get(cartCount);
            if (tDetail.get("TestId").equalsIgnoreCase(id)) {
                tDetail.remove("TestInCart");
                tDetail.put("TestInCart", "1");
                Log.d("Center id", "" + centerIdSelected);
                AppCartManager appCartManager = new AppCartManager(Integer.parseInt(tDetail.get("TestId")), tDetail.get("TestName"), tDetail.get("TestPrice"), tDetail.get("TestDesp"), tDetail.get("TestCollectionPlace"), centerIdSelected, centerName, Integer.parseInt(tDetail.get("TestCollectMode")));
                appDatabaseManager.addCartItem(appCartManager);
                pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                break;
            }
        }

        // The count is reread from the database after the insert rather than incremented, so it
        // shows whatever addCartItem stored.
        List<AppCartManager> cartItem = appDatabaseManager.getCartItem();
        selectedTestCount.setText(cartItem.size() + getResources().getString(R.string.test_selected));
    }

    public void removeSelectedTest(String id){
        // The database is updated first so the count and icon below reflect the removal. When the
        // cart becomes empty, the count text is not changed; the bottom bar is hidden instead.
        appDatabaseManager.removeCartItem(id);
        List<AppCartManager> cartItem = appDatabaseManager.getCartItem();

        if(cartItem.size() == 0){
            bottomLayout.setVisibility(View.GONE);
            Drawable img = getResources().getDrawable( R.drawable.ic_cart_empty );
            img.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            goToCartMenu.setImageDrawable(img);
        }else {
            selectedTestCount.setText(cartItem.size() + getResources().getString(R.string.test_selected));
        }

        // Only the first row with a matching TestId is reset to 0; the row's center is not
        // checked.
        for (int cartCount = 0; cartCount < testListArr.size(); cartCount++) {
            HashMap<String, String> tDetail = testListArr.get(cartCount);
            if (tDetail.get("TestId").equalsIgnoreCase(id)) {
                tDetail.remove("TestInCart");
                tDetail.put("TestInCart", "0");
                pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void getClientId(){
        if (testRequestQueue == null) {
            testRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = testRequestQueue;
        final String url = appConfigClass.getClientId;
        // The loader cannot be cancelled, so the screen stays blocked until a callback in the
        // chain dismisses it; every error path in the three requests does so.
        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_lab_test));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("PAtho Data", "" + response.toString());
                try{
                    // Success does not dismiss the loader. It passes the client id on to
                    // getCenters, and the loader stays up while centers and tests load.
                    getCenters(response.getJSONObject("response").getInt("client_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PAtho Error.Response", error.toString());
                loader.dismiss();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + appConfigClass.loginToken);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    private void getCenters(int clientId){
        if (testRequestQueue == null) {
            testRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = testRequestQueue;
        // The cast requires the app's Application object to be a LanguagePreGlobalValue; its
        // language code is sent as the lang parameter.
        LanguagePreGlobalValue langPre = (LanguagePreGlobalValue) this.getApplicationContext();
        final String url = appConfigClass.getPathologyClientCenters + "?client_id=" + clientId + "&lang=" + langPre.getLangPreCode();

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("PAtho Centers", "" + response.toString());
                try{
                    // centerNameArr is new for each response, while centerIds, created once in
                    // onCreate, is appended to; both get one entry per center in this loop.
                    JSONArray centers = response.getJSONArray("response");
                    centerNameArr = new ArrayList<String>();
                    for(int count = 0; count < centers.length(); count++){
                        JSONObject centerDetail = centers.getJSONObject(count);
                        centerNameArr.add(centerDetail.getString("name"));
                        centerIds.add(centerDetail.getInt("id"));
                    }
                    // With exactly one center the picker is hidden and its tests load at once; the
                    // spinner adapter below is still set from the one-name list.
                    if(centers.length() == 1){
                        centerIdSelected = centerIds.get(0);
                        centerName = centerNameArr.get(0);
                        centerSelectLayout.setVisibility(View.GONE);
                        testListArr.clear();
                        pathologyLabTestRecycleAdapter.notifyDataSetChanged();
                        getPathoLabTests(searchText.getText().toString(), "", "", "", "", "", "", centerIdSelected);
                    }
                    // With no centers no tests request is made, so the loader is dismissed here.
                    // With two or more, it stays up until a tests response started through the
                    // spinner's selection listener.
                    if(centers.length() == 0){
                        loader.dismiss();
                    }

                    // Setting the adapter gives the spinner its items; the selection listener set
                    // in onCreate then loads tests for the selected center.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(PathologyLabTestListActivity.this, android.R.layout.simple_spinner_item, centerNameArr);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    centerSelect.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PAtho Error.Response", error.toString());
                loader.dismiss();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + appConfigClass.loginToken);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * The cart holds tests from one center at a time. Only the first cart item's center is
     * compared with centerIdSelected, so all items are treated as sharing it.
     */
    public void checkIfCartWithTest(String id){
        List<AppCartManager> cartItem = appDatabaseManager.getCartItem();

        if(cartItem.size() > 0) {
            if(cartItem.get(0).getTestCenterId() == centerIdSelected){
                testSelected(id);
            } else {
                // When the center differs, the user chooses between clearing the whole cart and
                // adding the test, or cancelling and leaving both the cart and the row unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.cart_not_empty));
                builder.setMessage(getResources().getString(R.string.lab_long_dialog_message));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(getResources().getString(R.string.clear_cart), new DialogInterface.OnClickListener() {@
                        Override
                    public void onClick (DialogInterface dialog,int which){
                        // The cart is cleared first, so testSelected then adds the test as the
                        // only item, giving a count of 1.
                        appDatabaseManager.clearCart();
                        testSelected(id);
                    }
                }).setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                }).show();
            }
        } else {
            testSelected(id);
        }
    }
}
