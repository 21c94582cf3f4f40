/*
 * Shows the patient's appointments for the active or past tab and, over them, a grid of free slots
 * for moving one appointment to a new time. Each list load, slot load, cancel and reschedule is a
 * Volley request sent through one lazily built queue with the same JSON, origin and bearer-token
 * headers. getAppointments clears and refills appointData for the list adapter; getSlots records
 * the doctor and service, then loadSlots fills parallel start and finish lists for the grid
 * adapter, and the next-day button reloads them one day on. A reschedule needs rescheduleParam set
 * and a slot chosen, and a successful cancel or reschedule reloads the current tab.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The patient's appointments in two tabs, active and past, with cancel and reschedule. A
 * reschedule tap in AppointmentListAdapter opens the free-slot view of this screen.
 */
public class AppointmentActivity extends AppCompatActivity {

    private ListView appointListView;
    private AppointmentListAdapter appointmentListAdapter;
    /**
     * Public and shared with the list adapter built over it: each load clears and refills this
     * same list, then notifies the adapter, so replacing the reference would leave the adapter
     * showing a stale list.
     */
    public ArrayList<HashMap<String, String>> appointData;
    private TextView emptyText, slotDateTv, slotNextTv, slotEmptyText;
    private RelativeLayout activeTab, pastTab;
    private View activeUnderline, pastUnderline;
    private ProgressBar loader, slotLoader;
    private LinearLayout slotLayout;
    private GridView slotGrid;
    private BookSlotGridAdapter bookSlotGridAdapter;
    /**
     * Parallel lists read by the slot grid adapter: index i holds the start and the finish of one
     * slot as HH:mm, and loadSlots clears both and adds to both together.
     */
    private ArrayList<String> slotTimeArr, slotEndTime;
    private Button slotCloseBtn, slotConfirmBtn;
    /**
     * One spinner dialog shared by cancel and reschedule; the user cannot dismiss it, so the
     * success and error listeners of each of those requests dismiss it.
     */
    private ProgressDialog progressDialog;
    private AppConfigClass appConfigClass;
    private RequestQueue requestQueue;
    private boolean isLastActiviy = false;
    /**
     * "active" or "past": the tab shown, reloaded after a cancel or reschedule.
     */
    private String activePast = "active";

    /**
     * Set by AppointmentListAdapter on a reschedule tap: the service of the row, and its appId and
     * prodId.
     */
    public String slotSaasID = "";
    /**
     * Must hold appId and prodId before rescheduleAppointment runs; if either key is missing, the
     * reschedule returns before any dialog or request.
     */
    public JSONObject rescheduleParam = new JSONObject();
    /**
     * The doctor whose free slots are queried; set only by getSlots and read into the slot URL.
     */
    private String slotDocId = "";
    /**
     * The "from" of the free slots query (yyyy-MM-dd HH:mm:ss) and the day of the slots shown
     * (yyyy-MM-dd).
     */
    private String dateStr = "", slotDay = "";

