/*
 * Shows the order summary for a slot chosen on an earlier screen, lets the patient apply or remove
 * a coupon, and books the slot on the server. The booking reply then either finishes the booking
 * directly or opens the PayU or PayUmoney checkout. onCreate builds the shared bookAppointParam
 * JSON from Intent extras; the coupon handler, sendAppointmentToServer and paymentSuccess change
 * it and send it. Checkout results come back through onActivityResult, which reports them with
 * paymentSuccess, payUCancel or paymentFailure. The integer extra commonServiceId selects
 * behaviour: 1 is video, 2 is chat, 3 uses the clinic booking endpoint.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valvavio.patientfacingapp.payumoney_gateway.PayUMoneyClass;
import com.payu.india.Extras.PayUChecksum;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.Payu;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen and order state that the asynchronous Volley callbacks read and change after
 * onCreate returns. Volley delivers those callbacks on the main thread, so the fields are never
 * touched from two threads at once.
 */
public class ConfirmOrderActivity extends AppCompatActivity {
    private ImageView docIcon, serviceIcon, dateIcon, timeIcon, feeIcon, discountIcon, currencyIcon, couponInfoIcon;
    private TextView docName, serviceName, date, time, feeAmount, discountAmount, totalAmount,extraInfo, couponInfoText;
    private TextView applyCoupon;
    private Button payBtn, applyCouponBtn;
    /**
     * Copied from the slot_service_id, slot_prod_id and slot_saas_id extras in onCreate. The ""
     * defaults matter because sendAppointmentToServer treats an empty servId as a failed booking
     * payload.
     */
    private String serviceId = "", prodId = "", saasId = "";
    private AppDatabaseManager appDatabaseManager;
    private SharedPreferences sharedPreferences;
    private AppConfigClass appConfigClass;
    /**
     * One reference reused by every request's progress dialog. Each request method creates a new
     * dialog and overwrites this field, so a callback always dismisses whichever dialog was
     * created most recently.
     */
    private ProgressDialog otpLoading;
    /**
     * Request body for booking. The same object is sent to the booking endpoint, wrapped as
     * requestData in paymentSuccess, and posted as-is by sendEmail, so every change made by the
     * coupon handler or the retry branch shows up in all three.
     */
    JSONObject bookAppointParam;
    private EditText couponCodeText;
    private LinearLayout couponInfoLayout;
    public static final String TAG = ConfirmOrderActivity.class.getSimpleName();
    private PayUMoneyClass payUMoneyClass;
    private PayuConfig payuConfig;
    private String merchantKey, userCredentials;
    /**
     * Defaults to 10000 ms and is replaced by timeout_value when getRequestTimeout succeeds.
     */
    private int volleyTimeout = 10000;
    private String phonum, orderId;
    private List<AppUserManager> appUserManagers;
    /**
     * Read from the common_serivce_id extra (the key is spelled that way). 1 means video, 2 chat,
     * 3 clinic; it picks icons, labels, endpoints, prodInfo text and the redirect target.
     */
    private int commonServiceId = 0;
    /**
     * Ten-minute limit for paying for an instant video slot. It is created in onCreate, started
     * only for instant video slots, and cancelled in onDestroy and redirectToActivity.
     */
    private CountDownTimer instantPaymentTimer;
    private String email;
    private String patientName;
    /**
     * invoiceNumber is the current time in milliseconds as a string. It is regenerated on every
     * booking attempt and also serves as the PayU transaction id, so the gateway transaction and
     * the server's invoice_no carry the same value.
     */
    private String invoiceNumber, payAmount;
    private PayUmoneySdkInitializer.PaymentParam payuMoneyParam;
    private RelativeLayout couponDetailLayout;
    private View couponDetailView;
    private AlertDialog couponDialog;


    /**
     * Latest gateway response. paymentSuccess, payUCancel and paymentFailure forward it as
     * dataReceived; it can be null when a PayUmoney result carries no response.
     */
    JSONObject payuResponse;
    /**
     * Gateway id taken from the booking reply's paymentGateway.id, and sent back with every
     * success, cancel or failure report.
     */
    private int paymentGatewayId = 0;

    /**
     * Stays "" until a coupon is applied, becomes "0" after removal, and is copied into ccode when
     * the retry branch rebuilds the request body.
     */
    private String couponStr = "";
    /**
     * Discount from the last accepted coupon, in the same units as the fee; it is reset to 0 when
     * the coupon is removed.
     */
    private int discountVal;
    /**
     * Fee minus the coupon discount, kept alongside the netAmount key in bookAppointParam.
     */
    private float netValue;

    private PaymentParams mPaymentParams;
    private PayUChecksum checksum;
    private String prodInfo;
    private Spinner environmentSpinner;

    /**
     * Merchant salt from the booking reply. It feeds every PayU checksum and is also passed to
     * PayUBaseActivity.
     */
    String salt = null;
    /**
     * Counts how often sendAppointmentToServer has taken its rebuild-and-report branch. A value of
     * 1 means a single automatic retry is in progress.
     */
    private int retryCount = 0;

