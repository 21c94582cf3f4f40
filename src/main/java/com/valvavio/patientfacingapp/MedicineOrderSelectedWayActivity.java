/*
 * Lets the patient supply the prescription for a medicine order in one of three ways, chosen by
 * the Mode extra, then passes it to UserAddressActivity through Proceed. onCreate picks the mode
 * and starts one server fetch: the prescription form's field ids for Upload, the patient's records
 * for Existing (also the default), or past orders for Repeat. Fetched rows go into listData, which
 * that mode's adapter reads. Upload chains an image pick, a multipart upload and a record creation
 * that ends in selectedRecord; Repeat goes through getOrderDetail, which shows one order and
 * reveals Proceed. All requests share one lazily created Volley queue and the same bearer-token
 * headers, and onDestroy stops that queue.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chosen way of ordering medicine (extra Mode): "Upload" a new prescription image, pick an
 * "Existing" prescription record, or "Repeat" a past order. Each goes on to UserAddressActivity.
 */
public class MedicineOrderSelectedWayActivity extends AppCompatActivity {

    /**
     * Request code for the gallery chooser; onActivityResult only handles results that carry this
     * code.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * The prescription record picked or uploaded; RecordViewListAdapter highlights its row.
     */
    public String selectedRecordId = "";
    /**
     * Image URL of the chosen record, passed on as the RecordImg extra. It is "" while nothing is
     * chosen, and it is cleared together with selectedRecordId.
     */
    private String selectedRecordImg = "";
    /**
     * The past order whose details are shown, and its prescription record, for Repeat.
     */
    private String selectedOrderId = "", selectedOrderRecordId = "";

    /**
     * Set once in onCreate and compared case-insensitively. Any value other than Upload or Repeat,
     * including a missing extra, behaves as Existing.
     */
    private String mode;
    private ListView listView;
    private LinearLayout uploadLayout, detailLayout;
    private ImageView uploadImg;
    private Button uploadBtn;
    private TextView emptyText, proceed, detailOrderNo, detailStatus, detailAddress;
    private NetworkImageView detailImg;
    private ProgressBar loader;
    private ProgressDialog progressDialog;
    /**
     * The rows of the one list this screen shows. Each map holds string keys that
     * RecordViewListAdapter (Existing) or MedicineOrderListAdapter (Repeat) reads. Fetches append
     * to it and never clear it.
     */
    private ArrayList<HashMap<String, String>> listData;
    private RecordViewListAdapter recordViewListAdapter;
    private MedicineOrderListAdapter medicineOrderListAdapter;
    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    /**
     * Set each time an order image URL is resolved. It is public, so other classes can reach the
     * loader the detail image uses.
     */
    public ImageLoader imageLoader;
    /**
     * Holds the scaled image between onActivityResult and the upload request. getByteData
     * compresses it when the request asks for its body, so it must stay set until then.
     */
    private Bitmap uploadBitmap;
    private RequestQueue appRequestQueue;
    /**
     * The upload field of the prescription form; its id names the upload path and the metadata key.
     */
    private int uploadFieldId = 0;
    /**
     * The mandatory title field (the first text field) of the prescription form.
     */
    private int titleFieldId = 0;

