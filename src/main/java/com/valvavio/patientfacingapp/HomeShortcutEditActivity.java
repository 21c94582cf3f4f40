/*
 * Lets the user choose which record categories appear as home-screen shortcuts, and turn the
 * shortcut section on or off. onCreate reads the current selection from the ShortCutSelected
 * intent extra into shortCutPref. getRecordCategoryType then fetches the category list, merges in
 * local icons and marks the selected rows before attaching the adapter. setPref edits shortCutPref
 * as rows are toggled, and the Save button posts it through saveShortcutPref, first asking for
 * confirmation through hiddenShortcutWarn when the switch is checked. Every request goes through
 * one lazily created Volley queue and carries the same JSON, origin and bearer-token headers.
 */
package com.valvavio.patientfacingapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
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

public class HomeShortcutEditActivity extends AppCompatActivity {

    public ArrayList<HashMap<String,String>> recordCategoryInfo;
    private RecyclerView catRecycleView;
    /**
     * Row models shared by reference with categoryAdapter; getRecordCategoryType fills them and
     * clearShortcutPref updates them in place, so changes show after notifyDataSetChanged.
     */
    private List<HomeShortcutCategoryModel> categoryModels;
    private HomeShortcutCategoryAdapter categoryAdapter;
    private ProgressBar loader;
    private TextView emptyText;
    private Switch enableShortcutSwitch;
    private Button savePref;
    /**
     * Ids of the selected categories, sent as cat_pref on save; it starts from the intent extra
     * and setPref changes it.
     */
    public JSONArray shortCutPref;

    /**
     * Progress dialog for clearShortcutPref and enableShortcutPref; saveShortcutPref uses its own
     * local dialog instead of this field.
     */
    private ProgressDialog otpLoading;

