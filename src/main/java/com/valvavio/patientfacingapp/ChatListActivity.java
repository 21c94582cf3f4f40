/*
 * Shows the user's chats in a list with two tabs, active and past. Each tab is loaded by a GET
 * request to a configured endpoint, with the language code as the lang query parameter and a
 * bearer token header. Both loaders clear the shared chatListData, turn response.participants into
 * string maps, and hand them to a new ChatListAdapter; an empty array shows the empty-state text
 * instead. One RequestQueue is made lazily, and each load first cancels requests tagged with this
 * activity; onDestroy cancels and stops the queue. A result for request code 1 that carries
 * chat_id and last_message rewrites that chat's last message in place.
 */
package com.valvavio.patientfacingapp;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class ChatListActivity extends AppCompatActivity {
    public ArrayList<HashMap<String, String>> chatListData;
    private ListView chatListView;
    private ChatListAdapter chatListAdapter;
    private TextView emptyText;
    private RelativeLayout activeTab, pastTab;
    private View activeUnderline, pastUnderline;
    private ProgressBar loader;
    private AppConfigClass appConfigClass;
    private RequestQueue requestQueue;
    /**
     * True when this activity is the only one in its task. In that case Up starts MainActivity
     * instead of just finishing.
     */
    private boolean isLastActiviy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        getSupportActionBar().setTitle(getResources().getString(R.string.common_my_chat));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if(activityManager != null){
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);
            // Entry 0 is read as this activity's own task. If it holds one activity and that
            // activity is this class, there is nothing behind it to return to.
            if (taskInfo.get(0).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(this.getClass().getName()))
                isLastActiviy = true;
        }

        chatListView = findViewById(R.id.chatList);
        activeTab = findViewById(R.id.chatListActiveTab);
        pastTab = findViewById(R.id.chatListPastTab);
        activeUnderline = findViewById(R.id.chatListTabActiveBottom);
        pastUnderline = findViewById(R.id.chatListTabPastBottom);
        emptyText = findViewById(R.id.chatListEmptyText);
        loader = findViewById(R.id.chatListLoader);
        chatListData = new ArrayList<>();
        appConfigClass = new AppConfigClass();

        // Call for getting data and loader function
        loader.setVisibility(View.VISIBLE);
        // The active tab is loaded first. Its underline state is whatever the layout starts with.
        getActiveChats();

        activeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                getActiveChats();
                // The underlines switch as soon as the request is queued; the list fills later,
                // when the response arrives.
                activeUnderline.setVisibility(View.VISIBLE);
                pastUnderline.setVisibility(View.GONE);
            }
        });

        pastTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                getPastChats();
                activeUnderline.setVisibility(View.GONE);
                pastUnderline.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // cancelAll(this) matches every request tagged with setTag(this), so no pending
            // response callback reaches these views after destroy.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getChatRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplication());
        }
        // Cancelling here means tapping Past while an Active load is in flight drops the Active
        // response. It therefore cannot add rows to the list being refilled for Past.
        requestQueue.cancelAll(this);
        return requestQueue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                if(isLastActiviy) {
                    Intent intent = new Intent(ChatListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("Activity Result", "**********");
        if (requestCode == 1) {
            if(resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                if(bundle != null){
                    try {
                        Log.d("Last Message", bundle.getString("last_message"));
                        String lastMessage = bundle.getString("last_message");
                        String chat_id = bundle.getString("chat_id");

                        for(int i = 0; i < chatListData.size(); i++) {
                            HashMap<String, String> listData1 = chatListData.get(i);
                            // The first chat whose ChatId matches, ignoring case, is updated. If
                            // no list has loaded yet, chatListAdapter is null and the resulting
                            // exception is caught and logged.
                            if(listData1.get("ChatId").equalsIgnoreCase(chat_id)) {
                                listData1.remove("ChatLastMsg");
                                listData1.put("ChatLastMsg", lastMessage);
                                break;
                            }
                        }
                        chatListAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                System.out.println("RESULT CANCELLED");
            }
        }
    }

    /**
     * Reuses one RequestQueue and cancels any earlier list request. The shared list is cleared at
     * once and refilled only when the response arrives.
     */
    public void getActiveChats() {
        /* instantiate the RequestQueue */
        RequestQueue getRequestQueue = getChatRequestQueue();
        // Clearing previous chat list data
        chatListData.clear();

        // Hiding empty text field
        emptyText.setVisibility(View.GONE);

        // Creating JSON request
        String URL = appConfigClass.getActiveChats;

        LanguagePreGlobalValue langPreGlobal = (LanguagePreGlobalValue)getApplicationContext();
        String langPreCode = langPreGlobal.getLangPreCode();

        // Example: a language code "en" gives the endpoint followed by "?lang=en".
        String url = URL+"?lang="+langPreCode;

        final JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle Response
                        Log.d("Active Chat List Response", response.toString());

                        // Hiding loader
                        loader.setVisibility(View.GONE);

                        try {
                            // Expects {"response":{"participants":[...]}}. A missing key throws
                            // JSONException, which is caught, leaving the list cleared and no
                            // empty text shown.
                            JSONArray chatArray = (response.getJSONObject("response")).getJSONArray("participants");
                            if(chatArray.length() > 0) {
                                for(int i = 0; i < chatArray.length(); i++) {
                                    JSONObject chatObj = chatArray.getJSONObject(i);

                                    HashMap<String, String> listData = new HashMap<>();
                                    listData.put("ChatId", chatObj.getString("chat_id"));
                                    listData.put("ChatName", (chatObj.getJSONObject("chat_users")).getString("fname"));

                                    JSONObject object = chatArray.getJSONObject(i);
                                    // A JSON null read with getString comes back as "null". For
                                    // such entries, and when msg is absent, the map has no
                                    // ChatLastMsg, ChatReadStatus or ChatLastSender, and get
                                    // returns null for them.
                                    if(object.has("msg") && !object.getString("msg").equalsIgnoreCase("null")) {
                                        JSONObject msgObj = object.getJSONObject("msg");
                                        listData.put("ChatLastMsg", msgObj.getString("message"));
                                        listData.put("ChatReadStatus", msgObj.getString("read_by_recipient"));
                                        listData.put("ChatLastSender", msgObj.getString("sender_id"));
                                    }

                                    JSONObject doc = chatArray.getJSONObject(i).getJSONObject("chat_users");
                                    listData.put("ChatDocId", doc.getString("id"));
                                    listData.put("ChatDocImg", doc.getString("image_v2"));
                                    listData.put("ChatType", "Active");
                                    JSONObject session = chatArray.getJSONObject(i).getJSONObject("chat_session");
                                    // ChatDate holds the session's expiry_time string as received,
                                    // without parsing.
                                    listData.put("ChatDate", session.getString("expiry_time"));
                                    chatListData.add(listData);
                                }
                                // A new adapter is made for each load, but it wraps the same
                                // chatListData list that onActivityResult edits.
                                chatListAdapter = new ChatListAdapter(ChatListActivity.this, chatListData);
                                chatListView.setAdapter(chatListAdapter);
                            } else {
                                emptyText.setText(getResources().getString(R.string.no_chat_list_message));
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle Error
                        Log.d("Active Chat List Error.Response", error.toString());

                        // Hiding loader
                        loader.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Headers are built when the request is sent, so the static login token is read at
                // that moment rather than when the request is created.
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        // The tag is what lets getChatRequestQueue and onDestroy cancel this request.
        getRequest.setTag(this);
        getRequestQueue.add(getRequest);
    }

    /**
     * Same flow as getActiveChats except for the endpoint, the log tags and the ChatType value
     * "Past".
     */
    public void getPastChats() {
        /* instantiate the RequestQueue */
        RequestQueue getRequestQueue = getChatRequestQueue();
        // Clearing previous chat list data
        chatListData.clear();

        // Hiding empty text field
        emptyText.setVisibility(View.GONE);

        // Creating GET request JSON
        String URL = appConfigClass.getPastChats;

        LanguagePreGlobalValue langPreGlobal = (LanguagePreGlobalValue)getApplicationContext();
        String langPreCode = langPreGlobal.getLangPreCode();

        String url = URL+"?lang="+langPreCode;

        final JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle Response
                        Log.d("Past Chat List Response", response.toString());

                        // Hiding loader
                        loader.setVisibility(View.GONE);

                        try {
                            JSONArray chatArray = (response.getJSONObject("response")).getJSONArray("participants");
                            if(chatArray.length() > 0) {
                                for(int i = 0; i < chatArray.length(); i++) {
                                    JSONObject chatObj = chatArray.getJSONObject(i);

                                    HashMap<String, String> listData = new HashMap<>();
                                    listData.put("ChatId", chatObj.getString("chat_id"));
                                    listData.put("ChatName", (chatObj.getJSONObject("chat_users")).getString("fname"));

                                    JSONObject object = chatArray.getJSONObject(i);
                                    // Same null handling of msg as in the active list.
                                    if(object.has("msg") && !object.getString("msg").equalsIgnoreCase("null")){
                                        JSONObject msgObj = object.getJSONObject("msg");
                                        listData.put("ChatLastMsg", msgObj.getString("message"));
                                        listData.put("ChatReadStatus", msgObj.getString("read_by_recipient"));
                                        listData.put("ChatLastSender", msgObj.getString("sender_id"));
                                    }

                                    JSONObject doc = (chatArray.getJSONObject(i)).getJSONObject("chat_users");
                                    listData.put("ChatDocId", doc.getString("id"));
                                    listData.put("ChatDocImg", doc.getString("image_v2"));
                                    listData.put("ChatType", "Past");
                                    JSONObject session = chatArray.getJSONObject(i).getJSONObject("chat_session");
                                    listData.put("ChatDate", session.getString("expiry_time"));
                                    chatListData.add(listData);
                                }
                                chatListAdapter = new ChatListAdapter(ChatListActivity.this, chatListData);
                                chatListView.setAdapter(chatListAdapter);
                            } else {
                                emptyText.setText(getResources().getString(R.string.no_chat_list_message));
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle Error
                        Log.d("Past Chat List Error.Response", error.toString());

                        // Hiding loader
                        loader.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        getRequest.setTag(this);
        getRequestQueue.add(getRequest);
    }

}
