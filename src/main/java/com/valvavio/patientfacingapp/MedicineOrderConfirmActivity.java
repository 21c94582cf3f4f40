/*
 * Shows the last step of a medicine order, filled from intent extras, and sends three kinds of
 * JSON POST through one shared Volley queue. On create it may fetch an attachment preview: it
 * posts the stored url and loads the image url that comes back into the preview view. The edit
 * link opens a dialog whose values are posted as patient details. A true reply rewrites the labels
 * and the nameValue/phoneValue fields, so the next edit dialog starts from the new values. The
 * confirm button posts the record id, address id and comments, then restarts the order list as a
 * new task. otpLoading is shared by the two blocking requests, and each of them replaces it.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MedicineOrderConfirmActivity extends AppCompatActivity {

    //create LinearLayout object
    private LinearLayout confimOrder;

    //create EditText object
    private EditText patientName,patientNumber,instruct;

    //create TextView object
    private TextView applyCoupon,name,phone,address,edit;

    //create String object
    private String nameValue,phoneValue,recordId,addressId,recordImgUrl="";

    //create ImageLoader object
    public ImageLoader imageLoader;

    //create NetworkImageView object
    private NetworkImageView preview;

    //create AppConfigClass object
    private AppConfigClass appConfigClass;

    //create ProgressDialog obj
    private ProgressDialog otpLoading;

    /**
     * Every request in this screen goes through the queue held by the AppImageRequest singleton,
     * which is reached with the application context rather than the activity.
     */
    private RequestQueue getSharedRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medicine_order_confirm);

        //Getting the action bar for your activity
        ActionBar actionBar = getSupportActionBar();

        //Set the action bar title
        actionBar.setTitle(getResources().getString(R.string.step_confirm_order));

        //Show the up (back) button in the action bar
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Tint the back arrow drawable white
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        // SRC_IN keeps the arrow's shape and alpha and replaces its colour with white.
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        actionBar.setHomeAsUpIndicator(upArrow);

        //Registering the confirmOrder layout
        confimOrder = findViewById(R.id.medOrderConfirmNow);

        //Registering the attach edittext
        instruct = findViewById(R.id.medOrderConfirmAttachInstruct);

        //Registering the name textview
        name = findViewById(R.id.medOrderConfirmDeliveryName);

        //Registering the phone textview
        phone = findViewById(R.id.medOrderConfirmDeliveryNumber);

        //Registering the address textview
        address = findViewById(R.id.medOrderConfirmDeliveryAddress);

        //Registering the preview image View
        preview = findViewById(R.id.medOrderConfirmAttachImg);

        //Registering the edit textview
        edit = findViewById(R.id.editNamePhone);

        //application config class
        appConfigClass = new AppConfigClass();

        //Getting intent value
        nameValue = getIntent().getStringExtra("Name");
        // The name and phone values are kept in fields as well as shown in labels, because the
        // edit dialog pre-fills from them and a successful update rewrites them.
        phoneValue = getIntent().getStringExtra("Phone");
        recordId = getIntent().getStringExtra("RecordId");
        addressId = getIntent().getStringExtra("AddressId");
        // Each label is a resource prefix followed by the raw extra value.
        address.setText(getResources().getString(R.string.common_address)+getIntent().getStringExtra("Address"));
        name.setText(getResources().getString(R.string.contact_name)+nameValue);
        phone.setText(getResources().getString(R.string.contact_number)+phoneValue);
        recordImgUrl = getIntent().getStringExtra("RecordImg");
        // The attachment preview is requested only when RecordImg is non-empty. An empty or
        // missing value leaves the preview view untouched.
        if (recordImgUrl == null) recordImgUrl = "";
        // Turning null into an empty string first also stops the equalsIgnoreCase call below from
        // throwing on a missing extra.
        Log.d("Img Url",recordImgUrl);
        if (!recordImgUrl.equalsIgnoreCase(""))
            getAttachmentImage(recordImgUrl);

        //Confirm order click listener
        confimOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // JSONObject.put throws a checked JSONException, hence the try. Also, put with a
                // null value removes the key, so a missing RecordId or AddressId extra leaves that
                // key out of the body.
                try {

                    //jsonObject for order data send
                    JSONObject orderObj = new JSONObject();

                    orderObj.put("record_id",recordId);
                    orderObj.put("address_id",addressId);
                    orderObj.put("comments",instruct.getText().toString());

                    Log.d("Order JSon",orderObj.toString());
                    // Each tap builds a new body and starts its own request. The modal,
                    // non-cancelable spinner shown in confirmOrderNow then covers the screen until
                    // a reply or error arrives.
                    confirmOrderNow(orderObj);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    //inflate the edit dialog view
                    LayoutInflater layoutInflater = LayoutInflater.from(MedicineOrderConfirmActivity.this);
                    // The view is inflated with no parent because the dialog supplies the
                    // container once setView is called.
                    View dialogView = layoutInflater.inflate(R.layout.medicine_order_delivery_edit_dialog, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MedicineOrderConfirmActivity.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.edit_patient_details));
                    alertDialogBuilder.setView(dialogView);

                    // These EditTexts are fields, and each open of the dialog replaces them. The
                    // success handler in updatePatientDetails therefore reads the dialog that was
                    // opened last.
                    patientName = dialogView.findViewById(R.id.patientName);
                    patientNumber = dialogView.findViewById(R.id.patientNumber);

                    //set default text
                    patientName.setText(nameValue);
                    patientNumber.setText(phoneValue);

                    // With cancelable off, back and outside taps do not close the dialog, so only
                    // the two buttons do. AlertDialog closes on any button press, so after a
                    // validation toast the dialog is already gone and the user must open it again.
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.common_update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Both fields must be non-empty. The else-if chain checks the
                                    // name first, so if both are empty only the name toast
                                    // appears.
                                    if (!patientName.getText().toString().equalsIgnoreCase("")
                                            && !patientNumber.getText().toString().equalsIgnoreCase("")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            // The body has the shape {"addressId", "name",
                                            // "mobile"}. The typed text is sent as it is, without
                                            // trimming, so a value of only spaces passes the empty
                                            // check.
                                            jsonObject.put("addressId", addressId);
                                            jsonObject.put("name", patientName.getText().toString());
                                            jsonObject.put("mobile", patientNumber.getText().toString());

                                            Log.d("Address Obj", jsonObject.toString());
                                            updatePatientDetails(jsonObject);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }else if (patientName.getText().toString().equalsIgnoreCase("")) {
                                        Toast.makeText(MedicineOrderConfirmActivity.this, "Please enter patient name", Toast.LENGTH_SHORT).show();
                                    }else if (patientNumber.getText().toString().equalsIgnoreCase("")) {
                                        Toast.makeText(MedicineOrderConfirmActivity.this, "Please enter patient number", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * for Confirm order
     * @param orderObj
     */
    private void confirmOrderNow(final JSONObject orderObj){
        // One shared request queue is used for every order.
        RequestQueue requestQueue = getSharedRequestQueue();

        //loading view
        otpLoading = new ProgressDialog(this);
        // The spinner is non-cancelable and stays up until the reply or the error handler
        // dismisses it. Any successful reply counts as a placed order, because the body is only
        // logged and never inspected.
        otpLoading.setMessage(getResources().getString(R.string.order_loader_text));
        otpLoading.setTitle(getResources().getString(R.string.order_loader_title_text));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        String saveDocUrl = appConfigClass.placeMedOrder;

        //json object request
        JsonObjectRequest sendPlaceOrder = new JsonObjectRequest(Request.Method.POST, saveDocUrl, orderObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Med Order Detail Response", response.toString());
                        otpLoading.dismiss();
                        try {

                            Intent intent = new Intent(MedicineOrderConfirmActivity.this, MedicineOrderActivity.class);
                            // CLEAR_TASK with NEW_TASK removes the whole current task, this screen
                            // included, before MedicineOrderActivity starts. Back from the order
                            // list therefore cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            //for exception in response data
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //for error response
                Log.d("Doc Error.Response", error.toString());
                //dismiss loading dialog
                otpLoading.dismiss();
                // Unlike the reply path, a failure keeps the user on this screen with the same
                // instructions, so the confirm button can simply be tapped again.
                Toast.makeText(MedicineOrderConfirmActivity.this, "Order could not be placed, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                // Volley asks for these headers when it sends the request, so the static token is
                // read then, not when the request is queued.
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        // Each attempt waits up to 20000 ms. On timeout, the POST is not sent
        // again.
        sendPlaceOrder.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sendPlaceOrder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow only finishes this activity, so it behaves the same as the back override
        // below.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced with a plain finish, which returns to whatever
        // activity sits below in the task.
        finish();
    }

    /**
     * Loads the image in two steps. It posts {"url": imgUrl} to the attachment endpoint, and the
     * "response" string in the reply is the image address that is then loaded. Errors are only
     * logged, so the preview stays as it was.
     */
    public void getAttachmentImage(final String imgUrl) {
        RequestQueue requestQueue = getSharedRequestQueue();
        String url = appConfigClass.getAttachment;

        final JSONObject imgObj = new JSONObject();

        try {
            // If put fails, the exception is printed and the request still goes out with an empty
            // body.
            imgObj.put("url", imgUrl);
        }catch (Exception e){
            e.printStackTrace();
        }


        //json object request
        JsonObjectRequest loginJsonRequest = new JsonObjectRequest(Request.Method.POST, url, imgObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            imageLoader = AppImageRequest.getInstance(MedicineOrderConfirmActivity.this).getImageLoader();
                            // getImageListener shows ic_reload while loading and the system alert
                            // icon on failure. If "response" is missing, getString throws before
                            // anything is loaded, and the catch leaves the preview untouched.
                            imageLoader.get(response.getString("response"), ImageLoader.getImageListener(preview,
                                    R.drawable.ic_reload, android.R.drawable.ic_dialog_alert));
                            // setImageUrl binds the same address to the NetworkImageView, which
                            // makes its own request through the shared loader.
                            preview.setImageUrl(response.getString("response"), imageLoader);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //for error response
                Log.d("Consult Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(loginJsonRequest);
    }

    /**
     * Posts the edited details under a plain "Please wait" spinner. Only a reply whose "response"
     * boolean is true updates the screen. False does nothing visible, a missing key is caught and
     * printed, and a network error only dismisses the spinner.
     */
    private void updatePatientDetails(final JSONObject patientObj){
        RequestQueue requestQueue = getSharedRequestQueue();
        String saveDocUrl = appConfigClass.updatePatientDetails;

        //loading view
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage("Please wait");
        otpLoading.setTitle("");
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        //json object request
        JsonObjectRequest sendPlaceOrder = new JsonObjectRequest(Request.Method.POST, saveDocUrl,patientObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("medPatientDetailsUpdate", response.toString());
                        otpLoading.dismiss();
                        try {

                            // The reply text is parsed again into a new object, which holds the
                            // same values as the reply itself.
                            JSONObject mainObj = new JSONObject(response.toString());

                            Boolean jsonBooleanValue = mainObj.getBoolean("response");

                            Log.d("jsonBooleanValue",jsonBooleanValue.toString());

                            if (jsonBooleanValue){
                                Toast.makeText(MedicineOrderConfirmActivity.this, "Patient detail update successfully", Toast.LENGTH_LONG).show();
                                // The labels and fields take the values still in the dialog's
                                // EditTexts, which are the ones that were sent. The spinner blocks
                                // opening a new dialog until this reply arrives.
                                name.setText(getResources().getString(R.string.contact_name)+patientName.getText().toString());
                                phone.setText(getResources().getString(R.string.contact_number)+patientNumber.getText().toString());
                                nameValue = patientName.getText().toString();
                                phoneValue = patientNumber.getText().toString();
                            }

                        } catch (Exception e) {
                            //for exception in response data
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //for error response
                Log.d("Doc Error.Response", error.toString());
                //dismiss loading dialog
                otpLoading.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return params;
            }
        };
        requestQueue.add(sendPlaceOrder);
    }
}
