/*
 * Runs an instant video-consultation request screen. On creation it asks the server whether the
 * doctor in AppConfigClass.doctorId is available; if so, it fetches an id from the doctor-response
 * endpoint and starts a 60-second countdown that polls that id's status once per tick. A status of
 * "1" stops the countdown and shows Yes/No buttons, and a successful Yes opens
 * ConfirmOrderActivity with a start time of now and an end time ten minutes later. All requests
 * share one lazily created Volley queue that is stopped in onDestroy. Leaving by cancel, by reject
 * or because the doctor is unavailable stores the current time under "InstantTimestamp", while a
 * handler-driven sequence keeps the content view fullscreen.
 */
package com.valvavio.patientfacingapp;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstantVideoActivity extends AppCompatActivity {


    /**
     * When true, a touch on any view using mDelayHideTouchListener restarts the hide timer with
     * AUTO_HIDE_DELAY_MILLIS.
     */
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Gap in milliseconds between changing the action bar and changing the system bars, so the two
     * steps of hide() and show() run one after the other.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * Main-thread handler holding every delayed show/hide runnable; each caller removes the
     * opposite runnable before posting, so a pending show cannot undo a newer hide or the reverse.
     */
    private final Handler mHideHandler = new Handler();
    private View mContentView;
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Second step of hide(): hides the status and navigation bars in sticky immersive
            // mode, so a swipe shows them only briefly, and keeps the layout stable so content
            // does not jump.
            mContentView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
        }
    };
    /**
     * Second step of show(): brings the action bar back after the system bars have been restored.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    /**
     * True while the bars are shown; set by show() and cleared by hide().
     */
    private boolean mVisible;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Postpones auto-hide by restarting the 3000 ms timer; returning false lets the touched view
     * still handle the event normally.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };
    private FloatingActionButton cancel;
    private TextView countDown;
    private LinearLayout bottomLayout,confirmAction,confirmYes,confirmNo;
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    /**
     * kookoid starts empty and is replaced by the doctor-response reply; time holds the session
     * length in minutes as a string and is parsed when the end time is built.
     */
    private String kookoid ="",date,time,serviceName, serviceID, servicePrice, productId;
    /**
     * Created in onCreate but started only after the doctor-response reply arrives, so ticks poll
     * only once an id exists.
     */
    private CountDownTimer countDownTimer;
    private TextView infoText;
    /**
     * Shared Volley queue, created on first use by getKookooQueue() and stopped in onDestroy().
     */
    private RequestQueue kookooQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instant_video);

        mVisible = true;

        mContentView = findViewById(R.id.instantVView);

        cancel = findViewById(R.id.instantVCancel);
        countDown = findViewById(R.id.instantVCountdownTv);
        bottomLayout = findViewById(R.id.instantVBottomLayout);
        infoText = findViewById(R.id.instantVInfoText);
        confirmAction = findViewById(R.id.instantVBottomConfirmAction);
        confirmYes = findViewById(R.id.instantVConfirmYes);
        confirmNo = findViewById(R.id.instantVConfirmNo);
        // The Yes/No row starts hidden and appears only after the server reports status "1".
        confirmAction.setVisibility(View.GONE);
        appConfigClass = new AppConfigClass();
        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);
        date = getIntent().getStringExtra("date");
        // Fixed session length: sendKookoID adds this many minutes to the start time, so a start
        // of 14:55 gives an end of 15:05.
        time = "10";
        Log.d("Time$$$$$$$",time);
        serviceName = getIntent().getStringExtra("slot_service");
        serviceID = getIntent().getStringExtra("slot_service_id");
        servicePrice = getIntent().getStringExtra("price");
        productId = getIntent().getStringExtra("slot_prod_id");

        //Make the cancel button to white
        Drawable cancelIcon = getResources().getDrawable(R.drawable.ic_close).getConstantState().newDrawable();
        // SRC_IN keeps the icon's shape and replaces its colour with white.
        cancelIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        cancel.setImageDrawable(cancelIcon);

        //Check doctor availability for instant video service
        checkDocAvailability();

        //Display a 60s count down timer
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                // onTick receives the remaining milliseconds, so 45300 ms left shows "45"; each
                // tick, about once per second, also polls the status of kookoid.
                countDown.setText(l/1000+"");
                checkKookooValue(kookoid);
            }

            @Override
            public void onFinish() {
                // Only the message changes here; the screen stays open until the user presses
                // cancel.
                countDown.setText("0");
                infoText.setText("Specialist Is Not Available. Please Come Back Later!");
            }
        };

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops polling, then records the leaving time under "InstantTimestamp"; commit()
                // writes synchronously before finish() runs.
                countDownTimer.cancel();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("InstantTimestamp", new Date().getTime());
                editor.commit();
                finish();
            }
        });

        confirmYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons send the current kookoid; the path suffix selects accept or reject
                // on the server.
                sendKookoID(kookoid,"/accept-by-patient");
            }
        });

        confirmNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKookoID(kookoid,"/reject-by-patient");
            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Schedules the first hide 100 ms after creation completes; onResume also calls hide()
        // directly.
        delayedHide(100);
    }

    //Check doctor availability for instant video service
    public void checkDocAvailability(){
        // Every request method shares one RequestQueue.
        RequestQueue queue = getKookooQueue();
        // Builds the GET URL from the configured endpoint and the static doctor id, e.g. endpoint
        // + "?id=42".
        String url = appConfigClass.instantVideoCheckDocAvailability + "?id=" + AppConfigClass.doctorId;

        Log.d("URllllllll", url);
        JsonObjectRequest request_json = new JsonObjectRequest(com.android.volley.Request.Method.GET, url,null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.d("Doc Availiab",response.toString());
                    JSONObject jsonObject = response.getJSONObject("response");
                    // Only a status of 1 moves on to getDocResponse(); any other number shows a
                    // non-cancelable dialog whose OK records "InstantTimestamp" and closes the
                    // screen. A missing field throws and is only logged.
                    if(jsonObject.getInt("status")!=1){

                        AlertDialog.Builder builder = new AlertDialog.Builder(InstantVideoActivity.this);
                        builder.setTitle("Instant Video Service");
                        builder.setMessage("Sorry the Specialist is not available for now. Try again later.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putLong("InstantTimestamp", new Date().getTime());
                                        editor.commit();
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else {
                        getDocResponse();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network or HTTP failure only the info text changes, and the countdown is
                // never started.
                infoText.setText("Unable To Connect. Please Come Back Later!");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // All four request methods send the same three headers; the bearer token is read
                // from static state each time getHeaders() is called.
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(request_json);

    }


    //Doctor response
    public void getDocResponse(){
        RequestQueue queue = getKookooQueue();
        String url =  appConfigClass.instantVDocResponse + "?doctorId=" + AppConfigClass.doctorId;

        Log.d("URllllllll", url);
        JsonObjectRequest request_json = new JsonObjectRequest(com.android.volley.Request.Method.GET, url,null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.d("Doc Availiabilty",response.toString());
                    // The whole "response" value is used as the id. One status check runs at once,
                    // then the timer polls every second for up to 60 s. If "response" is missing,
                    // getString throws and the catch shows the connection message instead of
                    // starting the timer.
                    kookoid = response.getString("response");
                    checkKookooValue(kookoid);
                    countDownTimer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    infoText.setText("Unable To Connect. Please Come Back Later!");
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoText.setText("Unable To Connect. Please Come Back Later!");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(request_json);

    }

    //Check kookoo Value
    private void checkKookooValue(String kookooId){

        RequestQueue queue = getKookooQueue();
        // Called once directly from getDocResponse() and then again on every tick of the
        // countdown.
        String suburl = appConfigClass.instantVKookooValue + "?kookooId=" + kookooId;
        String url = suburl;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Kookoo Success Response", response.toString());
                        try {

                            String resp =response.getString("response");

                            // Status "1" means accepted: polling stops, the Yes/No row appears and
                            // the cancel button shows a white tick, though tapping it still runs
                            // the cancel handler.
                            if (resp.equalsIgnoreCase("1")){
                                Toast.makeText(InstantVideoActivity.this, "Call Accepted By Specialist", Toast.LENGTH_SHORT).show();
                                countDownTimer.cancel();
                                confirmAction.setVisibility(View.VISIBLE);
                                infoText.setText("Specialist Is Available. Would You Like To Book The Appointment?");
                                Drawable confirmIcon = getResources().getDrawable(R.drawable.ic_tick).getConstantState().newDrawable();
                                confirmIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                                cancel.setImageDrawable(confirmIcon);
                            }
                            else if (resp.equalsIgnoreCase("2")){
                                countDownTimer.cancel();
                                infoText.setText("Specialist Is Not Available. Please Come Back Later!");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed poll is only logged; the next tick sends another request.
                error.printStackTrace();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(jsObjRequest);
    }

    //send kookoo id acceptt or reject to doc
    private void sendKookoID(String kookooId, final String type){

        RequestQueue queue = getKookooQueue();
        // type begins with a slash and sits between the base endpoint and the query, e.g. base +
        // "/accept-by-patient" + "?kookooId=abc".
        String suburl = appConfigClass.instantVSendKookoValue + type + "?kookooId=" + kookooId;
        String url = suburl;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Kookoo Success Response", response.toString());
                        try {

                            String resp =response.getString("response");

                            // Only a reply of "1" acts; any other reply leaves the screen as it
                            // is.
                            if (resp.equalsIgnoreCase("1")){

                                // Chosen by substring, so "/accept-by-patient" takes this branch
                                // and "/reject-by-patient" takes the other.
                                if (type.contains("accept")){

                                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                                    Date date = new Date();
                                    String startDate = format.format(date);

                                    // Formatting to HH:mm and parsing back drops the date and
                                    // seconds, so the Calendar holds only the wall-clock time;
                                    // e.g. 23:55 plus 10 minutes formats as "00:05".
                                    Date startingTime = format.parse(startDate);
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(startingTime);

                                    c.add(Calendar.MINUTE, Integer.parseInt(time));

                                    String endtime = format.format(c.getTime());

                                    Log.d("New Time" , endtime);

                                    // The confirm screen gets today's date as a month
                                    // abbreviation, a two-digit day and a four-digit year.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
                                    String date1 = simpleDateFormat.format(date);

                                    Intent intent = new Intent(InstantVideoActivity.this, ConfirmOrderActivity.class);
                                    intent.putExtra("date", date1);
                                    intent.putExtra("time_slot", startDate);
                                    intent.putExtra("end_time_slot", endtime);
                                    intent.putExtra("price",servicePrice);
                                    intent.putExtra("slot_service", serviceName);
                                    intent.putExtra("slot_service_id", serviceID);
                                    intent.putExtra("slot_prod_id", productId);
                                    // This activity is not finished, so closing
                                    // ConfirmOrderActivity returns to this screen.
                                    startActivity(intent);

                                }
                                else {
                                    // Reject works like the cancel button: it stops the timer,
                                    // records "InstantTimestamp" and closes the screen.
                                    countDownTimer.cancel();
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putLong("InstantTimestamp", new Date().getTime());
                                    editor.commit();
                                    finish();
                                }
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(jsObjRequest);
    }




    /**
     * Only ever hides; when the bars are already hidden it does nothing.
     */
    private void toggle() {
        if (mVisible) {
            hide();
        }
    }


    /**
     * Hides the action bar at once and the system bars UI_ANIMATION_DELAY ms later, removing any
     * pending show step so it cannot override this hide.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mVisible = false;


        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }


    /**
     * Lets the layout extend under the system bars while making them visible again, then restores
     * the action bar 300 ms later after removing a pending second hide step.
     */
    @SuppressLint("InlinedApi")
    private void show() {
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Removes the earlier pending hide before posting, so repeated calls keep only the latest
     * delay.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from polling and updating views after the
        // activity is destroyed; stopping the queue halts its dispatch threads.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (kookooQueue != null) {
            kookooQueue.stop();
        }
    }

    /**
     * Builds the queue from the application context on the first call; later calls return the same
     * instance.
     */
    private RequestQueue getKookooQueue() {
        if (kookooQueue == null) {
            kookooQueue = Volley.newRequestQueue(this.getApplication());
        }
        return kookooQueue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enters fullscreen each time the activity returns to the foreground, e.g. after
        // ConfirmOrderActivity is closed.
        hide();

    }
}