    /**
     * Binds the views, reads the slot details from the Intent, fills in the fee and total, and
     * builds the initial bookAppointParam. It starts two background fetches and wires the coupon
     * and pay buttons; nothing is sent to the booking endpoint until the pay button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        getSupportActionBar().setTitle(getResources().getString(R.string.order_summary_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        docIcon = findViewById(R.id.confirmDocIcon);
        serviceIcon = findViewById(R.id.confirmServiceIcon);
        dateIcon = findViewById(R.id.confirmDateIcon);
        timeIcon = findViewById(R.id.confirmTimeIcon);
        feeIcon = findViewById(R.id.confirmFeeIcon);
        discountIcon = findViewById(R.id.confirmDiscountIcon);
        currencyIcon = findViewById(R.id.confirmRsIcon);

        docName = findViewById(R.id.confirmDocNameTv);
        serviceName = findViewById(R.id.confirmServiceNameTv);
        date = findViewById(R.id.confirmDateTv);
        time = findViewById(R.id.confirmTimeTv);
        feeAmount = findViewById(R.id.confirmFeeRateTv);
        discountAmount = findViewById(R.id.confirmDiscountRateTv);
        totalAmount = findViewById(R.id.confirmTotalRateTv);
        payBtn = findViewById(R.id.confirmOrderPayBtn);
        extraInfo = findViewById(R.id.confirmExtraTv);

        couponCodeText = findViewById(R.id.confirmApptCouponText);
        applyCouponBtn = findViewById(R.id.confirmApptApplyCouponBtn);
        couponInfoLayout = findViewById(R.id.confirmOrderCouponInfoLayout);
        couponInfoIcon = findViewById(R.id.couponInfoIcon);
        couponInfoText = findViewById(R.id.couponInfoText);

        couponDetailLayout = findViewById(R.id.couponDetailLayout);
        couponDetailView = findViewById(R.id.couponDetailView);

        appConfigClass = new AppConfigClass();
        bookAppointParam = new JSONObject();
        appDatabaseManager = new AppDatabaseManager(this);
        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        /*Set Icon Color*/
        docIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        dateIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        timeIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        feeIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        discountIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        currencyIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Takes the first row of the local user table as the starting email and phone. An empty
        // table makes get(0) throw, and getPatientDetail may replace both values later.
        List<AppUserManager> list = appDatabaseManager.getUserData();
        phonum = list.get(0).getUserPHno();
        email = list.get(0).getUserEmail();


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Registers this context with the PayU SDK before navigateToBaseActivity or launchSdkUI
        // use its classes.
        Payu.setInstance(this);


        // Both fetches are asynchronous, so their results are not available yet when onCreate
        // continues. patientName stays null until the patient-detail reply arrives.
        getRequestTimeout();

        getPatientDetail();

        // time_slot is optional. Without it the time row and its icon are hidden, and the
        // start-slot string built further down ends in the text "null".
        if (getIntent().getStringExtra("time_slot") != null) {
            String clickedTime = getIntent().getStringExtra("time_slot");
            time.setText(clickedTime);
        } else {
            time.setVisibility(View.GONE);
            timeIcon.setVisibility(View.GONE);
        }

        /*--- Hide Coupon section ---*/
        if (DocAboutCarouselPageFragment.isHideCouponSection == 1) {
            // A static flag on DocAboutCarouselPageFragment decides this: the value 1 hides the
            // coupon row and its divider, and any other value shows them.
            couponDetailLayout.setVisibility(View.GONE);
            couponDetailView.setVisibility(View.GONE);
        } else {
            couponDetailLayout.setVisibility(View.VISIBLE);
            couponDetailView.setVisibility(View.VISIBLE);
        }
        extraInfo.setVisibility(View.GONE);
        // Only clinic bookings (service 3) show the extra information text.
        if (getIntent().getIntExtra("common_serivce_id", 0) == 3) {
            extraInfo.setVisibility(View.VISIBLE);
        }
        date.setText(getIntent().getStringExtra("date"));
        // The price extra is expected as a currency symbol, whitespace, then the amount: "<symbol>
        // 500" splits into two parts, and part 1, "500", becomes both the fee and the starting
        // total. A price with no whitespace makes price[1] throw.
        String price[] = getIntent().getStringExtra("price").split("\\s");
        Log.d("tempValue:", price[1]);
        feeAmount.setText(price[1]);
        discountAmount.setText("0.00");
        totalAmount.setText(price[1]);
        serviceName.setText(getIntent().getStringExtra("slot_service"));
        serviceId = getIntent().getStringExtra("slot_service_id");
        prodId = getIntent().getStringExtra("slot_prod_id");
        saasId = getIntent().getStringExtra("slot_saas_id");
        commonServiceId = getIntent().getIntExtra("common_serivce_id", 0);
        Log.d("Common Service ", "" + commonServiceId);
        // The doctor name comes from shared preferences, not from the Intent.
        docName.setText(sharedPreferences.getString(appConfigClass.docName, ""));
        // Clinic bookings always read Book Now. For other services a total of exactly "0" on a
        // chat or video slot also disables the coupon field and button.
        if (commonServiceId == 3) {
            payBtn.setText(getResources().getString(R.string.common_book_now));
            couponInfoLayout.setVisibility(View.GONE);
        } else {
            couponInfoLayout.setVisibility(View.GONE);
            if (totalAmount.getText().toString().equalsIgnoreCase("0")) {
                if (getIntent().getStringExtra("slot_service").equalsIgnoreCase(getResources().getString(R.string.chat_slot_name))
                        || getIntent().getStringExtra("slot_service").equalsIgnoreCase(getResources().getString(R.string.video_slot_name))) {
                    payBtn.setText(getResources().getString(R.string.common_book_now));
                    couponCodeText.setEnabled(false);
                    applyCouponBtn.setEnabled(false);
                }

            } else {
                payBtn.setText(getResources().getString(R.string.common_pay_now));

            }
        }

        // A zero price forces the Book Now label for every service. The label does not change the
        // request: both branches of the pay handler call sendAppointmentToServer, and the server
        // reply decides whether a gateway opens.
        if (price[1].equalsIgnoreCase("0")) {
            payBtn.setText(getResources().getString(R.string.common_book_now));
        }