    /**
     * Builds the screen for the chosen mode and wires the upload and Proceed buttons. Each mode
     * starts exactly one fetch, whose callback fills listData or the form field ids later on the
     * main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_order_selected_way);

        // getSupportActionBar() is only non-null when the activity's theme supplies an action bar.
        // Every title call below depends on that.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        // Tints the back arrow white with SRC_IN, so only the arrow's shape keeps the new colour.
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        listView = findViewById(R.id.medOrderSelectedList);
        uploadLayout = findViewById(R.id.medOrderSelectedUploadLayout);
        uploadImg = findViewById(R.id.medOrderSelectedUploadImg);
        uploadBtn = findViewById(R.id.medOrderSelectedUploadBtn);
        emptyText = findViewById(R.id.medOrderSelectedEmptyText);
        loader = findViewById(R.id.medOrderSelectedLoader);
        proceed = findViewById(R.id.medOrderSelectedProceed);
        detailLayout = findViewById(R.id.medOrderSelectedDetailLayout);
        detailOrderNo = findViewById(R.id.medOrderSelectedDetailOrderNo);
        detailStatus = findViewById(R.id.medOrderSelectedDetailStatus);
        detailAddress = findViewById(R.id.medOrderSelectedDetailAddress);
        detailImg = findViewById(R.id.medOrderSelectedDetailImg);

        appConfigClass = new AppConfigClass();
        appDatabaseManager = new AppDatabaseManager(this);
        listData = new ArrayList<>();
        // A single non-cancelable spinner dialog is reused across the upload and record-creation
        // steps. Only its message changes between them, so the user cannot back out in the middle
        // of the chain.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        mode = getIntent().getStringExtra("Mode");
        // A missing extra falls back to the Existing flow rather than failing on the
        // equalsIgnoreCase calls below.
        if (mode == null) {
            mode = "Existing";
        }

        if (mode.equalsIgnoreCase("Upload")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.med_order_way_upload_title));
            uploadLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The form structure is fetched up front because uploadImage needs uploadFieldId
            // before it can build the upload path.
            getUploadField();
        } else if (mode.equalsIgnoreCase("Repeat")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.med_order_way_repeat_title));
            // Repeat goes on from a row's repeat button, or from an order's details.
            proceed.setVisibility(View.GONE);
            medicineOrderListAdapter = new MedicineOrderListAdapter(this, listData);
            listView.setAdapter(medicineOrderListAdapter);
            getPastOrders();
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.med_order_way_existing_title));
            recordViewListAdapter = new RecordViewListAdapter(this, listData);
            listView.setAdapter(recordViewListAdapter);
            getPrescriptionRecords();
        }

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches send RecordID and RecordImg. Repeat also sends OrderId and an
                // empty RecordImg, because only the record id of the past order is known here.
                Intent intent = new Intent(MedicineOrderSelectedWayActivity.this, UserAddressActivity.class);
                // Repeat needs no emptiness check here: Proceed is hidden in that mode until
                // getOrderDetail has set selectedOrderId and looked up its record id.
                if (mode.equalsIgnoreCase("Repeat")) {
                    intent.putExtra("RecordID", selectedOrderRecordId);
                    intent.putExtra("RecordImg", "");
                    intent.putExtra("OrderId", selectedOrderId);
                    startActivity(intent);
                } else if (!selectedRecordId.isEmpty()) {
                    intent.putExtra("RecordID", selectedRecordId);
                    intent.putExtra("RecordImg", selectedRecordImg);
                    startActivity(intent);
                } else {
                    Toast.makeText(MedicineOrderSelectedWayActivity.this, getResources().getString(R.string.please_select_record_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed, so it also closes the order detail
        // first instead of leaving the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The detail layout is only made visible by getOrderDetail. While it is open, back returns
        // to the past-order list and hides Proceed again. selectedOrderRecordId is left as it is
        // because the next getOrderDetail resets it.
        if (detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            proceed.setVisibility(View.GONE);
            selectedOrderId = "";
        } else {
            finish();
        }
    }

    /**
     * A row tap in the record list picks that prescription.
     */
    public void selectedRecord(String id, String url) {
        // Called from the record list and from addRecord. The adapter is null in Upload mode, so
        // there the selection is only stored.
        selectedRecordId = id;
        selectedRecordImg = url;
        if (recordViewListAdapter != null) {
            // Redraws the rows so the adapter can re-check selectedRecordId and move its highlight
            // to the new row.
            recordViewListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are not sent once the
        // activity is gone.
        super.onDestroy();
        if (appRequestQueue != null) {
            appRequestQueue.stop();
        }
    }

    private RequestQueue getRequestQueue() {
        // The queue is created on the first request and then reused by every call in this class,
        // so only one Volley queue exists per activity instance.
        if (appRequestQueue == null) {
            appRequestQueue = Volley.newRequestQueue(this);
        }
        return appRequestQueue;
    }

    /**
     * Headers used by every JSON request: a JSON content type, the app origin, and the login token
     * as a Bearer credential. The multipart upload builds its own set without the Content-Type.
     */
    private Map<String, String> getHeaderParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json");
        params.put("App-Origin", appConfigClass.appOrigin);
        params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
        return params;
    }

