/*
 * Finds one record by its RecordId in the JSON passed through the intent, lists each non-empty
 * field under a label from the field dictionary, and offers its attachment. onCreate picks the
 * JSON shape by whether RecordFieldDic is present, walks the dictionary keys and adds a bold label
 * and value pair per field. A RecordImageUrl extra takes priority over the record's own url.
 * Tapping the attachment posts the url and opens the returned link; the request queue is created
 * on the first tap and stopped on destroy.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows every field of one record, labelled from the category's field dictionary, and opens its
 * attachment. RecordViewActivity passes either the wrapped record response (RecordDetail as
 * [{records, field-dictionary}]) or, for category 21, the records array with RecordFieldDic.
 */
public class RecordsMoreInfoActivity extends AppCompatActivity {

    private LinearLayout fieldLayout;
    private TextView attachmentText, emptyText;
    private AppConfigClass appConfigClass;
    /**
     * Empty means no attachment, which decides the text and listener set at the end of onCreate.
     */
    private String imageUrl = "";
    /**
     * Stays null until the first attachment tap, which is why onDestroy checks it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_more_info);

        getSupportActionBar().setTitle(getResources().getString(R.string.record_more_info_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        fieldLayout = findViewById(R.id.recordMoreInfoFieldLayout);
        attachmentText = findViewById(R.id.recordMoreInfoAttachment);
        emptyText = findViewById(R.id.recordMoreInfoEmptyText);
        appConfigClass = new AppConfigClass();

        // Compared as a string with each record's record_id below.
        String recordId = getIntent().getStringExtra("RecordId");
        if (getIntent().getStringExtra("RecordImageUrl") != null) {
            imageUrl = getIntent().getStringExtra("RecordImageUrl");
        }

        JSONObject record = null;
        try {
            // A missing or malformed RecordDetail throws into the catch, leaving record null so
            // the no-data text shows.
            JSONArray detailArr = new JSONArray(getIntent().getStringExtra("RecordDetail"));
            JSONArray records;
            JSONObject fieldDic;
            // With RecordFieldDic, RecordDetail is the records array itself; without it,
            // RecordDetail is [{"records": [...], "field-dictionary": {...}}] and both parts come
            // from its first element.
            if (getIntent().getStringExtra("RecordFieldDic") != null) {
                records = detailArr;
                fieldDic = new JSONObject(getIntent().getStringExtra("RecordFieldDic"));
            } else {
                records = detailArr.getJSONObject(0).getJSONArray("records");
                fieldDic = detailArr.getJSONObject(0).getJSONObject("field-dictionary");
            }
            for (int i = 0; i < records.length(); i++) {
                // The first match wins; every record checked before the match must have record_id,
                // or getString throws and no fields are shown.
                if (records.getJSONObject(i).getString("record_id").equals(recordId)) {
                    record = records.getJSONObject(i);
                    break;
                }
            }
            if (record != null) {
                Iterator<String> keys = fieldDic.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Dictionary keys absent from the record or holding an empty value are
                    // skipped, and record fields not in the dictionary never appear.
                    if (record.has(key) && !record.getString(key).isEmpty()) {
                        // A dictionary entry is the label itself or a field object with its name.
                        Object label = fieldDic.get(key);
                        // For key "doc" an entry "Doctor" gives label "Doctor", {"field":"Doctor"}
                        // also gives "Doctor", and an object without "field" falls back to "doc".
                        String labelText = label instanceof JSONObject ? ((JSONObject) label).optString("field", key) : label.toString();
                        addField(labelText, record.getString(key));
                    }
                }
                // The record's url is used only when no RecordImageUrl extra was given.
                if (imageUrl.isEmpty()) {
                    imageUrl = record.optString("url", "");
                }
            }
        } catch (Exception e) {
            // A failure after the match keeps the fields already added, and record stays set, so
            // the no-data text is not shown.
            e.printStackTrace();
        }

        if (record == null) {
            emptyText.setText(getResources().getString(R.string.no_data_available));
            emptyText.setVisibility(View.VISIBLE);
        }

        // The tap listener is attached only when there is a url; otherwise the row just reads as
        // having no attachment.
        if (!imageUrl.isEmpty()) {
            attachmentText.setText(getResources().getString(R.string.view_attachment));
            attachmentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAttachmentImage(imageUrl);
                }
            });
        } else {
            attachmentText.setText(getResources().getString(R.string.no_attachment));
        }
    }

    private void addField(String label, String value) {
        TextView labelTv = new TextView(this);
        labelTv.setText(label);
        labelTv.setTypeface(null, Typeface.BOLD);
        // Padding values are raw pixels, so the gap above each label varies with screen density.
        labelTv.setPadding(0, 16, 0, 0);
        TextView valueTv = new TextView(this);
        valueTv.setText(value);
        fieldLayout.addView(labelTv);
        fieldLayout.addView(valueTv);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Posts the attachment url and opens the link that comes back, as RecordViewActivity does.
     */
    private void getAttachmentImage(String url) {
        // This is the same queue as the field, created on the first call.
        RequestQueue requestQueue = getRequestQueue();
        final ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.wait_we_fetching_your_data));
        loader.setTitle(getResources().getString(R.string.fetching_attachment));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot dismiss the spinner; it is closed in both callbacks.
        loader.setCancelable(false);
        loader.show();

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
                        loader.dismiss();
                        try {
                            Intent imageView = new Intent(Intent.ACTION_VIEW);
                            // The "response" value is opened as a URI with ACTION_VIEW; a missing
                            // key, or no app to handle the link, ends in the catch with nothing
                            // opened.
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
                // On error the dialog just closes; the user gets no message.
                loader.dismiss();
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
