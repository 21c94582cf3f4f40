/*
 * Shows the free appointment slots of one service for a chosen day, lets the user move between
 * days, and passes a chosen slot on to the order screen or the instant video screen. The launching
 * Intent's extras fix the service. commonServiceID and the service name decide whether slots are
 * fetched or the rules panel opens at once. dateStr is the shared date cursor: the date picker,
 * the reset and next buttons write it, getSlots sends it and then rewrites it from the server's
 * first slot. Every Volley request goes through one lazily built queue that onDestroy stops.
 */
package com.valvavio.patientfacingapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSlotActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Supplies the endpoint URLs, the doctor id preference key and the App-Origin header value;
     * the login token and patient id are static fields on AppConfigClass itself.
     */
    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    private SharedPreferences sharedPreferences;
    /**
     * Date cursor in "yyyy-MM-dd HH:mm:ss" form, sent as the "from" query parameter; onCreate sets
     * it before the first getSlots call.
     */
    private String dateStr = "";

    /**
     * Copied from the launch Intent and forwarded unchanged to the next screen; getStringExtra
     * yields null for an absent extra.
     */
    private String slotSaasID = "", slotServicePrice = "", slotPriceExtra = "", slotServiceName = "",
            slotServiceId = "", slotProdID = "";
    /**
     * Stays 0 when the extra is absent; 1, 2 and 3 pick their own rule mode and any other value
     * uses mode "4".
     */
    private int commonServiceID = 0;
    private ProgressBar progressBar, loader;
    private TextView gotoEarliestDate, gotoNextDate, currentDate, bookPrice, bookPriceExtra, emptyText, ruleText;
    private ImageView bookInfoIcon;
    private Button proceedBtn;
    private RelativeLayout bottomInfo;

    //Bottom rules view around TAG's
    private RelativeLayout ruleLayout, hiwLayout, cancelLayout, rescheduleLayout;
    private View hiwBottomView, cancelBottomView, rescheduleBottomView;
    private LinearLayout ruleViewLayout;

    private GridView bookSlotGrid;
    private BookSlotGridAdapter bookSlotGridAdapter;
    /**
     * Parallel lists: index i holds the start and the end of the same slot as "HH:mm". The adapter
     * is built on these same list objects, so clearing or adding here and then notifying redraws
     * the grid.
     */
    private ArrayList<String> slotTimeArr, slotEndTime;
    /**
     * Null until getSlotQueue first runs; all three request methods share it.
     */
    private RequestQueue slotQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_slot);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Service data arrives only through these extras; the action bar title below relies on
        // slotServiceName.
        slotSaasID = getIntent().getStringExtra("slot_saas_id");
        slotServicePrice = getIntent().getStringExtra("slot_service_price");
        slotPriceExtra = getIntent().getStringExtra("slot_price_extra");
        slotServiceName = getIntent().getStringExtra("slot_service_name");
        slotServiceId = getIntent().getStringExtra("slot_service_id");
        slotProdID = getIntent().getStringExtra("slot_prod_id");
        commonServiceID = getIntent().getIntExtra("common_service_id", 0);

        getSupportActionBar().setTitle(slotServiceName);

        gotoEarliestDate = findViewById(R.id.bookGotoEarliestTv);
        gotoNextDate = findViewById(R.id.bookGotoNextTv);
        currentDate = findViewById(R.id.bookCurrentDateTv);
        bookInfoIcon = findViewById(R.id.bookInfoIcon);
        proceedBtn = findViewById(R.id.bookProceedBtn);

        ruleLayout = findViewById(R.id.ruleLayout);
        hiwLayout = findViewById(R.id.ruleHIWLayout);
        cancelLayout = findViewById(R.id.ruleCancelLayout);
        rescheduleLayout = findViewById(R.id.ruleResLayout);

        hiwBottomView = findViewById(R.id.ruleHWBottomLine);
        cancelBottomView = findViewById(R.id.ruleCancelBottomLine);
        rescheduleBottomView = findViewById(R.id.ruleResBottomLine);

        ruleViewLayout = findViewById(R.id.bookRuleLayoutView);

        bookPrice = findViewById(R.id.bookPriceTv);
        bookPriceExtra = findViewById(R.id.bookPriceExtraTv);
        progressBar = findViewById(R.id.bookLoading);
        bottomInfo = findViewById(R.id.bookBottomInfo);
        ruleText = findViewById(R.id.rulesText);
        emptyText = findViewById(R.id.bookEmptyText);
        loader = findViewById(R.id.rulesLoader);

        appConfigClass = new AppConfigClass();
        // The preferences hold the doctor id used in the slot URL and the "InstantTimestamp" read
        // by the proceed button.
        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        slotTimeArr = new ArrayList<>();
        slotEndTime = new ArrayList<>();

        bookInfoIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        appDatabaseManager = new AppDatabaseManager(this);
        // Runs on every open, so AppConfigClass.patientId is refreshed before the user can
        // proceed; an expired token is handled in its error listener.
        getPatientDetail();

        //Current Date
        Calendar calendar = Calendar.getInstance();
        // The first request uses the current time, not midnight. At 14:05:30, dateStr ends in
        // "14:05:30", so the server is asked for slots from that moment.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDateTime = new Date();
        dateStr = format.format(currentDateTime); // Store current date and time (yyyy-MM-dd HH:mm:ss)
        Log.d("Current Data", dateStr);

        java.text.DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String selectedDate = mediumDateFormat.format(calendar.getTime());
        currentDate.setText(selectedDate);

        Log.d("Service Price ########", slotServicePrice);
        bookPrice.setText(slotServicePrice); // Show Price rate
        // For service ids 1 and 2 and the instant service the "pay at clinic" line is hidden, and
        // the price is re-anchored to the centre and start of its parent so it takes the freed
        // space.
        if (commonServiceID == 1 || commonServiceID == 2 || slotServiceName.equalsIgnoreCase(getResources().getString(R.string.instatntVideo_slot_name))) {
            bookPriceExtra.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bookPrice.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            bookPrice.setLayoutParams(params);
        } else {
            bookPriceExtra.setText(getResources().getString(R.string.pay_at_clinic)); // Show Price Extra Text
        }

        // These two cases never load a slot grid. The rules panel opens at once with a close icon.
        // bottomInfo is disabled, so its click listener set below never fires. The progress bar
        // and empty text are hidden because no slot request runs.
        if (commonServiceID == 2 || slotServiceName.equalsIgnoreCase(getResources().getString(R.string.instatntVideo_slot_name))) { //Don't call Free Slots Api for service type 2 and Instant Service
            ruleViewLayout.setVisibility(View.VISIBLE); // Show Rules view right away for these services
            getSupportActionBar().setTitle(slotServiceName);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

            bottomInfo.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            if (commonServiceID == 2) { // Get rules for mode 2
                ruleText.setText("");
                getApptRules("2", "1");
            } else {  // Get Instant rules here
                ruleText.setText("");
                getApptRules("4", "1");
            }
        } else {
            // The grid adapter is created only below, but Volley delivers responses on the main
            // thread after onCreate returns, so bookSlotGridAdapter exists by the time onResponse
            // notifies it.
            getSlots(); //Call Free Slots api here
        }

        currentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(view);
            }
        });

        bookSlotGrid = findViewById(R.id.bookslotGridView);
        // selectedSlot and selectedEndSlot on this adapter are what the proceed button reads;
        // every date change resets selectedSlot to "".
        bookSlotGridAdapter = new BookSlotGridAdapter(BookSlotActivity.this, slotTimeArr, slotEndTime);
        bookSlotGrid.setAdapter(bookSlotGridAdapter);

        gotoEarliestDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the cursor to the current moment, not midnight. It empties the lists and
                // the selection before fetching, so a slot from the previous day can't be carried
                // to the order screen.
                Calendar cal = Calendar.getInstance(); //Getting current system date
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateStr = dateFormat.format(cal.getTime());
                java.text.DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                currentDate.setText(mediumDateFormat.format(cal.getTime()));
                slotTimeArr.clear();
                slotEndTime.clear();
                bookSlotGridAdapter.notifyDataSetChanged();
                bookSlotGridAdapter.selectedSlot = "";
                getSlots();
            }
        });

        gotoNextDate.setOnClickListener(new View.OnClickListener() { // Goto Next Date
            @Override
            public void onClick(View view) {
                // Only the hour is reset, so minutes and seconds carry over: a dateStr at 14:05:30
                // becomes the following day at 00:05:30. After a successful getSlots, dateStr
                // already sits at midnight, so the result is 00:00:00.
                try {
                    Log.d("Date Strrrrrrrrr", dateStr);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    Date date = dateFormat.parse(dateStr);
                    cal.setTime(date);
                    cal.add(Calendar.DATE, 1); //Add One day into date
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    dateStr = dateFormat.format(cal.getTime());
                    Log.d("Next Date", dateStr);
                    java.text.DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    currentDate.setText(mediumDateFormat.format(cal.getTime()));
                    slotTimeArr.clear();
                    slotEndTime.clear();
                    bookSlotGridAdapter.notifyDataSetChanged();
                    bookSlotGridAdapter.selectedSlot = "";
                    getSlots();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-empty selectedSlot means a grid cell was picked. Login is judged only by
                // the static token; LoginActivity is started with request code 1, which
                // onActivityResult handles.
                if (!bookSlotGridAdapter.selectedSlot.isEmpty()) { //Condition for empty slot selection
                    //Condition for Check user login or not (if "loginToken" is null or empty, then user is not login into app)
                    if (AppConfigClass.loginToken == null || AppConfigClass.loginToken.equals("")) { //Condition for Login popup Activity
                        Intent intent = new Intent(BookSlotActivity.this, LoginActivity.class);
                        intent.putExtra("CallingActivity", "BookSlotActivity");
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(BookSlotActivity.this, ConfirmOrderActivity.class);
                        intent.putExtra("time_slot", bookSlotGridAdapter.selectedSlot);
                        intent.putExtra("end_time_slot", bookSlotGridAdapter.selectedEndSlot);
                        // Sends the visible date label, not dateStr. The label is in MEDIUM locale
                        // format, or in "MMM dd, yyyy" once a slot response has set it.
                        intent.putExtra("date", currentDate.getText().toString());
                        intent.putExtra("price", slotServicePrice);
                        intent.putExtra("slot_service", slotServiceName);
                        intent.putExtra("slot_service_id", slotServiceId);
                        intent.putExtra("slot_prod_id", slotProdID);
                        intent.putExtra("slot_saas_id", slotSaasID);
                        intent.putExtra("common_serivce_id", commonServiceID);
                        startActivity(intent);
                    }
                } else {
                    // With no slot picked, only service type 2 and the instant service can go on;
                    // every other service falls through to the "select a slot" toast.
                    if (commonServiceID == 2) { // Service type 2 goes to "Confirm Order Activity" without a slot
                        //Condition for Check user login or not (if "loginToken" is null or empty, then user is not login into app)
                        if (AppConfigClass.loginToken == null || AppConfigClass.loginToken.equals("")) { //Condition for Login popup Activity
                            Intent intent = new Intent(BookSlotActivity.this, LoginActivity.class);
                            intent.putExtra("CallingActivity", "BookSlotActivity");
                            startActivityForResult(intent, 1);
                        } else {
                            Intent intent = new Intent(BookSlotActivity.this, ConfirmOrderActivity.class);
                            intent.putExtra("date", currentDate.getText().toString());
                            intent.putExtra("time_slot", slotPriceExtra);
                            intent.putExtra("price", slotServicePrice);
                            intent.putExtra("slot_service", slotServiceName);
                            intent.putExtra("common_serivce_id", commonServiceID);
                            intent.putExtra("slot_service_id", slotServiceId);
                            intent.putExtra("slot_prod_id", slotProdID);
                            startActivity(intent);
                        }
                    } else if (slotServiceName.equalsIgnoreCase(getResources().getString(R.string.instatntVideo_slot_name))) {
                        //Condition for Check user login or not (if "loginToken" is null or empty, then user is not login into app)
                        if (AppConfigClass.loginToken == null || AppConfigClass.loginToken.equals("")) {
                            Intent intent = new Intent(BookSlotActivity.this, LoginActivity.class);
                            intent.putExtra("CallingActivity", "BookSlotActivity");
                            startActivityForResult(intent, 1);
                        } else { // Instant service is allowed only if 5 min passed since the stored "InstantTimestamp"
                            // Cooldown of 300000 ms since the stored "InstantTimestamp". The
                            // default is 0, so with no stored value the check passes. If the
                            // stored time is 200000 ms before now, 200000 is not above 300000 and
                            // the toast is shown; at 300001 ms it passes.
                            long timeStampValue = new Date().getTime();
                            long lastTimeStamp = sharedPreferences.getLong("InstantTimestamp", 0);
                            long diff = 300000; // 5 min in millisecond

                            if ((timeStampValue - lastTimeStamp) > diff) { // Condition for 5 min check
                                Intent intent = new Intent(BookSlotActivity.this, InstantVideoActivity.class);
                                intent.putExtra("date", currentDate.getText().toString());
                                intent.putExtra("time_slot", slotSaasID);
                                intent.putExtra("price", slotServicePrice);
                                intent.putExtra("slot_service", slotServiceName);
                                intent.putExtra("slot_service_id", slotServiceId);
                                intent.putExtra("slot_prod_id", slotProdID);
                                startActivity(intent);
                            } else {
                                Toast.makeText(BookSlotActivity.this, getResources().getString(R.string.you_can_not_book_services), Toast.LENGTH_SHORT).show(); // you cannot book service text showing here
                            }

                        }
                    } else {
                        Toast.makeText(BookSlotActivity.this, getResources().getString(R.string.please_select_a_slot), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Rule Layout for Informations
        ruleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is set to the common_information string, which onOptionsItemSelected
                // compares against to decide whether home closes this panel or the whole activity.
                ruleViewLayout.setVisibility(View.VISIBLE); // Set Rules view layout

                getSupportActionBar().setTitle(getResources().getString(R.string.common_information));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close); // Change back arrow icon into cross icon in tool bar

                // Opening the panel always selects the first tab, so its underline is shown and
                // rule_type "1" is fetched.
                rescheduleBottomView.setVisibility(View.INVISIBLE);
                cancelBottomView.setVisibility(View.INVISIBLE);
                hiwBottomView.setVisibility(View.VISIBLE);

                ruleText.setText(""); // Clear all data from rule text before initializing again
                // As in the tab handlers, any other commonServiceID falls back to mode "4".
                if (commonServiceID == 3) {
                    getApptRules("3", "1");
                } else if (commonServiceID == 1) {
                    getApptRules("1", "1");
                } else if (commonServiceID == 2) {
                    getApptRules("2", "1");
                } else {
                    getApptRules("4", "1");
                }

            }
        });

        // Rule Layout for HIW
        hiwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab handlers only move the underline and fetch; the rules panel must already be
                // visible. The tabs map to rule_type "1", "2" and "3", and each passes the same
                // mode mapping as the panel openers.
                hiwBottomView.setVisibility(View.VISIBLE);
                cancelBottomView.setVisibility(View.INVISIBLE);
                rescheduleBottomView.setVisibility(View.INVISIBLE);

                // Cleared first because the error listener never writes ruleText; a failed fetch
                // then leaves the panel empty instead of showing the previous tab's text.
                ruleText.setText(""); // Clear all data from rule text before initializing again
                if (commonServiceID == 3) {
                    getApptRules("3", "1");
                } else if (commonServiceID == 1) {
                    getApptRules("1", "1");
                } else if (commonServiceID == 2) {
                    getApptRules("2", "1");
                } else {
                    getApptRules("4", "1");
                }

            }
        });

        // Rule Layout for Cancellation Policy
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancellation tab: rule_type "2" with the mode picked from commonServiceID.
                cancelBottomView.setVisibility(View.VISIBLE);
                hiwBottomView.setVisibility(View.INVISIBLE);
                rescheduleBottomView.setVisibility(View.INVISIBLE);

                ruleText.setText(""); // Clear all data from rule text before initializing again
                if (commonServiceID == 3) {
                    getApptRules("3", "2");
                } else if (commonServiceID == 1) {
                    getApptRules("1", "2");
                } else if (commonServiceID == 2) {
                    getApptRules("2", "2");
                } else {
                    getApptRules("4", "2");
                }

            }
        });

        // Rule Layout for Reschedule Policy
        rescheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reschedule tab: rule_type "3" with the mode picked from commonServiceID.
                rescheduleBottomView.setVisibility(View.VISIBLE);
                cancelBottomView.setVisibility(View.INVISIBLE);
                hiwBottomView.setVisibility(View.INVISIBLE);

                ruleText.setText(""); // Clear all data from rule text before initializing again
                if (commonServiceID == 3) {
                    getApptRules("3", "3");
                } else if (commonServiceID == 1) {
                    getApptRules("1", "3");
                } else if (commonServiceID == 2) {
                    getApptRules("2", "3");
                } else {
                    getApptRules("4", "3");
                }

            }
        });

        // This is for bottom RLayout clicking
        bottomInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as tapping ruleLayout, but it fires only for services that keep
                // bottomInfo enabled, since onCreate disables it for type 2 and the instant
                // service.
                ruleViewLayout.setVisibility(View.VISIBLE); // Set Rules view layout

                getSupportActionBar().setTitle(getResources().getString(R.string.common_information));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close); // Change back arrow icon into cross icon in tool bar

                rescheduleBottomView.setVisibility(View.INVISIBLE);
                cancelBottomView.setVisibility(View.INVISIBLE);
                hiwBottomView.setVisibility(View.VISIBLE);

                ruleText.setText(""); // Clear all data from rule text before initializing again
                // Same mapping as ruleLayout, including the mode "4" fallback.
                if (commonServiceID == 3) {
                    getApptRules("3", "1");
                } else if (commonServiceID == 1) {
                    getApptRules("1", "1");
                } else if (commonServiceID == 2) {
                    getApptRules("2", "1");
                } else {
                    getApptRules("4", "1");
                }
            }
        });
    }

    // This method is for Tool bar back arrow click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the rules panel only when the title is the common_information
        // string. Service type 2 and the instant service open the panel with the service name as
        // title, so for them home finishes the activity directly.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (getSupportActionBar().getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.common_information))) {
                    ruleViewLayout.setVisibility(View.GONE);
                    getSupportActionBar().setTitle(slotServiceName); // change common information text in supportActionBar() back to service name
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back); // set back arrow again in tool bar
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Get date from calender view
    public void datePicker(View view) {
        // The result comes back through onDateSet, because the fragment casts its host activity to
        // OnDateSetListener.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "date");
    }

    /**
     * Turns a picked day into dateStr. For today the current time is appended, so "yyyy-MM-dd"
     * plus 09:30:15 gives "yyyy-MM-dd 09:30:15". Any other day gets " 00:00:00". The lists and the
     * selection are reset, and the grid is redrawn when getSlots notifies the adapter.
     */
    private void setDate(final Calendar calendar) {
        java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String monthName = dateFormat.format(calendar.getTime());
        currentDate.setText(monthName);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateStr = sdf.format(calendar.getTime());
        String todayDate = sdf.format(new Date());
        if (dateStr.equals(todayDate)) { // Condition for current Date
            Log.d("Same Date", "*********");
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
            String currentTime = format2.format(new Date()); // Current time (HH:mm:ss)
            dateStr = dateStr + " " + currentTime;
        } else {
            dateStr = dateStr + " " + "00:00:00";
        }

        Log.d("Date Selected", dateStr);
        //Get available slots from calendar view date
        slotTimeArr.clear();
        slotEndTime.clear();
        bookSlotGridAdapter.selectedSlot = "";
        getSlots();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month is zero-based as in Calendar and is passed through unchanged; the calendar's time
        // is local midnight, and only its date part is used.
        Calendar calendar = new GregorianCalendar(year, month, day);
        setDate(calendar);
    }

    //Fragment for Date Picker
    public static class DatePickerFragment extends DialogFragment {

        /**
         * Starts the picker on today. The minimum date is now minus one second, so today stays
         * selectable while earlier days are disabled. The host activity must implement
         * OnDateSetListener or the cast throws ClassCastException.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000); // Past dates are disabled
            return datePickerDialog;
        }


    }

    /**
     * Fetches free slots for the stored doctor id, the service's SaaS id and dateStr, and fills
     * the grid. Earlier requests tagged "slots" are cancelled first, so a late response from a
     * previous date is not delivered and can't append to the freshly cleared lists.
     */
    public void getSlots() { // Api call for get free slots according to doctor id and saas id services

        RequestQueue queue = getSlotQueue();
        queue.cancelAll("slots");
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        // The doctor id defaults to "" when absent. Only the space in dateStr is encoded:
        // "yyyy-MM-dd 09:30:15" is sent as "yyyy-MM-dd%2009:30:15", with the colons left as they
        // are.
        String url = appConfigClass.getFreeSlots + "?doctor_id=" + sharedPreferences.getString(appConfigClass.docId, "") + "&id=" + slotSaasID + "&from=" + dateStr.replace(" ", "%20");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        try {
                            // Expects "response.slots" to be an array of arrays; only the first
                            // inner array is read. Each "start" and "finish" in "yyyy-MM-dd
                            // HH:mm:ss" is cut to "HH:mm", so a start of "... 09:30:00" is listed
                            // as "09:30".
                            JSONArray jsonArray1 = response.getJSONObject("response").getJSONArray("slots");
                            JSONArray jsonArray2 = jsonArray1.getJSONArray(0);


                            //****** Adding Start and End time in Arrays here *********

                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jsonObject = jsonArray2.getJSONObject(i);

                                String startTimeStr = jsonObject.getString("start");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = dateFormat.parse(startTimeStr);
                                SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
                                String startTimeStr2 = dateFormat2.format(date);
                                slotTimeArr.add(startTimeStr2);

                                String endTimeStr = jsonObject.getString("finish");
                                SimpleDateFormat endDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date endDate = endDateFormat1.parse(endTimeStr);
                                SimpleDateFormat endDateFormat2 = new SimpleDateFormat("HH:mm");
                                String endTimeStr2 = endDateFormat2.format(endDate);
                                slotEndTime.add(endTimeStr2);
                            }
                            // Posts all appended slots to the grid at once; if parsing fails
                            // part-way, the earlier entries stay in the lists.
                            bookSlotGridAdapter.notifyDataSetChanged();

                            // The first slot's "sdate" sets both the label and dateStr, so they
                            // jump to the day the server answered with, which can be later than
                            // the day asked for. dateStr becomes that day at 00:00:00, so the next
                            // button then advances from the day shown.
                            JSONObject jsonObject = jsonArray2.getJSONObject(0);

                            String sdate = jsonObject.getString("sdate");
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = fmt.parse(sdate);
                            SimpleDateFormat fmtOut = new SimpleDateFormat("MMM dd, yyyy");
                            String newDate = fmtOut.format(date);
                            currentDate.setText(newDate);

                            sdate = jsonObject.getString("sdate");
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                            Date date2 = format1.parse(sdate);
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            dateStr = format2.format(date2); // Store slot date at midnight (yyyy-MM-dd HH:mm:ss)

                        } catch (Exception e) {
                            e.printStackTrace();
                            emptyText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the empty text is shown and the lists are left as they
                // were.
                Log.d("Doc Error.Response", error.toString());
                emptyText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the rules and patient requests, this one sends no Authorization header,
                // so slots can be loaded while logged out.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };
        // The tag is what cancelAll("slots") at the top of this method matches.
        jsonObjectRequest.setTag("slots");
        queue.add(jsonObjectRequest);
    }

    /**
     * Loads rule text for a mode and rule type into ruleText. It is untagged, so getSlots'
     * cancelAll does not touch it.
     */
    public void getApptRules(final String mode, final String rule_type) { // API call for Appointment Rules HIW etc

        RequestQueue queue = getSlotQueue();
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getApplicationContext();
        // The application object must be LanguagePreGlobalValue, or this cast throws; its code
        // selects the rule text language.
        String url = appConfigClass.getRules + "?mode=" + mode + "&rule_type=" + rule_type + "&lang=" + languagePreGlobalValue.getLangPreCode();
        loader.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.setVisibility(View.GONE);
                        try {
                            Log.d("Appointment Rules", response.getString("response"));

                            // Get Appointment rules from api
                            String appointRules = response.getJSONObject("response").getJSONObject("0").getString("rule_description");
                            JSONArray cancelPolicyArray = response.getJSONObject("response").getJSONArray("canclePolicy");

                            if (cancelPolicyArray.length() > 0) { //Checking length for any data in cancellation policy
                                appointRules = appointRules + "\r\n" + "\r\n" + "Amount Deduction Policy:" + "\r\n"; // Manually inserting data into text
                                for (int i = 0; i < cancelPolicyArray.length(); i++) {
                                    appointRules = appointRules + (i + 1) + ". " + cancelPolicyArray.getString(i) + "\r\n" + "\r\n";
                                }
                            }
                            ruleText.setText(appointRules); // Setting rules into text here

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed body falls back to bundled strings chosen by rule_type;
                            // any other rule_type leaves ruleText as cleared by the caller.
                            if (rule_type.equalsIgnoreCase("1")) { // Manually set data into text from String.xml
                                ruleText.setText(getResources().getString(R.string.rule_one));
                            } else if (rule_type.equalsIgnoreCase("2")) { // Manually set data into text from String.xml
                                ruleText.setText(getResources().getString(R.string.rule_two));
                            } else if (rule_type.equalsIgnoreCase("3")) { // Manually set data into text from String.xml
                                ruleText.setText(getResources().getString(R.string.rule_three));
                            }
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the loader is hidden; ruleText keeps the empty value its caller set.
                Log.d("Doc Error.Response", error.toString());
                loader.setVisibility(View.GONE);
            }
        }
        ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                // Volley builds headers when it sends the request, so the token in use is the
                // static value at that moment.
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }

    //Get User profile data from Api
    private void getPatientDetail() {
        // Fetches the current user and stores its id in AppConfigClass.patientId. On an auth
        // failure it logs the user out locally.
        RequestQueue queue = getSlotQueue();
        String url = appConfigClass.getPatientDetail;

        // Read on the calling thread before the request goes out, and captured so the error
        // listener can delete the first stored user.
        final List<AppUserManager> appUserManagers = appDatabaseManager.getUserData();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Detail Response", response.toString());
                        try {
                            // A body without "user.id" is only logged, and patientId keeps its
                            // previous value.
                            AppConfigClass.patientId = response.getJSONObject("user").getInt("id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Library Error.Response", error.toString());
                // Matches only when the error's toString is exactly the class name. It then
                // empties the static token, which every login check in this activity tests, zeroes
                // patientId and deletes the first stored user row.
                if (error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) { // Check whether token is expired
                    AppConfigClass.loginToken = "";
                    AppConfigClass.patientId = 0;
                    if (appUserManagers.size() > 0) { //Delete user data from DB in case of terminate token
                        appDatabaseManager.deletePatient(appUserManagers.get(0));
                    }
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    // Connection errors are matched by substring; any other error is only logged.
                    Toast.makeText(BookSlotActivity.this, "No Internet Connection Found", Toast.LENGTH_SHORT).show();
                }
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue abandons requests still pending, so their listeners can't touch this
        // destroyed activity's views. If no request was ever made, the queue is null and nothing
        // is stopped.
        if (slotQueue != null) {
            slotQueue.stop();
        }
    }

    private RequestQueue getSlotQueue() {
        if (slotQueue == null) {
            // Built on the Application context so the queue does not hold this activity; later
            // calls reuse the same instance.
            slotQueue = Volley.newRequestQueue(getApplication());
        }
        return slotQueue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 comes from each login launch in the proceed handler. On RESULT_OK the patient
        // details are fetched again with the new token; the user must tap proceed once more to
        // continue.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                getPatientDetail();
            }
        }
    }
}