    /**
     * The patient's prescription records, in the rows RecordViewListAdapter reads.
     */
    private void getPrescriptionRecords() {
        RequestQueue requestQueue = getRequestQueue();
        // The URL comes from PathologyUploadPres, so this list uses the same record query that
        // class builds for prescriptions.
        String url = PathologyUploadPres.prescriptionRecordsUrl(this, appDatabaseManager);
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Prescription Records", response.toString());
                        loader.setVisibility(View.GONE);
                        try {
                            // The server's patient_view_pref says which label and which record key
                            // fill each of up to three display lines. Only the primary pair is
                            // required; the secondary and tertiary pairs default to "".
                            JSONObject responseObj = response.getJSONObject("response");
                            JSONObject prefObj = responseObj.getJSONObject("patient_view_pref");
                            String primaryField = prefObj.getString("primary_field");
                            String primaryKey = prefObj.getString("primary_key");
                            String secondaryField = prefObj.optString("secondary_field", "");
                            String secondaryKey = prefObj.optString("secondary_key", "");
                            String ternaryField = prefObj.optString("tertiary_field", "");
                            String ternaryKey = prefObj.optString("tertiary_key", "");
                            JSONArray records = responseObj.getJSONArray("records");
                            // Each record becomes one row. For example, if primary_field is
                            // "Title" and primary_key is "t", the row gets RecordViewPrimaryKey
                            // "Title" and RecordViewPrimary set to the record's "t" value, or ""
                            // when that key is missing.
                            for (int i = 0; i < records.length(); i++) {
                                JSONObject record = records.getJSONObject(i);
                                HashMap<String, String> itemMap = new HashMap<String, String>();
                                // record_id and url use getString, so a record without either
                                // throws. The catch below then ends the loop, keeping only the
                                // rows already added.
                                itemMap.put("RecordViewID", record.getString("record_id"));
                                itemMap.put("RecordViewPrimaryKey", primaryField);
                                itemMap.put("RecordViewPrimary", record.optString(primaryKey, ""));
                                // A secondary or tertiary label is stored whenever the preference
                                // names one. Its value is stored only when the key is set and the
                                // record has it, so a row can carry a label without a value.
                                if (!secondaryField.equals("")) {
                                    itemMap.put("RecordViewSecondaryKey", secondaryField);
                                }
                                if (!secondaryKey.equals("") && record.has(secondaryKey)) {
                                    itemMap.put("RecordViewSecondary", record.getString(secondaryKey));
                                }
                                if (!ternaryField.equals("")) {
                                    itemMap.put("RecordViewTernaryKey", ternaryField);
                                }
                                if (!ternaryKey.equals("") && record.has(ternaryKey)) {
                                    itemMap.put("RecordViewTernary", record.getString(ternaryKey));
                                }
                                itemMap.put("RecordType", "1");
                                itemMap.put("RecordUrl", record.getString("url"));
                                listData.add(itemMap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try, so the list still refreshes with whatever rows were
                        // parsed before any exception.
                        recordViewListAdapter.notifyDataSetChanged();
                        // The empty message appears only when no row was added. That covers both
                        // an empty records array and a response that failed before its first row.
                        if (listData.size() == 0) {
                            emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response", error.toString());
                loader.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.could_not_fetch_the_data));
                emptyText.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeaderParams();
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Past orders, in the rows MedicineOrderListAdapter reads, as MedicineOrderActivity loads them.
     */
    private void getPastOrders() {
        RequestQueue requestQueue = getRequestQueue();
        // Only past orders are requested, since Repeat can only reuse an order that has finished.
        String url = appConfigClass.getMedOrderList + "?status=past";
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Med Order List", response.toString());
                loader.setVisibility(View.GONE);
                try {
                    // Keeps the order's own id (OrderId), its display number (OrderNo) and its
                    // record_id. getOrderDetail later finds a row by OrderId to read OrderRecordId
                    // from it.
                    JSONArray orderArray = response.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < orderArray.length(); i++) {
                        JSONObject order = orderArray.getJSONObject(i);
                        HashMap<String, String> list = new HashMap<String, String>();
                        list.put("OrderNo", order.getString("order_id"));
                        list.put("OrderStatus", order.getString("status"));
                        list.put("OrderDate", order.getString("created_at"));
                        // Every row here is marked past, which is the order type the adapter is
                        // given for this list.
                        list.put("OrderType", "past");
                        list.put("OrderAddressId", order.getString("address_id"));
                        list.put("OrderId", order.getString("id"));
                        list.put("OrderRecordId", order.getString("record_id"));
                        listData.add(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                medicineOrderListAdapter.notifyDataSetChanged();
                if (listData.size() == 0) {
                    emptyText.setText(getResources().getString(R.string.no_past_order_found));
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Med Order Error.Response", error.toString());
                loader.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.could_not_fetch_the_data));
                emptyText.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeaderParams();
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows a past order with its prescription; Proceed then repeats it.
     */
    public void getOrderDetail(final String orderId) {
        RequestQueue requestQueue = getRequestQueue();
        selectedOrderId = orderId;
        selectedOrderRecordId = "";
        // Reads the record id from the rows already loaded, not from the detail response. If no
        // row has this OrderId, the id stays "" and Repeat passes an empty RecordID. If several
        // rows match, the last one wins.
        for (HashMap<String, String> row : listData) {
            if (orderId.equals(row.get("OrderId"))) {
                selectedOrderRecordId = row.get("OrderRecordId");
            }
        }
        listView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        proceed.setVisibility(View.VISIBLE);
        detailOrderNo.setText("");
        detailStatus.setText("");
        detailAddress.setText("");

        String url = appConfigClass.getMedOrderDetail + "/" + orderId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Med Order Detail", response.toString());
                try {
                    JSONObject order = response.getJSONObject("response").getJSONObject("order");
                    detailOrderNo.setText(getResources().getString(R.string.request_number) + order.getString("order_id"));
                    // The status code from the server is an index into this table of twelve
                    // labels. For example, "8" shows status_order_delivered.
                    int[] statusText = {R.string.status_request_place, R.string.status_order_seen, R.string.status_order_accepted,
                            R.string.status_order_decline, R.string.status_order_expired, R.string.status_out_for_delivery,
                            R.string.status_order_reschedule, R.string.status_order_cancelled, R.string.status_order_delivered,
                            R.string.status_delivery_failed, R.string.status_delivery_refused, R.string.status_cancelled_by_you};
                    int status = Integer.parseInt(order.getString("status"));
                    // Codes outside 0 to 11 leave the status text blank. A non-numeric status
                    // makes parseInt throw, which skips the address and image that follow.
                    if (status >= 0 && status < statusText.length) {
                        detailStatus.setText(getResources().getString(statusText[status]));
                    }
                    JSONObject address = order.getJSONObject("address");
                    detailAddress.setText(address.getString("contact_person") + "\n" + address.getString("contact_phone") + "\n" + address.getString("address"));
                    // The attachment host is not a directly loadable image URL. getImageUrl
                    // resolves it with a second request before the image can be shown.
                    getImageUrl(order.getJSONObject("attachment").getString("host"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Med Order Error.Response", error.toString());
                Toast.makeText(MedicineOrderSelectedWayActivity.this, getResources().getString(R.string.sorry_could_not_fetch_details), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeaderParams();
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Resolves the order's prescription host to an image URL, as MedicineOrderActivity does.
     */
    private void getImageUrl(String host) {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonParameter = new JSONObject();
        try {
            jsonParameter.put("url", host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts {"url": host} and expects the usable image address as the string in "response".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfigClass.getArticleImage, jsonParameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String imgUrlPath = response.getString("response");
                    imageLoader = AppImageRequest.getInstance(MedicineOrderSelectedWayActivity.this).getImageLoader();
                    // ImageLoader.get shows ic_reload while loading and the system alert icon on
                    // failure. setImageUrl then binds the same URL to the NetworkImageView.
                    imageLoader.get(imgUrlPath, ImageLoader.getImageListener(detailImg,
                            R.drawable.ic_reload, android.R.drawable.ic_dialog_alert));
                    detailImg.setImageUrl(imgUrlPath, imageLoader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Image Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeaderParams();
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the attachment url and opens the link that comes back, as RecordViewActivity does.
     */
    public void getAttachmentImage(String url) {
        RequestQueue requestQueue = getRequestQueue();
        JSONObject urlObj = new JSONObject();
        try {
            urlObj.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfigClass.getAttachment, urlObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Intent imageView = new Intent(Intent.ACTION_VIEW);
                            imageView.setData(Uri.parse(response.getString("response")));
                            startActivity(imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Attachment Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeaderParams();
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Finds the title (type 1) and upload (type 5) fields of the prescription form, as
     * RecordCreateActivity builds it.
     */
    private void getUploadField() {
        RequestQueue requestQueue = getRequestQueue();
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getApplicationContext();
        // Asks for the prescription category form with patient-creatable fields only, in the
        // user's chosen language, which is read from the application object.
        String url = appConfigClass.getRecordFormStructure + "?record_category_id=" + PathologyUploadPres.PRESCRIPTION_CATEGORY_ID +
                "&visibility=patient_create_visible&lang=" + languagePreGlobalValue.getLangPreCode();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray fields = response.getJSONArray("response");
                    // Only the first field of each type is kept, because the zero check stops
                    // later matches from overwriting it. The type is read from the first entry of
                    // each field's field_type array.
                    for (int i = 0; i < fields.length(); i++) {
                        int type = fields.getJSONObject(i).getJSONArray("field_type").getJSONObject(0).getInt("type");
                        if (type == 1 && titleFieldId == 0) {
                            titleFieldId = fields.getJSONObject(i).getInt("id");
                        } else if (type == 5 && uploadFieldId == 0) {
                            uploadFieldId = fields.getJSONObject(i).getInt("id");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Form Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeaderParams();
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a Uri are ignored, so the earlier preview and
        // selection stay as they were.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap;
                try {
                    // BitmapFactory.decodeStream returns null for data it cannot decode. The
                    // getWidth call below then throws, and the catch reports the upload as failed.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                // Scaled to 720 px wide to keep the upload small, as RecordCreateActivity does.
                uploadBitmap = Bitmap.createScaledBitmap(bitmap, 720, (int) (bitmap.getHeight() * (720.0 / bitmap.getWidth())), true);
                uploadImg.setImageBitmap(uploadBitmap);
                // The old selection is cleared before uploading, so Proceed asks for a record
                // again until the new one has been created.
                selectedRecordId = "";
                selectedRecordImg = "";
                uploadImage();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.image_upload_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the picked image as a multipart upload, then saves it as a prescription record.
     */
    private void uploadImage() {
        // Without the upload field id the upload path cannot be built. The form is requested again
        // and this pick is reported as failed, so the user has to pick again once the ids arrive.
        if (uploadFieldId == 0) {
            getUploadField();
            Toast.makeText(this, getResources().getString(R.string.image_upload_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setMessage(getResources().getString(R.string.common_uploading_image));
        // The dialog stays up through both requests. It is dismissed by a failure here, or by
        // addRecord's own response.
        progressDialog.show();
        AppImageUploader multipartRequest = new AppImageUploader(Request.Method.POST, appConfigClass.uploadRecordImage, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    // The multipart reply arrives as raw bytes and is parsed here as JSON. Its
                    // response.url is what gets stored in the new record.
                    JSONObject jsonResponse = new JSONObject(new String(response.data));
                    Log.d("Image Upload", jsonResponse.toString());
                    String imageUrl = jsonResponse.getJSONObject("response").getString("url");
                    addRecord(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_upload_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Upload Error.Response", error.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_upload_failed), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The server folder is keyed by the upload field id. For example, field id 7 gives
                // "records/7/".
                params.put("path", "records/" + uploadFieldId + "/");
                return params;
            }

            @Override
            protected Map<String, AppImageUploader.DataPart> getByteData() {
                Map<String, AppImageUploader.DataPart> params = new HashMap<>();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap is compressed each time the request asks for its body, so
                // uploadBitmap must not be replaced while the upload is pending.
                uploadBitmap.compress(Bitmap.CompressFormat.PNG, 20, byteArrayOutputStream);
                params.put("file", new AppImageUploader.DataPart("Prescription.png", byteArrayOutputStream.toByteArray()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the origin and bearer token are sent, without the JSON Content-Type from
                // getHeaderParams.
                Map<String, String> headers = new HashMap<>();
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        getRequestQueue().add(multipartRequest);
    }

    /**
     * Saves the uploaded image as a prescription record, in RecordCreateActivity's record format.
     */
    private void addRecord(final String imageUrl) {
        JSONObject recordObj = new JSONObject();
        try {
            JSONObject recordDataObj = new JSONObject();
            // The patient is both owner and subject of the record. doctor_id "0" is sent since no
            // doctor is attached to it.
            recordDataObj.put("user_id", AppConfigClass.patientId);
            recordDataObj.put("doctor_id", "0");
            recordDataObj.put("patient_id", AppConfigClass.patientId);
            recordDataObj.put("catid", PathologyUploadPres.PRESCRIPTION_CATEGORY_ID);
            JSONObject metaObj = new JSONObject();
            // Metadata is keyed by form field id as a string. For example, a title id of 3 and an
            // upload id of 7 give {"3":"Prescription","7":imageUrl}.
            metaObj.put("" + titleFieldId, "Prescription");
            metaObj.put("" + uploadFieldId, imageUrl);
            recordObj.put("record_data", recordDataObj);
            // An empty dietdata array is sent with the record.
            recordObj.put("dietdata", new JSONArray());
            recordObj.put("metadata", metaObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses the dialog still open from uploadImage and only changes its text.
        progressDialog.setMessage(getResources().getString(R.string.creating_your_record));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appConfigClass.addNewRecord, recordObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("New Record Response", response.toString());
                progressDialog.dismiss();
                try {
                    // Stores the new record id with the uploaded image URL. If the response has no
                    // id, only the stack trace is logged, and the selection stays empty, so
                    // Proceed keeps asking for a record.
                    selectedRecord(response.getJSONObject("response").getString("id"), imageUrl);
                    Toast.makeText(MedicineOrderSelectedWayActivity.this, getResources().getString(R.string.record_added_successfully), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("New Record Error.Response", error.toString());
                progressDialog.dismiss();
                Toast.makeText(MedicineOrderSelectedWayActivity.this, getResources().getString(R.string.something_wrong_try_later), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeaderParams();
            }
        };
        getRequestQueue().add(jsonObjectRequest);
    }
}
