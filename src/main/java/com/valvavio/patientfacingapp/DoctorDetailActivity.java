/*
 * Shows one doctor's profile screen. The doctor id comes from the launching intent or, failing
 * that, from shared preferences, and a Volley GET then fills the name, photo and specializations.
 * The id and the fetched name are written back to preferences, so a later launch without the extra
 * reuses them. The collapsing app bar shows the name as the toolbar title only while fully
 * collapsed. Two tabs are kept in step with a ViewPager. One lazily created request queue serves
 * every Volley request here and is stopped in onDestroy.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorDetailActivity extends AppCompatActivity{

    public static final String TAG = DoctorDetailActivity.class.getSimpleName();
    Context mContext;
    /**
     * Set in onCreate before getDocDetail runs; it is an empty string when neither the intent nor
     * preferences hold an id.
     */
    public String docId;
    private TextView docName,docSpec;
    private ImageView docImage;
    private SharedPreferences sharedPreferences;
    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    /**
     * Reassigned each time request headers are built; only its size is read.
     */
    private List<AppUserManager> appUserManagers;
    /**
     * Stays null until getRequestQueue first runs, which is why onDestroy checks it.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blank title so that only the collapsing-toolbar listener below decides what text is
        // shown.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appDatabaseManager=new AppDatabaseManager(getApplicationContext());

        Log.i(TAG, "onCreate");

        mContext = this;
        docImage=findViewById(R.id.docDetailImage);
        docName=findViewById(R.id.docDetailName);
        docSpec=findViewById(R.id.docDetailSpec);

        appConfigClass=new AppConfigClass();
        sharedPreferences=getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        // An id in the intent wins over the stored one and replaces it; commit writes
        // synchronously, so the value is on disk before the request below is built.
        if (getIntent().getStringExtra("doc_id")!=null){
            docId=getIntent().getStringExtra("doc_id");
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString(appConfigClass.docId, docId);
            editor.commit();
        }else{
            // Falls back to an empty string, which is then sent as the id query value.
            docId=sharedPreferences.getString(appConfigClass.docId,"");
        }

        Log.d("Doctor Id",docId);

        // The response arrives later on the main thread, so the views it writes are already bound
        // above.
        getDocDetail();

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first callback after layout, and
                // cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to minus the range when collapsed; with
                // a range of 300 and an offset of -300 the sum is 0, so the doctor's name becomes
                // the title.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(docName.getText().toString());
                    isShow = true;
                } else if(isShow) {
                    collapsingToolbar.setTitle("");
                    isShow = false;
                }
            }
        });

        TabLayout docTab = findViewById(R.id.docDetailTabLayout);
        // Tab order sets page positions: the service tab is page 0 and the about tab is page 1.
        docTab.addTab(docTab.newTab().setText(getResources().getString(R.string.common_service)));
        docTab.addTab(docTab.newTab().setText(getResources().getString(R.string.common_about)));
        docTab.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.docDetailViewPager);
        // The adapter gets the tab count, so the number of pages matches the two tabs added above.
        DocDetailTabPageAdapter tabPageAdapter = new DocDetailTabPageAdapter(getSupportFragmentManager(), docTab.getTabCount());
        viewPager.setAdapter(tabPageAdapter);
        // Swiping pages selects the matching tab; the listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(docTab));

        docTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not delivered to views
        // of a destroyed activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Creates the queue on first use and returns that same instance afterwards.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow just finishes this screen, returning to whatever launched it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing but show a toast when offline. The screen's one Volley queue is reused.
     */
    private void getDocDetail() {
        // Connectivity is checked first, so no request is queued while offline.
        if (HelperActivity.isConnectingToInternet(mContext)) {
            RequestQueue requestQueue = getRequestQueue();

            LanguagePreGlobalValue languagePreGlobalValue=(LanguagePreGlobalValue) getApplicationContext();

            // For example, id 12 and language code en give the base URL followed by
            // ?id=12&lang=en.
            String REQUEST_URL = appConfigClass.getDocDetail+"?id=" + docId + "&lang=" + languagePreGlobalValue.getLangPreCode();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Expects {"response":{"user":[{...}]}} and reads only the first user; any
                        // missing key throws and is caught below.
                        JSONObject jsonObject = response.optJSONObject("response");
                        JSONArray jsonArray = jsonObject.getJSONArray("user");

                        JSONObject docObject = jsonArray.getJSONObject(0);

                        docName.setText(docObject.getString("fname"));

                        // The name is saved only after it is shown, so preferences hold the same
                        // string as the view.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(appConfigClass.docName,docName.getText().toString());
                        editor.commit();


                        // doctor image
                        String docImageURl = docObject.getString("image_v2");
                        // Glide, not the Volley-based getImageData, loads the photo.
                        getImageDataGlide(docImageURl);

                        // multiple specilization
                        JSONArray specilizations = docObject.getJSONArray("specializations");
                        String spec="";
                        for (int i=0; i<specilizations.length(); i++){
                            JSONObject specObject = specilizations.getJSONObject(i);
                            spec=spec + specObject.getString("specialization")+", ";
                        }
                        // Drops the trailing ", ": two entries A and B build "A, B, ", which
                        // becomes "A, B".
                        String getSpec = spec.substring(0, spec.length()-2);
                        docSpec.setText(getSpec);

                    }
                    catch (Exception e){
                        // On any parse failure the stack trace is printed and the views keep
                        // whatever they held before.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged; the user sees no message.
                    Log.d("Doc Error.Response", error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("App-Origin", appConfigClass.appOrigin);

                    appUserManagers=appDatabaseManager.getUserData();
                    // The Bearer token from AppConfigClass.loginToken is attached only when at
                    // least one local user record exists.
                    if(appUserManagers.size()>0){
                        try {
                            headers.put("Authorization","Bearer "+AppConfigClass.loginToken);
                        }
                        catch (Exception e){

                        }
                    }

                    return headers;
                }
            };

            // This local variable is the shared queue returned by getRequestQueue.
            requestQueue.add(jsonObjectRequest);

        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Volley alternative to getImageDataGlide: max width and height of 0 mean the bitmap is
     * decoded without scaling, and on error the default profile drawable is shown.
     */
    public void getImageData(String imageUrl) {
        RequestQueue imageQueue = getRequestQueue();

        ImageRequest imageReq = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                docImage.setImageBitmap(response);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                docImage.setImageResource(R.drawable.ic_profile);
            }
        });

        imageQueue.add(imageReq);
    }

    public void getImageDataGlide(String strImage) {
        // Glide is bound to the application context; the thumbnail shows a half-size version
        // first, ALL caches on disk, and a failed load shows the profile drawable.
        Glide.with(getApplicationContext())
                .load(strImage)
                .thumbnail(0.5f)

                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_profile)
                .into(docImage);

    }
}
