/*
 * Lets a signed-in user pick another profile from a server list and switch to it after entering a
 * password or PIN. onResume clears the list and calls getSwitchProfileList, whose response fills
 * switchProfileModelList with an optional guardian row (user type 0) and ward rows (user type 1)
 * for the adapter. Tapping SWITCH opens accessPinPopup, which passes the credential to
 * switchProfile. On success that replaces the stored user row with one holding the new token.
 * getPatientDetails then fills in that row, registers the notification player id, reloads the list
 * and calls getInterfaceData to refresh language settings. All requests share the queue from
 * getSharedRequestQueue, and all but the interface request send the static login token as a bearer
 * header.
 */
package com.valvavio.patientfacingapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchProfileActivity extends AppCompatActivity{
    private RecyclerView profileRecycleView;
    private SharedPreferences appPreference;
    private AppConfigClass appConfigClass;
    /**
     * Backing list shared with switchProfileListAdapter. It is filled in place and then the
     * adapter is notified, so callers clear it before each reload or the fetched rows would be
     * appended after the old ones.
     */
    private List<SwitchProfileListModel> switchProfileModelList;
    private SwitchProfileListAdapter switchProfileListAdapter;
    private Drawable whiteIcon;
    private TextView emptyText;

    private String name;
    private String email1, dob;
    private String phno;
    /**
     * Set from the user detail response in getPatientDetails and read by updateNotiPlayerId, so
     * the player id request must be built after that assignment.
     */
    private int patientId=0;
    /**
     * Only getPatientDetails writes this field; the list and interface callbacks use local
     * variables of the same name instead.
     */
    private JSONObject rootObj;
    private AppDatabaseManager appDatabaseManager;
    /**
     * Public and static, so its value outlives this activity instance; every successful list
     * response resets it to 0.
     */
    public static int flagType =0;

    private FloatingActionButton addNewProfile;
    /**
     * Language codes the app accepts. getInterfaceData keeps a server language only when its code
     * equals one of these exactly, with case taken into account.
     */
    public static final String[] apkLanguageVALUES = new String[]{"en","hi","sin","gu","mr","ar","ta"};
    private ProgressBar loader;
    private List<AppUserManager> appUserManagers;
    private String currentLang;
    Button profileAddButton;
    /**
     * Only ever set to true in this class. Once a guardian object has been seen, an empty ward
     * list on a later reload keeps the empty text and add button hidden.
     */
    boolean isGardian = false;

    /**
     * Rebuilt by getInterfaceData before each interface request.
     */
    private String url;
    /**
     * Updated from the stored LanguageCode after a successful interface response.
     */
    private String currentLanguage ="en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_profile);
        getSupportActionBar().setTitle("Select a profile to switch");

        /**Add back button*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is recoloured white with SRC_IN before it is installed as the up
        // indicator.
        whiteIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
        whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
        addNewProfile = findViewById(R.id.addNewProfileFab);
        loader = findViewById(R.id.recordViewLoader);
        appConfigClass = new AppConfigClass();
        emptyText = findViewById(R.id.recordViewEmptyText);
        profileAddButton =findViewById(R.id.profileAddButton);

        Drawable myPlusIcon = getResources().getDrawable(R.drawable.ic_add);
        // A fresh drawable from the constant state is mutated before tinting, so the white filter
        // applies to this copy only and not to other users of the same ic_add resource.
        Drawable tempPlusIcon = myPlusIcon.getConstantState().newDrawable();
        tempPlusIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        /**Id Assigning*/
        profileRecycleView = findViewById(R.id.patientRecycleView);
        switchProfileModelList = new ArrayList<SwitchProfileListModel>();
        appPreference = getApplicationContext().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        appDatabaseManager = new AppDatabaseManager(SwitchProfileActivity.this);

        addNewProfile.setImageDrawable(tempPlusIcon);

        addNewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newProfileIntent = new Intent(SwitchProfileActivity.this, NewProfileActivity.class);
                // The list is refetched in onResume when this screen returns to the front, so a
                // newly added profile appears without any result handling here.
                startActivityForResult(newProfileIntent,1);
            }
        });

        // Same action as the floating button. This button is shown in its place when the ward list
        // is empty and no guardian has been seen.
        profileAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newProfileIntent = new Intent(SwitchProfileActivity.this, NewProfileActivity.class);
                startActivityForResult(newProfileIntent,1);
            }
        });

        // The adapter reports each row's action string, compared without regard to case. Only
        // SWITCH leads anywhere: it passes the row's user id and user type to the credential
        // popup.
        switchProfileListAdapter = new SwitchProfileListAdapter(switchProfileModelList, SwitchProfileActivity.this, new SwitchProfileListClickListner() {
            @Override
            public void onItemClick(View v, String name, String action, int id, int userType) {
                if(action.equalsIgnoreCase("EDIT")){
                    /**Edit action is not handled here*/
                }else if(action.equalsIgnoreCase("SWITCH")){
                    accessPinPopup(id,userType);
                }
            }
        });

        /**Add layout manager for recycle view*/
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // A vertical linear layout with the default animator, so rows added by
        // notifyDataSetChanged show as one plain list.
        profileRecycleView.setLayoutManager(linearLayoutManager);
        profileRecycleView.setItemAnimator(new DefaultItemAnimator());
        profileRecycleView.setAdapter(switchProfileListAdapter);
    }

    /**Call profile data set to populate in list view*/
    public void profileData(){

        // Builds two fixed entries with only name and relation set and appends them to the same
        // list the adapter shows.
        SwitchProfileListModel switchProfileListModel =new SwitchProfileListModel();
        switchProfileListModel.setProfileUserName("Ramesh");
        switchProfileListModel.setRelation("Son");

        switchProfileModelList.add(switchProfileListModel);

        SwitchProfileListModel switchProfileListModel1 =new SwitchProfileListModel();
        switchProfileListModel1.setProfileUserName("Dileep");
        switchProfileListModel1.setRelation("Father");
        switchProfileModelList.add(switchProfileListModel1);
    }

    /**Call this method when back button is clicked*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the action bar's up arrow enabled in onCreate; finishing returns to the
        // previous screen. Other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen.
               finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**Get All profile from server*/
    public void getSwitchProfileList(){
        // The shared request queue is reused on every call.
        RequestQueue requestQueue = getSharedRequestQueue();
        // A spinner that cannot be cancelled blocks the screen until the response or error
        // listener dismisses it.
        final ProgressDialog loader = new ProgressDialog(SwitchProfileActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle("Loading");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        String getSwitchProfileList = appConfigClass.getSwitchProfileList;

        // GET with no body; the endpoint comes from appConfigClass.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                getSwitchProfileList,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The views are reset to the populated state first. The else branch below changes
                // them back only when there are no wards.
                loader.dismiss();
                emptyText.setVisibility(View.GONE);
                profileAddButton.setVisibility(View.GONE);
                addNewProfile.show();
                flagType = 0;
                try{
                    JSONObject  rootObj = response.getJSONObject("response");
                    // guardian may arrive as an array or as an object. An array is read but adds
                    // no row, so only an object yields a guardian entry, with user type 0 and an
                    // empty relation.
                    Object checkObj = rootObj.get("guardian");
                    if(checkObj instanceof JSONArray){
                        rootObj.getJSONArray("guardian");
                    }else if(checkObj instanceof JSONObject){
                        isGardian = true;
                        JSONObject jobject = rootObj.getJSONObject("guardian");
                        SwitchProfileListModel guardianListModel = new SwitchProfileListModel();

                        guardianListModel.setUserId(jobject.getInt("id"));
                        guardianListModel.setProfileUserName(jobject.getString("fname"));
                        guardianListModel.setRelation("");
                        guardianListModel.setUserType(0);
                        switchProfileModelList.add(guardianListModel);
                    }

                    // getJSONArray throws when wards is missing, which jumps to the catch and
                    // skips notifyDataSetChanged, even if a guardian row was already appended.
                    JSONArray  jsonArray = rootObj.getJSONArray("wards");

                    // For example, a guardian object and two wards give three rows: the guardian
                    // first with type 0, then the wards in server order with type 1.
                    if(jsonArray.length() > 0){
                        for (int m=0; m < jsonArray.length(); m++) {
                            JSONObject jobject = jsonArray.getJSONObject(m);
                            SwitchProfileListModel switchProfileListModel = new SwitchProfileListModel();
                            switchProfileListModel.setUserId(jobject.getInt("id"));
                            switchProfileListModel.setProfileUserName(jobject.getString("fname"));
                            switchProfileListModel.setRelation(jobject.getString("relationship"));
                            switchProfileListModel.setUserType(1);
                            switchProfileModelList.add(switchProfileListModel);
                        }
                    }else{
                        // No wards: the empty message and add button show only when no guardian
                        // has been seen.
                        if(isGardian){
                            emptyText.setVisibility(View.GONE);
                            profileAddButton.setVisibility(View.GONE);
                            addNewProfile.show();
                        }
                        else{
                            emptyText.setVisibility(View.VISIBLE);
                            profileAddButton.setVisibility(View.VISIBLE);
                            addNewProfile.hide();
                        }
                    }
                    // The adapter holds the same list object, so one notify after all the appends
                    // redraws every row.
                    switchProfileListAdapter.notifyDataSetChanged();

                }catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the empty text is made visible; the add button and floating button
                // keep the state they already had.
                Log.d("Consult Error.Response", error.toString());
                loader.dismiss();
                emptyText.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken );
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * This will be called when this popup is used
     * to switch profile.
     */
    public void accessPinPopup(int id,int userType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SwitchProfileActivity.this);
        View view = getLayoutInflater().inflate(R.layout.profile_popup_access_pin, null);
        builder.setView(view);
        // builder.show returns the dialog it created, which the submit handler needs so it can
        // close it.
        final AlertDialog dialog = builder.show();

        Button submitPIn = view.findViewById(R.id.submitPin);
        final EditText pinEditText = view.findViewById(R.id.pinEditText);
        final EditText passwordEditText = view.findViewById(R.id.passwordEditText);

        if(userType == 0){
           pinEditText.setVisibility(View.GONE);
           passwordEditText.setVisibility(View.VISIBLE);
        }else{
            pinEditText.setVisibility(View.VISIBLE);
            passwordEditText.setVisibility(View.GONE);
        }

        submitPIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open and shows a toast. Otherwise the dialog closes
                // before switchProfile sends the request.
                if (userType ==0 ){
                    if (passwordEditText.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(),
                                "Please enter password", Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        String password = passwordEditText.getText().toString();
                        switchProfile(id,0,password,userType);
                    }

                }else{
                    if (pinEditText.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(),
                                "Please enter pin", Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        // Integer.parseInt throws NumberFormatException for text that is not a
                        // whole number in int range, and it drops leading zeros, so an entry of
                        // 0042 is sent as 42.
                        int pinNo = Integer.parseInt(pinEditText.getText().toString());
                        switchProfile(id,pinNo,"",userType);
                    }
                }

            }
        });
    }

    /**Switch profile*/
    public void switchProfile(int userId, int pinNO,String password,int userType){
        RequestQueue requestQueue = getSharedRequestQueue();
        String switchProfile = appConfigClass.switchProfile;

        final ProgressDialog loader = new ProgressDialog(SwitchProfileActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle("Switching profile");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JSONObject obj = new JSONObject();
        try{
            if(userType ==0){
                obj.put("user_id", userId);
                obj.put("pin", password);

            }else{
                obj.put("user_id", userId);
                obj.put("pin", pinNO);


            }
        }catch (Exception e){
            e.printStackTrace();
        }

        /**Log only the user id, never the pin or password*/
        Log.d("status Obj","user_id=" + userId);
        // POST with obj as the JSON body; the headers still carry the token of the profile being
        // switched from.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, switchProfile, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success path: dismiss the spinner, then delete the first stored user row.
                    // The new session is written only when deletePatient returns 1.
                    loader.dismiss();
                    /**Delete old data in db*/
                    List<AppUserManager> appPatientManagerList = appDatabaseManager.getUserData();
                    int status = appDatabaseManager.deletePatient(appPatientManagerList.get(0));
                    Log.d("Delete response",""+status);

                    /**Check patient record consist or not*/
                    if(status == 1){
                        /**Empty pref data to guest mode*/
                        AppConfigClass.loginToken = "";
                        // commit writes synchronously, so the cleared name, email, phone and OTP
                        // values are stored before the new token is set.
                        SharedPreferences.Editor prefs = appPreference.edit();
                        prefs.putString(appConfigClass.signUpName,"");
                        prefs.putString(appConfigClass.signUpEmail,"");
                        prefs.putString(appConfigClass.signUpPhone,"");
                        prefs.putString(appConfigClass.signUpOTPStr,"");
                        prefs.commit();

                        /**Store new  data in local db*/
                        AppConfigClass.loginToken = response.getString("token");
                        // A row holding only the token, with id 0 and empty fields;
                        // getPatientDetails later writes the full details through updatePatient.
                        AppUserManager appPatientManager = new AppUserManager(0,"","",0,
                                "","","",response.getString("token"));
                        appDatabaseManager.addPatient(appPatientManager);

                        // Chained here so the detail request goes out only after the new token is
                        // in place.
                        getPatientDetails();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Consult Error.Response", error.toString());
                loader.dismiss();
                // Only a 400 that carries a body is reported, by toasting its message field. Other
                // status codes, and errors with no response, are only logged.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    switch (networkResponse.statusCode) {
                        case 400:
                            String json = null;
                            json = new String(networkResponse.data);
                            // trimMessage returns null for a body that is not a JSON object or has
                            // no message key, and in that case nothing is shown.
                            json = trimMessage(json, "message");
                            if (json != null) {
                                displayMessage(json);
                            }
                            break;
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken );
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * This method is used to get patient detail for the logged in patient
     */
    public void getPatientDetails() {
        RequestQueue requestQueue = getSharedRequestQueue();
        String getPatientDetail = appConfigClass.getPatientDetail;

        appDatabaseManager.getUserData();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                getPatientDetail,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                /***this is for patient
                 * Console log the response and get the details*/
                Log.d("Login Patient Detail",response.toString());
                try {
                    /***
                     * Read the user object from the response
                     */
                    rootObj = response.getJSONObject("user");
                    // getString on a JSON null returns the text null, which is why dob is compared
                    // with that string below.
                    patientId = rootObj.getInt("id");
                    name = rootObj.getString("fname");
                    email1 = rootObj.getString("email");
                    phno = rootObj.getString("phone");
                    dob = rootObj.getString("dob");

                    /***
                     *   date could be null for some users so converting to empty string as null is not required to be sent to server
                     */

                    if (dob.equalsIgnoreCase("null") || dob.equalsIgnoreCase("")) {
                        dob = "";

                    }else{
                        dob = rootObj.getString("dob");
                    }
                    // getInt throws if gender is missing or not a number. The catch then skips the
                    // update, the player id request and the reload.
                    int genderint = rootObj.getInt("gender");
                    String blood_group = rootObj.getString("blood_group");
                    AppUserManager appPatientManager = new AppUserManager(patientId,name,phno,genderint,
                            email1,blood_group,dob,
                            AppConfigClass.loginToken);
                    // Writes the full user details with the token already set by switchProfile.
                    int  status = appDatabaseManager.updatePatient(appPatientManager);
                    Log.d("Update Status",""+status);
                    // Sent as a separate request; its outcome does not affect the reload below.
                    updateNotiPlayerId();

                    /**Reload the profile list for the switched user*/

                    switchProfileModelList.clear();
                    getSwitchProfileList();
                    getInterfaceData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                try {

                    // The error body is decoded as UTF-8. With no network response it becomes {},
                    // so optString yields an empty message.
                    String errorString = error.networkResponse != null ? new String(error.networkResponse.data, "utf-8") : "{}";
                    JSONObject errorObj = new JSONObject(errorString);
                    String errorResponse = errorObj.optString("message");

                    // The order matters: in Volley NoConnectionError is a subclass of
                    // NetworkError, so testing it first gives the slow connection message instead
                    // of the general network one. A body that is not JSON throws above, and then
                    // no toast shows at all.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), SwitchProfileActivity.this.getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), errorResponse, Toast.LENGTH_LONG).show();

                    } else if (error instanceof NetworkError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken );
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    private void updateNotiPlayerId() {
        RequestQueue requestQueue = getSharedRequestQueue();

        // Empty when no player id has been stored, which leaves player_id empty in the query.
        String notificationPlayerId = appPreference.getString(appConfigClass.playerId, ""); //player id for notifications
        /***
         *  Call request to update the notification player id and set the login status to true for the user
         * */
        String updateLogin = appConfigClass.logout+"?user_id="+patientId+
                "&type=patient&action=login&player_id="+notificationPlayerId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                updateLogin,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success is only logged; nothing else depends on this response.
                Log.d("Patient Login Response",response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                try {

                    // Same error handling as in getPatientDetails: the more specific Volley error
                    // types are tested before NetworkError, and a non-JSON body shows no toast.
                    String errorString = error.networkResponse != null ? new String(error.networkResponse.data, "utf-8") : "{}";
                    JSONObject errorObj = new JSONObject(errorString);
                    String errorResponse = errorObj.optString("message");

                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), SwitchProfileActivity.this.getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), errorResponse, Toast.LENGTH_LONG).show();

                    } else if (error instanceof NetworkError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken );
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * This methid is used to get interface data data for the selected interface id
     */
    private void getInterfaceData() {
        RequestQueue requestQueue = getSharedRequestQueue();

            // With a stored user, the first row's id is sent as loggedin_user_id; with none, only
            // interface_id is sent.
            appUserManagers = appDatabaseManager.getUserData();
        if (appUserManagers.size() > 0) {
            try {
                url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin + "&loggedin_user_id=" +appUserManagers.get(0).getUserId();
            } catch (Exception e) {

            }
        } else {

            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin;
        }

        // This is the only request in the class that sends no Authorization header.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Interface Detail", response.toString());
                try {

                    // Settings are read from the first element of the response array; an empty
                    // array throws and goes to the outer catch.
                    JSONObject rootObj = response.getJSONArray("response").getJSONObject(0);
                    JSONArray langPrefList = rootObj.getJSONArray("languages");
                    // Inner catch: a missing language field is logged and the success toast is
                    // skipped. Failures in the outer reads above only print the stack.
                    try {

                        JSONObject langPrefObj = rootObj.getJSONObject("lang_preference_obj");

                        String langPreCode = langPrefObj.getString("code");
                        SharedPreferences.Editor prefs = appPreference.edit();
                        // Saves the language id and code and the interface name as the stored
                        // preferences for the switched profile.
                        prefs.putInt("languagePref", rootObj.getInt("lang_preference"));
                        prefs.putString("LanguageCode", langPreCode);
                        prefs.putString("AppName", rootObj.getString("interface_name"));
                        prefs.commit();
                        /**Set The new lang value to global value*/

                        LanguagePreGlobalValue globalVariable = (LanguagePreGlobalValue) getApplicationContext();
                        globalVariable.setLangPreCode(langPreCode);
                        globalVariable.setContactPref(rootObj.getInt("contact_preference"));

                        // Replaces SettingsActivity's static adapter with a new one bound to this
                        // activity and fills it below, so earlier entries are dropped.
                        SettingsActivity.arrayAdapter = new ArrayAdapter<LanguageDataModel>(SwitchProfileActivity.this, android.R.layout.select_dialog_singlechoice);
                        if (langPrefList.length() > 0) {
                            for (int m = 0; m < langPrefList.length(); m++) {
                                JSONObject langPrefObj1 = langPrefList.getJSONObject(m);
                                int id = langPrefObj1.getInt("id");
                                String langText = langPrefObj1.getString("name");
                                String langScript = langPrefObj1.getString("code");
                                // Keeps only server languages whose code is listed in
                                // apkLanguageVALUES. For codes en, fr, ta, the en and ta entries
                                // are added in server order and fr is dropped.
                                for(int i = 0; i <apkLanguageVALUES.length; i++)
                                    if (apkLanguageVALUES[i].equals(langScript)) {
                                    LanguageDataModel languageDataModel = new LanguageDataModel(id, langText, langScript);
                                    /**Set data to languaage arraylist*/
                                    SettingsActivity.arrayAdapter.add(languageDataModel);
                                        Log.d("LanguageEauvl:","LanguageEauvl:" +""+apkLanguageVALUES[i]);

                                }
                            }
                        }

                        // The success toast comes only here, so it waits until the language
                        // settings have been stored.
                        Toast.makeText(SwitchProfileActivity.this,"You have switched profile successfully",Toast.LENGTH_LONG).show();
                        // The code was committed just above, so this normally returns langPreCode;
                        // langPreCode is also the default.
                        currentLanguage = appPreference.getString("LanguageCode", langPreCode);
                    } catch (JSONException e) {
                        Log.d("MY_LOG", "ERROR:" + e.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Interface Error", error.toString());
                try {

                    // Same error handling as the other requests: the specific Volley error types
                    // are tested before NetworkError, and a body that is not JSON shows no toast.
                    String errorString = error.networkResponse != null ? new String(error.networkResponse.data, "utf-8") : "{}";
                    JSONObject errorObj = new JSONObject(errorString);
                    String errorResponse = errorObj.optString("message");

                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), SwitchProfileActivity.this.getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();

                    } else if (error instanceof AuthFailureError) {

                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), errorResponse, Toast.LENGTH_LONG).show();

                    } else if (error instanceof NetworkError) {

                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {

                        Toast.makeText(SwitchProfileActivity.this.getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**This method will be call on resume*/
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is where the first list load happens. Clearing
        // first stops rows from being added twice when the screen returns.
        switchProfileModelList.clear();
        getSwitchProfileList();
    }

    /**
     * Returns the string at key, or null when json is not a JSON object or lacks the key. For
     * {"message":"Wrong pin"} with key message it returns Wrong pin.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    //Somewhere that has access to a context
    public void displayMessage(String toastString) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();
    }

    /**
     * Every request in this class goes through the queue returned here from AppImageRequest's
     * instance.
     */
    private RequestQueue getSharedRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }
}
