/*
 * Shows a doctor's bookable services (video consult, chat consult, instant video and clinic
 * visits) as cards, and opens BookSlotActivity with booking extras when a card is tapped.
 * onCreateView binds the views, hides every card, attaches the click listeners and then loads data
 * either from the server through getServiceDetails or from the local database through
 * getFromCache. decodeResponse parses the server reply: it reveals cards, fills the three JSON
 * holder objects the listeners read, and writes rows to AppDatabaseManager when a service has no
 * row yet or its stored price differs. It also deletes rows for services the reply lacks.
 * getFromCache rebuilds the same cards and holders from those rows, so a tap only works after one
 * of the two loaders has filled the holder for that card.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Fragment rather than Activity despite its name; its whole state lives in the fields below and is
 * rebuilt each time onCreateView runs.
 */
public class DocDetailServiceTabActivity extends Fragment {

    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    /**
     * Per-card booking data read by the click listeners through getString. They start empty, so a
     * tap before decodeResponse or getFromCache fills them throws JSONException, which the
     * listener catches and prints without starting an activity.
     */
    private JSONObject videoDataObj,chatDataObj,instantVDataObj;
    private TextView videoText;

    private TextView emptyText,videoPrice,chatPrice,instantPrice,videoSubText,chatSubText,instantSubText,clinicPrice,clinicSubText;
    private ImageView videoIcon,chatIcon,instantIcon,clinicIcon,serviceTabVArrowGuid;
    private RelativeLayout videoLayout,chatLayout,clinicLayout,instantLayout;
    private ProgressBar loader;

    private AppDatabaseManager appDatabaseManager;
    /**
     * Reassigned for every row written and used only as the argument to addService, so it holds
     * nothing that outlives one write.
     */
    private AppDocServiceManager docServiceManager;

    private RecyclerView clinicListView;
    private DocDetailsClinicListAdapter docDetailClinicListAdapter;

    private String slotSaasId="",slotServicePrice="",slotServiceId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment returns this view and the framework adds it
        // to the container.
        View view = inflater.inflate(R.layout.activity_docdet_service_tab, container, false);
        videoText = view.findViewById(R.id.serviceTabVideo);
        videoIcon = view.findViewById(R.id.serviceTabVIcon);
        instantIcon = view.findViewById(R.id.serviceTabIVIcon);
        chatIcon = view.findViewById(R.id.serviceTabCIcon);

        videoLayout = view.findViewById(R.id.serviceTabVideoCard);
        chatLayout  = view.findViewById(R.id.serviceTabChatCard);
        instantLayout = view.findViewById(R.id.serviceTabInstantCard);
        clinicLayout = view.findViewById(R.id.serviceTabClinicCard);

        videoPrice = view.findViewById(R.id.serviceTabVideoCost);
        instantPrice = view.findViewById(R.id.serviceTabInstantCost);
        chatPrice = view.findViewById(R.id.serviceTabChatCost);
        videoSubText = view.findViewById(R.id.serviceTabVideoSubText);
        chatSubText = view.findViewById(R.id.serviceTabChatSubText);
        instantSubText = view.findViewById(R.id.serviceTabInstantSubText);

        clinicListView = view.findViewById(R.id.serviceTabClinicList);

        serviceTabVArrowGuid = view.findViewById(R.id.serviceTabVArrow);

        appConfigClass = new AppConfigClass();
        // Private preferences file whose doctor id entry becomes the id query parameter in
        // getServiceDetails.
        sharedPreferences = getActivity().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        // Fresh empty holders on each view creation, so data from an earlier view does not leak
        // into taps on this one.
        videoDataObj = new JSONObject();
        chatDataObj = new JSONObject();
        instantVDataObj = new JSONObject();

        appDatabaseManager = new AppDatabaseManager(getContext());

        emptyText = view.findViewById(R.id.serviceTabEmptyText);
        loader = view.findViewById(R.id.serviceTabLoader);

        //Set Icon Color
        videoIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        // SRC_IN keeps each icon's shape from its own alpha and replaces its colour with the
        // primary colour.
        instantIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        chatIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

