/*
 * Handles a tap on a OneSignal notification by reading the payload's additionalData and starting
 * an activity. For a button press the target is chosen by the action id, and for a plain tap by
 * the payload's push_type; each branch copies specific payload keys into intent extras. The
 * join_capture branch waits for a telephony call-state listener to report an idle line before
 * opening the video screen, tracking calls seen in callCurrentState. The pdf_library branches call
 * getPdfImage, which posts the PDF URL to a configured endpoint and opens the URL it returns. A
 * library push that arrives while the app is in the background is saved to shared preferences
 * instead of being opened.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppNotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
    private Activity activity;
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    LanguagePreGlobalValue globalVariable;
    /**
     * 0 means no call seen, 1 ringing seen, 2 off-hook seen; it is a field, so every call-state
     * listener this handler creates reads and writes the same value.
     */
    private int callCurrentState = 0;

    public AppNotificationOpenHandler(Activity activity) {
        this.activity = activity;
        // Casts the application context, so the application object must be a
        // LanguagePreGlobalValue or construction throws ClassCastException.
        globalVariable = (LanguagePreGlobalValue) activity.getApplicationContext();
        this.appConfigClass = new AppConfigClass();
        // Preferences file used by the background user_library branch.
        this.sharedPreferences = activity.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
    // ActionTaken means a notification button was pressed; any other type is treated as a plain
    // open and routed by push_type.
    OSNotificationAction.ActionType actionType = result.action.type;
    JSONObject data = result.notification.payload.additionalData;
    Log.d("Noti","***********");
    // With no additionalData nothing is opened.
    if(data != null) {
        Log.d("Notification Data", data.toString());
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            // Action ids are compared case-insensitively, and an id matching no branch opens
            // nothing.
            if (result.action.actionID.equalsIgnoreCase("library_capture")) {
                Intent intent = new Intent(activity, LibraryViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // optInt gives 0 when contentId is missing or not numeric.
                intent.putExtra("article_id", (data.optInt("contentId")));
                activity.startActivity(intent);

            } else if (result.action.actionID.equalsIgnoreCase("join_capture")) {
                TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // The video call is only opened while no phone call is ringing or active
                PhoneStateListener callStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        // Example: if a call is ringing when the button is tapped, the first
                        // callback sets 1 and shows the toast. The later idle callback only resets
                        // the state and unregisters, so the video screen never opens and the user
                        // must tap again.
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            callCurrentState = 1;
                            Toast.makeText(activity.getApplicationContext(), "You can't place a video call if you're already on a phone call.", Toast.LENGTH_LONG).show();
                        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            callCurrentState = 2;
                            Toast.makeText(activity.getApplicationContext(), "You can't place a video call if you're already on a phone call.", Toast.LENGTH_LONG).show();
                        } else if (callCurrentState == 1 || callCurrentState == 2) {
                            // The call has ended: the state is cleared and this listener is done.
                            callCurrentState = 0;
                            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                        } else {
                            // Idle with no call seen: unregistering first keeps later idle
                            // callbacks from starting a second VideoActivity.
                            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                            Intent intent = new Intent(activity, VideoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // optString gives an empty string when apptId is absent.
                            intent.putExtra("AppointmentId", data.optString("apptId"));
                            activity.startActivity(intent);
                        }
                    }
                };
                // On registration the listener is called at once with the current call state, so
                // an idle line launches the video immediately.
                mTelephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            } else if (result.action.actionID.equalsIgnoreCase("view_capture")) {
                Intent intent = new Intent(activity, RecordsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Sent as an int under "DocID", 0 when user_id is missing or not numeric.
                intent.putExtra("DocID", (data.optInt("user_id")));
                activity.startActivity(intent);

            } else if (result.action.actionID.equalsIgnoreCase("chat_capture")) {
                Intent intent = new Intent(activity, ChatViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("ChatId", data.optString("chatId"));
                // The chat name is always empty and the type always "Active"; the same extras are
                // built in the user_chat branch.
                intent.putExtra("ChatName", "");
                intent.putExtra("ChatType", "Active");
                intent.putExtra("ChatDocId", data.optString("userId"));
                activity.startActivity(intent);

            } else if (result.action.actionID.equalsIgnoreCase("order_capture")) {
                Intent intent = new Intent(activity, MedicineOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            } else if (result.action.actionID.equalsIgnoreCase("patho_view")) {
                Intent intent = new Intent(activity, PathologyOrderDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // A missing or non-numeric order_id makes optString return text that parseInt
                // rejects, and the NumberFormatException propagates out of notificationOpened.
                intent.putExtra("OrderId",Integer.parseInt(data.optString("order_id")));
                activity.startActivity(intent);
            } else if (result.action.actionID.equalsIgnoreCase("pdf_library")) {
                 // Nothing opens until the asynchronous request in getPdfImage answers.
                 getPdfImage(data.optString("pdf_url"));
            }

        } else {
            // A missing push_type yields an empty string, which matches no branch, so nothing
            // opens.
            if (data.optString("push_type").equalsIgnoreCase("user_chat")){
                Intent intent = new Intent(activity, ChatViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("ChatId", data.optString("chatId"));
                intent.putExtra("ChatName", "");
                intent.putExtra("ChatType", "Active");
                intent.putExtra("ChatDocId", data.optString("userId"));
                activity.startActivity(intent);
            } else if (data.optString("push_type").equalsIgnoreCase("user_push")) {
                Intent intent = new Intent(activity, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } else if (data.optString("push_type").equalsIgnoreCase("user_library")) {
                // Return values 1 and 2 store the article in preferences and start nothing; any
                // other value opens LibraryViewActivity directly. commit writes synchronously
                // before returning.
                if(globalVariable.isApplicationInTheBackground(activity)==1 || globalVariable.isApplicationInTheBackground(activity)==2) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LibraryViewActivity", "LibraryViewActivity");
                editor.putInt("article_id", (data.optInt("contentId")));
                editor.commit();
                } else {
                    Intent intent = new Intent(activity, LibraryViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("article_id", (data.optInt("contentId")));
                    activity.startActivity(intent);
                }
            } else if (data.optString("push_type").equalsIgnoreCase("order_placed")) {
                Intent intent = new Intent(activity, MedicineOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } else if (data.optString("push_type").equalsIgnoreCase("share_encounter")) {
                Intent intent = new Intent(activity, RecordEncountersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The key here is "DocId" with the doctor_id string, unlike the int "DocID" extra
                // of view_capture.
                intent.putExtra("DocId", data.optString("doctor_id"));
                activity.startActivity(intent);
            } else if (data.optString("push_type").equalsIgnoreCase("patho_push")) {
                Intent intent = new Intent(activity, PathologyOrderDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Same parse as the patho_view button, with the same exception on a missing
                // order_id.
                intent.putExtra("OrderId",Integer.parseInt(data.optString("order_id")));
                activity.startActivity(intent);
            } else if (data.optString("push_type").equalsIgnoreCase("pdf_library")) {
             getPdfImage(data.optString("pdf_url"));
            }
        }
    }
    }

    /**
     * Posts {"url": image_url} as JSON to appConfigClass.getArticleImage and, on success, opens
     * the URL found in the reply's "response" field with ACTION_VIEW.
     */
    private void getPdfImage(final String image_url) {
        // A new queue is made on each call and stopped in both the success and the error listener
        // once the single request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        String url = appConfigClass.getArticleImage;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", image_url);
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.d("Image Parametrer", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                // Opens the returned document URL in an external viewer
                try {
                    Log.d("Article Detail Response", response.getString("response"));
                    // If "response" is missing, getString throws, the catch prints it and no
                    // viewer opens; a device with no handler for the URI fails the same way.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("response")));
                    activity.startActivity(browserIntent);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.d("Doc Error.Response", error.toString());

            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The JSON content type and the App-Origin value from AppConfigClass are sent with
                // the request.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }
}
