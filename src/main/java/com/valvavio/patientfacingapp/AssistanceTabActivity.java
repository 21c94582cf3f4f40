/*
 * Runs a chat assistant inside a Fragment. Typed or spoken input is echoed into chatData, the list
 * of row maps drawn by ChatRoomListAdapter. It is then sent either through the ai.api text service
 * in SendTextAIRequest or, while savingRecord is set, straight to getAIQuery. getAIQuery posts the
 * query to aiQueryLink and either decodes the reply itself or forwards it through getAiRequest to
 * aiRouter, and decodeResponseData turns each reply into typed chat rows chosen by its "type"
 * parameter. The fields aiQuery, aiQueryResponse, savingRecord, queryType, inListeningMode and pos
 * carry state between these asynchronous callbacks, while the public getDocDetail and cancelAppt
 * continue a consultation with a chosen doctor or cancel a list of appointments.
 */
package com.valvavio.patientfacingapp;

import ai.api.AIDataService;
import ai.api.AIListener;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AIListener so the ai.api speech service reports listening state, recognized speech
 * and errors back to this fragment. Every change to the conversation is made by changing chatData
 * and then calling notifyDataSetChanged on the adapter.
 */
public class AssistanceTabActivity extends Fragment implements AIListener {
    private EditText aiMessageBox;
    private FloatingActionButton aiSendRequest;
    private AppConfigClass appConfigClass;
    /**
     * Each row is a string map whose "Type" entry (Self, Error, ShowRecord, BookAptDocList,
     * BookApt, OrderMed or DelayIntimate) tells the adapter which kind of row it holds, and every
     * row added in this class sets it. This class only appends rows.
     */
    private ArrayList<HashMap<String, String>> chatData;
    private ListView chatListView;
    private ChatRoomListAdapter chatRoomListAdapter;
    /**
     * JSON body reused for every aiQueryLink post. SendTextAIRequest fills lang, timezone,
     * sessionId and query, while the record-saving paths replace only "query", so the session id
     * from the last text request carries over into each saving step.
     */
    private JSONObject aiQuery;
    /**
     * Last successful aiQueryLink reply, written only in getAIQuery's success handler.
     * getDocDetail adds the chosen doctor to it and sends it to the router again.
     */
    private JSONObject aiQueryResponse;
    AIDataService aiDataService;
    private AIService aiService;
    /**
     * While true, new input skips the ai.api text service and goes to getAIQuery, and getAIQuery
     * decodes the reply itself instead of forwarding it. It is set in getAIQuery when the query
     * matches the reading words, and cleared by a delay_intimation object reply and by the saving
     * fallback in decodeResponseData.
     */
    private boolean savingRecord = false;
    private String savingRecordSessionId = "";
    /**
     * Decides what the send button does: 0 toggles voice listening and 1 sends the typed text. The
     * text watcher sets 1 for any non-empty text and 0 for empty text, and both a send and each
     * aiQueryLink reply reset it to 0.
     */
    private int queryType = 0;
    /**
     * cancelAppt cancels this timer and replaces it for each batch, because a java.util.Timer
     * cannot schedule new tasks once it has been cancelled.
     */
    public Timer cancelApptTimer;
    private SharedPreferences sharedPreferences;
    /**
     * Rebuilt from the context names of a record_insert reply each time that branch runs.
     */
    private JSONArray contextArray;
    private RequestQueue requestQueue;

