/*
 * Shows a doctor card in a carousel page, with name, specialisations and photo, and caches the
 * doctor locally. When a network is up, onCreateView calls getInterfaceData. Its response records
 * the doctor id, the logo URL and two display flags, then calls getDocData with type 1.
 * decodeResponse then fills the card and stores the first doctor seen in the local database.
 * Offline, loadCache fills the name and docId from that stored row instead. The Read more text
 * opens SettingsActivity with whatever docId holds at click time, so it is null before either path
 * has set it.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocAboutCarouselPageFragment extends Fragment {

    private TextView docName, docEmail, docContact, docSpecialisation,readMore;
    private ImageView docImg;
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private String docId, logoURL, url;
    private AppDatabaseManager appDatabaseManager;
    /**
     * Static, so values written by one instance's interface response are seen by every instance;
     * decodeResponse reads isInterfaceImageShowAsPic to choose between the logo and the doctor
     * photo.
     */
    public static int isInterfaceImageShowAsPic, isHideCouponSection;
    /**
     * Reloaded from the database before each use, in getInterfaceData and in the getDocData
     * request headers.
     */
    private List<AppUserManager> appUserManagers;

    /**
     * The queue holder is built from the application context rather than the activity.
     */
    private RequestQueue getRequestQueue() {
        return AppImageRequest.getInstance(getActivity().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.docabout_carousel_view, container, false);
        docName = view.findViewById(R.id.docAboutNameTv);
        docSpecialisation = view.findViewById(R.id.docAboutSpecialTv);
        docImg = view.findViewById(R.id.docAboutImg);
        readMore=view.findViewById(R.id.docAboutReadMoreTv);
        progressBar = view.findViewById(R.id.docAboutLoader);
        appConfigClass = new AppConfigClass();
        sharedPreferences = getActivity().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        appDatabaseManager = new AppDatabaseManager(getContext());

        // Connectivity only picks the data source here; if the online request later fails, its
        // error listener only logs and the cached row is not loaded.
        if(isOnline()) {
            getInterfaceData();
        }
        else
        {
            loadCache();
        }

        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SettingsActivity.class) ;
                // docId is set by the interface response, by the first doctor of a type-0
                // response, or by the cached row; it is still null if none of these has run.
                intent.putExtra("DocId",docId);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Arguments are kept across fragment re-creation, unlike constructor parameters, so the text
     * goes into the bundle under "msg".
     */
    public static DocAboutCarouselPageFragment newInstance(String text) {
        DocAboutCarouselPageFragment f = new DocAboutCarouselPageFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    /**
     * type selects the branch in decodeResponse. 0 parses a doctor list and chains a type-1
     * request, and 1 fills the card. One request queue is shared across calls.
     */
    public void getDocData(String url, final int type)
    {
        RequestQueue requestQueue= getRequestQueue();
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("About Response", response.toString());
                // The spinner is hidden on both success and error; for a type-0 response the
                // chained getDocData call shows it again until the detail arrives.
                progressBar.setVisibility(View.GONE);
                decodeResponse(response, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                // Volley calls getHeaders when the request is sent, so the user table is read at
                // send time, not when getDocData was called.
                appUserManagers = appDatabaseManager.getUserData();
                // The bearer token is added only when at least one user row exists, and it comes
                // from the static AppConfigClass.loginToken, not from that row.
                if(appUserManagers.size() > 0){
                    try {
                        headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                    }
                    catch (Exception e)
                    {

                    }
                }
                return headers;
            }


        };

        requestQueue.add(jsonObjectRequest);
    }

    public void decodeResponse(JSONObject response, int type)
    {
        if(type==0)
        {
            try {
                JSONObject jsonObject = response.optJSONObject("response");
                JSONArray joSpec = jsonObject.getJSONArray("spec");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The counts of specialities and doctors are saved under the isSpecList and
                // isDocList keys; commit writes synchronously.
                editor.putInt(appConfigClass.isSpecList, joSpec.length());
                editor.commit();
                JSONArray joDoctors = jsonObject.getJSONArray("doctors");
                editor.putInt(appConfigClass.isDocList, joDoctors.length());
                editor.commit();

                // Only the first doctor is used; an empty doctors array throws here, the catch
                // swallows it, and no detail request is made.
                JSONObject joInnerDoctors = joDoctors.getJSONObject(0);
                docId = joInnerDoctors.getString("user_id");
                LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getContext().getApplicationContext();
                String urlRequest = appConfigClass.getDocDetail + "?id=" + joInnerDoctors.getString("user_id")+"&lang="+languagePreGlobalValue.getLangPreCode();
                getDocData(urlRequest, 1);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(type==1)
        {
            progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = response.optJSONObject("response");
                    JSONArray joUsers = jsonObject.getJSONArray("user");

                    JSONObject joInnerUsers = joUsers.getJSONObject(0);

                    JSONArray joSpec = joInnerUsers.getJSONArray("specializations");
                    String specializations = "";
                    // Joins the names with " | " and no trailing separator, e.g. Cardiology and
                    // ENT give "Cardiology | ENT".
                    for (int scnt = 0; scnt < joSpec.length(); scnt++) {
                        JSONObject joInnerSpec = joSpec.getJSONObject(scnt);
                        specializations = specializations + joInnerSpec.getString("specialization");
                        if (scnt != joSpec.length() - 1) {
                            specializations += " | ";
                        }
                    }
                    docName.setText(joInnerUsers.getString("fname"));
                    docSpecialisation.setText(specializations);
                    // Flag value 1 shows logoURL from the interface response instead of the
                    // doctor's own image_v2 URL; any other value uses image_v2.
                    if (isInterfaceImageShowAsPic == 1) {
                        getImageDataGlide(logoURL);
                    } else {
                        getImageDataGlide(joInnerUsers.getString("image_v2"));
                    }

                    JSONArray joLang = joInnerUsers.getJSONArray("languages");
                    String languages = "";
                    // Capitalises each language's first letter and ends every entry with a colon,
                    // e.g. english and hindi give "English:Hindi:". An empty language name makes
                    // substring throw, which jumps to the catch and skips the database step below.
                    for (int scnt = 0; scnt < joLang.length(); scnt++) {
                        JSONObject joInnerLang = joLang.getJSONObject(scnt);
                        languages = languages + (joInnerLang.getString("language")).substring(0, 1).toUpperCase() + (joInnerLang.getString("language")).substring(1) + ":";

                    }

                    // Only the first doctor ever received is stored. Once a row exists, later
                    // responses are not written, and doctorId keeps that row's id even when this
                    // response is for another doctor.
                    List<AppDoctorManager> appDoctorManagers = appDatabaseManager.getDoctorData();
                    Log.d("Lenght", "" + appDoctorManagers.size());
                    if (appDoctorManagers.size() == 0) {
                        AppDoctorManager appDoctorManager = new AppDoctorManager(joInnerUsers.getInt("id"), joInnerUsers.getString("fname"), joInnerUsers.getString("phone"), joInnerUsers.getInt("gender"), joInnerUsers.getString("email"), joInnerUsers.getString("exp"), languages);
                        appDatabaseManager.addDoctor(appDoctorManager);
                        AppConfigClass.doctorId = appDoctorManager.getDocId();
                    } else {
                        AppConfigClass.doctorId = appDoctorManagers.get(0).getDocId();
                        Log.d("Doctor ID", "" + AppConfigClass.doctorId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Uses a newly created queue, not the shared one; max width and height of 0 keep the decoded
     * size, and any error shows the launcher icon.
     */
    public void getImageData(String url)
    {
        RequestQueue requestQueue=Volley.newRequestQueue(getActivity());

        ImageRequest imageRequest=new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                docImg.setImageBitmap(response);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                docImg.setImageResource(R.mipmap.ic_launcher);
            }
        });

        requestQueue.add(imageRequest);
    }

    public void getImageDataGlide(String url)
    {
        Log.d("urllll", "urllll"+url);
        // thumbnail(0.5f) first shows a half-resolution version, the profile drawable shows while
        // loading, ALL caches both source and resized images on disk, and a failed load shows the
        // launcher icon.
        Glide.with(getActivity()).load(url).thumbnail(0.5f).crossFade().placeholder(R.drawable.ic_profile).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.ic_launcher).into(docImg);
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so the request may start before the
        // link is fully up.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void loadCache()
    {
        try {
            // Offline, only the stored name and id are shown, and specialisations and image stay
            // unset. With no stored row, get(0) throws and the empty catch leaves the card blank.
            List<AppDoctorManager> list = appDatabaseManager.getDoctorData();
            AppDoctorManager appDoctorManager = list.get(0);
            docName.setText(appDoctorManager.getDocName());
            docId=Integer.toString(appDoctorManager.getDocId());
        }catch (Exception e)
        { }
    }

    private void getInterfaceData() {
        RequestQueue requestQueue = getRequestQueue();
        appUserManagers = appDatabaseManager.getUserData();


        // loggedin_user_id is added only when a user row exists, taken from the first row;
        // otherwise only interface_id is sent.
        if(appUserManagers.size() > 0){
            try {
                url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin + "&loggedin_user_id=" + appUserManagers.get(0).getUserId();
            }
            catch (Exception e)
            {

            }
        }
        else{
            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Interface Detail Response", response.toString());
                try {
                    JSONArray joInterface = response.getJSONArray("response");
                    JSONObject joResponse = joInterface.getJSONObject(0);
                    // The interface record's id serves as the doctor id for the detail request;
                    // docId is set before the detail arrives, so Read more already has it.
                    docId = joResponse.getString("id");
                    logoURL = joResponse.getString("logo_url");
                    // Both flags go into static fields; getInt throws if a key is missing, and the
                    // catch then skips the detail request entirely.
                    isInterfaceImageShowAsPic = joResponse.getInt("is_show_interface_image_as_display_pic");
                    isHideCouponSection = joResponse.getInt("is_hide_coupon_section");
                    LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getContext().getApplicationContext();
                    String urlDoc = appConfigClass.getDocDetail + "?id=" + joResponse.getString("id")+"&lang="+languagePreGlobalValue.getLangPreCode();
                    getDocData(urlDoc, 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Interface Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike getDocData, no Authorization header is sent for the interface lookup.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);

                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }
}
