/*
 * Collects the details for a new profile, checks them on the device and posts them to the server.
 * The relationship spinner keeps its placeholder at position 0 unselectable, and the spinner's
 * listener stores both the chosen label and its lower-case form. The create button runs a fixed
 * chain of checks, shows the first failing message as a toast, and calls addProfile only when
 * every check passes. addProfile shows a blocking progress dialog and sends the form as JSON with
 * a bearer token. It closes the screen on success and, on a 422 reply, shows the server's
 * "message" through trimMessage and displayMessage.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends AppCompatActivity {

    EditText profileNameEditText, profilePhoneEditText, profileEmailEditText, profilePinEditText;
    Button profileCreateButton;
    private AppConfigClass appConfigClass;
    private RequestQueue requestQueue;
    /**
     * selectedRelation holds the label as shown; the lower-case copy is what addProfile sends,
     * e.g. "Grandfather" becomes "grandfather".
     */
    String selectedRelation, selectedRelationToLowerCase;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * Exactly ten digits and nothing else, so "9876543210" passes while "+919876543210" or a
     * number with spaces fails.
     */
    String MobilePattern = "[0-9]{10}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);
        getSupportActionBar().setTitle(getResources().getString(R.string.new_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        profileNameEditText = findViewById(R.id.profileNameEditText);
        profilePhoneEditText = findViewById(R.id.profilePhoneEditText);
        profileEmailEditText = findViewById(R.id.profileEmailEditText);
        profilePinEditText = findViewById(R.id.profilePinEditText);
        profileCreateButton = findViewById(R.id.profileCreateButton);

        appConfigClass = new AppConfigClass();

        Spinner profileRelationSpinner = findViewById(R.id.profileRelationSpinner);

        // Entry 0 is a placeholder; the click listener compares against this exact text, so
        // changing it here means changing those checks too.
        String[] relationsArray = new String[]{
                "Select Relationship",
                "Father",
                "Mother",
                "Parent",
                "Son",
                "Daughter",
                "Child",
                "Husband",
                "Wife",
                "Spouse",
                "Brother",
                "Sister",
                "Sibling",
                "Grandfather",
                "Grandmother",
                "Grandparents",
                "Grandson",
                "Granddaughter",
                "Grandchild",
                "Uncle",
                "Aunt",
                "Nephew",
                "Niece",
                "Cousin",
                "Friend"
        };
        final List<String> relationsList = new ArrayList<>(Arrays.asList(relationsArray));

        // Disables the placeholder row and greys it in the dropdown, so it can't be picked from
        // the list.
        final ArrayAdapter<String> specializationArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, relationsList) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The row comes from R.layout.spinner_item and is cast to TextView, so that
                // layout's root must be a TextView.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        specializationArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        profileRelationSpinner.setAdapter(specializationArrayAdapter);

        profileRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs on each selection change; the button handler and addProfile read both
                // strings, so they always reflect the latest choice.
                selectedRelation = (String) adapterView.getItemAtPosition(i);
                selectedRelationToLowerCase = selectedRelation.toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        profileCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This branch runs only when all four text fields are empty and the placeholder is
                // selected; if any one field is filled, the single-field checks below name the
                // first missing item.
                if (profileNameEditText.getText().toString().equalsIgnoreCase("") &&
                        profilePhoneEditText.getText().toString().equalsIgnoreCase("") &&
                        profileEmailEditText.getText().toString().equalsIgnoreCase("") &&
                        profilePinEditText.getText().toString().equalsIgnoreCase("") &&
                        selectedRelation.equalsIgnoreCase("Select Relationship")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please enter all details", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (profileNameEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please enter name of the user", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (profilePhoneEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please enter valid contact number", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (profileEmailEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please enter email id", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (selectedRelation.equalsIgnoreCase("Select Relationship")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please select relationship", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (profilePinEditText.getText().toString().equalsIgnoreCase("")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please enter pin", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!profileEmailEditText.getText().toString().trim().matches(emailPattern)) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please enter valid email id", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!profilePhoneEditText.getText().toString().matches(MobilePattern)) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please enter valid 10 digit phone number", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Reached only when every field is present and both formats match.
                    addProfile();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, then still passes the item to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the profile and reports the outcome; the fields are read as they stand, so the caller
     * must run the validation first.
     */
    public void addProfile() {
        // The queue is built on the application context on first use and reused for later submits;
        // onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        String url = appConfigClass.addProfile;
        // The dialog can't be cancelled, so the user can't dismiss it while the request is
        // pending; both callbacks dismiss it.
        final ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle("Creating profile");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JSONObject jsonObject = new JSONObject();
        // If a put throws, the exception is logged and the partly filled object is still sent.
        try {
            jsonObject.put("name", profileNameEditText.getText().toString());
            jsonObject.put("phone", profilePhoneEditText.getText().toString());
            jsonObject.put("email", profileEmailEditText.getText().toString().trim());
            // Sends the lower-case relationship, not the label shown in the spinner.
            jsonObject.put("relationship", selectedRelationToLowerCase);
            jsonObject.put("pin", profilePinEditText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("status Obj", "Creating profile request");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.d("Response", response.toString());

                    // Any successful reply counts as a created profile; the body is only logged.
                    loader.dismiss();

                    Toast.makeText(NewProfileActivity.this.getApplicationContext(), "Profile created successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Consult Error.Response", error.toString());

                loader.dismiss();

                // networkResponse is null when no reply arrived, e.g. on a timeout; then the
                // dialog is only dismissed.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    switch (networkResponse.statusCode) {
                        // Only status 422 is reported: its body is parsed for "message", e.g.
                        // {"message":"x"} shows "x". Other statuses show nothing.
                        case 422:
                            String json = null;
                            json = new String(networkResponse.data);
                            json = trimMessage(json, "message");
                            if (json != null) displayMessage(json);
                            break;
                    }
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
                headers.put("App-Origin", appConfigClass.appOrigin);
                // AppConfigClass.loginToken is read when the request builds its headers, so it
                // must already be set before the form is submitted.
                headers.put("Authorization", "Bearer "+ AppConfigClass.loginToken);

                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Parses json and returns the value under key as a string; it returns null when the text is
     * not a JSON object or the key is missing, because getString throws JSONException in both
     * cases.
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

    public void displayMessage(String toastString) {
        Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();
    }
}