    /**
     * Creates the Volley queue on first use and reuses it for all four request methods. It is
     * built on the application context, so the queue does not hold on to the hosting activity. The
     * fragment must be attached the first time this runs, because getContext() is dereferenced.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatch threads when the fragment goes away, so requests still
        // waiting are not dispatched after this.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_assistance_tab, container, false);

        aiMessageBox = rootView.findViewById(R.id.aiMessageBox);
        aiSendRequest = rootView.findViewById(R.id.aiSend);

        // The history starts empty each time the view is created, so a recreated view shows only
        // the new help message fetched at the end of this method.
        appConfigClass = new AppConfigClass();
        chatData = new ArrayList<>();
        aiQuery = new JSONObject();

        aiSendRequest.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Kept for getDocDetail, which stores the chosen doctor's name here.
        sharedPreferences = getActivity().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        // Created here so that cancelAppt can cancel it on its first call without a null check.
        cancelApptTimer = new Timer();

        // The speech and text services share one configuration: the client id, English, and the
        // system recognizer. Overriding the service URL with baseUrl makes both services send to
        // that base instead of the library default.
        final AIConfiguration config = new AIConfiguration(appConfigClass.aiClientId,
                ai.api.AIConfiguration.SupportedLanguages.English,
                AIConfiguration.RecognitionEngine.System);
        config.setServiceUrl(AppConfigClass.baseUrl);

        // aiService handles microphone input and reports to this fragment's listener methods.
        // aiDataService below sends typed text and blocks until the reply arrives, so it is called
        // from SendTextAIRequest's background thread.
        aiService = AIService.getService(getActivity(), config);

        aiDataService = new ai.api.AIDataService(config);

        aiService.setListener(this);

        // Makes sure the microphone is off when the screen opens. Listening starts from the
        // mic-mode click or after the permission is granted.
        aiService.stopListening();

        aiSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mic mode. Stopping only clears the flag here, while the icon and hint are reset
                // in the listener callbacks. Starting shows a red close icon so that the same
                // button can stop listening.
                if (queryType == 0) {
                    if (inListeningMode) {
                        aiService.stopListening();
                        inListeningMode = false;
                    } else {
                        aiService.startListening();
                        // The drawable is copied from its constant state and mutated before
                        // tinting, so the red tint is not shared with other uses of ic_close.
                        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_close).getConstantState().newDrawable();
                        mDrawable.mutate();
                        mDrawable.setColorFilter(getResources().getColor(R.color.colorDanger), PorterDuff.Mode.SRC_IN);
                        aiSendRequest.setImageDrawable(mDrawable);
                        inListeningMode = true;
                    }
                } else if (queryType == 1) {
                    // Rows are stamped with the hour and minute only; for example, a message sent
                    // at five past two in the afternoon shows 14:05.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    Date now = new Date();
                    String currentTime = formatter.format(now);
                    HashMap<String, String> tempObj = new HashMap<>();
                    tempObj.put("ChatMessage", "" + aiMessageBox.getText().toString());
                    tempObj.put("ChatTime", "" + currentTime);
                    tempObj.put("Type", "Self");
                    chatData.add(tempObj);
                    chatRoomListAdapter.notifyDataSetChanged();
                    // The request object is sent only in the last branch; the help and saving
                    // branches use the text in the box directly.
                    final ai.api.model.AIRequest aiRequest = new ai.api.model.AIRequest();
                    aiRequest.setQuery(aiMessageBox.getText().toString());
                    // The whole message must equal "help", ignoring case. So "HELP" fetches the
                    // help text, while "help me" goes through the normal query path.
                    if (aiMessageBox.getText().toString().equalsIgnoreCase("help")) {
                        getAIHelp();
                    } else if (savingRecord) {
                        try {
                            aiQuery.remove("query");
                            aiQuery.put("query", aiMessageBox.getText().toString());
                            getAIQuery(aiQuery);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        new SendTextAIRequest().execute(aiRequest);
                    }
                    // Clearing the box fires afterTextChanged, which sets queryType to 0 and shows
                    // the red close icon. The next lines then restore the hint and replace that
                    // icon with the microphone, so this order leaves the button in mic mode.
                    aiMessageBox.setText("");
                    queryType = 0;
                    aiMessageBox.setHint(getResources().getString(R.string.type_a_message));
                    aiSendRequest.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_mic_assistance));
                }
            }
        });

        chatListView = rootView.findViewById(R.id.aiMessageList);

        chatRoomListAdapter = new ChatRoomListAdapter(getActivity(), chatData, this);

        chatListView.setAdapter(chatRoomListAdapter);

        // Keeps the button in step with the box: any text shows the send icon and sets queryType
        // to 1, while an empty box shows the red close icon and sets queryType to 0. The watcher
        // also runs for setText calls made in code, such as the one in onListeningStarted.
        aiMessageBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                aiSendRequest.setImageDrawable(rootView.getResources().getDrawable(R.drawable.ic_send));
                queryType = 1;
                if (aiMessageBox.getText().toString().isEmpty()) {
                    Drawable mDrawable = getResources().getDrawable(R.drawable.ic_close).getConstantState().newDrawable();
                    mDrawable.mutate();
                    mDrawable.setColorFilter(getResources().getColor(R.color.colorDanger), PorterDuff.Mode.SRC_IN);
                    aiSendRequest.setImageDrawable(mDrawable);
                    queryType = 0;
                }
            }
        });

        // Fetches the help text so that the conversation opens with the intro and help message.
        getAIHelp();

        return rootView;
    }


    @Override
    public void onResult(final ai.api.model.AIResponse response) {
        ai.api.model.Result result = response.getResult();
        Log.d("AI", response.toString());
        if (savingRecord) {
            try {
                aiQuery.remove("query");
                aiQuery.put("query", result.getResolvedQuery());
                getAIQuery(aiQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final ai.api.model.AIRequest aiRequest = new ai.api.model.AIRequest();
            aiRequest.setQuery(result.getResolvedQuery());
            new SendTextAIRequest().execute(aiRequest);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date now = new Date();
        String currentTime = formatter.format(now);
        HashMap<String, String> tempObj = new HashMap<>();
        tempObj.put("ChatMessage", "" + result.getResolvedQuery());
        tempObj.put("Type", "Self");
        tempObj.put("ChatTime", currentTime);
        chatData.add(tempObj);
        chatRoomListAdapter.notifyDataSetChanged();
        aiMessageBox.setHint(getResources().getString(R.string.type_a_message));
    }

    @Override
    public void onError(final ai.api.model.AIError error) {
        Log.d("AI Error XXXXXXXXXXXXXX", error.toString());
        if (ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
        } else {
            aiMessageBox.setHint(getResources().getString(R.string.type_a_message));
            aiSendRequest.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_assistance));
            inListeningMode = false;
        }
    }

    @Override
    public void onAudioLevel(final float level) {

    }

    @Override
    public void onListeningStarted() {
        Log.d("AI Listening Started", "*********************");
        aiMessageBox.setText("");
        aiMessageBox.setHint("Listening....");
    }

    @Override
    public void onListeningCanceled() {
        Log.d("AI Listening Canceled", "*********************");
        aiMessageBox.setHint(getResources().getString(R.string.type_a_message));
        aiSendRequest.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_assistance));
    }

    @Override
    public void onListeningFinished() {
        Log.d("AI Listening Finished", "*********************");
        aiMessageBox.setHint(getResources().getString(R.string.type_a_message));
        aiService.stopListening();
        aiSendRequest.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_assistance));
        inListeningMode = false;
    }


    /**
     * Posts aiQuery to aiQueryLink, authenticated with the client id. On success it stores the
     * reply, resets queryType and chooses the route. Failures are only logged, so the user sees no
     * reply in the chat.
     */
    private void getAIQuery(final JSONObject aiQuery) {

        final RequestQueue aiQueue = getRequestQueue();

        String url = appConfigClass.aiQueryLink;

        Log.d("AI QUERY", "" + aiQuery.toString());


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, aiQuery, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        Log.d("AI QUERY Response", "" + response.toString());
                        aiQueryResponse = response;

                        queryType = 0;

                        try {
                            // Because && binds tighter than ||, the test is (no "show" and any
                            // reading word) or already saving. Matching is case-sensitive:
                            // "fasting glucose 110" starts saving mode, "show glucose" goes to the
                            // router, and "Glucose 110" also goes to the router because a capital
                            // G does not match.
                            if (!aiQuery.getString("query").contains("show") &&
                                    (aiQuery.getString("query").contains("glucose") ||
                                    aiQuery.getString("query").contains("fasting") ||
                                    aiQuery.getString("query").contains("glucose") ||
                                    aiQuery.getString("query").contains("lunch") ||
                                    aiQuery.getString("query").contains("glucose") ||
                                    aiQuery.getString("query").contains("dinner") ||
                                    aiQuery.getString("query").contains("weight")) || savingRecord) {

                                Log.d("AI QUERY", "" + "Saving @@@@@@@@@@@@@");

                                savingRecord = true;
                                // The reply is passed as both arguments because here the reply
                                // itself carries the result.parameters.type and fulfillment speech
                                // that decodeResponseData reads from its first argument.
                                decodeResponseData(response, response);

                            } else {
                                getAiRequest(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("AI Error.Response", error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + appConfigClass.aiClientId);

                return headers;
            }
        };

        // 5 second timeout with no retries, so on a timeout this POST is not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        aiQueue.add(jsonObjectRequest);
    }

    /**
     * Forwards an aiQueryLink reply to aiRouter with the app origin and the static login token.
     * The forwarded object stays as requestObj, so decodeResponseData reads the intent type and
     * fulfillment speech from it and the data from the router reply.
     */
    public void getAiRequest(final JSONObject requestObj) {

        RequestQueue aiQueue = getRequestQueue();

        String url = appConfigClass.aiRouter;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, requestObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("AI Detail Response", "" + response.toString());
                        decodeResponseData(requestObj, response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("AI Error.Response", error.toString());

                        // Throwable.toString gives only the class name when there is no message,
                        // so this matches an AuthFailureError that has no message. Only then is
                        // the sign-in row added; other failures are only logged.
                        if (error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                            Date now = new Date();
                            String currentTime = formatter.format(now);
                            HashMap<String, String> tempObj = new HashMap<>();
                            tempObj.put("ChatMessage", "You Need To Sign In First To Use Our AI");
                            tempObj.put("Type", "Error");
                            tempObj.put("ChatTime", currentTime);
                            chatData.add(tempObj);
                            chatRoomListAdapter.notifyDataSetChanged();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return headers;
            }
        };

        // Volley's default timeout with no retries, so on a timeout this POST is not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        aiQueue.add(jsonObjectRequest);
    }

    /**
     * Dispatches on requestObj's result.parameters.type and appends rows built from responseObj.
     * Any exception in the main block, such as a missing key, a wrong value type or an unparsable
     * slot time, sets issuePresent and falls through to the fallback messages at the end. A type
     * that matches no branch adds nothing and is not treated as a failure.
     */
    private void decodeResponseData(final JSONObject requestObj, final JSONObject responseObj) {
        boolean issuePresent = false;
        try {
            String actionType = requestObj.getJSONObject("result").getJSONObject("parameters").getString("type");
            // patient_view_pref names which key of each record holds each value to show and gives
            // its label. The secondary and tertiary pairs are optional, and an empty key string
            // marks one as absent so that record field is not read. For example, primary_key "p"
            // with a record {"p":"72"} gives RecordPrimary "72".
            if (actionType.equalsIgnoreCase("record_get")) {
                JSONObject getVitalTempObj = responseObj.getJSONObject("speech");
                String patientVitalPrimaryKey = getVitalTempObj.getJSONObject("patient_view_pref").getString("primary_key");
                String patientVitalPrimaryField = getVitalTempObj.getJSONObject("patient_view_pref").getString("primary_field");
                String patientVitalSecondaryKey = "";
                String patientVitalSecondaryField = "";
                String patientVitalTernaryKey = "";
                String patientVitalTernaryField = "";
                if (getVitalTempObj.getJSONObject("patient_view_pref").has("secondary_key")) {
                    patientVitalSecondaryKey = getVitalTempObj.getJSONObject("patient_view_pref").getString("secondary_key");
                    patientVitalSecondaryField = getVitalTempObj.getJSONObject("patient_view_pref").getString("secondary_field");
                }
                if (getVitalTempObj.getJSONObject("patient_view_pref").has("tertiary_key")) {
                    patientVitalTernaryKey = getVitalTempObj.getJSONObject("patient_view_pref").getString("tertiary_key");
                    patientVitalTernaryField = getVitalTempObj.getJSONObject("patient_view_pref").getString("tertiary_field");
                }
                JSONArray recordsArr = getVitalTempObj.getJSONArray("records");
                for (int i = 0; i < recordsArr.length(); i++) {
                    JSONObject tempObj = recordsArr.getJSONObject(i);
                    HashMap<String, String> tempData = new HashMap<>();
                    tempData.put("RecordPrimary", tempObj.getString(patientVitalPrimaryKey));
                    tempData.put("RecordPrimaryField", patientVitalPrimaryField);
                    if (!patientVitalSecondaryKey.equals("")) {
                        tempData.put("RecordSecondary", tempObj.getString(patientVitalSecondaryKey));
                        tempData.put("RecordSecondaryField", patientVitalSecondaryField);
                    }
                    if (!patientVitalTernaryKey.equals("")) {
                        tempData.put("RecordTernary", tempObj.getString(patientVitalTernaryKey));
                        tempData.put("RecordTernaryField", patientVitalTernaryField);
                    }
                    tempData.put("Type", "ShowRecord");
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    Date now = new Date();
                    String currentTime = formatter.format(now);
                    // RecordTime is the time the row was built, not a time taken from the record.
                    tempData.put("RecordTime", currentTime);
                    chatData.add(tempData);
                }
                chatRoomListAdapter.notifyDataSetChanged();
            } else if (actionType.equalsIgnoreCase("consult_create")) {
                JSONObject consultData = responseObj.getJSONObject("speech");
                int numberOfDocsAvailable = consultData.getInt("dr_count");
                Log.d("Doctor Count", "" + numberOfDocsAvailable);
                // With more than one doctor, a prompt is shown followed by one row per doctor to
                // choose from. Otherwise the services of the single doctor are listed.
                if (numberOfDocsAvailable > 1) {
                    JSONArray docListData = consultData.getJSONArray("data");
                    HashMap<String, String> messageData = new HashMap<>();
                    messageData.put("ChatMessage", "Who would you like to consult?");
                    messageData.put("Type", "Error");
                    chatData.add(messageData);
                    chatRoomListAdapter.notifyDataSetChanged();

                    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                    for (int i = 0; i < docListData.length(); i++) {
                        jsonValues.add(docListData.getJSONObject(i));
                    }

                    // Orders doctors by first name using String.compareTo, which is
                    // case-sensitive, so "Zoe" sorts before "adam". If a lookup throws, any string
                    // not yet read stays empty and sorts first.
                    Collections.sort(jsonValues, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            String valA = "";
                            String valB = "";
                            try {
                                valA = a.getJSONObject("user").getString("fname");
                                valB = b.getJSONObject("user").getString("fname");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return valA.compareTo(valB);
                        }
                    });

                    // The sorted objects are written back into docListData index by index, so the
                    // rows built below follow name order.
                    for (int i = 0; i < jsonValues.size(); i++) {
                        docListData.remove(i);
                        docListData.put(i, jsonValues.get(i));
                    }

                    for (int k = 0; k < docListData.length(); k++) {
                        JSONObject dataObj = docListData.getJSONObject(k);
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("BookAptDocId", dataObj.getString("doctor_id"));
                        JSONObject docDetailObj = dataObj.getJSONObject("user");
                        tempObj.put("BookAptDocName", docDetailObj.getString("fname"));
                        JSONArray docSpecArr = docDetailObj.getJSONArray("specializations");
                        // Only the first specialization is shown. A doctor with an empty list
                        // throws, which sends the whole reply to the fallback.
                        JSONObject specObj = docSpecArr.getJSONObject(0);
                        tempObj.put("BookAptDocSpec", specObj.getString("specialization"));
                        tempObj.put("Type", "BookAptDocList");
                        chatData.add(tempObj);
                    }
                } else {
                    JSONArray dataObj = consultData.getJSONArray("data");
                    String fulfillmentSpeech = requestObj.getJSONObject("result").getJSONObject("fulfillment").optString("speech");
                    // optString gives "" when speech is missing, and this check then skips the
                    // speech row.
                    if (requestObj.getJSONObject("result").getJSONObject("fulfillment").has("speech")) {
                        SimpleDateFormat speechFormatter = new SimpleDateFormat("HH:mm");
                        String speechTime = speechFormatter.format(new Date());
                        HashMap<String, String> speechObj = new HashMap<>();
                        speechObj.put("ChatMessage", fulfillmentSpeech);
                        speechObj.put("ChatTime", speechTime);
                        speechObj.put("Type", "Error");
                        chatData.add(speechObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                    }
                    // Counted after the optional speech row, so the check below compares only the
                    // service rows.
                    int rowsBefore = chatData.size();
                    HashMap<String, String> tempObj = new HashMap<>();
                    for (int j = 0; j < dataObj.length(); j++) {
                        JSONObject serviceObj = dataObj.getJSONObject(j);
                        Log.d("AI Data Obj", serviceObj.toString());
                        tempObj = new HashMap<>();
                        tempObj.put("BookAptId", serviceObj.getString("id"));
                        tempObj.put("BookAptMinPerUse", serviceObj.getString("mins_per_use"));
                        tempObj.put("BookAptServiceId", serviceObj.getString("dr_service_id"));
                        // The price must be an integer; for example, 500 becomes "Rs. 500". A
                        // non-numeric price throws and ends the listing.
                        tempObj.put("BookAptChatPrice", "Rs. " + Integer.toString(serviceObj.getInt("price")));
                        tempObj.put("BookAptChatSubType", "2");
                        tempObj.put("Type", "BookApt");
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        Date now = new Date();
                        String currentTime = formatter.format(now);
                        tempObj.put("BookApptTime", currentTime);
                        tempObj.put("CommonServiceId", serviceObj.getJSONObject("prod_service").getString("service_id"));
                        if (serviceObj.getJSONObject("prod_service").getInt("service_id") == 3) {
                            tempObj.put("BookAptChatMessage", serviceObj.getJSONObject("prod_service").getString("alias"));
                        } else {
                            tempObj.put("BookAptChatMessage", serviceObj.getString("name"));
                        }
                        // Video and Clinic services are listed only when status is "1" and slots
                        // exist. They show the first slot's start and finish, reformatted from
                        // year-first with seconds to day-first without seconds. Instant Video
                        // shows "Check Now", and any other service shows its description.
                        if (serviceObj.getString("name").equalsIgnoreCase("Video") || serviceObj.getString("name").equalsIgnoreCase("Clinic")) {
                            if (serviceObj.getString("status").equalsIgnoreCase("1") && serviceObj.has("slots")) {
                                String value = serviceObj.getJSONObject("slots").getJSONArray("slots").getJSONObject(0).getString("start");
                                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date sTime = parser.parse(value);
                                tempObj.put("BookAptChatSlot", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(sTime));

                                value = serviceObj.getJSONObject("slots").getJSONArray("slots").getJSONObject(0).getString("finish");
                                parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date eTime = parser.parse(value);
                                tempObj.put("BookAptChatEndSlot", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(eTime));

                                chatData.add(tempObj);
                            }
                        } else if (serviceObj.getString("name").equalsIgnoreCase("Instant Video")) {
                            tempObj.put("BookAptChatSlot", "Check Now");
                            chatData.add(tempObj);
                        } else {
                            tempObj.put("BookAptChatSlot", serviceObj.getString("desc"));
                            chatData.add(tempObj);
                        }
                    }
                    // The message is shown when no service row was added, including when every
                    // Video or Clinic entry was skipped as unavailable.
                    if (chatData.size() == rowsBefore) {
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        Date now = new Date();
                        String currentTime = formatter.format(now);
                        HashMap<String, String> ttempObj = new HashMap<>();
                        ttempObj.put("ChatMessage", "No Service Available Yet");
                        ttempObj.put("ChatTime", currentTime);
                        ttempObj.put("Type", "Error");
                        chatData.add(ttempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                    } else {
                        chatRoomListAdapter.notifyDataSetChanged();
                    }
                }
            } else if (actionType.equalsIgnoreCase("record_insert")) {
                JSONObject resultObj = responseObj.getJSONObject("result");
                JSONArray contextNames = resultObj.getJSONArray("contexts");
                contextArray = new JSONArray();
                for (int l = 0; l < contextNames.length(); l++) {
                    JSONObject tempObj = contextNames.getJSONObject(l);
                    contextArray.put(tempObj.getString("name"));
                    Log.d("Context Array", contextArray.getString(l));
                }
                JSONObject paramsObj = resultObj.getJSONObject("parameters");
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                Date now = new Date();
                String currentTime = formatter.format(now);
                // Without a "Proceed" parameter, the speech asks for the next value and
                // savingRecord stays true, so the user's answer goes back through getAIQuery. Once
                // Proceed is present, this reply is forwarded to the router, and the router's
                // answer is decoded against it.
                if (!paramsObj.has("Proceed")) {
                    JSONObject fulfillmentObj = resultObj.getJSONObject("fulfillment");
                    HashMap<String, String> tempObj = new HashMap<>();
                    tempObj.put("ChatMessage", fulfillmentObj.getString("speech"));
                    tempObj.put("Type", "Error");
                    tempObj.put("ChatTime", currentTime);
                    chatData.add(tempObj);
                } else {
                    getAiRequest(responseObj);
                }
            } else if (actionType.equalsIgnoreCase("order_medicines")) {
                JSONObject orderObj = responseObj.getJSONObject("speech");
                JSONObject prescriptionObj = orderObj.getJSONObject("prescriptions");
                JSONObject patientViewObj = prescriptionObj.getJSONObject("patient_view_pref");
                String prescriptionKey1 = patientViewObj.getString("primary_key");
                String prescriptionKey2 = patientViewObj.getString("secondary_key");
                JSONArray recordsArr = prescriptionObj.getJSONArray("records");
                // Adds one Previous row per prescription record, each showing its position (the
                // second of three shows "2/3") and each carrying the same all_address details.
                for (int n = 0; n < recordsArr.length(); n++) {
                    JSONObject tempRecordObj = recordsArr.getJSONObject(n);
                    HashMap<String, String> tempObj = new HashMap<>();
                    tempObj.put("PrimaryVal", tempRecordObj.getString("" + prescriptionKey1));
                    tempObj.put("SecondaryVal", tempRecordObj.getString("218"));
                    tempObj.put("TernaryVal", tempRecordObj.getString("" + prescriptionKey2));
                    tempObj.put("Type", "OrderMed");
                    tempObj.put("OrderType", "Previous");
                    tempObj.put("OrderRecordId", tempRecordObj.getString("record_id"));
                    tempObj.put("OrderRecordImg", tempRecordObj.getString("url"));
                    tempObj.put("OrderTopText", "" + (n + 1) + "/" + recordsArr.length());
                    JSONObject allAddressObj = orderObj.getJSONObject("all_address");
                    tempObj.put("OrderAddId", allAddressObj.getString("id"));
                    tempObj.put("OrderAdd", allAddressObj.getString("address"));
                    JSONObject coloToAddObj = allAddressObj.getJSONObject("user_address");
                    tempObj.put("OrderContactPerson", coloToAddObj.getString("contact_person"));
                    tempObj.put("OrderContactNumber", coloToAddObj.getString("contact_phone"));
                    chatData.add(tempObj);
                }
                // A final Last row describes the most recent order with its own address, after the
                // prescription rows.
                JSONObject orderedMedObj = orderObj.getJSONObject("order");
                HashMap<String, String> tempObj = new HashMap<>();
                tempObj.put("PrimaryVal", orderedMedObj.getString("order_id"));
                tempObj.put("SecondaryVal", orderedMedObj.getString("created_at"));
                tempObj.put("TernaryVal", orderedMedObj.getString("status"));
                tempObj.put("Type", "OrderMed");
                tempObj.put("OrderRecordId", orderedMedObj.getString("record_id"));
                tempObj.put("OrderRecordImg", "");
                tempObj.put("OrderAddId", orderedMedObj.getString("address_id"));
                JSONObject orderedAddressObj = orderObj.getJSONObject("address");
                tempObj.put("OrderAdd", orderedAddressObj.getString("address"));
                JSONObject contactObj = orderedAddressObj.getJSONObject("user_address");
                tempObj.put("OrderContactPerson", contactObj.getString("contact_person"));
                tempObj.put("OrderContactNumber", contactObj.getString("contact_phone"));
                tempObj.put("OrderType", "Last");
                tempObj.put("OrderTopText", "Here is your last order. Please click it if you want to repeat it");
                chatData.add(tempObj);
            } else if (actionType.equalsIgnoreCase("delay_intimation")) {
                // delay_intimation
                if (responseObj.has("speech")) {
                    // An object speech gives a DelayIntimate row, keeps the affected appointment
                    // ids as a JSON array string, and ends saving mode. A string speech gives a
                    // plain message, and any other speech type adds nothing.
                    if (responseObj.get("speech") instanceof JSONObject) {
                        JSONObject delayObj = responseObj.getJSONObject("speech");
                        String message = delayObj.getString("desp");
                        savingRecord = false;
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("ChatMessage", message);
                        tempObj.put("ChatStatus", delayObj.getString("status"));
                        tempObj.put("DelayApptIds", delayObj.getJSONArray("apptIds").toString());
                        tempObj.put("DelayAmt", delayObj.getString("delay"));
                        tempObj.put("DelayUnit", delayObj.getString("unit"));
                        tempObj.put("Type", "DelayIntimate");
                        chatData.add(tempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                    }
                    if (responseObj.get("speech") instanceof String) {
                        String message = responseObj.getString("speech");
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("ChatMessage", message);
                        tempObj.put("ChatTime", "");
                        tempObj.put("Type", "Error");
                        chatData.add(tempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                    }
                }
            }
            // This single notify covers the branches that append rows without notifying, such as
            // record_insert and order_medicines.
            chatRoomListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            issuePresent = true;
        }


        // In saving mode, the reply's own speech from result.fulfillment and/or a top-level speech
        // string is shown and saving mode ends. If the speech mentions "weight records" or
        // "glucose records", the reply is forwarded to the router to fetch those records. If the
        // reply has neither key, nothing is shown and saving mode stays on.
        if (issuePresent) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                Date now = new Date();
                String currentTime = formatter.format(now);
                String message = "";
                if (savingRecord) {
                    if (responseObj.has("result")) {
                        String temp = responseObj.getJSONObject("result").getJSONObject("fulfillment").getString("speech");
                        savingRecord = false;
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("ChatMessage", temp);
                        tempObj.put("ChatTime", currentTime);
                        tempObj.put("Type", "Error");
                        chatData.add(tempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                        if (temp.contains("weight records") || temp.contains("glucose records") ) {
                            getAiRequest(responseObj);
                        }
                    }
                    if (responseObj.has("speech")) {
                        String temp = responseObj.getString("speech");
                        savingRecord = false;
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("ChatMessage", temp);
                        tempObj.put("ChatTime", currentTime);
                        tempObj.put("Type", "Error");
                        chatData.add(tempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                        if (temp.contains("weight records") || temp.contains("glucose records") ) {
                            getAiRequest(responseObj);
                        }
                    }
                } else {
                    // optString gives "" if fulfillment has no speech, and the apology below is
                    // shown instead.
                    message = requestObj.getJSONObject("result").getJSONObject("fulfillment").optString("speech");
                    // Outside saving mode, the forwarded request's speech is shown, followed by
                    // the router's speech when the message mentions "glucose records". If
                    // responseObj has no speech string, that second row is skipped by the catch
                    // below, and the first row stays.
                    if (requestObj.getJSONObject("result").getJSONObject("fulfillment").has("speech")) {
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("ChatMessage", message);
                        tempObj.put("ChatTime", currentTime);
                        tempObj.put("Type", "Error");
                        chatData.add(tempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                        if (message.contains("glucose records")) {
                            HashMap<String, String> tempObj2 = new HashMap<>();
                            tempObj2.put("ChatMessage", responseObj.getString("speech"));
                            tempObj2.put("ChatTime", currentTime);
                            tempObj2.put("Type", "Error");
                            chatData.add(tempObj2);
                            chatRoomListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        message = "Sorry, didn't get you. Please try again.\n\n If you need any help type or say help.";
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("ChatMessage", message);
                        tempObj.put("ChatTime", currentTime);
                        tempObj.put("Type", "Error");
                        chatData.add(tempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the help text with a GET that carries the user's language code, puts the
     * assistance_intro string in front of it and adds the result as one row. The application
     * object must be a LanguagePreGlobalValue for the cast to succeed, and request failures are
     * only logged.
     */
    private void getAIHelp() {

        RequestQueue aiQueue = getRequestQueue();

        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getContext().getApplicationContext();

        String url = appConfigClass.aiHelp + "?lang=" + languagePreGlobalValue.getLangPreCode();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("AI Help Response", "" + response.toString());

                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                            Date now = new Date();
                            String currentTime = formatter.format(now);
                            String temp = response.getString("response");
                            temp = getResources().getString(R.string.assistance_intro) + temp;
                            HashMap<String, String> tempObj = new HashMap<>();
                            tempObj.put("ChatMessage", temp);
                            tempObj.put("ChatTime", currentTime);
                            tempObj.put("Type", "Error");
                            chatData.add(tempObj);
                            chatRoomListAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("AI Help Error.Response", error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };

        aiQueue.add(jsonObjectRequest);
    }


    /**
     * Request codes: 100 tags the microphone permission request that onRequestPermissionsResult
     * checks, and 101 is compared in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * True while aiService is listening. In mic mode, the send button uses it to choose between
     * starting and stopping.
     */
    private boolean inListeningMode = false;

    /**
     * Runs the text request off the main thread. A service exception gives null, and then an
     * error message is shown in the chat.
     */
    public class SendTextAIRequest extends AsyncTask<ai.api.model.AIRequest, Void, ai.api.model.AIResponse> {
        @Override
        protected ai.api.model.AIResponse doInBackground(ai.api.model.AIRequest... aiRequests) {
            // Only the first request passed to execute is sent.
            final ai.api.model.AIRequest request = aiRequests[0];
            try {
                final ai.api.model.AIResponse response = aiDataService.request(request);
                return response;
            } catch (ai.api.AIServiceException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(ai.api.model.AIResponse response) {
            if (response != null) {
                Log.d("AI Text Query", "!!!!!!!!!!!!!!");
                ai.api.model.Result result = response.getResult();
                try {
                    // Overwrites the shared body's fields on each turn, so the session id from
                    // this response is the one the later saving steps reuse.
                    aiQuery.put("lang", "en");
                    aiQuery.put("timezone", "Aisa/Almaty");
                    aiQuery.put("sessionId", response.getSessionId());
                    aiQuery.put("query", "" + result.getResolvedQuery());
                    getAIQuery(aiQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                HashMap<String, String> tempObj = new HashMap<>();
                tempObj.put("ChatMessage", "Sorry, something went wrong. Please try again.");
                tempObj.put("ChatTime", formatter.format(new Date()));
                tempObj.put("Type", "Error");
                chatData.add(tempObj);
                chatRoomListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the single microphone permission; onError checks its first entry.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.RECORD_AUDIO};
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            // Counts as granted only if every result is granted. An empty result array, as when
            // the request is interrupted, leaves it false and shows the toast.
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
            if (allgranted) {
                // Once the permission is granted, listening starts right away, just as it does
                // after a mic-mode click.
                aiService.startListening();
                Drawable mDrawable = getResources().getDrawable(R.drawable.ic_close).getConstantState().newDrawable();
                mDrawable.mutate();
                mDrawable.setColorFilter(getResources().getColor(R.color.colorDanger), PorterDuff.Mode.SRC_IN);
                aiSendRequest.setImageDrawable(mDrawable);
                inListeningMode = true;
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.you_have_to_give_mice_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(getContext(), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }
    /**
     * Stores the chosen doctor's name and the static doctor id, puts the id into the last
     * aiQueryLink reply as selected_doctor, and sends that reply to the router again; the router's
     * answer is decoded with the same type parameter. The name is saved before the id is parsed,
     * so a non-numeric id still stores the name but sends nothing.
     */
    public void getDocDetail(String docID, String docName) {
        try {
            Log.d("Doctor Selected", "" + docID);
            SharedPreferences.Editor docEditor = sharedPreferences.edit();
            docEditor.putString(appConfigClass.docName, docName);
            docEditor.apply();
            AppConfigClass.doctorId = Integer.parseInt(docID);
            aiQueryResponse.getJSONObject("result").getJSONObject("parameters").put("selected_doctor", "" + docID);
            getAiRequest(aiQueryResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the next id in the running cancellation batch. The timer task advances and resets
     * it, and cancelAppointment's success handler compares against it.
     */
    int pos = 0;

    /**
     * Posts one cancellation. The success row appears only if pos equals the batch size when a
     * reply arrives. With two ids, the ticks at 0.5 s and 3.5 s send them and leave pos at 2, so a
     * reply to the second that arrives before the 6.5 s tick resets pos shows the message, and a
     * later reply does not. Each failure shows a toast.
     */
    public void cancelAppointment(final JSONObject jObj, final int apptArrLength) {

        RequestQueue cancelAppointmentQueue = getRequestQueue();
        String url = appConfigClass.cancelAppointment;

        JsonObjectRequest cancelApptRequest = new JsonObjectRequest(Request.Method.POST, url, jObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("Appointment Cancel ", "" + response.getString("response"));
                    if (apptArrLength == pos) {
                        HashMap<String, String> tempObj = new HashMap<>();
                        tempObj.put("ChatMessage", "Appointments have been cancelled successfully");
                        tempObj.put("ChatTime", "");
                        tempObj.put("Type", "Error");
                        chatData.add(tempObj);
                        chatRoomListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                Toast.makeText(getContext(), getResources().getString(R.string.appointment_couldnot_cancel), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        cancelAppointmentQueue.add(cancelApptRequest);
        cancelApptRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Takes a JSON array of appointment ids, such as "[12,15]", and cancels them one per timer
     * tick: the first after 500 ms, then one every 3000 ms, each on the UI thread. The tick after
     * the last id cancels the timer. Invalid JSON is caught before the timer is touched, leaving
     * only the wait message.
     */
    public void cancelAppt(String apptJson) {

        HashMap<String, String> tempObj = new HashMap<>();
        tempObj.put("ChatMessage", "Please wait while we cancel your appointments..");
        tempObj.put("ChatTime", "");
        tempObj.put("Type", "Error");
        chatData.add(tempObj);
        chatRoomListAdapter.notifyDataSetChanged();

        try {
            final JSONArray apptArr = new JSONArray(apptJson);

            // Stops any batch still running and replaces the timer field, so each call creates a
            // new timer for its own batch.
            cancelApptTimer.cancel();
            pos = 0;
            cancelApptTimer = new Timer();
            cancelApptTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // While the fragment is detached, ticks do nothing and pos does not advance.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(pos < apptArr.length()) {
                                        JSONObject tempObj = new JSONObject();
                                        // Ids must be integers. A non-integer throws, which stops
                                        // the timer and resets pos, so the rest of the batch is
                                        // not sent.
                                        tempObj.put("appId", apptArr.getInt(pos));
                                        tempObj.put("cancel", "5");
                                        cancelAppointment(tempObj, apptArr.length());
                                        Log.d("Canceling Appt", "*********" + apptArr.getInt(pos));
                                        pos++;
                                    } else {
                                        cancelApptTimer.cancel();
                                        pos = 0;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cancelApptTimer.cancel();
                                    pos = 0;
                                }
                            }
                        });
                    }
                }
            }, 500, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
