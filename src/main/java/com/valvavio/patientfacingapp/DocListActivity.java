/*
 * Drives a three-step picker for finding a doctor: a list of interface categories, then a list of
 * specialties, then a list of doctors. Each list is filled from a JSON GET request sent through
 * one shared Volley queue. getInterFaceCategory runs first from onCreate, and the counts in its
 * response decide what happens next: open the doctor detail screen, show categories, or go
 * straight to getSpecificationList. Choosing a specialty leads to getDocList. The action bar title
 * records which screen is showing, and the click, up and back handlers all branch on it. Names are
 * kept twice, once in server order beside their ids and once sorted for the adapters, so a clicked
 * row is mapped back to its id by name.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current screen is not stored in its own field. A title equal to please_choose_category means
 * the category list, common_specialties means the specialty list, and any other title, which is
 * then a specialty name, means the doctor list.
 */
public class DocListActivity extends AppCompatActivity {
    private ListView docNspecList;
    /**
     * specList and centerNameArr are sorted in place for display. tempList and centerNameArrtemp
     * keep the server order, so their indexes still line up with specId and centreIds.
     */
    private ArrayList<String> specList, tempList, centerNameArr, centerNameArrtemp;
    /**
     * specId runs parallel to tempList and centreIds runs parallel to centerNameArrtemp. Both are
     * read only through specPosition and categoryPosition.
     */
    private ArrayList<Integer> specId, centreIds;
    /**
     * Row maps for the doctor list, keyed DocId, DocName, DocImage and DocSpecList, plus
     * VideoCost, ChatCost and ClinicCost when those apply. getDocList appends to it and the back
     * handlers clear it.
     */
    private ArrayList<HashMap<String, String>> docListData;
    private ArrayAdapter<String> adapter;
    /**
     * specPosition and categoryPosition index the server-order lists, not the sorted lists shown
     * on screen. clientId starts at 0 and changes only when a getClientId response is parsed.
     */
    private int specPosition, categoryPosition, clientId = 0;
    private TextView emptyText;
    /**
     * Holds the last spec array received. The up and back handlers test its length to tell whether
     * the specialty screen was skipped because only one specialty came back.
     */
    private JSONArray specArray;
    /**
     * One dialog field is shared by all fetches. Each fetch replaces it with a new dialog, and the
     * callbacks dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog loader;
    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    private List<AppUserManager> appUserManagers;
    public static final String TAG = DocListActivity.class.getSimpleName();
    private DocListAdapter docListAdapter;
    /**
     * Public and static so it can be read outside this activity. onCreate sets it from the
     * CallingAction extra, and it is passed on to DoctorDetailActivity.
     */
    public static String callingAction = "";
    /**
     * Ends up true only when the category response lists more than one doctor and more than one
     * category. In that case both the spec URL and the doctor URL carry interface_category_id.
     */
    private boolean multiDocAvailable;
    private RequestQueue sharedQueue;

