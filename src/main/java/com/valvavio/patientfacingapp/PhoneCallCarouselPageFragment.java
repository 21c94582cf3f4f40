/*
 * Carousel page that shows the practice's phone number and opens the dialer with it. onCreateView
 * inflates the page and starts one interface-data request on a queue of its own. If that response
 * has contact_preference 1, it fills contactNo and the visible text, and the call button reads
 * contactNo when tapped. The queue is stopped in whichever callback runs, so it serves only this
 * single request.
 */
package com.valvavio.patientfacingapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Carousel page offering a call to the practice. The number is the interface's
 * contact_details.call_number, fetched when the page is created; a tap opens the dialer with it.
 */
public class PhoneCallCarouselPageFragment extends Fragment {

    private TextView callNumber;
    private Button callButton;
    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    /**
     * Loaded inside getInterfaceData, where the first stored user decides whether the URL carries
     * loggedin_user_id.
     */
    private List<AppUserManager> appUserManagers;
    /**
     * Stays empty until the interface response gives a number; a tap does nothing until then.
     */
    private String contactNo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.phone_call_carousel, container, false);
        callNumber = rootView.findViewById(R.id.phoneCallNumberTv);
        callButton = rootView.findViewById(R.id.phoneCallBtn);
        appConfigClass = new AppConfigClass();
        appDatabaseManager = new AppDatabaseManager(getContext());

        // Called from onCreateView, so each recreation of the view fetches the number again.
        getInterfaceData();

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                if (!contactNo.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + contactNo));
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    /**
     * The text goes into the arguments bundle under "msg", which lets it survive the fragment
     * being recreated by the system.
     */
    public static PhoneCallCarouselPageFragment newInstance(String text) {
        PhoneCallCarouselPageFragment f = new PhoneCallCarouselPageFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    private void getInterfaceData() {
        // A queue is created per call; getActivity must be non-null here, so this only works while
        // the fragment is attached.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url;
        appUserManagers = appDatabaseManager.getUserData();
        // With stored user 7 the URL ends "?interface_id=" plus the app origin and
        // "&loggedin_user_id=7"; with no stored user the user parameter is left off.
        if (appUserManagers.size() > 0) {
            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin + "&loggedin_user_id=" + appUserManagers.get(0).getUserId();
        } else {
            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopping inside the callback is harmless for this request because it has already
                // completed.
                requestQueue.stop();
                Log.d("Call Interface Response", response.toString());
                try {
                    // Only the first element of the response array is used; an empty array or a
                    // missing key goes to the catch and leaves contactNo empty.
                    JSONObject jsonObject = response.getJSONArray("response").getJSONObject(0);
                    // Only a contact_preference of 1 offers calling, as on the medicine order screen.
                    if (jsonObject.getInt("contact_preference") == 1) {
                        contactNo = jsonObject.getJSONObject("contact_details").getString("call_number");
                        // The number text changes only when the preference is 1; otherwise the
                        // view keeps its layout text.
                        callNumber.setText(contactNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.d("Call Interface Error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                // Only the content type and app origin are sent; no bearer token is attached to
                // this request.
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }
}