    /**
     * Created on first use by getSharedRequestQueue and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_shortcut_edit);

        getSupportActionBar().setTitle(getResources().getString(R.string.select_category));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable arrow =  getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_IN tints only the arrow's own pixels white, leaving its transparent background
        // untouched.
        arrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(arrow);

        catRecycleView = findViewById(R.id.shortcutCategoryRecycleView);
        savePref = findViewById(R.id.shortcutCategorySave);
        loader = findViewById(R.id.shortcutCategoryLoader);
        emptyText = findViewById(R.id.shortcutCategoryEmptyText);
        enableShortcutSwitch = findViewById(R.id.shortcutCategoryEnableCheck);

        appConfigClass = new AppConfigClass();
        recordCategoryInfo = new ArrayList<>();
        categoryModels = new ArrayList<>();
        // The adapter receives the still-empty list; rows appear once getRecordCategoryType fills
        // it and attaches the adapter.
        categoryAdapter = new HomeShortcutCategoryAdapter(this,categoryModels);


        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);

        Intent intent = getIntent();
        // If the extra cannot be parsed as a JSON array, the catch falls back to an empty array,
        // so later length checks and puts still work.
        try {
            shortCutPref = new JSONArray(intent.getStringExtra("ShortCutSelected"));
            Log.d("Selected", shortCutPref.toString());
        }catch (Exception e){
            e.printStackTrace();
            shortCutPref = new JSONArray();
        }

        // Started after shortCutPref is set, because the response handler reads it to mark
        // selected rows.
        getRecordCategoryType();


        savePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs at least one selected category. With the switch unchecked the list
                // is posted at once; with it checked a confirmation dialog comes first.
                if(shortCutPref.length()>0){
                    if (!enableShortcutSwitch.isChecked()){
                        saveShortcutPref();
                    }else{
                        hiddenShortcutWarn();
                    }
                }else{
                    Toast.makeText(HomeShortcutEditActivity.this, getResources().getString(R.string.select_pref),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The switch state is set before the listener is attached, so this initial setup sends no
        // request and writes no preference. A checked switch matches HomeTabActivity.isShortCut
        // being false.
        enableShortcutSwitch.setChecked(false);
        if(HomeTabActivity.isShortCut){
            enableShortcutSwitch.setChecked(false);
        }else {
            enableShortcutSwitch.setChecked(true);
        }
        enableShortcutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enableStatus) {

                // Checked sends status 0, stores EnableStatus true and clears
                // HomeTabActivity.isShortCut; unchecked sends 1, stores false and sets the flag.
                // commit writes synchronously, so the stored value is in place before the handler
                // returns.
                if (enableStatus){
                    Log.d("Status", "$$$$$$$$$$$$ " + enableStatus);
                    enableShortcutPref(0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("EnableStatus", true);
                    HomeTabActivity.isShortCut=false;
                    editor.commit();
                }else {
                    enableShortcutPref(1);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("EnableStatus", false);
                    HomeTabActivity.isShortCut=true;
                    editor.commit();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is gone; nulling it lets a later getSharedRequestQueue call build a fresh one.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
            sharedRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Returns one queue per activity instance, built from this activity on the first call, so all
     * four request methods share it.
     */
    private RequestQueue getSharedRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(HomeShortcutEditActivity.this);
        }
        return sharedRequestQueue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow only closes this screen, returning to whatever started it.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getRecordCategoryType(){
        final RequestQueue requestQueue = getSharedRequestQueue();

        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
        // The URL carries the language code from the application object as a lang query parameter;
        // the cast needs the application class to be LanguagePreGlobalValue.
        String recordCatType = appConfigClass.getRecordCategoryTypes+"?lang="+ languagePreGlobalValue.getLangPreCode();
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, recordCatType, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Response", response.toString());
                loader.setVisibility(View.GONE);
                try {
                    // Icons come from the bundled recordCategoryJSON, not from the server. Any
                    // parse failure here jumps to the catch and shows the empty text.
                    JSONArray localCategoryArray = new JSONObject(appConfigClass.recordCategoryJSON).getJSONArray("recordcatlist");
                    JSONArray responseCategoryArray = response.getJSONArray("response");
                    for(int i=0;i<responseCategoryArray.length();i++) {
                        JSONObject categoryObject = responseCategoryArray.getJSONObject(i);
                        HomeShortcutCategoryModel catType = new HomeShortcutCategoryModel();
                        catType.setCatName(categoryObject.getString("name"));
                        catType.setCatId(categoryObject.getString("category"));
                        // The lookup matches categoryId to the server's category ignoring case and
                        // does not stop at the first hit, so the last matching local entry sets
                        // the icon. With no match, no icon is set.
                        for(int j=0;j<localCategoryArray.length();j++){
                            JSONObject localcategoryObject = localCategoryArray.getJSONObject(j);
                            if(localcategoryObject.getString("categoryId").equalsIgnoreCase(categoryObject.getString("category"))){
                                catType.setCatIcon(localcategoryObject.getString("icon"));
                            }
                        }

                        // Selected ids are compared as strings: each element is read as an int and
                        // turned back into text. Example: category "3" against [5, 3] sets false
                        // at 5, then true at 3 and breaks. When shortCutPref is empty, setSelected
                        // is not called at all.
                        if(shortCutPref.length()>0){
                            Log.d("shortCutPrefArray", "shortCutPrefArray"+shortCutPref);
                            for(int j=0;j<shortCutPref.length();j++){
                                if(categoryObject.getString("category").equals(Integer.toString(shortCutPref.getInt(j)))){
                                    catType.setSelected(true);
                                    break;
                                }else {
                                    catType.setSelected(false);
                                }
                            }
                        }

                        categoryModels.add(catType);
                    }

                    // The adapter is attached only after every row is added, so a failure partway
                    // leaves the list unattached and the empty text visible.
                    LinearLayoutManager LM = new LinearLayoutManager(HomeShortcutEditActivity.this,LinearLayoutManager.VERTICAL,false);
                    catRecycleView.setLayoutManager(LM);
                    catRecycleView.setItemAnimator(new DefaultItemAnimator());
                    catRecycleView.setAdapter(categoryAdapter);


                }catch (Exception e){
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response",error.toString());
                // Network or HTTP errors hide the spinner and show the empty text, with no retry.
                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request sends a JSON content type, the app origin and a bearer token read
                // from the static login token when headers are built.
                Map<String, String> payloadSend = new HashMap<>();
                payloadSend.put("Content-Type","application/json");
                payloadSend.put("App-Origin",appConfigClass.appOrigin);
                payloadSend.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return payloadSend;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Called with a category id and its current selection state: false appends the id, true
     * removes the first matching entry. Example: with ["2","7"], setPref("7", true) leaves ["2"].
     * A repeated false call appends a duplicate. notifyDataSetChanged then redraws every row.
     */
    public void setPref(String id,boolean status){
        Log.d("Pref", status+"");
        if(!status){
            shortCutPref.put(id);
        }else {
            // getString can throw on a bad index or value; the catch only logs, leaving the array
            // as it was at that point.
            try {
                for(int i = 0;i<shortCutPref.length();i++){
                    String arrayID = shortCutPref.getString(i);
                    if(arrayID.equals(id)){
                        shortCutPref.remove(i);
                        break;
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.d("******", shortCutPref.toString());
        categoryAdapter.notifyDataSetChanged();
    }

    private void saveShortcutPref(){
        final RequestQueue requestQueue = getSharedRequestQueue();
        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
        String specialttype = appConfigClass.setShortcutPref+"?lang="+ languagePreGlobalValue.getLangPreCode();
        // A local final dialog lets the anonymous callbacks dismiss this exact dialog. It is not
        // cancelable, so the user waits for the response.
        final ProgressDialog otpLoading = new ProgressDialog(HomeShortcutEditActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.saving_pref));
        otpLoading.setTitle(getResources().getString(R.string.shortcut_pref));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        JSONObject jsonObject = new JSONObject();

        try{
            // The request body is {"cat_pref": [ids...]}, holding the array as it stands when the
            // request is built.
            jsonObject.put("cat_pref",shortCutPref);


        }catch (Exception e){
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, specialttype, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Shortcut Response", response.toString());
                otpLoading.dismiss();
                try {
                    boolean type = response.getBoolean("success");
                    // A true success flag shows a toast and then closes the screen; false keeps
                    // the user here with an error toast. A missing flag throws, and the catch only
                    // dismisses the dialog.
                    if(type){
                        Toast.makeText(HomeShortcutEditActivity.this, getResources().getString(R.string.save_pref_toast),Toast.LENGTH_SHORT).show();
                        HomeShortcutEditActivity.this.finish();

                    }else {
                        Toast.makeText(HomeShortcutEditActivity.this, getResources().getString(R.string.error_pref_toast),Toast.LENGTH_SHORT).show();
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Shortcut Error.Response",error.toString());
                // On a network error the dialog is dismissed without a message, and the screen
                // stays open.
                otpLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> payloadSend = new HashMap<>();
                payloadSend.put("Content-Type","application/json");
                payloadSend.put("App-Origin",appConfigClass.appOrigin);
                payloadSend.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return payloadSend;
            }
        };


        requestQueue.add(jsonObjectRequest);
    }

    private void clearShortcutPref(){
        final RequestQueue requestQueue = getSharedRequestQueue();
        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
        String specialttype = appConfigClass.setShortcutPref+"?lang="+ languagePreGlobalValue.getLangPreCode();
        otpLoading = new ProgressDialog(HomeShortcutEditActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.saving_pref));
        otpLoading.setTitle(getResources().getString(R.string.shortcut_pref));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        JSONObject jsonObject = new JSONObject();

        try{
            // Sends cat_pref as an empty JSON object rather than an array.
            jsonObject.put("cat_pref",new JSONObject());


        }catch (Exception e){
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, specialttype, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Shortcut Response", response.toString());
                otpLoading.dismiss();
                try {
                    boolean type = response.getBoolean("success");
                    if(type){
                        Toast.makeText(HomeShortcutEditActivity.this, getResources().getString(R.string.save_pref_toast),Toast.LENGTH_SHORT).show();
                        // Once the server confirms, the local selection and every row's checked
                        // state are reset together, so the list and shortCutPref agree.
                        shortCutPref = new JSONArray();
                        for(int i = 0;i<categoryModels.size();i++){
                            categoryModels.get(i).setSelected(false);
                        }
                        categoryAdapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(HomeShortcutEditActivity.this, getResources().getString(R.string.error_pref_toast),Toast.LENGTH_SHORT).show();
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Shortcut Error.Response",error.toString());
                otpLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> payloadSend = new HashMap<>();
                payloadSend.put("Content-Type","application/json");
                payloadSend.put("App-Origin",appConfigClass.appOrigin);
                payloadSend.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return payloadSend;
            }
        };


        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts {"status": status} to the enable endpoint; the switch listener passes 0 when checked
     * and 1 when unchecked. Only a toast reports the outcome, and the local preference and flag
     * already written by the listener are not rolled back on failure.
     */
    private void enableShortcutPref(int status){
        final RequestQueue requestQueue = getSharedRequestQueue();
        LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
        String specialttype = appConfigClass.enableShortcutPref+"?lang="+ languagePreGlobalValue.getLangPreCode();
        otpLoading = new ProgressDialog(HomeShortcutEditActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.saving_pref));
        otpLoading.setTitle(getResources().getString(R.string.shortcut_pref));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("status",status);


        }catch (Exception e){
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, specialttype, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Shortcut Response", response.toString());
                otpLoading.dismiss();
                try {
                    boolean type = response.getBoolean("success");
                    if(type){
                        Toast.makeText(HomeShortcutEditActivity.this, getResources().getString(R.string.save_pref_toast),Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(HomeShortcutEditActivity.this, getResources().getString(R.string.error_pref_toast),Toast.LENGTH_SHORT).show();
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Shortcut Error.Response",error.toString());
                otpLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> payloadSend = new HashMap<>();
                payloadSend.put("Content-Type","application/json");
                payloadSend.put("App-Origin",appConfigClass.appOrigin);
                payloadSend.put("Authorization","Bearer "+AppConfigClass.loginToken);
                return payloadSend;
            }
        };


        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Confirmation shown when saving with the switch checked. Yes posts the selection, then
     * unchecks the switch. That fires the switch listener, which also sends enableShortcutPref(1)
     * and sets HomeTabActivity.isShortCut; EnableStatus is then written false again. No just
     * closes the dialog.
     */
    private void hiddenShortcutWarn(){
        new AlertDialog.Builder(HomeShortcutEditActivity.this)
                .setTitle(R.string.shortcut_pref)
                .setMessage(R.string.shortcut_dialog)

                .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveShortcutPref();
                        enableShortcutSwitch.setChecked(false);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("EnableStatus", false);
                        editor.commit();
                    }
                })

                .setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