        /*--- Instant Payment Timer ---*/
        instantPaymentTimer = new CountDownTimer(600000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            // When time runs out, paying is disabled and the only way out is back to MainActivity.
            public void onFinish() {
                payBtn.setEnabled(false);
                instantPaymentTimer.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this);
                builder.setMessage(getResources().getString(R.string.appointment_not_book_message));
                builder.setPositiveButton(getResources().getString(R.string.go_back_to_home_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ConfirmOrderActivity.this, MainActivity.class);
                                // Clearing the task means back navigation cannot return to this
                                // expired order.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        };

        // For service 1 the chat icon is set first and then replaced by the video icon, so service
        // 1 shows video and service 2 shows chat. Only instant video slots start the timer.
        if (commonServiceId == 1 || commonServiceId == 2) {
            serviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat));
            if (commonServiceId == 1) {
                serviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_videocam));
                if (serviceName.getText().toString().contains(getResources().getString(R.string.common_instant))) {
                    instantPaymentTimer.start();
                }
            }
        } else {
            serviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_hospital));
        }

        serviceIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        // Start and end strings are the date extra joined to the time extras with a space, for
        // example "<date> 14:30".
        String startDate = getIntent().getStringExtra("date") + " " + getIntent().getStringExtra("time_slot");
        String endDate = getIntent().getStringExtra("date") + " " + getIntent().getStringExtra("end_time_slot");

        // Chat bookings have no time slot, so both ends are set to midnight of the chosen date.
        if (commonServiceId == 2) {
            startDate = getIntent().getStringExtra("date") + " " + "00:00";
            endDate = getIntent().getStringExtra("date") + " " + "00:00";
        }

        // The default input pattern is day, short month name, year, then time. A comma in the
        // string switches to month name, day, comma, year; both are converted to yyyy-MM-dd
        // HH:mm:ss for the server.
        String afterFormat = "yyyy-MM-dd HH:mm:ss";
        String beforeFormat = "dd MMM yyyy HH:mm";
        if (startDate.contains(",")) {
            beforeFormat = "MMM dd, yyyy HH:mm";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(beforeFormat);
        SimpleDateFormat sdf = new SimpleDateFormat(afterFormat);


        try {
            // Dates already in "yyyy-MM-dd" form are sent unchanged
            if (!startDate.contains("-")) {
                // If parsing throws, none of the puts below run, and bookAppointParam holds only
                // what later methods add.
                startDate = sdf.format(simpleDateFormat.parse(startDate));
                endDate = sdf.format(simpleDateFormat.parse(endDate));
            }

            bookAppointParam.put("startSlot", startDate);
            bookAppointParam.put("endSlot", endDate);
            // kookooID is sent as an explicit JSON null rather than left out.
            bookAppointParam.put("kookooID", JSONObject.NULL);
            bookAppointParam.put("interface_id", appConfigClass.appOrigin);
            bookAppointParam.put("user_id", AppConfigClass.patientId);
            bookAppointParam.put("prodId", prodId);
            bookAppointParam.put("servId", serviceId);
            bookAppointParam.put("supId", saasId);
            // Starting state means no coupon: discount "0", disapply 0 and ccode "0". The coupon
            // handler and the rebuild branch later overwrite these keys.
            bookAppointParam.put("discount", "0");
            bookAppointParam.put("disapply", 0);
            // netAmount is the fee text with all whitespace removed, parsed as a float: "500" is
            // stored as 500.0. Text that is not a number throws into the catch below.
            bookAppointParam.put("netAmount", Float.parseFloat(feeAmount.getText().toString().trim().replaceAll("\\s+", "")));
            bookAppointParam.put("ccode", "0");
            // First invoice number; sendAppointmentToServer replaces it on every attempt.
            invoiceNumber = Long.toString(System.currentTimeMillis());
            bookAppointParam.put("invoice_no", invoiceNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Book Appointment ", bookAppointParam.toString());


        // One button both applies and removes a coupon. Its current label chooses the path: the
        // apply label validates the code, and any other label (set after success) removes the
        // coupon.
        applyCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only shows a toast. An empty code never reaches the server,
                // whether applying or removing.
                if (!couponCodeText.getText().toString().equalsIgnoreCase("")) {

                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // ccode and couponStr are set before the server validates the code. A rejected
                    // code leaves them set, because applyCoupon's failure paths only show toasts.
                    if (applyCouponBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.apply_coupon_text))) {
                        try {
                            bookAppointParam.put("ccode", couponCodeText.getText().toString());
                            couponStr = couponCodeText.getText().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        applyCoupon(couponCodeText.getText().toString());
                    } else {
                        // Removal restores the display and the request body to the no-coupon state
                        // from onCreate, with the total equal to the fee again.
                        couponCodeText.setText("");
                        applyCouponBtn.setText(getResources().getString(R.string.apply_coupon_text));
                        applyCouponBtn.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        totalAmount.setText("" + feeAmount.getText().toString());
                        discountAmount.setText(("0.00"));
                        couponInfoLayout.setVisibility(View.GONE);
                        couponInfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_info));
                        couponInfoText.setText(getResources().getString(R.string.coupon_info_text));

                        // Removing a coupon shows Pay Now again for every service except clinic
                        // bookings.
                        payBtn.setText(R.string.common_pay_now);
                        if (commonServiceId == 3) {
                            payBtn.setText(R.string.common_book_now);
                        }

                        try {
                            // couponStr becomes "0" here, the same value ccode holds when no
                            // coupon is applied.
                            couponStr = "0";
                            discountVal = 0;
                            netValue = Float.parseFloat(feeAmount.getText().toString().trim().replaceAll("\\s+", ""));
                            bookAppointParam.put("ccode", "0");
                            bookAppointParam.put("discount", "0");
                            bookAppointParam.put("disapply", 0);
                            bookAppointParam.put("netAmount", Float.parseFloat(feeAmount.getText().toString().trim().replaceAll("\\s+", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    Toast.makeText(ConfirmOrderActivity.this, "Please enter a coupon code", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Builds a two-decimal payAmount from the total text and then always books through
        // sendAppointmentToServer.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                payAmount = "";
                // Examples: "500" becomes "500.00", "400.0" (a coupon total) becomes "400.00", and
                // "499.00" is kept as it is.
                if (totalAmount.getText().toString().contains(".00")) {
                    payAmount = totalAmount.getText().toString();
                } else if (totalAmount.getText().toString().contains(".0")) {
                    payAmount = totalAmount.getText().toString() + "0";
                } else {
                    payAmount = totalAmount.getText().toString() + ".00";
                }

                payAmount = payAmount.replaceAll("\\s+", "");
                Log.d("Payment Amount", payAmount);
                try {
                    // Both branches make the same call, so the button text does not change what is
                    // sent.
                    if (payBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.common_book_now))) {
                        sendAppointmentToServer(view);
                    } else {
                        Log.d("To Payu Payment", "******************");
                        //Payu gateway API
                        sendAppointmentToServer(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * The action-bar up arrow just closes this screen, and the order is not sent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelling here stops onFinish from building an alert for an activity that no longer exists.
     */
    @Override
    protected void onDestroy() {
        if (instantPaymentTimer != null) {
            instantPaymentTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Every request in this class goes through the single queue kept by AppImageRequest, created
     * with the application context.
     */
    private RequestQueue getSharedRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }

    /**
     * Validates a coupon with a GET to applyCoupon, passing prodId and the URL-encoded code. The
     * integer "response" field is either an error code or the discount amount; on success it
     * updates the display, the discount fields and bookAppointParam.
     */
    public void applyCoupon(String couponCode) {

        final RequestQueue requestQueue = getSharedRequestQueue();
        // The dialog cannot be cancelled, so it stays on screen until one of the two callbacks
        // dismisses it.
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.apply_coupon_loader_message));
        otpLoading.setTitle(getResources().getString(R.string.common_applying_coupon));

        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        String url = appConfigClass.applyCoupon;
        // Uri.encode escapes spaces and reserved characters, so any text typed into the coupon
        // field stays a single query value.
        url += "?prodId=" + prodId + "&couponCode=" + Uri.encode(couponCode);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                otpLoading.dismiss();

                try {
                     /*Validate Coupon Code*/
                    int discountCondition = response.getInt("response");
                    // Zero or less means an invalid code. Codes 2 to 5 map to specific error
                    // messages. Any other positive value (1 or 6 and above) is used as the
                    // discount amount.
                    if (discountCondition > 0) {
                        switch (discountCondition) {
                            case 2:
                                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.coupon_code_error_message_one), Toast.LENGTH_SHORT).show();
                                break;

                            case 3:
                                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.coupon_code_error_message_two), Toast.LENGTH_SHORT).show();
                                break;

                            case 4:
                                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.coupon_code_error_message_three), Toast.LENGTH_SHORT).show();
                                break;

                            case 5:
                                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.coupon_code_error_message_four), Toast.LENGTH_SHORT).show();
                                break;

                            // Example: fee "500" and response 100 give num 400.0. The total then
                            // shows "400.0", the discount shows "100", and the pay handler later
                            // turns the total into "400.00".
                            default:
                                try {
                                    Log.d("FessAmount",feeAmount.getText().toString());
                                    Log.d("FessAmountTrim",feeAmount.getText().toString().trim());
                                    // Whitespace is stripped before parsing, the same way the fee
                                    // is parsed in onCreate.
                                    float num = Float.parseFloat(feeAmount.getText().toString().replaceAll("\\s+", "")) - discountCondition;
                                    // Book Now is set first and replaced by Pay Now only when
                                    // something is left to pay and the booking is not a clinic
                                    // booking. A discount equal to or larger than the fee keeps
                                    // Book Now.
                                    payBtn.setText(getResources().getString(R.string.common_book_now));
                                    if (num > 0) {
                                        if (commonServiceId == 3) {
                                            payBtn.setText(getResources().getString(R.string.common_book_now));
                                        } else {
                                            payBtn.setText(getResources().getString(R.string.common_pay_now));
                                        }

                                    }
                                    // Float-to-string concatenation always keeps a decimal point,
                                    // for example "400.0".
                                    totalAmount.setText("" + num);
                                    discountAmount.setText("" + discountCondition);

                                    //Net amount after applying coupon code based on value
                                    netValue = num;

                                    discountVal = discountCondition;

                                    // The same discount goes into two keys, as text under discount
                                    // and as an integer under disapply.
                                    bookAppointParam.put("discount", "" + discountCondition);
                                    bookAppointParam.put("disapply", discountCondition);
                                    bookAppointParam.put("netAmount", num);

                                    // Relabelling the button switches the next press to the
                                    // removal path of the click handler.
                                    applyCouponBtn.setText(getResources().getString(R.string.remove_coupon));
                                    applyCouponBtn.setBackgroundColor(getResources().getColor(R.color.colorDanger));
                                    couponInfoLayout.setVisibility(View.VISIBLE);
                                    payBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    couponInfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_discount));
                                    couponInfoText.setText(couponCodeText.getText().toString() + " " + getResources().getString(R.string.coupon_applied));


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.invalid_coupon_code), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Confirm Order Error", error.toString());
                // Any network or HTTP error is reported to the user as an invalid code.
                otpLoading.dismiss();
                Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.invalid_coupon_code), Toast.LENGTH_SHORT).show();

            }
        }) {
            // Every request in this class sends these three headers, with a bearer token taken
            // from the static AppConfigClass.loginToken.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }


        };

        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Routes the two checkout results. Request code 100 comes from PayUBaseActivity started by
     * launchSdkUI, and REQUEST_CODE_PAYMENT comes from the PayUmoney flow; each result ends in a
     * success, cancel or failure report to the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The PayU result is checked whatever the result code. Its status field alone decides
        // between paymentSuccess and payUCancel.
        if (requestCode == 100) {
            if (data != null) {
                Log.d("Payu Response", "" + data.getStringExtra("payu_response"));
                try {
                    // The payu_response extra is a JSON string. If it is missing or malformed, the
                    // catch swallows the error and nothing is reported.
                    payuResponse = new JSONObject(data.getStringExtra("payu_response"));
                    String status = payuResponse.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        paymentSuccess();

                    } else {
                        payUCancel(payuResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                Toast.makeText(this, getString(R.string.pay_cancel), Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            // Clearing this first means a failure with no response reports null and does not reuse
            // an earlier response. PayUmoney results other than RESULT_OK are not handled at all.
            payuResponse = null;

            if (data != null) {

                // Either the transaction response or the result model describes the outcome, and
                // the first non-null one wins.
                TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);

                ResultModel resultModel = data.getParcelableExtra("result");


                // Check which object is non-null
                if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {

                    if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                        //Success Transaction
                        Toast.makeText(this, "Transaction Successful", Toast.LENGTH_SHORT).show();

                    } else {
                        //Failure Transaction
                        Toast.makeText(this, "Transaction Failed. Try again later.", Toast.LENGTH_SHORT).show();
                    }

                    try {
                        payuResponse = new JSONObject(transactionResponse.getPayuResponse());
                        // An unsuccessful transaction is reported as a failure and stops here, so
                        // paymentSuccess runs only for successful ones.
                        if (!transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                            paymentFailure(payuResponse);
                            return;
                        }

                        // The return value is not used.
                        transactionResponse.getTransactionDetails();

                        // Success is judged again from the status inside the gateway's nested
                        // result object. A non-success status there counts as a cancel.
                        String status = payuResponse.getJSONObject("result").getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            paymentSuccess();

                        } else {
                            payUCancel(payuResponse);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (resultModel != null && resultModel.getError() != null) {
                    // payuResponse is still null here, so the failure report goes out without
                    // gateway data.
                    Toast.makeText(this, "Transaction Failed. Try again later.", Toast.LENGTH_SHORT).show();
                    paymentFailure(payuResponse);
                }
            } else {
                // No data counts as a cancel and reports the cleared (null) response.
                Toast.makeText(this, getString(R.string.pay_cancel), Toast.LENGTH_LONG).show();
                payUCancel(payuResponse);
            }
        }
    }

    /**
     * Sends the user to the list matching the service and clears the task so back navigation
     * cannot reach this order. Chat goes to ChatListActivity; every other service goes to
     * AppointmentActivity and cancels the instant timer.
     */
    private void redirectToActivity() {
        Intent intent = null;
        if (commonServiceId == 1) {
            instantPaymentTimer.cancel();
            intent = new Intent(ConfirmOrderActivity.this, AppointmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (commonServiceId == 2) {
            intent = new Intent(ConfirmOrderActivity.this, ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            instantPaymentTimer.cancel();
            intent = new Intent(ConfirmOrderActivity.this, AppointmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Posts bookAppointParam to the booking endpoint and acts on the reply. An object reply starts
     * a gateway checkout, and a plain "1", "2" or "success" reply counts as booked without
     * payment. An empty servId instead triggers one rebuilt retry, plus a report through
     * sendEmail.
     */
    private void sendAppointmentToServer(final View view) {
        RequestQueue requestQueue = getSharedRequestQueue();
        otpLoading = new ProgressDialog(this);
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);

        try {
            // A fresh invoice number on each attempt means a retry or a second tap carries a new
            // invoice_no and PayU transaction id.
            invoiceNumber = Long.toString(System.currentTimeMillis());
            bookAppointParam.put("invoice_no", invoiceNumber);
            bookAppointParam.put("servId", serviceId);
        } catch (Exception e) {
        }

        try {
            // A blank email is replaced with an address built from the phone number. A null email
            // makes trim() throw, which the empty catch swallows, leaving the email null.
            if (email.trim().equalsIgnoreCase("") || email.trim().isEmpty()) {
                email = "p"+phonum+"@demomail.example";
            }
        } catch (Exception e) {
        }

        if (commonServiceId == 3) {
            otpLoading.setMessage(getResources().getString(R.string.order_loader_message));
            otpLoading.setTitle(getResources().getString(R.string.order_loader_title));
        } else {
            otpLoading.setMessage(getResources().getString(R.string.order_sum_video_msg));
            otpLoading.setTitle(getResources().getString(R.string.order_sum_video_title));
        }

        // This label shows only during the single automatic retry started by the rebuild branch
        // below.
        if (retryCount == 1) {
            otpLoading.setMessage("Retrying one more time...");
            otpLoading.setTitle(getResources().getString(R.string.order_loader_title));
        }

        otpLoading.show();

        // The application object is cast to LanguagePreGlobalValue to add the language preference
        // as the lang query parameter.
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getApplicationContext();
        String url = appConfigClass.bookAppointment;
        url += "?lang=" + languagePreGlobalValue.getLangPreCode();
        // Clinic bookings go to a separate endpoint. prodId and netAmount are sent as strings
        // there, so 400.0 becomes "400.0".
        if (commonServiceId == 3) {

            try {
                bookAppointParam.remove("servId");
                bookAppointParam.remove("supId");
                bookAppointParam.put("servId", serviceId);
                bookAppointParam.put("supId", saasId);
                bookAppointParam.put("prodId", "" + bookAppointParam.getString("prodId"));
                bookAppointParam.put("netAmount", "" + bookAppointParam.getString("netAmount"));
                url = appConfigClass.bookClinicAppointment;
                url += "?lang=" + languagePreGlobalValue.getLangPreCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("Book Appointment", "" + bookAppointParam.toString());

        try {
            // Trace: first call with an empty servId raises retryCount to 1, reports, and calls
            // itself once. If servId is still empty, retryCount becomes 2 and the cannot-book
            // toast appears. From then on retryCount > 1 sends every tap down this branch without
            // posting.
            if (bookAppointParam.getString("servId").equalsIgnoreCase("") || retryCount > 1) {
                // Rebuild the request data, report the failure and retry
                bookAppointParam.put("kookooID", JSONObject.NULL);
                bookAppointParam.put("interface_id", appConfigClass.appOrigin);
                bookAppointParam.put("user_id", AppConfigClass.patientId);
                bookAppointParam.put("prodId", prodId);
                bookAppointParam.put("servId", serviceId);
                bookAppointParam.put("supId", saasId);
                bookAppointParam.put("discount", "" + discountVal);
                bookAppointParam.put("disapply", discountVal);
                bookAppointParam.put("netAmount", Float.parseFloat(feeAmount.getText().toString().trim().replaceAll("\\s+", "")));
                bookAppointParam.put("ccode", couponStr);
                bookAppointParam.put("invoice_no", invoiceNumber);

                Log.d("Failed Data", bookAppointParam.toString());

                // The counter is raised before the check below, so only the very first pass
                // through this branch recurses.
                retryCount = retryCount + 1;
                sendEmail();
                otpLoading.dismiss();
                // The recursive call builds a new dialog and invoice number, because the old
                // dialog was dismissed just above.
                if (retryCount <= 1) {
                    sendAppointmentToServer(view);
                } else {
                    Toast.makeText(ConfirmOrderActivity.this, getResources().getString(R.string.cannot_book_appointment), Toast.LENGTH_LONG).show();
                }
            } else {
                // The booking POST. Its reply decides the payment path, and the error listener
                // only shows a toast.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, bookAppointParam, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        otpLoading.dismiss();
                        Log.d("Book Appoint Response 2", response.toString());

                        try {
                            // An object reply carries orderId and a paymentGateway block, and
                            // gateway_id chooses PayU or PayUmoney. Other reply values that are
                            // not objects do nothing beyond the dialog dismissal above.
                            if (response.get("response") instanceof JSONObject) {

                                JSONObject responseObj = response.getJSONObject("response");
                                orderId = responseObj.getString("orderId");
                                String getGatewayID = responseObj.getJSONObject("paymentGateway").getString("gateway_id");
                                // The PayU path keeps the gateway id, key and salt in fields,
                                // because navigateToBaseActivity and the hash methods read them
                                // from there.
                                if (getGatewayID.equalsIgnoreCase("payu")) {
                                    paymentGatewayId = responseObj.getJSONObject("paymentGateway").getInt("id");
                                    merchantKey = responseObj.getJSONObject("paymentGateway").getString("key");
                                    salt = responseObj.getJSONObject("paymentGateway").getString("salt");

                                    navigateToBaseActivity(view);

                                } else if (getGatewayID.equalsIgnoreCase("payumoney")) {
                                    // The PayUmoney path builds prodInfo as
                                    // "<origin>:<prodId>:<servId>:<label>", where the label is
                                    // fixed for chat and video and is the service name otherwise.
                                    paymentGatewayId = responseObj.getJSONObject("paymentGateway").getInt("id");
                                    merchantKey = responseObj.getJSONObject("paymentGateway").getString("key");
                                    salt = responseObj.getJSONObject("paymentGateway").getString("salt");

                                    if (commonServiceId == 2) {
                                        prodInfo = appConfigClass.appOrigin + ":" + prodId + ":" + serviceId + ":" + "Chat Consult";
                                    } else if (commonServiceId == 1) {
                                        prodInfo = appConfigClass.appOrigin + ":" + prodId + ":" + serviceId + ":" + "Video Consult";
                                    } else {
                                        prodInfo = appConfigClass.appOrigin + ":" + prodId + ":" + serviceId + ":" + serviceName.getText().toString();
                                    }


                                    JSONObject customerDetails = new JSONObject();
                                    customerDetails.put("phone_number", phonum);
                                    customerDetails.put("product_details", prodInfo);
                                    customerDetails.put("patient_name", patientName);
                                    customerDetails.put("email", email);
                                    customerDetails.put("invoice_no", invoiceNumber);

                                    Log.d("************", customerDetails.toString());

                                    // Merchant key, salt and merchant id from the reply travel to
                                    // PayUMoneyClass together in this object.
                                    JSONObject mBundle = new JSONObject();
                                    mBundle.put("key", merchantKey);
                                    mBundle.put("salt", salt);
                                    mBundle.put("merchant_id", responseObj.getJSONObject("paymentGateway").getString("merchant_id"));


                                    // The trimmed total text is passed as the amount. The flow's
                                    // result returns to onActivityResult under
                                    // PayUmoneyFlowManager.REQUEST_CODE_PAYMENT.
                                    payUMoneyClass = new PayUMoneyClass(ConfirmOrderActivity.this, payuMoneyParam, totalAmount.getText().toString().trim(), customerDetails, mBundle);
                                    payUMoneyClass.launchPayUMoneyFlow();

                                }
                            } else if (response.getString("response").equalsIgnoreCase("2") || response.getString("response").equalsIgnoreCase("success") || response.getString("response").equalsIgnoreCase("1")) {
                                // No payment is needed, so the user goes straight to the bookings
                                // list.
                                redirectToActivity();
                                otpLoading.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        otpLoading.dismiss();
                        // Timeouts and missing connectivity get a generic message. Other HTTP
                        // errors append the server's JSON "message" field, and a body that cannot
                        // be parsed shows nothing.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(ConfirmOrderActivity.this, ConfirmOrderActivity.this.getResources().getString(R.string.common_connection_time_out), Toast.LENGTH_SHORT).show();
                        } else if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                JSONObject responseErrorObj = new JSONObject(body);
                                Toast.makeText(ConfirmOrderActivity.this, ConfirmOrderActivity.this.getResources().getString(R.string.cannot_book_appointment) + responseErrorObj.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        error.printStackTrace();
                    }
                }) {


                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/json");
                        params.put("App-Origin", appConfigClass.appOrigin);
                        params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                        return params;
                    }
                };

                requestQueue.add(jsonObjectRequest);
                // 60 seconds with zero retries: Volley never resends a booking POST on its own, so
                // a slow server does not receive it twice from here.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a confirmed payment with the gateway response, the booking body and the gateway id,
     * then redirects once the server answers. Clinic bookings post this to the clinic booking
     * endpoint instead of paymentSuccess.
     */
    private void paymentSuccess() {
        RequestQueue requestQueue = getSharedRequestQueue();
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.order_loader_message));
        otpLoading.setTitle(getResources().getString(R.string.order_loader_title));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        String url = appConfigClass.paymentSuccess;
        // Applies the same clinic-only string conversion as sendAppointmentToServer, so both
        // clinic posts carry prodId and netAmount as strings.
        if (commonServiceId == 3) {
            try {
                bookAppointParam.remove("servId");
                bookAppointParam.remove("supId");
                bookAppointParam.put("servId", serviceId);
                bookAppointParam.put("supId", saasId);
                bookAppointParam.put("prodId", "" + bookAppointParam.getString("prodId"));
                bookAppointParam.put("netAmount", "" + bookAppointParam.getString("netAmount"));

                LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getApplicationContext();
                url = appConfigClass.bookClinicAppointment;
                url += "?lang=" + languagePreGlobalValue.getLangPreCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject successParam = new JSONObject();
        try {
            // putOpt skips null values, so a null payuResponse leaves dataReceived out instead of
            // sending a JSON null.
            successParam.putOpt("dataReceived", payuResponse);
            successParam.putOpt("requestData", bookAppointParam);
            successParam.putOpt("payment_gateway_id", paymentGatewayId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, successParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any successful HTTP reply counts as confirmation. The body is not inspected
                // before redirecting.
                try {
                    otpLoading.dismiss();
                    redirectToActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                otpLoading.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(ConfirmOrderActivity.this, ConfirmOrderActivity.this.getResources().getString(R.string.common_connection_time_out), Toast.LENGTH_SHORT).show();
                } else if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        JSONObject responseErrorObj = new JSONObject(body);
                        Toast.makeText(ConfirmOrderActivity.this, ConfirmOrderActivity.this.getResources().getString(R.string.cannot_book_appointment) + responseErrorObj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Reports a cancelled or non-success payment to the paymentCancel endpoint. The user stays on
     * this screen and the outcome is only logged.
     */
    private void payUCancel(JSONObject payuResponse) {
        Log.i(TAG, "paymentCancel" + payuResponse);
        JSONObject cancelService = new JSONObject();
        try {
            // A null payuResponse leaves dataReceived out, because put with a null value removes
            // the key.
            cancelService.put("dataReceived", payuResponse);
            cancelService.put("payment_gateway_id", paymentGatewayId);

            requestCancelService(cancelService);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget POST: the reply and any error are only logged, and no dialog or UI change
     * follows.
     */
    private void requestCancelService(final JSONObject cancelParam) {
        Log.i(TAG, "requestCancelService" + cancelParam);
        RequestQueue requestQueue = getSharedRequestQueue();
        String url = appConfigClass.paymentCancel;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, cancelParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Failure Response", response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Failure ErrorResponse", error.toString());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same shape as payUCancel, but posts to the paymentFailure endpoint. It is public, unlike the
     * cancel path.
     */
    public void paymentFailure(JSONObject jsonObject) {
        Log.i(TAG, "paymentFailure" + jsonObject);
        JSONObject cancelService = new JSONObject();
        try {
            cancelService.put("dataReceived", jsonObject);
            cancelService.put("payment_gateway_id", paymentGatewayId);

            requestFailureService(cancelService);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget like requestCancelService. A lost failure report shows nothing to the user.
     */
    private void requestFailureService(final JSONObject cancelParam) {
        Log.i(TAG, "requestFailureService" + cancelParam);
        RequestQueue requestQueue = getSharedRequestQueue();
        String url = appConfigClass.paymentFailure;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, cancelParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Failure Response", response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Failure ErrorResponse", error.toString());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Reads timeout_value from the first element of the response array into volleyTimeout. An
     * empty array, a missing key or a network error keeps the 10000 ms default.
     */
    private void getRequestTimeout() {
        RequestQueue requestQueue = getSharedRequestQueue();
        String url = appConfigClass.getRequestTimeout;

        final JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Timeout data", response.toString());
                JSONArray jsonArray = null;
                try {
                    jsonArray = response.getJSONArray("response");

                    // Only element 0 is read; any further entries are ignored.
                    volleyTimeout = jsonArray.getJSONObject(0).getInt("timeout_value");
                    Log.d("Request Timeout", volleyTimeout + "");
                } catch (Exception e) {
                    e.printStackTrace();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Replaces email, phone and first name with the server's patient record. These values feed the
     * PayU parameters and the PayUmoney customer details.
     */
    private void getPatientDetail() {
        RequestQueue requestQueue = getSharedRequestQueue();
        String url = appConfigClass.getPatientDetail;

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Patient Detail Response", response.toString());
                try {
                    // The keys are read in order, so a missing phone keeps the new email but
                    // leaves phonum and patientName unchanged.
                    JSONObject object = response.getJSONObject("user");
                    email = object.getString("email");
                    phonum = object.getString("phone");
                    patientName = object.getString("fname");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed fetch is ignored, so the local database email and phone remain and
            // patientName stays null.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);

    }


    /**
     * Fills PaymentParams from the booking state and the gateway key, then hands off to
     * generateHashFromSDK. The hashes depend on the exact values set here, so any field changed
     * here must also match what the checksum reads.
     */
    public void navigateToBaseActivity(View view) {
        String amount = totalAmount.getText().toString().trim();
        // "default" means no saved-card identity, which makes generateHashFromSDK skip its four
        // card hashes.
        userCredentials = "default";

        mPaymentParams = new PaymentParams();
        mPaymentParams.setKey(merchantKey);
        mPaymentParams.setAmount(amount);
        if (commonServiceId == 2) {
            prodInfo = appConfigClass.appOrigin + ":" + prodId + ":" + serviceId + ":" + "Chat Consult";
        } else if (commonServiceId == 1) {
            prodInfo = appConfigClass.appOrigin + ":" + prodId + ":" + serviceId + ":" + "Video Consult";
        } else {
            prodInfo = appConfigClass.appOrigin + ":" + prodId + ":" + serviceId + ":" + serviceName.getText().toString();
        }

        mPaymentParams.setProductInfo(prodInfo);
        mPaymentParams.setFirstName(patientName);
        mPaymentParams.setEmail(email);
        mPaymentParams.setPhone(phonum);
        // Using the invoice number as the transaction id ties the gateway transaction to the
        // invoice_no already sent to the server.
        mPaymentParams.setTxnId(invoiceNumber);
        mPaymentParams.setSurl("https://payuresponse.firebaseapp.com/success");
        mPaymentParams.setFurl("https://payuresponse.firebaseapp.com/failure");
        // Notifications go to the same address as the success redirect.
        mPaymentParams.setNotifyURL(mPaymentParams.getSurl());
        mPaymentParams.setUdf1("udf1");
        mPaymentParams.setUdf2("udf2");
        mPaymentParams.setUdf3("udf3");
        mPaymentParams.setUdf4("udf4");
        mPaymentParams.setUdf5("udf5");
        mPaymentParams.setUserCredentials(userCredentials);

        payuConfig = new PayuConfig();
        payuConfig.setEnvironment(0);


        // salt comes from the booking reply. It is null unless the PayU branch of
        // sendAppointmentToServer has just stored it.
        generateHashFromSDK(mPaymentParams, salt);
    }

    /**
     * Computes the payment checksum and the command checksums on the device with the merchant
     * salt, collects them in PayuHashes, and launches the checkout. A hash whose PostData code is
     * not 0 is simply left unset, and the UI is still launched.
     */
    public void generateHashFromSDK(PaymentParams mPaymentParams, String salt) {
        PayuHashes payuHashes = new PayuHashes();
        PostData postData = new PostData();


        checksum = null;

        // payment Hashes

        checksum = new PayUChecksum();
        checksum.setAmount(mPaymentParams.getAmount());
        checksum.setKey(mPaymentParams.getKey());
        checksum.setTxnid(mPaymentParams.getTxnId());
        checksum.setEmail(mPaymentParams.getEmail());
        checksum.setSalt(salt);
        checksum.setProductinfo(mPaymentParams.getProductInfo());
        checksum.setFirstname(mPaymentParams.getFirstName());
        checksum.setUdf1(mPaymentParams.getUdf1());
        checksum.setUdf2(mPaymentParams.getUdf2());
        checksum.setUdf3(mPaymentParams.getUdf3());
        checksum.setUdf4(mPaymentParams.getUdf4());
        checksum.setUdf5(mPaymentParams.getUdf5());

        // The payment hash covers amount, key, txnid, email, product info, first name and the five
        // udf fields, in the form set on mPaymentParams.
        postData = checksum.getHash();
        if (postData.getCode() == 0) { // ok we got the hash
            payuHashes.setPaymentHash(postData.getResult());
        }


        // checksum for payment related details
        // var1 should be either user credentials or default
        String var1 = mPaymentParams.getUserCredentials() == null ? "default" : mPaymentParams.getUserCredentials();
        // Every command hash below uses the same merchant key together with the salt passed in.
        String key = mPaymentParams.getKey();

        // Each command hash is built by calculateHash from key, command name, var1 and salt; null
        // or non-zero results are skipped.
        if ((postData = calculateHash(key, "payment_related_details_for_mobile_sdk", var1, salt)) != null && postData.getCode() == 0) { // ok
            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(postData.getResult());
        }

        //vas
        if ((postData = calculateHash(key, "vas_for_mobile_sdk", "default", salt)) != null && postData.getCode() == 0) { // ok
            payuHashes.setVasForMobileSdkHash(postData.getResult());
        }

        // getIbibocodes
        if ((postData = calculateHash(key, "get_merchant_ibibo_codes", "default", salt)) != null && postData.getCode() == 0) {
            payuHashes.setMerchantIbiboCodesHash(postData.getResult());
        }

        // With the credentials navigateToBaseActivity sets, var1 is "default" and none of the four
        // card hashes are computed.
        if (!var1.contentEquals("default")) {
            // get user card
            if ((postData = calculateHash(key, "get_user_cards", var1, salt)) != null && postData.getCode() == 0) {
                payuHashes.setStoredCardsHash(postData.getResult());
            }
            // save user card
            if ((postData = calculateHash(key, "save_user_card", var1, salt)) != null && postData.getCode() == 0) {
                payuHashes.setSaveCardHash(postData.getResult());
            }
            // delete user card
            if ((postData = calculateHash(key, "delete_user_card", var1, salt)) != null && postData.getCode() == 0) {
                payuHashes.setDeleteCardHash(postData.getResult());
            }
            // edit user card
            if ((postData = calculateHash(key, "edit_user_card", var1, salt)) != null && postData.getCode() == 0) {
                payuHashes.setEditCardHash(postData.getResult());
            }
        }

        // Both offer blocks run only when an offer key is set; navigateToBaseActivity sets none.
        if (mPaymentParams.getOfferKey() != null) {
            postData = calculateHash(key, "offer_key", mPaymentParams.getOfferKey(), salt);
            if (postData.getCode() == 0) {
                payuHashes.setCheckOfferStatusHash(postData.getResult());
            }
        }

        if (mPaymentParams.getOfferKey() != null && (postData = calculateHash(key, "check_offer_status", mPaymentParams.getOfferKey(), salt)) != null && postData.getCode() == 0) {
            payuHashes.setCheckOfferStatusHash(postData.getResult());
        }

        // all hashes are generated, launch the SDK's UI
        launchSdkUI(payuHashes);


    }

    /**
     * Builds a fresh checksum for one command, replacing the shared checksum field each time, and
     * returns its PostData. Callers treat a code of 0 as a valid hash.
     */
    private PostData calculateHash(String key, String command, String var1, String salt) {
        checksum = null;
        checksum = new PayUChecksum();
        checksum.setKey(key);
        checksum.setCommand(command);
        checksum.setVar1(var1);
        checksum.setSalt(salt);
        return checksum.getHash();
    }

    /**
     * Opens PayUBaseActivity with the config, parameters, salt and hashes. The payment_params
     * object must be the one the hashes were computed from.
     */
    public void launchSdkUI(PayuHashes payuHashes) {

        Intent intent = new Intent(this, PayUBaseActivity.class);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("salt", salt);
        intent.putExtra("payu_hashes", payuHashes);

        // Request code 100 is the value onActivityResult matches for this checkout.
        startActivityForResult(intent, 100);

    }


    /**
     * Used only by the rebuild branch of sendAppointmentToServer, right after the body is rebuilt,
     * so the report carries the rebuilt fields.
     */
    private void sendEmail() {
        /*--- Report failed booking data ----*/
        final RequestQueue requestQueue = getSharedRequestQueue();
        String url = appConfigClass.sendErrorEmail;
        // Posts bookAppointParam unchanged to the sendErrorEmail endpoint. Both outcomes are only
        // logged, so the booking flow never waits on this report.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, bookAppointParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return params;
            }


        };

        requestQueue.add(jsonObjectRequest);

    }

}
