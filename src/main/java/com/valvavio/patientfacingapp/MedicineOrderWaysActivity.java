/*
 * Shows the ways to start a medicine order, plus a call option whose availability comes from the
 * server. onCreate binds the layouts and wires each order-way row to
 * MedicineOrderSelectedWayActivity with a "Mode" extra. It then calls getInterfaceData, which
 * sends one Volley GET on the queue from getRequestQueue. The reply either puts a dial number in
 * contactNo and reveals the call text and icon, or hides the call row; the call row's click
 * handler does nothing until contactNo is filled. The last contact preference seen is kept in
 * shared preferences under "ContactPref", so a failed fetch can still decide what the call row
 * shows.
 */
package com.valvavio.patientfacingapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MedicineOrderWaysActivity extends AppCompatActivity {

    /**
     * Rows the user taps to pick an order way or to call; the call row is hidden when the server
     * turns the call option off or a fetch fails without a stored preference of 1.
     */
    private RelativeLayout upload,existing,repeat,hiw,call;
    private TextView callText,callText2;
    private ImageView callIcon;
    /**
     * Number to dial; it stays empty until a reply with contact_preference 1 arrives, so taps on
     * the call row before that do nothing.
     */
    private String contactNo="";
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    /**
     * Users stored on the device; only the first entry's id is sent with the interface request.
     */
    private List<AppUserManager> appUserManagers;
    private AppDatabaseManager appDatabaseManager;
    private SharedPreferences appPreference;
    private ProgressBar loader;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_order_ways);
        getSupportActionBar().setTitle(getResources().getString(R.string.step_one_prescription));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The back arrow is tinted white with SRC_IN before it becomes the up indicator.
        Drawable upArrow =getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        upload=findViewById(R.id.medOrderWayUploadLayout);
        existing=findViewById(R.id.medOrderWayExistingLayout);
        repeat=findViewById(R.id.medOrderWayRepeatLayout);
        hiw=findViewById(R.id.medOrderWayHiwLayout);
        call=findViewById(R.id.medOrderWayCallLayout);

        callText=findViewById(R.id.medORderWayCallText2);
        callText2=findViewById(R.id.medOrderWayCallText);
        callIcon=findViewById(R.id.medOrderWayCallIcon);
        loader=findViewById(R.id.medOrderWayCallLoader);
        appConfigClass = new AppConfigClass();
        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);
        appDatabaseManager = new AppDatabaseManager(getApplicationContext());
        appPreference = getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);
        loader.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN);

        // Called only after every view and helper above is assigned, because its callbacks write
        // to loader, callText, callIcon, call and sharedPreferences.
        getInterfaceData();


        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All three order-way rows open the same screen; only the "Mode" extra ("Upload",
                // "Existing" or "Repeat") tells it which way was picked.
                Intent uploadIntent=new Intent(MedicineOrderWaysActivity.this,MedicineOrderSelectedWayActivity.class);
                uploadIntent.putExtra("Mode","Upload");
                startActivity(uploadIntent);
            }
        });


        existing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent existingIntent=new Intent(MedicineOrderWaysActivity.this,MedicineOrderSelectedWayActivity.class);
                existingIntent.putExtra("Mode","Existing");
                startActivity(existingIntent);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent repeatIntent=new Intent(MedicineOrderWaysActivity.this,MedicineOrderSelectedWayActivity.class);
                repeatIntent.putExtra("Mode","Repeat");
                startActivity(repeatIntent);
            }
        });


        hiw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; the empty check stops a "tel:" URI with no number from
                // being sent.
                if (!contactNo.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + contactNo));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen; other items go to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only once getInterfaceData has run; stopping it halts its dispatcher
        // threads as the activity goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Returns this activity's single queue, creating it on first use so that later calls share it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }


    /**
     * Fetches the interface settings for this app origin and sets up the call row from them; the
     * loader is shown here and hidden in the callbacks.
     */
    private void getInterfaceData() {

        RequestQueue requestQueue = getRequestQueue();
        String url = "";
        loader.setVisibility(View.VISIBLE);
        appUserManagers = appDatabaseManager.getUserData();
        // With a stored user, the URL is base + "?interface_id=" + origin + "&loggedin_user_id=" +
        // the first user's id; with no stored user, only interface_id is sent.
        if (appUserManagers.size() > 0) {
            try {
                 url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin + "&loggedin_user_id=" + appUserManagers.get(0).getUserId();
            } catch (Exception ignored) {

            }
        } else {
            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                Log.d("Interface Detail", response.toString());

                try {

                    // Only the first element of the "response" array is read; a missing key, an
                    // empty array or a non-integer contact_preference throws and ends up in the
                    // catch below.
                    JSONObject jsonObject = response.getJSONArray("response").getJSONObject(0);

                    if (jsonObject.getInt("contact_preference") == 1) {

                        JSONObject contactDetail = jsonObject.getJSONObject("contact_details");

                        // getString throws if call_number is absent, and this happens before the
                        // preference is saved, so the catch falls back on the previously stored
                        // value.
                        contactNo = contactDetail.getString("call_number");

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Saved so that later failures, in the catch or the error listener, can
                        // fall back on the last preference seen; commit() writes synchronously.
                        editor.putInt("ContactPref", jsonObject.getInt("contact_preference"));
                        editor.commit();

                        callText.setVisibility(View.VISIBLE);
                        callIcon.setVisibility(View.VISIBLE);


                        loader.setVisibility(View.GONE);

                    } else {

                        // Clearing the number makes the click handler skip dialing even if the row
                        // were still shown.
                        contactNo = "";

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("ContactPref", jsonObject.getInt("contact_preference"));
                        editor.commit();

                        call.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                    // Parse failure fallback: a stored 1 means the call option was offered last
                    // time, so the row stays and shows an unavailable message; 0 or no stored
                    // value leaves the row unchanged.
                    if (sharedPreferences.getInt("ContactPref", 0) == 1) {

                        callText2.setText("Call service is currently not available for now");

                    }
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Interface Error", error.toString());

                loader.setVisibility(View.GONE);

                // Same fallback as for a parse failure, except that any value other than 1,
                // including no stored value, hides the call row.
                if (sharedPreferences.getInt("ContactPref", 0) == 1) {

                    callText2.setText("Call service is currently not available for now");

                } else {
                    call.setVisibility(View.GONE);
                }

                // NoConnectionError is tested before NetworkError because Volley makes it a
                // subclass of NetworkError; other error types, such as an auth or parse failure,
                // show no toast.
                if (error instanceof TimeoutError) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();

                } else if (error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(), "No Internet Connection. Please Check", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {

                    Toast.makeText(getApplicationContext(), "Our Servers Are Down. Please Come Back Later", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {

                    Toast.makeText(getApplicationContext(), "Network Error. Try Again Later", Toast.LENGTH_LONG).show();
                }

            }

        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // App-Origin carries the same origin that the URL passes as interface_id.
                headers.put("App-Origin", appConfigClass.appOrigin);

                return headers;
            }

        };
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            // A denied result sets the flag to false and stops the scan; an empty grantResults
            // array also leaves it false, so the toast is shown.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {

            } else {
                Toast.makeText(this,"You have to give call permission",Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
