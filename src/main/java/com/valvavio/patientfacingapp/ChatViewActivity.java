/*
 * Shows one chat. On creation it reads the chat id, name, ChatDocId and type from the intent and
 * loads the message history with a GET request. If that response carries a token, it also connects
 * a real-time Session whose "TextChat" signals append incoming messages. Sending a message appends
 * it locally, signals it over the session and then POSTs it to the server; shared data returned
 * from ChatFunctionActivity is only appended locally. msgListData is the adapter's backing list,
 * so every change to it is followed by notifyDataSetChanged. Leaving by Back or Up disconnects the
 * session and returns the last message and chat id as the result.
 */
package com.valvavio.patientfacingapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.opentok.android.Connection;
import com.opentok.android.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatViewActivity extends AppCompatActivity implements Session.SignalListener {

    private ListView msgListView;
    private FloatingActionButton sendMsg;
    private EditText chatViewMsgBox;
    private RelativeLayout chatViewOptionLayout;
    private RelativeLayout addRecordLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout viewRecordLayout;
    private RelativeLayout chatBottomLayout;
    private FloatingActionButton addRecord;
    private FloatingActionButton share;
    private FloatingActionButton viewRecord;
    private FloatingActionButton recordAction;
    private RelativeLayout rootLayout;


    private String chatId;
    private String chatName;
    private String docId;
    /**
     * Starts empty, so leaving before any message is loaded, sent or received returns "" as
     * last_message.
     */
    private String lastMessage="";

    private TextView emptyText;
    private ProgressBar loader;

    /**
     * Each row map has Type ("Self" for the patient's own messages, "Error" for the other side),
     * ChatMessage and ChatTime; only "Self" rows also carry ChatRead.
     */
    private ArrayList<HashMap<String,String>> msgListData;

    private ChatRoomListAdapter chatRoomListAdapter;
    private AppConfigClass appConfigClass;

    // The application-wide queue is never stopped, so a message sent just before leaving the
    // screen still reaches the server.
    private RequestQueue getSharedRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }



    /**
     * These are filled only when the history response contains "token". Until then mSession stays
     * null, and every session call below is skipped.
     */
    private String CHAT_TOKEN = "";
    private String CHAT_SESSION = "";
    private String API_KEY = "";
    private Session mSession;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view);

        // ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Creating objects
        msgListView=findViewById(R.id.chatViewMsgList);
        sendMsg=findViewById(R.id.chatViewSendMsg);
        chatViewMsgBox=findViewById(R.id.chatViewMsgBox);
        chatViewOptionLayout=findViewById(R.id.chatViewOptionLayout);
        addRecordLayout=findViewById(R.id.chatViewAddOptionLayout);
        shareLayout=findViewById(R.id.chatViewShareOptionLayout);
        viewRecordLayout=findViewById(R.id.chatViewViewOptionLayout);
        addRecord=findViewById(R.id.chatViewAddFab);
        share=findViewById(R.id.chatViewShareFab);
        viewRecord=findViewById(R.id.chatViewViewFab);
        rootLayout=findViewById(R.id.chatViewRootLayout);
        chatBottomLayout=findViewById(R.id.chatViewBottomLayout);

        emptyText=findViewById(R.id.chatViewEmptyText);
        loader=findViewById(R.id.chatViewLoader);


        // Initialising objects
        appConfigClass=new AppConfigClass();

        msgListData =new ArrayList<HashMap<String, String>>();
        // The adapter gets this same list instance, so rows appended later appear once
        // notifyDataSetChanged is called.
        chatRoomListAdapter=new ChatRoomListAdapter(ChatViewActivity.this, msgListData,null);
        msgListView.setAdapter(chatRoomListAdapter);

        // Getting Chat ID from Intent and setting Title
        chatId=getIntent().getStringExtra("ChatId");
        chatName=getIntent().getStringExtra("ChatName");
        docId=getIntent().getStringExtra("ChatDocId");
        String chatType=getIntent().getStringExtra("ChatType");

        getSupportActionBar().setTitle(chatName);

        // Setting chat id to chatId globally in AppConfigClass
        AppConfigClass.chatId=chatId;


        // Floating Action Button
        recordAction = findViewById(R.id.chatViewRecordAction);



        // Hiding Text Message Layout if chat is from Past
        if(chatType.equalsIgnoreCase("Past")){
            chatBottomLayout.setVisibility(View.GONE);
        }



        // Adding white color to drawables of FloatingActionButtons
        Drawable addRecordDrawable=getResources().getDrawable(R.drawable.ic_add).getConstantState().newDrawable();
        addRecordDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        addRecord.setImageDrawable(addRecordDrawable);

        Drawable shareDrawable=getResources().getDrawable(R.drawable.ic_share).getConstantState().newDrawable();
        shareDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        share.setImageDrawable(shareDrawable);

        Drawable viewRecordDrawable=getResources().getDrawable(R.drawable.ic_info).getConstantState().newDrawable();
        viewRecordDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        viewRecord.setImageDrawable(viewRecordDrawable);

        Drawable sendMsgDrawable=getResources().getDrawable(R.drawable.ic_send).getConstantState().newDrawable();
        sendMsgDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sendMsg.setImageDrawable(sendMsgDrawable);

        Drawable recordActionDrawable=getResources().getDrawable(R.drawable.ic_menu_more).getConstantState().newDrawable();
        recordActionDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        recordAction.setImageDrawable(recordActionDrawable);


        // Getting message List from API
        getChatMessage();


        /*
        *
        * Click Listener for Sending message and Receiving message
        * */

        // Sending Message
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty box is ignored, but text made only of spaces is still sent.
                    if(!chatViewMsgBox.getText().toString().equals("")){

                        JSONObject msgJsonObject=new JSONObject();
                        msgJsonObject.put("chat_id",chatId);
                        msgJsonObject.put("recipient_id",docId);
                        msgJsonObject.put("message",chatViewMsgBox.getText().toString());

                        HashMap<String,String> msgData=new HashMap<>();
                        msgData.put("Type","Self");
                        msgData.put("ChatMessage",msgJsonObject.getString("message"));
                        // Uses the same "dd MMM yy HH:mm" pattern as the rows built from history,
                        // so local and loaded rows look alike.
                        msgData.put("ChatTime",new SimpleDateFormat("dd MMM yy HH:mm").format(new Date()));
                        // A new message is marked as not yet read by the recipient.
                        msgData.put("ChatRead","0");

                        msgListData.add(msgData);

                        Log.d("Message Obj",msgJsonObject.toString());

                        // Updating Adapter
                        chatRoomListAdapter.notifyDataSetChanged();

                        // Setting last message for returning to message list activity
                        lastMessage=chatViewMsgBox.getText().toString();

                        // Writing message to Doctor Patient Channel
                        if(mSession!=null){
                            mSession.sendSignal("TextChat", chatViewMsgBox.getText().toString());
                        }

                        // Making message list layout visible
                        emptyText.setVisibility(View.GONE);

                        // The box is cleared only after its text has been copied into
                        // msgJsonObject, which is what sendMsg posts below.
                        chatViewMsgBox.setText("");
                        chatViewMsgBox.setHint(getResources().getString(R.string.type_a_message));

                        // Sending message object to API url
                        sendMsg(msgJsonObject);
                    }
                }catch (Exception e){
                    // Any exception is only printed, so steps already done, such as the local row
                    // or the signal, are not undone.
                    e.printStackTrace();
                }
            }
        });


        /* Global OnClick Listener for Hiding Chat options   */

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatViewOptionLayout.setVisibility(View.GONE);
            }
        });



        /* OnClick Listener for Record Add to Chat */

        addRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the static chat id before RecordsActivity opens in add mode (RecordAdd 1)
                // with this activity named as the caller.
                AppConfigClass.chatId=chatId;

                Intent intent=new Intent(ChatViewActivity.this,RecordsActivity.class);
                intent.putExtra("RecordAdd",1);
                intent.putExtra("ActivityName","ChatViewActivity");
                startActivity(intent);
            }
        });


        /* OnClick Listener to Open Chat Share Options and Start Activity for Results */

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ChatViewActivity.this,ChatFunctionActivity.class);
                // Request code 1 is handled in onActivityResult, which expects "share_data" in the
                // result.
                startActivityForResult(intent,1);
            }
        });


        /* OnClick Listener to Open Records Activity */

        viewRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recordIntent=new Intent(ChatViewActivity.this,RecordsActivity.class);
                startActivity(recordIntent);
            }
        });




        /*
        * Global OnClick Listener for Opening Record Functionality of Chat
        *
        * */

        recordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the record options between visible and gone; a tap on the root
                // layout also hides them.
                if(chatViewOptionLayout.getVisibility()==View.VISIBLE){
                    chatViewOptionLayout.setVisibility(View.GONE);
                }else {
                    chatViewOptionLayout.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // The Up button follows the same path as onBackPressed: it disconnects, returns
                // last_message and chat_id with RESULT_OK, and finishes.
                if(mSession!=null){
                    mSession.disconnect();
                }

                Intent backMsgIntent=new Intent();
                backMsgIntent.putExtra("last_message",lastMessage);
                backMsgIntent.putExtra("chat_id",chatId);
                setResult(RESULT_OK, backMsgIntent);
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        if(mSession!=null){
            mSession.disconnect();
        }

        // The result is always RESULT_OK, even when nothing was sent. last_message is then the
        // latest loaded, sent or received message, or "".
        Intent backMsgIntent=new Intent();
        backMsgIntent.putExtra("last_message",lastMessage);
        backMsgIntent.putExtra("chat_id",chatId);
        setResult(RESULT_OK, backMsgIntent);
        finish();

    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without Back or Up (a rotation, say) leaves its session here.
        if(mSession!=null){
            // Disconnecting again after Back or Up has already done so is left to the Session
            // library.
            mSession.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The options panel is hidden after any returned result, whatever its code.
        chatViewOptionLayout.setVisibility(View.GONE);

        if (requestCode == 1) {


            if(resultCode == RESULT_OK){


                // "share_data" must be a JSON array string, and each element is placed on its own
                // line under the header. For example, ["a","b"] gives "Shared Data:\na\nb\n".
                Bundle bundle=data.getExtras();

                if(bundle!=null){
                    try {
                        JSONArray dataArray=new JSONArray(bundle.getString("share_data"));

                        // Adding shared data to msgList

                        String sharedData="Shared Data:\n";

                        for (int i=0;i<dataArray.length();i++){
                            sharedData+=dataArray.getString(i)+"\n";
                        }

                        // The shared data is only shown locally. It is not posted or signalled
                        // here, and lastMessage is left unchanged.
                        HashMap<String,String> msgMap=new HashMap<>();
                        msgMap.put("Type","Self");
                        msgMap.put("ChatMessage",sharedData);
                        msgMap.put("ChatTime",new SimpleDateFormat("dd MMM yy HH:mm").format(new Date()));
                        msgMap.put("ChatRead","0");

                        // Updating Msg List Array
                        msgListData.add(msgMap);

                        // Updating Chat List UI
                        chatRoomListAdapter.notifyDataSetChanged();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                System.out.println("RESULT CANCELLED");
            }
        }
    }

    /**
     * Get ChatRoom Msg
     */
    private void getChatMessage(){
        // One shared request queue is used for every call.
        RequestQueue chatMsgListRequestQueue=getSharedRequestQueue();

        LanguagePreGlobalValue lang=(LanguagePreGlobalValue)getApplicationContext();
        // The chat id and language code are added to the query string as they are, with no URL
        // encoding.
        final String apiUrl=appConfigClass.getChatData+"?chat_id="+chatId+"&lang="+lang.getLangPreCode();

        // The placeholder text and loader stay visible until the success or error callback hides
        // them.
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("Fetching your messages...");
        loader.setVisibility(View.VISIBLE);

        JsonObjectRequest chatListJsonObjectRequest=new JsonObjectRequest(Request.Method.GET, apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response carries the chat session token, so it is not logged
                        Log.d("Chat data Response","Response received");
                        emptyText.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);


                        try {
                            JSONObject resObj=response.getJSONObject("response");
                            JSONArray msgArray=resObj.getJSONArray("chatMsgs");
                            // An empty history shows a prompt instead of the list.
                            if(msgArray.length()>0){
                                for (int i=0;i<msgArray.length();i++){
                                    HashMap<String,String> msgData=new HashMap<>();
                                    JSONObject msgObject=msgArray.getJSONObject(i);

                                    // The sender is compared with the static patientId. A match
                                    // becomes a "Self" row with the server's read flag; any other
                                    // sender becomes an "Error" row without ChatRead, the same
                                    // type onSignalReceived uses for incoming messages.
                                    if(msgObject.getInt("sender_id")==AppConfigClass.patientId){
                                        msgData.put("Type","Self");

                                        msgData.put("ChatMessage",msgObject.getString("message"));
                                        String timestamp=msgObject.getString("tstamp");

                                        // Timestamps must be "yyyy-MM-dd HH:mm:ss". A parse
                                        // failure jumps to the catch below, which shows the
                                        // failure text.
                                        Date chatDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp);
                                        String readableDate=new SimpleDateFormat("dd MMM yy HH:mm").format(chatDate);

                                        msgData.put("ChatTime",readableDate);
                                        msgData.put("ChatRead",msgObject.getString("read_by_recipient"));

                                        msgListData.add(msgData);
                                    }else {
                                        msgData.put("Type","Error");

                                        msgData.put("ChatMessage",msgObject.getString("message"));
                                        String timestamp=msgObject.getString("tstamp");

                                        Date chatDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp);
                                        String readableDate=new SimpleDateFormat("dd MMM yy HH:mm").format(chatDate);

                                        msgData.put("ChatTime",readableDate);


                                        msgListData.add(msgData);

                                    }

                                    // Overwritten on each pass, so it ends as the message at the
                                    // end of the array.
                                    lastMessage=msgObject.getString("message");

                                }

                                chatRoomListAdapter.notifyDataSetChanged();

                            }else {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("Type to send a message");
                            }



                            // Getting Chat data of chat and setting data to signal channel
                            if (resObj.has("token")) {

                                CHAT_TOKEN = resObj.getString("token");
                                CHAT_SESSION = resObj.getString("chatSession");
                                API_KEY = resObj.getString("apiKey");

                                mSession = new Session.Builder(ChatViewActivity.this, API_KEY, CHAT_SESSION).build();
                                mSession.setSignalListener(ChatViewActivity.this);
                                mSession.connect(CHAT_TOKEN);
                            }


                            // "otherUser" is required. If it is missing, the catch below shows the
                            // failure text even though the messages and session were already set
                            // up.
                            JSONObject otherUser=resObj.getJSONObject("otherUser");
                            // Records shared from this chat go to its doctor
                            AppConfigClass.doctorId = otherUser.getInt("id");
                            String doctorName = otherUser.getString("fname");
                            // Replaces the intent's chat name with the other user's first name.
                            getSupportActionBar().setTitle(doctorName);



                        }catch (Exception e){
                            e.printStackTrace();
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("Failed to retrieve your messages. Try again later");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Chat data Error",error.toString());
                emptyText.setVisibility(View.VISIBLE);
                // On a network or HTTP error the loader is hidden and the failure text replaces
                // the placeholder.
                loader.setVisibility(View.GONE);
                emptyText.setText("Failed to retrieve your messages. Try again later");
            }
        }){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // add headers <key,value>
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                // The bearer token comes from the static loginToken, and sendMsg builds the same
                // three headers.
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        chatMsgListRequestQueue.add(chatListJsonObjectRequest);
    }





    /**
     * Sending Message to API
     */

    private void sendMsg(JSONObject msgObject){
        RequestQueue sendMsgRequestQueue=getSharedRequestQueue();

        String sendMsgUrl=appConfigClass.sendChatMsg;

        // Success is only logged, because the message was already shown before this request was
        // made.
        final JsonObjectRequest sendMsgRequest=new JsonObjectRequest(Request.Method.POST, sendMsgUrl, msgObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Send Msg Response",response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Send Msg Error.Response",error.toString());
                NetworkResponse networkResponse = error.networkResponse;
                // A toast appears only for status 400 or 422 with a body whose JSON has "message".
                // Every other failure, including one with no response, is only logged, and the
                // local row stays.
                if (networkResponse != null && networkResponse.data != null) {
                    switch (networkResponse.statusCode) {
                        case 400:

                            String json400 = null;
                            json400 = new String(networkResponse.data);

                            String errorMessage400 = trimMessage(json400, "message");

                            if(errorMessage400!=null){
                                displayMessage(errorMessage400);
                            }

                            break;
                        case 422:

                            String json422 = null;
                            json422 = new String(networkResponse.data);

                            String errorMessage422 = trimMessage(json422, "message");

                            if(errorMessage422!=null){
                                displayMessage(errorMessage422);
                            }

                            break;


                    }
                }
            }
        }){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // add headers <key,value>
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        // A 30 s timeout with no retries, so on a timeout the message is not sent
        // again.
        sendMsgRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        sendMsgRequestQueue.add(sendMsgRequest);
    }


    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        // Session signals also reach their sender, so the sender's own messages are dropped here
        // because sendMsg already added them locally. A signal that the server sent has no
        // connection.
        boolean remote = connection == null || !connection.equals(mSession.getConnection());
        // mSession is read here, so this assumes the signal arrives on the session built in
        // getChatMessage.
        Log.d("Remote Connection", remote + "");
        // process the message if not sent from here
        if (remote)
            if (type.equals("TextChat")) {
                // Only "TextChat" signals are handled, and each becomes an "Error" row stamped
                // with the local time of arrival.
                Log.d("Received Data", data);
                // Setting Layout
                HashMap<String, String> addTextMessage = new HashMap<>();
                addTextMessage.put("Type", "Error");
                addTextMessage.put("ChatMessage", data);
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy HH:mm");
                String dateStr = formatter.format(date);
                addTextMessage.put("ChatTime", dateStr);

                // A received message becomes the last_message returned when the screen closes.
                lastMessage=data;

                msgListData.add(addTextMessage);

                // Updating Chat List UI
                chatRoomListAdapter.notifyDataSetChanged();
            }
    }



    /*
    * Trimming Message and returning to function
    * */

    public String trimMessage(String json,String key){
        // Returns the string under key in a JSON object body, for example "x" for {"message":"x"}
        // with key "message". It returns null when the body is not a JSON object or the key is
        // missing, so callers skip the toast.
        String trimmedString;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    /*
    * Display Message
    * */

    public void displayMessage(String toastString){
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG).show();
    }
}