    /**
     * Order matters here: the adapters must exist before the getAppointments call at the end,
     * whose response fills and notifies them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        getSupportActionBar().setTitle(getResources().getString(R.string.my_appointments));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted white with SRC_IN, which keeps its shape and replaces its
        // colour.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // Opened after a booking with a cleared task, so leaving goes home instead of out of the
        // app.
        isLastActiviy = isTaskRoot();

        appointListView = findViewById(R.id.appointList);
        activeTab = findViewById(R.id.appointActiveTab);
        pastTab = findViewById(R.id.appointPastTab);
        activeUnderline = findViewById(R.id.appointTabActiveBottom);
        pastUnderline = findViewById(R.id.appointTabPastBottom);
        emptyText = findViewById(R.id.appointEmptyText);
        loader = findViewById(R.id.appointLoader);
        slotLayout = findViewById(R.id.appointBookSlotView);
        slotDateTv = findViewById(R.id.appointSlotDateTv);
        slotNextTv = findViewById(R.id.appointSlotNextTv);
        slotEmptyText = findViewById(R.id.appointSlotEmptyText);
        slotLoader = findViewById(R.id.appointSlotLoader);
        slotGrid = findViewById(R.id.appointSlotGrid);
        slotCloseBtn = findViewById(R.id.appointSlotCloseBtn);
        slotConfirmBtn = findViewById(R.id.appointSlotConfirmBtn);

        appConfigClass = new AppConfigClass();
        appointData = new ArrayList<>();
        // Both adapters are built once over lists that later loads only clear and refill.
        appointmentListAdapter = new AppointmentListAdapter(AppointmentActivity.this, appointData);
        appointListView.setAdapter(appointmentListAdapter);

        slotTimeArr = new ArrayList<>();
        slotEndTime = new ArrayList<>();
        bookSlotGridAdapter = new BookSlotGridAdapter(AppointmentActivity.this, slotTimeArr, slotEndTime);
        slotGrid.setAdapter(bookSlotGridAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        activeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeUnderline.setVisibility(View.VISIBLE);
                pastUnderline.setVisibility(View.GONE);
                // activePast must change before getAppointments, which captures it as the
                // request's status and later drops responses whose status no longer matches.
                activePast = "active";
                getAppointments();
            }
        });

        pastTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeUnderline.setVisibility(View.GONE);
                pastUnderline.setVisibility(View.VISIBLE);
                activePast = "past";
                getAppointments();
            }
        });

        slotNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the query to midnight of the next day: a from of day D at 14:30:00 becomes
                // day D+1 at 00:00:00. A dateStr that fails to parse ends in the catch, and no
                // reload happens.
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(dateStr));
                    cal.add(Calendar.DATE, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    dateStr = dateFormat.format(cal.getTime());
                    loadSlots();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        slotCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSlotView();
            }
        });

        slotConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirm with no slot picked only warns; with a slot but the adapter's
                // reschedule flag cleared, the tap does nothing.
                if (bookSlotGridAdapter.selectedSlot.isEmpty()) {
                    Toast.makeText(AppointmentActivity.this, getResources().getString(R.string.please_select_a_slot), Toast.LENGTH_SHORT).show();
                } else if (AppointmentListAdapter.reshecduleClickFlag) {
                    rescheduleAppointment();
                }
            }
        });

        getAppointments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open slot overlay, then returns home when this screen is the task's
        // root, and otherwise just finishes.
        if (slotLayout.getVisibility() == View.VISIBLE) {
            closeSlotView();
        } else if (isLastActiviy) {
            Intent intent = new Intent(AppointmentActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so requests still waiting are not run after the screen is
        // gone; the queue exists only if some request was made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        // Built lazily on first use with the application context and reused by every request of
        // this screen, so the tags passed to cancelAll reach earlier requests.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplication());
        }
        return requestQueue;
    }

    private void closeSlotView() {
        // Clearing the static reschedule flag and the chosen times means a later confirm does
        // nothing until a new reschedule tap, and no old time is sent.
        slotLayout.setVisibility(View.GONE);
        AppointmentListAdapter.reshecduleClickFlag = false;
        bookSlotGridAdapter.selectedSlot = "";
        bookSlotGridAdapter.selectedEndSlot = "";
    }

    /**
     * Loads the appointments of the tab shown. Each row carries the keys AppointmentListAdapter
     * reads.
     */
    public void getAppointments() {
        RequestQueue requestQueue = getRequestQueue();
        // Cancels any list request still pending under the same tag, so a quick switch between
        // tabs does not leave two loads filling the list.
        requestQueue.cancelAll("appointList");
        // The list is emptied at once, so the loader shows over a blank list rather than the
        // previous tab's rows.
        appointData.clear();
        appointmentListAdapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        // getApplicationContext is cast to LanguagePreGlobalValue, the app's Application class, to
        // read the chosen language code for the query.
        LanguagePreGlobalValue langPreGlobal = (LanguagePreGlobalValue) getApplicationContext();
        // Captured once so the response can be matched to the tab that asked for it, and so each
        // row records that tab.
        final String status = activePast;
        String url = appConfigClass.getAppointmentList + "?status=" + status + "&lang=" + langPreGlobal.getLangPreCode();

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Appointment List", response.toString());
                        loader.setVisibility(View.GONE);
                        // A late answer for the other tab is dropped.
                        if (!status.equals(activePast)) {
                            return;
                        }
                        try {
                            // Expects response.data as an array; each item needs id, doctor_id,
                            // doctor_name, saas_id, product_id, type and a start in yyyy-MM-dd
                            // HH:mm:ss, and a missing key or bad date throws into the catch below,
                            // keeping the rows built before it.
                            JSONArray apptArray = response.getJSONObject("response").getJSONArray("data");
                            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The adapter parses these back with the same patterns.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy");
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            for (int i = 0; i < apptArray.length(); i++) {
                                JSONObject appt = apptArray.getJSONObject(i);
                                Date start = serverFormat.parse(appt.getString("start"));
                                HashMap<String, String> row = new HashMap<>();
                                row.put("ApptId", appt.getString("id"));
                                row.put("ApptDocId", appt.getString("doctor_id"));
                                row.put("ApptDocName", appt.getString("doctor_name"));
                                row.put("ApptSaasId", appt.getString("saas_id"));
                                row.put("ApptProductId", appt.getString("product_id"));
                                row.put("ApptType", appt.getString("type"));
                                // Optional keys fall back to defaults: "0" for approval, cancel
                                // reason, cancelled by and the join flag, "1" for the video tool,
                                // and an empty string for the rest.
                                row.put("ApptTypeText", appt.optString("type_text", ""));
                                // The start is split into a display date and a time, so a start at
                                // 14:05:00 gives ApptTime "14:05".
                                row.put("ApptDate", dateFormat.format(start));
                                row.put("ApptTime", timeFormat.format(start));
                                row.put("ApptAddress", appt.optString("address", ""));
                                row.put("ApptApproval", appt.optString("approval", "0"));
                                row.put("ApptCancelReason", appt.optString("cancel_reason", "0"));
                                row.put("ApptCancelBy", appt.optString("cancelled_by", "0"));
                                row.put("videoTool", appt.optString("video_tool", "1"));
                                row.put("join_external_video_url", appt.optString("join_external_video_url", ""));
                                row.put("JoinVideoClick", appt.optString("join_video_click", "0"));
                                row.put("ApptActivePast", status);
                                appointData.add(row);
                            }
                            appointmentListAdapter.notifyDataSetChanged();
                            // The empty message depends on the tab: past gets its own text, and
                            // active gets the other.
                            if (appointData.size() == 0) {
                                emptyText.setText(getResources().getString(status.equals("past") ? R.string.no_past_appointment : R.string.no_active_appointment));
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rows parsed before a failure stay listed; the fetch-error text shows
                            // only when no row was built.
                            if (appointData.size() == 0) {
                                emptyText.setText(getResources().getString(R.string.could_not_fetch_the_data));
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Appointment Error.Response", error.toString());
                        loader.setVisibility(View.GONE);
                        // Any network or server error ends the load with the fetch-error text; the
                        // list stays empty because it was cleared before the request.
                        emptyText.setText(getResources().getString(R.string.could_not_fetch_the_data));
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same three headers go on every request of this screen, with the token read
                // from AppConfigClass when Volley asks for the headers.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        // The tag lets the next getAppointments call cancel this request while it is still
        // pending.
        getRequest.setTag("appointList");
        requestQueue.add(getRequest);
    }

    /**
     * Opens the free slots of the row's doctor and service, starting now.
     */
    public void getSlots(String saasId, String docId) {
        // The service and doctor are kept in fields because the next-day button and the reschedule
        // request reuse them after this call returns.
        slotSaasID = saasId;
        slotDocId = docId;
        slotLayout.setVisibility(View.VISIBLE);
        bookSlotGridAdapter.selectedSlot = "";
        bookSlotGridAdapter.selectedEndSlot = "";
        // The first query uses the current moment as its from, formatted like the server dates.
        dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        loadSlots();
    }

    private void loadSlots() {
        RequestQueue queue = getRequestQueue();
        // Earlier slot requests are cancelled, and the lists and the choice are cleared, so a time
        // picked on one day cannot be sent with another day's date.
        queue.cancelAll("slots");
        slotTimeArr.clear();
        slotEndTime.clear();
        bookSlotGridAdapter.selectedSlot = "";
        bookSlotGridAdapter.selectedEndSlot = "";
        bookSlotGridAdapter.notifyDataSetChanged();
        slotLoader.setVisibility(View.VISIBLE);
        slotEmptyText.setVisibility(View.GONE);
        try {
            // The label and slotDay first show the requested day, so a failed load still names the
            // day asked for; a parse error leaves them as they were.
            Date from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
            slotDateTv.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(from));
            slotDay = new SimpleDateFormat("yyyy-MM-dd").format(from);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the space inside the from value is encoded, as %20; the ids are appended as they
        // are.
        String url = appConfigClass.getFreeSlots + "?doctor_id=" + slotDocId + "&id=" + slotSaasID + "&from=" + dateStr.replace(" ", "%20");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        slotLoader.setVisibility(View.GONE);
                        try {
                            // Same shape as in BookSlotActivity: slots[0] holds {start, finish, sdate}.
                            JSONArray slots = response.getJSONObject("response").getJSONArray("slots").getJSONArray(0);
                            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            // Each slot adds its start and finish as HH:mm to the two parallel
                            // lists: a slot from 09:30:00 to 10:00:00 adds "09:30" and "10:00".
                            for (int i = 0; i < slots.length(); i++) {
                                JSONObject slot = slots.getJSONObject(i);
                                slotTimeArr.add(timeFormat.format(serverFormat.parse(slot.getString("start"))));
                                slotEndTime.add(timeFormat.format(serverFormat.parse(slot.getString("finish"))));
                            }
                            bookSlotGridAdapter.notifyDataSetChanged();

                            // The shown day follows the slots returned, and "next" steps on from it.
                            String sdate = slots.getJSONObject(0).getString("sdate");
                            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(sdate);
                            slotDay = sdate;
                            slotDateTv.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day));
                            // For example, a query from day D at 14:30:00 that returns slots with
                            // sdate D+2 sets dateStr to D+2 at 00:00:00, and the next-day button
                            // then asks from D+3.
                            dateStr = serverFormat.format(day);
                        } catch (Exception e) {
                            e.printStackTrace();
                            slotEmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Slot Error.Response", error.toString());
                slotLoader.setVisibility(View.GONE);
                slotEmptyText.setVisibility(View.VISIBLE);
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
        jsonObjectRequest.setTag("slots");
        queue.add(jsonObjectRequest);
    }

    /**
     * Moves the appointment in rescheduleParam to the chosen slot of the day shown.
     */
    private void rescheduleAppointment() {
        RequestQueue queue = getRequestQueue();
        JSONObject params = new JSONObject();
        try {
            params.put("appId", rescheduleParam.getString("appId"));
            params.put("prodId", rescheduleParam.getString("prodId"));
            // supId carries the service id stored by getSlots.
            params.put("supId", slotSaasID);
            // The times are rebuilt from the shown day and the chosen HH:mm: slotDay D with 09:30
            // chosen as start gives startSlot "D 09:30:00".
            params.put("startSlot", slotDay + " " + bookSlotGridAdapter.selectedSlot + ":00");
            params.put("endSlot", slotDay + " " + bookSlotGridAdapter.selectedEndSlot + ":00");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        progressDialog.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfigClass.rescheduleAppointment, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Reschedule Response", response.toString());
                        progressDialog.dismiss();
                        Toast.makeText(AppointmentActivity.this, getResources().getString(R.string.appointment_rescheduled), Toast.LENGTH_SHORT).show();
                        // On success the overlay is closed before the reload, which also clears
                        // the reschedule flag and the chosen times.
                        closeSlotView();
                        getAppointments();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On failure the overlay stays open with its choice, so the user can confirm
                // again.
                showError(error, R.string.appointment_could_not_reschedule);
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
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts {appId, cancel} as AssistanceTabActivity does, then reloads the list.
     */
    public void cancelAppointment(JSONObject cancelParams) {
        RequestQueue queue = getRequestQueue();
        progressDialog.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        progressDialog.show();

        // cancelParams is posted as given; on success the current tab is reloaded, and on failure
        // the list is left as it was.
        JsonObjectRequest cancelRequest = new JsonObjectRequest(Request.Method.POST, appConfigClass.cancelAppointment, cancelParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Appointment Cancel", response.toString());
                        progressDialog.dismiss();
                        Toast.makeText(AppointmentActivity.this, getResources().getString(R.string.appointment_cancelled_message), Toast.LENGTH_SHORT).show();
                        getAppointments();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showError(error, R.string.appointment_couldnot_cancel);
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
        queue.add(cancelRequest);
    }

    /**
     * Shows the server's "message" after the given text, as ConfirmOrderActivity does.
     */
    private void showError(VolleyError error, int messageId) {
        Log.d("Appointment Error.Response", error.toString());
        String message = getResources().getString(messageId);
        // A timeout or lost connection replaces the given text with the connection message;
        // otherwise a JSON body with a message is appended, as in "<given text> <server message>",
        // and any other body leaves the given text alone.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            message = getResources().getString(R.string.common_connection_time_out);
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                message = message + " " + new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(AppointmentActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The details of one row, as the adapter passes them.
     */
    public void showAppointDetail(String docName, String date, String time, String type, String apptId, String saasId,
                                  String productId, String docId, String videoTool, String joinVideoUrl,
                                  String joinVideoClick, String pastActive) {
        // Each line is a label string followed by its value, and the appointment number ends the
        // base text.
        StringBuilder detail = new StringBuilder();
        detail.append(getResources().getString(R.string.appointment_detail_doctor)).append(docName).append("\n");
        detail.append(getResources().getString(R.string.appointment_detail_type)).append(type).append("\n");
        detail.append(getResources().getString(R.string.appointment_detail_date)).append(date).append("\n");
        detail.append(getResources().getString(R.string.appointment_detail_time)).append(time).append("\n");
        detail.append(getResources().getString(R.string.appointment_detail_number)).append(apptId);
        // The video link is added only when joinVideoClick is "1", the URL is non-empty and the
        // row is not from the past tab, compared without case.
        if (joinVideoClick.equals("1") && !joinVideoUrl.isEmpty() && !"past".equalsIgnoreCase(pastActive)) {
            detail.append("\n").append(getResources().getString(R.string.appointment_detail_video_link)).append(joinVideoUrl);
        }

        // The dialog only informs; OK just dismisses it.
        new AlertDialog.Builder(AppointmentActivity.this)
                .setTitle(getResources().getString(R.string.appointment_detail_title))
                .setMessage(detail.toString())
                .setPositiveButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