    /**
     * Creates the queue on first use and reuses it for every request of this activity, so
     * onDestroy has a single queue to stop.
     */
    private RequestQueue getRequestQueue() {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(this);
        }
        return sharedQueue;
    }

    @Override
    protected void onDestroy() {
        // The queue is null if no request was ever made. Stopping it halts its dispatchers, so no
        // further queued requests are processed while the activity is being destroyed.
        if (sharedQueue != null) {
            sharedQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_list);

        docNspecList = findViewById(R.id.docNspecList);
        emptyText = findViewById(R.id.docListEmptyText);
        appConfigClass = new AppConfigClass();
        specList = new ArrayList<>();
        specId = new ArrayList<>();
        docListData = new ArrayList<>();
        tempList = new ArrayList<>();
        centerNameArr = new ArrayList<>();
        centerNameArrtemp = new ArrayList<>();
        centreIds = new ArrayList<>();
        // This is null if the starting intent carries no such extra. The activity only forwards
        // the value and never reads it itself.
        callingAction = getIntent().getStringExtra("CallingAction");
        appDatabaseManager = new AppDatabaseManager(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts on the specialty title. getInterFaceCategory replaces it with the category title
        // when several categories come back.
        getSupportActionBar().setTitle(getResources().getString(R.string.common_specialties));
        getSupportActionBar().setIcon(R.drawable.ic_arrow_back);
        // Starts the whole flow; every list that appears later is loaded from the chain of
        // responses that begins here.
        getInterFaceCategory();

        docNspecList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On the specialty screen a click loads that specialty's doctors. On the category
                // screen a click loads that category's specialties. On the doctor screen neither
                // title matches, so this listener does nothing there.
                if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_specialties))) {
                    // Maps the clicked sorted position back to the server-order index by name.
                    // Example: tempList [Neuro, Cardio, Derm] with specId [7, 3, 5] is shown as
                    // [Cardio, Derm, Neuro]. Clicking position 2 finds Neuro at index 0, so
                    // specPosition is 0 and id 7 is requested. If names repeat, the last match
                    // wins.
                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).equalsIgnoreCase(specList.get(position))) {
                            specPosition = i;
                        }
                    }
                    // Doctor rows drop the 1 px divider that the plain text lists use.
                    docNspecList.setDivider(null);
                    docNspecList.setDividerHeight(0);
                    // getDocList reads specPosition to build its URL, so the mapping loop above
                    // has to run first.
                    getDocList();
                    // Setting the title to the specialty name is what puts the click and back
                    // handlers into doctor-list mode.
                    getSupportActionBar().setTitle(specList.get(position));
                    getSupportActionBar().setIcon(R.drawable.ic_arrow_back);
                } else if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.please_choose_category))) {
                    // Same name-to-index mapping as for specialties. centerNameArr is sorted and
                    // centerNameArrtemp keeps the order of centreIds. Both hold one entry per
                    // category, so the loop bound fits either list.
                    for (int i = 0; i < centerNameArr.size(); i++) {
                        if (centerNameArrtemp.get(i).equalsIgnoreCase(centerNameArr.get(position))) {
                            categoryPosition = i;
                        }
                    }
                    docNspecList.setDivider(null);
                    docNspecList.setDividerHeight(0);
                    // The title is changed only after the request is queued. Volley delivers the
                    // response later on the main thread, and by then the specialty title set below
                    // is in place, which the single-specialty check in the response relies on.
                    getSpecificationList();
                    getSupportActionBar().setTitle(getResources().getString(R.string.common_specialties));
                    getSupportActionBar().setIcon(R.drawable.ic_arrow_back);
                }
            }
        });
    }

    /**
     * Fetches specialties and appends them to specList, tempList and specId without clearing those
     * lists first. They must therefore be empty beforehand; the back handlers clear them when
     * returning to the category screen. If exactly one specialty comes back, the list is skipped
     * and its doctors load at once.
     */
    public void getSpecificationList() {
        RequestQueue requestQueue = getRequestQueue();
        // Style 0 is the spinner style. The dialog cannot be cancelled by the user, so it stays up
        // until a callback dismisses it.
        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_details));
        loader.setProgressStyle(0);
        loader.setCancelable(false);
        loader.show();

        // The application object is cast to LanguagePreGlobalValue to read the language code for
        // the query string.
        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) this.getApplicationContext());
        String docListUrl = "";

        // With a category chosen, the URL becomes for example
        // checkDoc?lang=en&interface_category_id=12, where the id comes from centreIds at
        // categoryPosition.
        if (multiDocAvailable) {
            docListUrl = appConfigClass.checkDoc + "?lang=" + languagePreGlobalValue.getLangPreCode()
                    + "&interface_category_id=" + String.valueOf(centreIds.get(categoryPosition));
        } else {
            docListUrl = appConfigClass.checkDoc + "?lang=" + languagePreGlobalValue.getLangPreCode();
        }

        // Hides any empty-state message left from an earlier screen before the new request runs.
        emptyText.setVisibility(View.GONE);
        JsonObjectRequest docListJsonReq = new JsonObjectRequest(Request.Method.GET,
                docListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("DocList Spec Response", response.toString());
                // The dialog is dismissed before any chaining, because getDocList below replaces
                // the loader field with a new dialog.
                loader.dismiss();
                try {
                    JSONObject arrayResponse = response.getJSONObject("response");
                    specArray = arrayResponse.getJSONArray("spec");
                    // Exactly one specialty: it is stored like the others, but no list is shown
                    // and its doctors are requested straight away.
                    if (specArray.length() == 1) {
                        for (int i = 0; i < specArray.length(); i++) {
                            JSONObject details = specArray.getJSONObject(i);
                            specList.add(details.getString("specialization"));
                            tempList.add(details.getString("specialization"));
                            specId.add(details.getInt("category_id"));
                        }

                        // Acts only while the specialty title is showing, which every caller sets
                        // before the response can arrive.
                        if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R
                                .string.common_specialties))) {
                            // With a single entry, this loop always sets specPosition to 0.
                            for (int i = 0; i < tempList.size(); i++) {
                                if (tempList.get(i).equalsIgnoreCase(specList.get(0))) {
                                    specPosition = i;
                                }
                            }
                            docNspecList.setDivider(null);
                            docNspecList.setDividerHeight(0);
                            getDocList();
                            getSupportActionBar().setTitle(specList.get(0));
                            getSupportActionBar().setIcon(R.drawable.ic_arrow_back);
                        }
                    } else {
                        // A spec array of length zero shows the fixed message in the else branch
                        // instead of a list.
                        if (specArray.length() > 0) {
                            for (int i = 0; i < specArray.length(); i++) {
                                JSONObject details = specArray.getJSONObject(i);
                                specList.add(details.getString("specialization"));
                                tempList.add(details.getString("specialization"));
                                specId.add(details.getInt("category_id"));
                            }
                            // Only the display list is sorted. tempList and specId stay in server
                            // order so the click mapping can find ids.
                            Collections.sort(specList);

                            // getView forces black text on the stock one-line item layout.
                            adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                                    android.R.id.text1, specList) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    TextView tv = v.findViewById(android.R.id.text1);
                                    // Set the text color of TextView (ListView Item)
                                    tv.setTextColor(Color.BLACK);
                                    return v;
                                }
                            };
                            docNspecList.setAdapter(adapter);
                            // Text lists get a 1 px divider in colorCardBack, which the doctor
                            // list removes again.
                            docNspecList.setDivider(new ColorDrawable(getResources().getColor(R.color.colorCardBack)));
                            docNspecList.setDividerHeight(1);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("No specialist category is mapped with this interface");
                        }
                    }
                } catch (Exception e) {
                    // A missing key or wrong JSON type ends up here. Entries added before the
                    // failure stay in the lists.
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog closes and the screen keeps whatever list
                // it already had.
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("App-Origin", appConfigClass.appOrigin);

                appUserManagers = appDatabaseManager.getUserData();
                if (appUserManagers.size() > 0) {
                    try {
                        header.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                    } catch (Exception e) {

                    }
                }
                return header;
            }
        };
        requestQueue.add(docListJsonReq);
    }

    /**
     * Fetches doctors for the specialty at specPosition and fills docListData, which a new
     * DocListAdapter shows. specId, and centreIds when multiDocAvailable is true, must already
     * hold the chosen entries.
     */
    public void getDocList() {
        RequestQueue requestQueue = getRequestQueue();
        emptyText.setVisibility(View.GONE);
        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_details));
        loader.setProgressStyle(0);
        loader.setCancelable(false);
        loader.show();

        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) this.getApplicationContext());
        String docListUrl = "";
        if (multiDocAvailable) {
            // Example: specId 7, language en and category 12 give the getDocList base URL followed
            // by ?id=7&lang=en&interface_category_id=12.
            docListUrl = appConfigClass.getDocList + "?id=" + String.valueOf(specId.get(specPosition))
                    + "&lang=" + languagePreGlobalValue.getLangPreCode()
                    + "&interface_category_id=" + String.valueOf(centreIds.get(categoryPosition));
        } else {
            docListUrl = appConfigClass.getDocList + "?id=" + String.valueOf(specId.get(specPosition))
                    + "&lang=" + languagePreGlobalValue.getLangPreCode();
        }
        JsonObjectRequest docListJsonReq = new JsonObjectRequest(Request.Method.GET,
                docListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Doc List Response", response.toString());
                loader.dismiss();
                try {
                    // The adapter wraps docListData itself and is attached before the loop below
                    // appends rows to that same list.
                    docListAdapter = new DocListAdapter(DocListActivity.this, docListData);
                    docNspecList.setAdapter(docListAdapter);
                    JSONObject arrayResponse = response.getJSONObject("response");

                    // user and services are read as parallel arrays. Entry i of services holds the
                    // mode switches for doctor i, so services needs at least as many entries as
                    // user.
                    JSONArray userArray = arrayResponse.getJSONArray("user");
                    JSONArray servicesArray = arrayResponse.getJSONArray("services");
                    if (userArray.length() > 0) {
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject details = userArray.getJSONObject(i);
                            JSONObject serviceDetails = servicesArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("DocId", details.getString("id"));
                            map.put("DocName", details.getString("fname"));
                            map.put("DocImage", details.getString("image_v2"));

                            JSONArray servicesDetails = details.getJSONArray("serv");
                            for (int j = 0; j < servicesDetails.length(); j++) {
                                JSONObject serviceObject = servicesDetails.getJSONObject(j);
                                // A price is stored only when the doctor's service has that mode
                                // and the matching switch in the services entry is not "0". For
                                // example, a Chat service with "Chat":"0" leaves no ChatCost key
                                // in the row.
                                if (serviceObject.getString("mode").equalsIgnoreCase("Video") && !serviceDetails.getString("Video")
                                        .equalsIgnoreCase("0")) {
                                    map.put("VideoCost", serviceObject.getString("interfaceDocPrice"));
                                } else if (serviceObject.getString("mode").equalsIgnoreCase("Chat") && !serviceDetails.getString("Chat")
                                        .equalsIgnoreCase("0")) {
                                    map.put("ChatCost", serviceObject.getString("interfaceDocPrice"));
                                } else if (serviceObject.getString("mode").equalsIgnoreCase("Clinic") && !serviceDetails.getString("Clinic")
                                        .equalsIgnoreCase("0")) {
                                    map.put("ClinicCost", serviceObject.getString("interfaceDocPrice"));
                                }
                            }

                            // Joins the doctor's specialty names with commas; Cardiology and
                            // Surgery give "Cardiology,Surgery," before the trim below. This local
                            // specList shadows the field of the same name only inside this loop.
                            JSONArray userSpecList = details.getJSONArray("specializations");
                            String specList = "";
                            for (int k = 0; k < userSpecList.length(); k++) {
                                JSONObject userSpecDetails = userSpecList.getJSONObject(k);
                                specList = specList + userSpecDetails.getString("specialization") + ",";
                            }

                            // Drop the trailing comma
                            StringBuilder builder = new StringBuilder(specList);
                            builder.deleteCharAt(specList.length() - 1);

                            map.put("DocSpecList", builder.toString());
                            // Adds one row per user entry, in server order; nothing is sorted
                            // here.
                            docListData.add(map);
                        }
                    } else {
                        // An empty user array shows the no-doctor message above the empty adapter.
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.no_doctor_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path: the dialog closes and the doctor adapter, if one was already set,
                // stays as it was.
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("App-Origin", appConfigClass.appOrigin);

                appUserManagers = appDatabaseManager.getUserData();
                if (appUserManagers.size() > 0) {
                    try {
                        header.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                    } catch (Exception e) {

                    }
                }
                return header;
            }
        };
        requestQueue.add(docListJsonReq);
    }

    /**
     * The up arrow follows the same branches as onBackPressed, step for step. A change to one
     * handler has to be made in the other too, or the two will disagree.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // From the category screen, the up arrow leaves the activity.
                if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.please_choose_category))) {
                    finish();
                } else {
                    // On the doctor screen, where to go back to depends on how that screen was
                    // reached.
                    if (!getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_specialties))) {
                            // One specialty with categories loaded means the specialty screen was
                            // skipped, so the view returns to categories. The spec lists are
                            // cleared so the next category starts with empty ones.
                            if (specArray.length() == 1 && centerNameArr.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                                        android.R.id.text1, centerNameArr) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        TextView tv = v.findViewById(android.R.id.text1);
                                        // Set the text color of TextView (ListView Item)
                                        tv.setTextColor(Color.BLACK);
                                        return v;
                                    }
                                };
                                docNspecList.setAdapter(adapter);
                                getSupportActionBar().setTitle(getResources().getString(R.string.please_choose_category));
                                docListData.clear();
                                specList.clear();
                                tempList.clear();
                                specId.clear();
                                docNspecList.setDivider(new ColorDrawable(getResources().getColor(R.color.colorCardBack)));
                                docNspecList.setDividerHeight(1);
                            } else if (specArray.length() == 1 && centerNameArr.size() == 0) {
                                finish();
                            } else {
                                // Otherwise the specialty list is shown again from specList, which
                                // still holds the sorted names. Only the doctor rows are dropped.
                                emptyText.setVisibility(View.GONE);
                                adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                                        android.R.id.text1, specList) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        TextView tv = v.findViewById(android.R.id.text1);
                                        // Set the text color of TextView (ListView Item)
                                        tv.setTextColor(Color.BLACK);
                                        return v;
                                    }
                                };
                                docNspecList.setAdapter(adapter);
                                getSupportActionBar().setTitle(getResources().getString(R.string.common_specialties));
                                docListData.clear();
                                docNspecList.setDivider(new ColorDrawable(getResources().getColor(R.color.colorCardBack)));
                                docNspecList.setDividerHeight(1);
                            }
                    } else {
                        // On the specialty screen, exactly one category or none closes the
                        // activity. More than one brings the category list back and clears the
                        // spec data.
                        if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_specialties))) {
                            if (centerNameArr.size() == 1) {
                                finish();
                            } else if (centerNameArr.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                                        android.R.id.text1, centerNameArr) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        TextView tv = v.findViewById(android.R.id.text1);
                                        // Set the text color of TextView (ListView Item)
                                        tv.setTextColor(Color.BLACK);
                                        return v;
                                    }
                                };
                                docNspecList.setAdapter(adapter);
                                getSupportActionBar().setTitle(getResources().getString(R.string.please_choose_category));
                                docListData.clear();
                                specList.clear();
                                tempList.clear();
                                specId.clear();
                                docNspecList.setDivider(new ColorDrawable(getResources().getColor(R.color.colorCardBack)));
                                docNspecList.setDividerHeight(1);
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
                break;
            default:
                // Other menu items go to the default handling. The home case falls through to
                // return true, marking the event as consumed.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.please_choose_category))) {
            finish();
        } else {
            if (!getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_specialties))) {
                // Specialty screen was skipped: return to categories and empty the spec lists for
                // the next choice.
                if (specArray.length() == 1 && centerNameArr.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                            android.R.id.text1, centerNameArr) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            TextView tv = v.findViewById(android.R.id.text1);
                            // Set the text color of TextView (ListView Item)
                            tv.setTextColor(Color.BLACK);
                            return v;
                        }
                    };
                    docNspecList.setAdapter(adapter);
                    getSupportActionBar().setTitle(getResources().getString(R.string.please_choose_category));
                    docListData.clear();
                    specList.clear();
                    tempList.clear();
                    specId.clear();
                    docNspecList.setDivider(new ColorDrawable(getResources().getColor(R.color.colorCardBack)));
                    docNspecList.setDividerHeight(1);
                } else if (specArray.length() == 1 && centerNameArr.size() == 0) {
                    finish();
                } else {
                    // Return to the sorted specialty list, whose data is kept.
                    emptyText.setVisibility(View.GONE);
                    adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                            android.R.id.text1, specList) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            TextView tv = v.findViewById(android.R.id.text1);
                            // Set the text color of TextView (ListView Item)
                            tv.setTextColor(Color.BLACK);
                            return v;
                        }
                    };
                    docNspecList.setAdapter(adapter);
                    getSupportActionBar().setTitle(getResources().getString(R.string.common_specialties));
                    docListData.clear();
                    docNspecList.setDivider(new ColorDrawable(getResources().getColor(R.color.colorCardBack)));
                    docNspecList.setDividerHeight(1);
                }
            } else {
                    if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_specialties))) {
                        // Same category-count test as in the up handler.
                        if (centerNameArr.size() == 1) {
                            finish();
                        } else if (centerNameArr.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                            adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                                    android.R.id.text1, centerNameArr) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    TextView tv = v.findViewById(android.R.id.text1);
                                    // Set the text color of TextView (ListView Item)
                                    tv.setTextColor(Color.BLACK);
                                    return v;
                                }
                            };
                            docNspecList.setAdapter(adapter);
                            getSupportActionBar().setTitle(getResources().getString(R.string.please_choose_category));
                            docListData.clear();
                            specList.clear();
                            tempList.clear();
                            specId.clear();
                            docNspecList.setDivider(new ColorDrawable(getResources().getColor(R.color.colorCardBack)));
                            docNspecList.setDividerHeight(1);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
            }
        }
    }

    /**
     * Reads client_id from the interface-category endpoint into clientId. Unlike the other
     * fetches, it sends no lang parameter and always includes the bearer token.
     */
    private void getClientId() {
        RequestQueue requestQueue = getRequestQueue();
        String interfaceUrl = appConfigClass.interfaceCategory;

        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_details));
        loader.setProgressStyle(0);
        loader.setCancelable(false);
        loader.show();
        JsonObjectRequest interfaceJsonReq = new JsonObjectRequest(Request.Method.GET,
                interfaceUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("interfacecatogory Data", response.toString());
                try {
                    JSONObject arrayResponse = response.getJSONObject("response");
                    // getInt throws if client_id is missing or not numeric, and clientId then
                    // keeps its earlier value.
                    clientId = arrayResponse.getInt("client_id");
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("App-Origin", appConfigClass.appOrigin);
                header.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return header;
            }
        };
        requestQueue.add(interfaceJsonReq);
    }

    /**
     * First request of the flow. Its doctor and category counts pick the next screen.
     */
    private void getInterFaceCategory() {
        RequestQueue requestQueue = getRequestQueue();
        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) this.getApplicationContext());
        // For example, the interfaceCategory base URL followed by ?lang=en.
        String interfaceCatUrl = appConfigClass.interfaceCategory + "?lang=" + languagePreGlobalValue.getLangPreCode();

        loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_details));
        loader.setProgressStyle(0);
        loader.setCancelable(false);
        loader.show();
        JsonObjectRequest interfaceJsonReq = new JsonObjectRequest(Request.Method.GET,
                interfaceCatUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("interfaceCategory", response.toString());
                // Dismissed first, because getSpecificationList, which may be called below,
                // replaces the loader field.
                loader.dismiss();
                try {
                    JSONObject arrayResponse = response.getJSONObject("response");
                    JSONArray categoryArr = arrayResponse.getJSONArray("interfaceCategories");
                    JSONArray docArr = arrayResponse.getJSONArray("doctors");
                    Log.d("categoryArr", categoryArr.toString());
                    // Exactly one doctor: the pickers are skipped and the detail screen opens with
                    // the same CallingAction. This activity then finishes, so back from the detail
                    // screen does not return to it.
                    if (docArr.length() == 1) {
                        Intent intent = new Intent(getApplicationContext(), DoctorDetailActivity.class);
                        intent.putExtra("CallingAction", callingAction);
                        startActivity(intent);
                        finish();
                    } else if (docArr.length() > 1) {
                        multiDocAvailable = true;
                        if (categoryArr.length() > 1) {
                            getSupportActionBar().setTitle(getResources().getString(R.string.please_choose_category));
                            // centerNameArrtemp and centreIds stay in server order; only
                            // centerNameArr is sorted below, for display.
                            for (int j = 0; j < categoryArr.length(); j++) {
                                JSONObject object = categoryArr.getJSONObject(j);
                                centerNameArr.add(object.getString("name"));
                                centerNameArrtemp.add(object.getString("name"));
                                centreIds.add(object.getInt("id"));
                            }
                            Collections.sort(centerNameArr);
                            adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,
                                    android.R.id.text1, centerNameArr) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    TextView tv = v.findViewById(android.R.id.text1);
                                    // Set the text color of TextView (ListView Item)
                                    Log.d("clickCategory", centerNameArr.get(position));
                                    tv.setTextColor(Color.BLACK);
                                    return v;
                                }
                            };
                            docNspecList.setAdapter(adapter);
                        } else {
                            multiDocAvailable = false;
                            getSupportActionBar().setTitle(getResources().getString(R.string.common_specialties));
                            getSpecificationList();
                        }
                    } else {
                        // Zero doctors also leads to the specialty list, with no category id in
                        // its URL.
                        multiDocAvailable = false;
                        getSupportActionBar().setTitle(getResources().getString(R.string.common_specialties));
                        getSpecificationList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loader.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path: the dialog closes and no list adapter is set, so the screen shows no
                // rows.
                Log.d("PAtho Error.Response", error.toString());
                error.printStackTrace();
                loader.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("App-Origin", appConfigClass.appOrigin);
                header.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return header;
            }
        };
        requestQueue.add(interfaceJsonReq);
    }
}