        // Every card starts hidden and only the loaders reveal cards that have data; the error
        // path relies on this when it checks whether all four are still GONE to decide on the
        // empty text.
        videoLayout.setVisibility(View.GONE);
        chatLayout.setVisibility(View.GONE);
        clinicLayout.setVisibility(View.GONE);
        instantLayout.setVisibility(View.GONE);

        // A video tap sends SaasID, the displayed price, common_service_id 1, ServiceID and
        // ProdId. Any key missing from videoDataObj throws JSONException before startActivity, so
        // no screen opens.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(),BookSlotActivity.class);
                    intent.putExtra("slot_saas_id",videoDataObj.getString("SaasID"));
                    // The displayed text is sent, so the price carries the currency prefix that
                    // the loaders add, for example the currency string followed by "500".
                    intent.putExtra("slot_service_price",videoPrice.getText().toString());
                    intent.putExtra("slot_service_name",getResources().getString(R.string.video_slot_name));
                    intent.putExtra("common_service_id",1);
                    intent.putExtra("slot_service_id",videoDataObj.getString("ServiceID"));
                    intent.putExtra("slot_prod_id",videoDataObj.getString("ProdId"));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A chat tap sends no slot_saas_id, uses common_service_id 2 and passes the chat
        // description as slot_price_extra. Its product key is "ProdID" while video uses "ProdId";
        // the loaders write the same spellings, so keys must change together.
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(),BookSlotActivity.class);
                    intent.putExtra("slot_service_price",chatPrice.getText().toString());
                    intent.putExtra("slot_service_name",getResources().getString(R.string.chat_slot_name));
                    intent.putExtra("common_service_id",2);
                    intent.putExtra("slot_service_id",chatDataObj.getString("ServiceID"));
                    intent.putExtra("slot_price_extra",chatDataObj.getString("Descp"));
                    intent.putExtra("slot_prod_id",chatDataObj.getString("ProdID"));


                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // An instant-video tap puts the TimeFrame value, which holds mins_per_use, into
        // slot_saas_id, and it puts no common_service_id extra.
        instantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(),BookSlotActivity.class);
                    intent.putExtra("slot_saas_id",instantVDataObj.getString("TimeFrame"));
                    intent.putExtra("slot_service_price",instantPrice.getText().toString());
                    intent.putExtra("slot_service_name",getResources().getString(R.string.instatntVideo_slot_name));
                    intent.putExtra("slot_service_id",instantVDataObj.getString("ServiceID"));
                    intent.putExtra("slot_prod_id",instantVDataObj.getString("ProdID"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Online the data comes from the network, or from the local cache if the request fails.
        // Offline it comes only from the local cache, which only decodeResponse fills.
        if (HelperActivity.isConnectingToInternet(getActivity())) {
            getServiceDetails();
        } else {
            getFromCache();
        }

        return view;
    }

    /**
     * Sends one GET to the doctor-detail endpoint with the doctor id from preferences (an empty
     * string if none is stored) and the language code. The cast needs the Application object to be
     * LanguagePreGlobalValue, or it throws ClassCastException.
     */
    private void getServiceDetails() {
        // A new queue is created per call and both listeners stop it after their single reply, so
        // it never serves another request.
        final RequestQueue docReq = Volley.newRequestQueue(getActivity());
        // The loader stays visible until decodeResponse parses a service list or the error
        // listener runs.
        loader.setVisibility(View.VISIBLE);
        final LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getContext().getApplicationContext();
        JsonObjectRequest docJObject = new JsonObjectRequest(Request.Method.GET, appConfigClass.getDocDetail + "?id="+ sharedPreferences.getString(appConfigClass.docId,"") + "&lang=" + languagePreGlobalValue.getLangPreCode(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        docReq.stop();
                        // The reply is handled on Volley's delivery thread, which is the main
                        // thread, so decodeResponse can touch views directly.
                        decodeResponse(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, such as no connection, a timeout, a non-2xx status or a body that
                // is not a JSON object, lands here.
                Log.d("Doc Error.Response", error.toString());
                docReq.stop();
                loader.setVisibility(View.GONE);
                // The cache is tried as a fallback. It sets card visibility synchronously, so the
                // check below sees what the cache revealed.
                getFromCache();
                // The empty text appears only when neither the network nor the cache produced a
                // single card.
                if (videoLayout.getVisibility() == View.GONE && chatLayout.getVisibility() == View.GONE
                        && instantLayout.getVisibility() == View.GONE && clinicLayout.getVisibility() == View.GONE) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Content-Type", "application/json");
                map.put("App-Origin",appConfigClass.appOrigin);
                return map;
            }
        };
        docReq.add(docJObject);
    }

    /**
     * Expects {"response": {"service": [ids], "video_product", "chat_product", "inst_video",
     * "videoSch", "clinicSch", "clinic_products"}}. Any missing key or wrong type throws, and the
     * catch below only prints it. Steps already done stay in place, and a throw before the length
     * check leaves the loader visible.
     */
    private void decodeResponse(JSONObject response) {
        try {
            JSONObject responseObj = response.getJSONObject("response");
            JSONArray enabledService = responseObj.getJSONArray("service");
            // The loader is hidden here when a response is parsed. The error listener hides it
            // itself.
            if (enabledService.length() != 0) {
                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);

                boolean isServiceFound = false;

                // Service id 1 is video, 2 is chat and 3 is clinic; other ids are ignored.
                // Repeated ids only reapply the same visibility. A missing product key makes get
                // throw JSONException, which ends the whole method.
                for (int i=0;i<enabledService.length();i++) {
                    int serviceID = enabledService.getInt(i);
                    switch (serviceID) {
                        case 1:
                            // The card appears only when the product is a JSON object; a JSON null
                            // or a string leaves it hidden even though the id is listed.
                            if (responseObj.get("video_product") instanceof JSONObject) {
                                videoLayout.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                                isServiceFound = true;
                            }
                            break;
                        case 2:
                            if (responseObj.get("chat_product") instanceof JSONObject) {
                                chatLayout.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                                isServiceFound = true;
                            }
                            break;
                        case 3:
                            // The clinic card is shown with no product check. It counts as a found
                            // service only later, when clinic_products is non-empty.
                            clinicLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // Chat is unavailable: a caller that asked for chat, matched case-insensitively,
                // gets an alert. The cached chat row is removed so getFromCache will not show chat
                // later.
                if (chatLayout.getVisibility() == View.GONE) {
                    if (getActivity().getIntent().getStringExtra("CallingAction") != null && getActivity().getIntent().getStringExtra("CallingAction").equalsIgnoreCase("chat")) {
                        showNoChatAlert();
                    }
                    appDatabaseManager.deleteService("Chat Consult");
                }

                // getString also succeeds when "inst_video" is an object, because it returns the
                // object's text. An absent key, a JSON null or an empty string counts as no instant
                // video.
                if (!responseObj.isNull("inst_video") && !responseObj.getString("inst_video").equalsIgnoreCase("")) {
                    instantLayout.setVisibility(View.VISIBLE);
                    isServiceFound = true;
                } else {
                    appDatabaseManager.deleteService("Instant Video");
                }

                // Video data is read only after the loop above confirmed video_product is an
                // object.
                if (videoLayout.getVisibility() == View.VISIBLE) {
                    JSONObject videoObj = responseObj.getJSONObject("video_product");
                    // The displayed price is the currency string followed by the raw
                    // interfacePrice text; the raw value is kept separately for the cache price
                    // comparison.
                    String videoCost = getResources().getString(R.string.common_inr) + videoObj.getString("interfacePrice");
                    videoPrice.setText(videoCost);
                    videoDataObj.put("Price",videoCost);
                    videoDataObj.put("ServiceID",videoObj.getString("dr_service_id"));
                    videoDataObj.put("ProdId",videoObj.getString("id"));
                    String  videoProdPrice = videoObj.getString("interfacePrice");

                    JSONArray jArrVideoSchedule = responseObj.getJSONArray("videoSch");
                    // Only the first schedule entry is used. An empty videoSch array throws
                    // JSONException here.
                    JSONObject videoNoticeObj = jArrVideoSchedule.getJSONObject(0);
                    int noticeMin = videoNoticeObj.getInt("advance_notice_in_mins");
                    // Minutes become whole days by integer division. For example, 2880 gives
                    // 2880/24 = 120, then 120/60 = 2 days, while 1439 gives 0 days and falls
                    // through to hours.
                    int videoNoticeDays = (noticeMin / 24) / 60;
                    if (videoNoticeDays != 0) {
                        String dayNotice = videoNoticeDays + getResources().getString(R.string.video_day_notice);
                        videoSubText.setText(dayNotice);
                        videoDataObj.put("DaysNotice",videoNoticeDays);
                    } else {
                        // Hours are left over within a day. For example, 90 minutes gives 90/60 =
                        // 1 and 1 % 24 = 1 hour, while 30 minutes gives 0 and shows the no-notice
                        // text.
                        int videoNoticeHrs = (noticeMin / 60) % 24;
                        if (videoNoticeHrs != 0) {
                            String hourNotice = videoNoticeHrs + getResources().getString(R.string.video_hour_notice);
                            videoSubText.setText(hourNotice);
                        } else {
                            videoSubText.setText(getResources().getString(R.string.video_no_notice_required));
                        }
                        // In this branch DaysNotice holds the hour count, which is 0 when no
                        // notice is needed.
                        videoDataObj.put("DaysNotice",videoNoticeHrs);
                    }
                    videoDataObj.put("SaasID",videoNoticeObj.getString("internal_supersaas_id"));

                    // The cache is keyed by service name and the static AppConfigClass.doctorId,
                    // not the preferences id used in the URL. A row is written when none exists,
                    // or when the first row's price text differs ignoring case.
                    List<AppDocServiceManager> videoServiceList = appDatabaseManager.getServiceDetail("Video Consult",""+AppConfigClass.doctorId);
                    if (videoServiceList.size() > 0) {
                        if (!videoServiceList.get(0).getServicePrice().equalsIgnoreCase(videoProdPrice)) {
                            docServiceManager = new AppDocServiceManager(videoDataObj.getString("ProdId"),videoDataObj.getString("ServiceID"),
                                    videoDataObj.getString("SaasID"),"Video Consult",
                                    "" + videoNoticeObj.getInt("advance_notice_in_mins"),videoProdPrice,""+AppConfigClass.doctorId);
                            appDatabaseManager.addService(docServiceManager);
                        }
                    } else {
                        docServiceManager = new AppDocServiceManager(videoDataObj.getString("ProdId"),videoDataObj.getString("ServiceID"),
                                videoDataObj.getString("SaasID"),"Video Consult",
                                "" + videoNoticeObj.getInt("advance_notice_in_mins"),videoProdPrice,""+AppConfigClass.doctorId);
                        appDatabaseManager.addService(docServiceManager);
                    }

                } else {
                    // Video is not offered, so its cached row is dropped and the offline view will
                    // not show it.
                    appDatabaseManager.deleteService("Video Consult");
                }

                if (chatLayout.getVisibility() == View.VISIBLE) {
                    JSONObject chatObj = responseObj.getJSONObject("chat_product");
                    String chatCost = getResources().getString(R.string.common_inr) + chatObj.getString("interfacePrice");
                    chatPrice.setText(chatCost);
                    // The server's desc becomes both the chat subtitle and the Descp extra sent on
                    // a chat tap.
                    chatSubText.setText(chatObj.getString("desc"));

                    chatDataObj.put("Price",chatCost);
                    chatDataObj.put("Descp",chatObj.getString("desc"));
                    chatDataObj.put("ServiceID",chatObj.getString("dr_service_id"));
                    chatDataObj.put("ProdID",chatObj.getString("id"));

                    List<AppDocServiceManager> chatServiceList = appDatabaseManager.getServiceDetail("Chat Consult",""+AppConfigClass.doctorId);
                    if (chatServiceList.size() > 0) {
                        if (!chatServiceList.get(0).getServicePrice().equalsIgnoreCase(chatObj.getString("interfacePrice"))) {
                            // Chat rows are stored with an empty saas id and the description in
                            // the same argument position that video uses for notice minutes.
                            docServiceManager = new AppDocServiceManager(
                                    chatDataObj.getString("ProdID"), chatDataObj.getString("ServiceID"),
                                    "","Chat Consult",
                                    chatObj.getString("desc"),chatObj.getString("interfacePrice"),""+AppConfigClass.doctorId);
                            appDatabaseManager.addService(docServiceManager);
                        }
                    } else {
                        docServiceManager = new AppDocServiceManager(
                                chatDataObj.getString("ProdID"), chatDataObj.getString("ServiceID"),
                                "","Chat Consult",
                                chatObj.getString("desc"),chatObj.getString("interfacePrice"),""+AppConfigClass.doctorId);
                        appDatabaseManager.addService(docServiceManager);
                    }
                }

                if (instantLayout.getVisibility() == View.VISIBLE) {
                    // The earlier check only ruled out absent, null and empty values. A non-empty
                    // value that is not an object throws here and skips the clinic list and the
                    // chat auto-open below.
                    JSONObject instantVideoObj = responseObj.getJSONObject("inst_video");
                    String instantPriceTxt = getResources().getString(R.string.common_inr) + instantVideoObj.getString("interfacePrice");
                    instantPrice.setText(instantPriceTxt);
                    instantVDataObj.put("Price",instantPriceTxt);
                    // ServiceID and ProdID both take the product's id, and TimeFrame takes
                    // mins_per_use for the instant tap.
                    instantVDataObj.put("ServiceID",instantVideoObj.getString("id"));
                    instantVDataObj.put("TimeFrame",instantVideoObj.getString("mins_per_use"));
                    instantVDataObj.put("ProdID",instantVideoObj.getString("id"));

                    List<AppDocServiceManager> instantServiceList = appDatabaseManager.getServiceDetail("Instant Video",""+AppConfigClass.doctorId);
                    if (instantServiceList.size() > 0) {
                        if (!instantServiceList.get(0).getServicePrice().equalsIgnoreCase(instantVideoObj.getString("interfacePrice"))) {
                            docServiceManager = new AppDocServiceManager(
                                    instantVideoObj.getString("id"), instantVideoObj.getString("id"),
                                    "","Instant Video",
                                    instantVideoObj.getString("mins_per_use"),instantVideoObj.getString("interfacePrice"),""+AppConfigClass.doctorId);
                            appDatabaseManager.addService(docServiceManager);
                        }
                    } else {
                        docServiceManager = new AppDocServiceManager(
                                instantVideoObj.getString("id"), instantVideoObj.getString("id"),
                                "","Instant Video",
                                instantVideoObj.getString("mins_per_use"),instantVideoObj.getString("interfacePrice"),""+AppConfigClass.doctorId);
                        appDatabaseManager.addService(docServiceManager);
                    }
                }

                if (clinicLayout.getVisibility() == View.VISIBLE) {
                    final ArrayList<HashMap<String,String>> clinicData = new ArrayList<>();
                    // clinicSch is read with the same index as clinic_products, so it needs at
                    // least as many entries or getJSONObject throws partway through the clinics.
                    JSONArray clinicSchList = responseObj.getJSONArray("clinicSch");
                    JSONArray clinicProductJArr = responseObj.getJSONArray("clinic_products");
                    Log.d("Clinic Json",clinicProductJArr.toString());
                    if (clinicProductJArr.length() != 0) {
                        emptyText.setVisibility(View.GONE);
                        for (int j=0;j<clinicProductJArr.length();j++) {
                            JSONObject clinicProdDataObj = clinicProductJArr.getJSONObject(j);
                            Log.d("Clinic *******",clinicProdDataObj.toString());
                            HashMap<String,String> clinicHashMap = new HashMap<>();
                            // Product name plus a 1-based index, for example "Clinic" becomes
                            // "Clinic 1". It serves only as the lookup key below, while the row
                            // written takes ClinicName from prod_service's alias.
                            String clinicName = clinicProdDataObj.getString("name") + " " + (j + 1);
                            clinicHashMap.put("ClinicName",clinicProdDataObj.getJSONObject("prod_service").getString("alias"));
                            clinicHashMap.put("ClinicAddress",clinicProdDataObj.getJSONObject("prod_service").getString("address"));
                            clinicHashMap.put("ClinicPrice",clinicProdDataObj.getString("interfacePrice"));
                            clinicHashMap.put("ClinicId",clinicProdDataObj.getString("id"));
                            clinicHashMap.put("ClinicServiceId",clinicProdDataObj.getString("dr_service_id"));
                            // The common service id comes from the nested prod_service object, not
                            // from the top-level service list.
                            clinicHashMap.put("CommonServiceId",clinicProdDataObj.getJSONObject("prod_service").getString("service_id"));
                            clinicHashMap.put("ClinicSaasId",clinicSchList.getJSONObject(j).getString("internal_supersaas_id"));
                            clinicData.add(clinicHashMap);

                            List<AppDocServiceManager> clinicServiceList = appDatabaseManager.getServiceDetail(clinicName,""+AppConfigClass.doctorId);
                            if (clinicServiceList.size() > 0) {
                                if (!clinicServiceList.get(0).getServicePrice().equalsIgnoreCase(clinicHashMap.get("ClinicPrice"))) {
                                    docServiceManager = new AppDocServiceManager(
                                            clinicHashMap.get("ClinicId"),clinicHashMap.get("ClinicServiceId"),clinicHashMap.get("ClinicSaasId"),
                                            clinicHashMap.get("ClinicName"),clinicHashMap.get("ClinicAddress"),
                                            clinicHashMap.get("ClinicPrice"),""+AppConfigClass.doctorId);
                                    appDatabaseManager.addService(docServiceManager);
                                }
                            } else {
                                docServiceManager = new AppDocServiceManager(
                                        clinicHashMap.get("ClinicId"),clinicHashMap.get("ClinicServiceId"),clinicHashMap.get("ClinicSaasId"),
                                        clinicHashMap.get("ClinicName"),clinicHashMap.get("ClinicAddress"),
                                        clinicHashMap.get("ClinicPrice"),""+AppConfigClass.doctorId);
                                appDatabaseManager.addService(docServiceManager);
                            }
                        }

                        // The adapter is built once after the loop, over every parsed clinic.
                        docDetailClinicListAdapter = new DocDetailsClinicListAdapter(clinicData,getActivity());
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        clinicListView.setLayoutManager(mLayoutManager);
                        clinicListView.setItemAnimator(new DefaultItemAnimator());
                        clinicListView.setAdapter(docDetailClinicListAdapter);
                        isServiceFound = true;
                    }
                }

                // When the screen was opened to chat and chat is available, the booking screen
                // opens at once with the same extras as a chat tap.
                if (chatLayout.getVisibility() == View.VISIBLE && (getActivity().getIntent().hasExtra("CallingAction") && getActivity().getIntent().getStringExtra("CallingAction").equalsIgnoreCase("chat"))) {
                    Intent intent = new Intent(getActivity(),BookSlotActivity.class);
                    intent.putExtra("slot_service_price",chatPrice.getText().toString());
                    intent.putExtra("slot_service_name",getResources().getString(R.string.chat_slot_name));
                    intent.putExtra("slot_service_id",chatDataObj.getString("ServiceID"));
                    intent.putExtra("slot_price_extra",chatDataObj.getString("Descp"));
                    intent.putExtra("slot_prod_id",chatDataObj.getString("ProdID"));
                    intent.putExtra("common_service_id",2);
                    startActivity(intent);
                }

                // Video, chat, instant video and a non-empty clinic product list count as services
                // found.
                if (isServiceFound == false) {
                    emptyText.setVisibility(View.VISIBLE);
                }

            } else {
                // An empty service list means no services at all: the loader hides, the empty text
                // shows, and cached rows are left untouched.
                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed English title and message, not string resources; the single button only dismisses the
     * dialog.
     */
    private void showNoChatAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("No Service");
        builder.setMessage("Sorry. Specialist does not provide chat service yet.");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Rebuilds the cards from every cached row for AppConfigClass.doctorId, sorting rows by
     * substrings of their name. Names containing "Video" and "Instant" go to instant, other
     * "Video" names to video, "Chat" names to chat and "Clinic" names to clinics. Rows matching
     * none are skipped. It changes neither the loader nor the empty text.
     */
    private void getFromCache() {
        List<AppDocServiceManager> docServiceList = appDatabaseManager.getDocService(""+AppConfigClass.doctorId);

        final ArrayList<HashMap<String,String>> clinicData = new ArrayList<>();

        try {
            for (int i=0;i<docServiceList.size();i++) {
                // The Video test comes before Chat, so a name containing both words is treated as
                // video.
                if (docServiceList.get(i).getServiceName().contains("Video")) {
                    if (docServiceList.get(i).getServiceName().contains("Instant")) {
                        instantLayout.setVisibility(View.VISIBLE);
                        String instantCost = getResources().getString(R.string.common_inr) + docServiceList.get(i).getServicePrice();
                        instantPrice.setText(instantCost);
                        instantVDataObj.put("Price",instantCost);
                        instantVDataObj.put("ServiceID",docServiceList.get(i).getServiceId());
                        instantVDataObj.put("TimeFrame",docServiceList.get(i).getServiceAddress());
                        instantVDataObj.put("ProdID",docServiceList.get(i).getProductId());
                    } else {
                        videoLayout.setVisibility(View.VISIBLE);
                        String videoCost = getResources().getString(R.string.common_inr) + docServiceList.get(i).getServicePrice();
                        videoPrice.setText(videoCost);
                        videoDataObj.put("Price",videoCost);
                        videoDataObj.put("ServiceID",docServiceList.get(i).getServiceId());
                        videoDataObj.put("ProdId",docServiceList.get(i).getProductId());
                        // A notice value that is not an integer throws NumberFormatException; the
                        // outer catch then stops the loop, and later rows are not shown.
                        int noticeMin = Integer.parseInt(docServiceList.get(i).getServiceAddress());
                        // The same conversion as decodeResponse, for example 2880 minutes gives 2
                        // days and 90 minutes gives 1 hour.
                        int videoNoticeDays = (noticeMin / 24) / 60;
                        if (videoNoticeDays != 0) {
                            String dayNotice = videoNoticeDays + getResources().getString(R.string.video_day_notice);
                            videoSubText.setText(dayNotice);
                            videoDataObj.put("DaysNotice",videoNoticeDays);
                        } else {
                            int videoNoticeHrs = (noticeMin / 60) % 24;
                            if (videoNoticeHrs != 0) {
                                String hourNotice = videoNoticeHrs + getResources().getString(R.string.video_hour_notice);
                                videoSubText.setText(hourNotice);
                            } else {
                                videoSubText.setText(getResources().getString(R.string.video_no_notice_required));
                            }
                            videoDataObj.put("DaysNotice",videoNoticeHrs);
                        }
                        videoDataObj.put("SaasID",docServiceList.get(i).getInternalSaasId());
                    }
                } else if (docServiceList.get(i).getServiceName().contains("Chat")) {
                    chatLayout.setVisibility(View.VISIBLE);
                    String chatCost = getResources().getString(R.string.common_inr) + docServiceList.get(i).getServicePrice();
                    chatPrice.setText(chatCost);
                    // For chat rows the stored description is shown as the subtitle and kept as
                    // Descp for the tap.
                    chatSubText.setText(docServiceList.get(i).getServiceAddress());
                    chatDataObj.put("Price",chatCost);
                    chatDataObj.put("Descp",docServiceList.get(i).getServiceAddress());
                    chatDataObj.put("ServiceID",docServiceList.get(i).getServiceId());
                    chatDataObj.put("ProdID",docServiceList.get(i).getProductId());
                } else if (docServiceList.get(i).getServiceName().contains("Clinic")) {
                    clinicLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> clinicHashMap = new HashMap<>();
                    clinicHashMap.put("ClinicName", docServiceList.get(i).getServiceName());
                    clinicHashMap.put("ClinicAddress", docServiceList.get(i).getServiceAddress());
                    clinicHashMap.put("ClinicPrice", docServiceList.get(i).getServicePrice());
                    clinicHashMap.put("ClinicId", docServiceList.get(i).getProductId());
                    clinicHashMap.put("ClinicServiceId", docServiceList.get(i).getServiceId());
                    clinicHashMap.put("ClinicSaasId",docServiceList.get(i).getInternalSaasId());
                    // Cached rows do not keep the clinic's common service id, so the value 3, the
                    // clinic service id, is filled in.
                    clinicHashMap.put("CommonServiceId", "3");
                    clinicData.add(clinicHashMap);

                    // The adapter is rebuilt after each clinic row over the growing list, so the
                    // last one built holds every cached clinic.
                    docDetailClinicListAdapter = new DocDetailsClinicListAdapter(clinicData, getActivity());
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    clinicListView.setLayoutManager(mLayoutManager);
                    clinicListView.setItemAnimator(new DefaultItemAnimator());
                    clinicListView.setAdapter(docDetailClinicListAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
