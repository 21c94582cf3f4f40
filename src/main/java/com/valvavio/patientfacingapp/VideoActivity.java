/*
 * Runs the video call of one appointment. onCreate sets up the action bar and views, then
 * getVideoSession asks the backend for the appointment's api key, session id and token, sending
 * the static sign-in token as a bearer header. The answer builds a Session that reports back
 * through this activity's SessionListener methods, which hide the loader and set the status text.
 * The session field stays null until that answer is handled. leaveCall and onDestroy disconnect
 * the session only when it is set. The up button, back and the end button all end the call through
 * leaveCall.
 */
package com.valvavio.patientfacingapp;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The video call of one appointment (extras AppointmentId and DocName). It fetches the
 * appointment's session and token, joins the session and shows its state; leaving disconnects.
 */
public class VideoActivity extends AppCompatActivity implements Session.SessionListener {

    private TextView statusText;
    private Button endCallBtn;
    private ProgressBar loader;
    private AppConfigClass appConfigClass;
    private Session session;
    /**
     * docName may be filled in later from the answer's doctor_name. onConnected formats it into
     * the connected text.
     */
    private String appointmentId, docName;
    /**
     * Created lazily by getRequestQueue, so onDestroy stops a queue only when a request was
     * actually made.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        getSupportActionBar().setTitle(getResources().getString(R.string.video_call_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        // Tints the back arrow white before it is set as the up indicator.
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        statusText = findViewById(R.id.videoStatusText);
        endCallBtn = findViewById(R.id.videoEndCallBtn);
        loader = findViewById(R.id.videoLoader);
        appConfigClass = new AppConfigClass();

        appointmentId = getIntent().getStringExtra("AppointmentId");
        // A call opened from a notification has no DocName; the session answer names the doctor.
        docName = getIntent().getStringExtra("DocName");

        statusText.setText(getResources().getString(R.string.video_call_connecting));
        endCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveCall();
            }
        });

        // Runs after appointmentId is read. With no AppointmentId extra, the concatenated URL ends
        // in "/null".
        getVideoSession();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leaveCall();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called. leaveCall disconnects first and then finishes the activity itself.
        leaveCall();
    }

    @Override
    protected void onDestroy() {
        // session is still null if the activity is destroyed before the answer arrived or if the
        // answer could not be parsed.
        if (session != null) {
            session.disconnect();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    private void leaveCall() {
        // Before the session answer has been handled there is nothing to disconnect, and finish
        // alone closes the screen.
        if (session != null) {
            session.disconnect();
        }
        finish();
    }

    private void getVideoSession() {
        RequestQueue requestQueue = getRequestQueue();
        // The appointment id is the last path segment. For example, id 42 is appended as "/42" to
        // the session endpoint.
        String url = appConfigClass.getVideoSession + "/" + appointmentId;
        loader.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Video Session", response.toString());
                        try {
                            JSONObject sessionObj = response.getJSONObject("response");
                            // A name passed in the intent wins. The answer's doctor_name is used
                            // only when the extra is null or empty, and optString yields "" when
                            // that key is absent.
                            if (docName == null || docName.isEmpty()) {
                                docName = sessionObj.optString("doctor_name", "");
                            }
                            // The user may leave while the request is in flight. leaveCall would
                            // then have seen a null session, so building and connecting one here
                            // would leave a session that nothing disconnects.
                            if (isFinishing()) {
                                return;
                            }
                            // getString throws when api_key, session_id or token is absent. The
                            // catch below then hides the loader and shows the could-not-join text.
                            session = new Session.Builder(VideoActivity.this, sessionObj.getString("api_key"),
                                    sessionObj.getString("session_id")).build();
                            // The listener is attached before connect, so onConnected,
                            // onDisconnected and onError all reach this activity.
                            session.setSessionListener(VideoActivity.this);
                            session.connect(sessionObj.getString("token"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                            statusText.setText(getResources().getString(R.string.video_call_could_not_join));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Video Error.Response", error.toString());
                loader.setVisibility(View.GONE);
                String message = getResources().getString(R.string.video_call_could_not_join);
                // An error body is decoded as UTF-8 JSON, and its "message" is appended after the
                // generic text. When there is no body, the body is not JSON, or it has no message
                // key, only the generic text is shown.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        message = message + " " + new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                statusText.setText(message);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                // getHeaders runs when the request is sent, so it uses whatever loginToken holds
                // at that moment.
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onConnected(Session session) {
        loader.setVisibility(View.GONE);
        // The connected text is formatted with docName. That is "" when neither the extra nor the
        // answer supplied a name.
        statusText.setText(getResources().getString(R.string.video_call_connected, docName));
    }

    @Override
    public void onDisconnected(Session session) {
        loader.setVisibility(View.GONE);
        statusText.setText(getResources().getString(R.string.video_call_ended));
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.d("Video Session Error", opentokError.getMessage());
        // Any session error shows the same could-not-join text as a failed fetch; the error's own
        // message goes only to the log.
        loader.setVisibility(View.GONE);
        statusText.setText(getResources().getString(R.string.video_call_could_not_join));
    }
}
