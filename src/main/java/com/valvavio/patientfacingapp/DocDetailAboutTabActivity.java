/*
 * Fills an About tab with a doctor's experience, languages, qualifications and focus areas.
 * onCreateView binds the views, tints the four icons and calls getDocDetail. getDocDetail requests
 * the detail for the doctor id stored in shared preferences and writes one text block per section.
 * The fragment owns its Volley queue: getDocDetail creates it when null, and onDestroyView stops
 * and clears it, so the next view creation builds a fresh one.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocDetailAboutTabActivity extends Fragment {

    private TextView docExp,docQauli,docFocusArea,docLang;
    private ImageView expIcon,qualifyIcon,focusIcon,langIcon;
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    /**
     * Null until the first getDocDetail call, and null again after onDestroyView.
     */
    private RequestQueue requestQueue;


    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public DocDetailAboutTabActivity() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.activity_docdet_about_tab, container, false);

        docExp=view.findViewById(R.id.aboutTabExpTv);
        docQauli=view.findViewById(R.id.aboutTabQualiTv);
        docFocusArea=view.findViewById(R.id.aboutTabFocusTv);
        docLang=view.findViewById(R.id.aboutTabLangTv);

        expIcon=view.findViewById(R.id.aboutTabExpIcon);
        qualifyIcon=view.findViewById(R.id.aboutTabQualiIcon);
        focusIcon=view.findViewById(R.id.aboutTabFocusIcon);
        langIcon=view.findViewById(R.id.aboutTabLangIcon);

        appConfigClass=new AppConfigClass();
        sharedPreferences = getActivity().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        // SRC_IN keeps each icon's shape from its alpha and replaces its colours with the default
        // icon colour.
        expIcon.setColorFilter(view.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        qualifyIcon.setColorFilter(view.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        focusIcon.setColorFilter(view.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        langIcon.setColorFilter(view.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

        getDocDetail();

        return view;
    }

    private void getDocDetail() {
        if (requestQueue == null) {
            requestQueue=Volley.newRequestQueue(getActivity());
        }

        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getContext().getApplicationContext();
        // If no doctor id is stored, the empty default produces a request whose id parameter is
        // empty.
        String url = appConfigClass.getDocDetail + "?id=" + sharedPreferences.getString(appConfigClass.docId,"")+"&lang="+languagePreGlobalValue.getLangPreCode();

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Sections are filled in order, so a missing key or an empty user array throws
                    // partway. Sections already set stay filled, and the later ones keep their
                    // layout text.
                    JSONObject jsonObject = response.optJSONObject("response");
                    JSONArray joDoctors = jsonObject.getJSONArray("user");
                    JSONObject joInnerDoctors = joDoctors.getJSONObject(0);

                    String experience;
                    // The experience value is used only when it holds at least one digit. For
                    // example, "5 yrs" strips to "5" and shows "5 yrs" plus the suffix string,
                    // while "N/A" strips to empty and shows the no-experience string.
                    if (!joInnerDoctors.getString("exp").replaceAll("[^0-9]", "").isEmpty()){
                        experience=joInnerDoctors.getString("exp")+getResources().getString(R.string.user_experience);
                    } else {
                        experience=getResources().getString(R.string.no_user_expreience);
                    }
                    docExp.setText(experience);

                    String language;
                    JSONArray joLnaguages= joInnerDoctors.getJSONArray("languages");
                    if (joLnaguages.length()!=0){
                        language="";
                        // Numbers each entry and capitalises its first letter, e.g. english and
                        // hindi give "1. English" and "2. Hindi", each followed by a newline,
                        // including the last.
                        for(int lcnt=0;lcnt<joLnaguages.length();lcnt++){
                            JSONObject joInnerLanguages = joLnaguages.getJSONObject(lcnt);
                            language = language + (lcnt+1) + ". " +(joInnerLanguages.getString("language")).substring(0, 1).toUpperCase() + (joInnerLanguages.getString("language")).substring(1) + "\n";
                        }
                    } else {
                        language=getResources().getString(R.string.no_user_data);
                    }
                    docLang.setText(language);

                    String qualification;
                    JSONArray joQualification= joInnerDoctors.getJSONArray("qualifications");
                    if (joQualification.length()!=0){
                        qualification="";
                        int quacnt = 0;
                        // Uses the same numbered, newline-ended format as languages but without
                        // capitalisation; an empty array shows the no-data string instead.
                        for(quacnt=0;quacnt<joQualification.length();quacnt++) {
                            JSONObject joInnerQualification = joQualification.getJSONObject(quacnt);

                            qualification = qualification + (quacnt+1) + ". " + joInnerQualification.getString("qualification") + "\n";

                        }
                    } else {
                        qualification=getResources().getString(R.string.no_user_data);
                    }
                    docQauli.setText(qualification);

                    String focus;
                    JSONArray joFocuses=joInnerDoctors.getJSONArray("focuses");
                    if (joFocuses.length()!=0){
                        focus="";
                        // Focus areas follow the same numbering, starting at 1 for the first
                        // entry.
                        for(int locnt=0;locnt<joFocuses.length();locnt++) {
                            JSONObject joInnerFocuses = joFocuses.getJSONObject(locnt);

                            focus = focus + (locnt+1) + ". " + joInnerFocuses.getString("focus") + "\n";
                        }
                    } else{
                        focus=getResources().getString(R.string.no_user_data);
                    }
                    docFocusArea.setText(focus);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only content type and App-Origin are sent; this request carries no Authorization
                // header.
                Map<String,String> headers=new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        // Stopping halts the queue's dispatch threads, and clearing the field makes getDocDetail
        // build a new queue when the view is created again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

}
