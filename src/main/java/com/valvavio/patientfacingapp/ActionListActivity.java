/*
 * Shows the signed-in user's reminders in a list backed by one shared list of string maps, which
 * ActionListAdapter renders. Two tabs fill that list: the reminder tab loads past reminders and,
 * through the upcoming and past checkboxes, upcoming ones too, while the summary tab loads
 * per-task completion counts. Every load clears or appends to reminderList and then notifies the
 * adapter. All list requests go through one lazily created Volley queue and carry LIST_TAG, so a
 * tab switch can cancel pending loads first. updateReminder posts a status change and then reloads
 * the past list.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionListActivity extends AppCompatActivity{

    private ActionListAdapter actionListAdapter;
    /**
     * Handed to the adapter in onCreate; each loader appends rows here and then calls
     * notifyDataSetChanged, and every tab or filter change clears it first so rows from different
     * views do not mix.
     */
    public ArrayList<HashMap<String, String>> reminderList;
    private ListView reminderListView;
    private RelativeLayout reminderTab, summaryTab;
    private LinearLayout reminderTabLayout;
    private LinearLayout filterView;
    private ProgressBar loader;
    /**
     * These two flags are flipped on each checked-change event rather than read from the checkbox,
     * so they match the boxes only while each change fires exactly one event; the other box's
     * listener reads them to decide whether to add its own rows.
     */
    private boolean isUpFilter = false;
    private boolean isPastFilter = false;
    private AppConfigClass appConfigClass;
    private TextView emptyText;
    private View reminderBottom, summaryBottom;
    private ImageView filterIcon;
    private AppCompatCheckBox upcomingFilterCb, pastFilterCb;
    private LinearLayout addNewReminder;
    private ProgressDialog otpLoading;
    private RequestQueue requestQueue;
    /**
     * Only the three list GETs carry this tag, so cancelAll(LIST_TAG) drops pending list loads
     * without touching the update POST.
     */
    private static final String LIST_TAG = "ActionListRequest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_list);

        getSupportActionBar().setTitle(getResources().getString(R.string.my_action_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted white with SRC_IN, which keeps the icon's shape and replaces
        // its colour.
        Drawable arrowBack = getResources().getDrawable(R.drawable.ic_arrow_back);
        arrowBack.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(arrowBack);

        reminderListView=findViewById(R.id.reminderList);
        reminderTab=findViewById(R.id.reminderActiveTab);
        summaryTab=findViewById(R.id.reminderSummaryTab);
        reminderBottom=findViewById(R.id.reminderActiveBottom);
        summaryBottom=findViewById(R.id.reminderSummaryBottom);
        filterView=findViewById(R.id.reminderFilter);
        reminderTabLayout=findViewById(R.id.reminderTabs);
        emptyText=findViewById(R.id.reminderEmptyText);
        addNewReminder=findViewById(R.id.reminderAddNew);
        loader=findViewById(R.id.actionListLoader);
        upcomingFilterCb=findViewById(R.id.reminderUpcomingFilter);
        pastFilterCb=findViewById(R.id.reminderPastFilter);
        filterIcon=findViewById(R.id.reminderFilterIcon);

        reminderList = new ArrayList<>();
        // The adapter gets the same list instance the loaders later clear and fill.
        actionListAdapter = new ActionListAdapter(ActionListActivity.this,reminderList);
        reminderListView.setAdapter(actionListAdapter);

        appConfigClass = new AppConfigClass();

        filterIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

        // When the caller passes any non-null GoToCreate extra, the create screen opens at once
        // with the same extras as the add button; this activity still loads its list underneath,
        // so returning shows the reminders.
        if(getIntent().getStringExtra("GoToCreate")!=null){
            Intent go=new Intent(ActionListActivity.this,RecordCreateActivity.class);
            go.putExtra("CategoryId","30");
            go.putExtra("CategoryName","Task");
            go.putExtra("ActivityName","ActionListActivity");
            startActivity(go);
        }

        // The first view is the reminder tab, so the initial load is the past reminders alone.
        getPastReminder();


        // Reminder in progress tab on click
        reminderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderBottom.setVisibility(View.VISIBLE);
                summaryBottom.setVisibility(View.GONE);
                filterView.setVisibility(View.VISIBLE);
                // On the reminder tab the filter bar is visible, so the list is anchored below it;
                // the summary tab anchors it below the tab strip instead.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, filterView.getId());
                reminderListView.setLayoutParams(params);
                // Pending loads are cancelled before clearing so a late response from the previous
                // tab cannot append its rows to the newly cleared list.
                getQueue().cancelAll(LIST_TAG);
                reminderList.clear();
                actionListAdapter.notifyDataSetChanged();
                getPastReminder();
            }
        });


        // Reminder summary tab on click
        summaryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderBottom.setVisibility(View.GONE);
                summaryBottom.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The filter bar is hidden here, so the list sits directly under the tabs.
                params.addRule(RelativeLayout.BELOW, reminderTabLayout.getId());
                reminderListView.setLayoutParams(params);
                getQueue().cancelAll(LIST_TAG);
                reminderList.clear();
                actionListAdapter.notifyDataSetChanged();
                getSummary();
            }
        });

        // Toggle
        upcomingFilterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking upcoming clears the list and requests upcoming reminders, plus past
                // ones when the past filter is on; both responses append to the same list, so row
                // order follows whichever response arrives first. Unchecking reloads only past
                // reminders, whatever the past flag says.
                if(b){
                    reminderList.clear();
                    actionListAdapter.notifyDataSetChanged();
                    getUpcomingReminder();

                    if (isPastFilter)
                        getPastReminder();

                } else {
                    reminderList.clear();
                    actionListAdapter.notifyDataSetChanged();
                    getPastReminder();
                }
                // Flipped after the requests start, so isUpFilter still holds the previous state
                // during this handler.
                isUpFilter = !isUpFilter;
            }
        });

        // Toggle
        pastFilterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Example: with upcoming on and past on, unchecking past clears the list and
                // fetches upcoming only; with upcoming off, unchecking past falls back to fetching
                // past, so the reminder tab never ends up with no request.
                if(b){
                    reminderList.clear();
                    actionListAdapter.notifyDataSetChanged();
                    getPastReminder();

                    if (isUpFilter)
                        getUpcomingReminder();
                } else {
                    reminderList.clear();
                    actionListAdapter.notifyDataSetChanged();
                    if(isUpFilter)
                        getUpcomingReminder();
                    else
                        getPastReminder();
                }
                // As above, the flag changes only after the branch that read the other flag.
                isPastFilter = !isPastFilter;
            }
        });

        addNewReminder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Same extras as the GoToCreate path in onCreate.
                Intent go=new Intent(ActionListActivity.this,RecordCreateActivity.class);
                go.putExtra("CategoryId","30");
                go.putExtra("CategoryName","Task");
                go.putExtra("ActivityName","ActionListActivity");
                startActivity(go);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // handle arrow click here
        if (id == android.R.id.home) {
            finish(); // close this activity and return to previous activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of using the default handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if some request was made; stopping it here halts its dispatchers
        // when the activity goes away.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Built on first use from the application context and reused afterwards, so cancelAll on it
     * reaches every tagged request this activity queued.
     */
    private RequestQueue getQueue(){
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplication());
        return requestQueue;
    }

    /**
     * GETs past reminders and appends one row per array item, each marked with ReminderType
     * "past"; the loader is shown now and hidden by either the success or the error callback.
     */
    private void getPastReminder(){
        // One Volley queue is shared by every call.
        RequestQueue queue = getQueue();
        String url = appConfigClass.getPastReminders;

        loader.setVisibility(View.VISIBLE);

        // prepare the Request
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        Log.d("Past Reminder Detail Response", response.toString());
                        loader.setVisibility(View.GONE);
                        // Process the JSON
                        try{
                            // The reply must hold a "response" array; a missing key, a bad item or
                            // a date that fails to parse throws, and the catch below prints it,
                            // leaving any rows already appended in the list.
                            JSONArray array = response.getJSONArray("response");

                            if(array.length()>0) {
                                emptyText.setVisibility(View.GONE);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    HashMap<String, String> reminder = new HashMap<String, String>();
                                    reminder.put("ReminderId", obj.getString("id"));
                                    reminder.put("ReminderName", obj.getString("reminder_msg"));
                                    String mReminderTime = obj.getString("reminder_time");
                                    // Drops the last three characters of the time, so a value
                                    // shaped "HH:mm:ss" becomes "HH:mm".
                                    reminder.put("ReminderTime",mReminderTime.substring(0,mReminderTime.length()-3));
                                    String mReminderDate = obj.getString("reminder_date");
                                    // The server's year-first date is parsed with yyyy-MM-dd and
                                    // re-formatted day-first as dd/MM/yyyy for display.
                                    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Date formattedDate = serverFormat.parse(mReminderDate);
                                    SimpleDateFormat mAppFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    reminder.put("ReminderDate",mAppFormat.format(formattedDate));
                                    reminder.put("ReminderRecordType", obj.getString("record_category"));
                                    // The "Reminder" key holds the row kind; summary rows put
                                    // "summary" under the same key, while reminder rows are told
                                    // apart by ReminderType.
                                    reminder.put("Reminder", "reminder");
                                    reminder.put("ReminderType", "past");

                                    reminderList.add(reminder);
                                }
                                // The adapter is notified once, after the whole array has been
                                // appended.
                                actionListAdapter.notifyDataSetChanged();
                            } else if (reminderList.size() == 0) {
                                // An empty result shows the empty text only when no rows from
                                // another request are already in the list.
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the loader is hidden; the list and the empty text stay
                        // as they were.
                        Log.d("Doc Error.Response", error.toString());
                        loader.setVisibility(View.GONE);
                    }
                }
        )
        {
            // The bearer token is read from the static AppConfigClass.loginToken each time Volley
            // asks for the headers, not when the request object is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return headers;
            }
        };

        // Tagging lets the tab listeners cancel this load.
        getRequest.setTag(LIST_TAG);
        queue.add(getRequest);

    }

    /**
     * Same parsing and error handling as getPastReminder, but against the upcoming endpoint and
     * with ReminderType "upcoming"; when both filters are on, both methods append to the one list.
     */
    private void getUpcomingReminder(){
        RequestQueue queue = getQueue();
        String url = appConfigClass.getUpcomingReminders;

        loader.setVisibility(View.VISIBLE);

        // prepare the Request
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        Log.d("Past Reminder Detail Response", response.toString());
                        loader.setVisibility(View.GONE);
                        // Process the JSON
                        try{
                            JSONArray array = response.getJSONArray("response");

                            if(array.length()>0) {
                                emptyText.setVisibility(View.GONE);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    HashMap<String, String> reminder = new HashMap<String, String>();
                                    reminder.put("ReminderId", obj.getString("id"));
                                    reminder.put("ReminderName", obj.getString("reminder_msg"));
                                    String mReminderTime = obj.getString("reminder_time");
                                    reminder.put("ReminderTime",mReminderTime.substring(0,mReminderTime.length()-3));
                                    String mReminderDate = obj.getString("reminder_date");
                                    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Date formattedDate = serverFormat.parse(mReminderDate);
                                    SimpleDateFormat mAppFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    reminder.put("ReminderDate",mAppFormat.format(formattedDate));
                                    reminder.put("ReminderRecordType", obj.getString("record_category"));
                                    reminder.put("Reminder", "reminder");
                                    reminder.put("ReminderType", "upcoming");

                                    reminderList.add(reminder);
                                }
                                actionListAdapter.notifyDataSetChanged();
                            } else if (reminderList.size() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                        loader.setVisibility(View.GONE);
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return headers;
            }
        };

        getRequest.setTag(LIST_TAG);
        queue.add(getRequest);
    }


    /**
     * Loads the summary tab: one row per task with who created it and its unattended,
     * not-completed and completed counts, all kept as strings.
     */
    private void getSummary(){
        RequestQueue queue = getQueue();
        String url = appConfigClass.getReminderSummary;

        loader.setVisibility(View.VISIBLE);

        // prepare the Request
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        Log.d("Summary Reminder Detail Response", response.toString());
                        loader.setVisibility(View.GONE);
                        // Process the JSON
                        try{
                            JSONArray array = response.getJSONArray("response");

                            if(array.length()>0) {
                                emptyText.setVisibility(View.GONE);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    HashMap<String, String> reminder = new HashMap<String, String>();
                                    // Server fields are renamed to Summary keys; the counts stay
                                    // as strings because the row type is a map of strings.
                                    reminder.put("SummaryName", obj.getString("task"));
                                    reminder.put("SummaryBy", obj.getString("createbyname"));
                                    reminder.put("SummaryIgnore", obj.getString("unAttended"));
                                    reminder.put("SummaryMissed", obj.getString("notCompleted"));
                                    reminder.put("SummaryCompleted", obj.getString("completed"));
                                    reminder.put("SummaryType", obj.getString("type"));
                                    reminder.put("Reminder", "summary");

                                    reminderList.add(reminder);
                                }
                                actionListAdapter.notifyDataSetChanged();
                            } else {
                                // Unlike the reminder loaders, an empty reply always shows the
                                // empty text, because the summary tab clears the list and issues
                                // this request alone.
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Summary Error.Response", error.toString());
                        loader.setVisibility(View.GONE);
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return headers;
            }
        };

        getRequest.setTag(LIST_TAG);
        queue.add(getRequest);
    }
    /**
     * Posts a JSON body with "aid" and "captured", blocks the screen with a spinner dialog until
     * the reply or error, and on success reloads the past list whatever the filter checkboxes
     * show.
     */
    public void updateReminder(String getAid, int getCap){

        RequestQueue queue = getQueue();
        String url = appConfigClass.updateReminder;

        // prepare the Request
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.updating_status));
        otpLoading.setTitle(getResources().getString(R.string.reminder_update));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss it; only the success or error callback closes
        // it.
        otpLoading.setCancelable(false);
        otpLoading.show();

        JSONObject params = new JSONObject();
        // Set params
        try{
            // A failure while building the body is only printed, and the request is still sent
            // with whatever fields were set.
            params.put("aid",getAid);
            params.put("captured",getCap);
        }catch(Exception e){
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // response
                        Log.d("Update Reminder Detail Response", response.toString());
                        otpLoading.dismiss();
                        try {
                            // Only a "response" value equal to "1", ignoring case, triggers the
                            // reload; any other value leaves the list unchanged, and a missing key
                            // lands in the catch.
                            if(response.getString("response").equalsIgnoreCase("1")){
                                reminderList.clear();
                                actionListAdapter.notifyDataSetChanged();
                                getPastReminder();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Update Error.Response", error.toString());
                        // On error the dialog is closed and the list is left as it was.
                        otpLoading.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers  = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer "+AppConfigClass.loginToken);
                return headers;
            }
        };

        // This POST has no tag, so switching tabs does not cancel it.
        queue.add(postRequest);
    }
}
