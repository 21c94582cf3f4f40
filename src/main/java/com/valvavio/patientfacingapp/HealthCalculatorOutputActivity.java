/*
 * Shows the result of a health calculation and can save it as a patient record. onCreate reads
 * weight, height, age, gender and a list of chosen calculations from the launching intent. It
 * computes BMI and BMR and rounds BMI to one decimal, then shows only the chosen result panels and
 * colours the header and status bar by BMI band. The save button posts one JSON record per chosen
 * calculation through addRecord, which shares a lazily created Volley queue with
 * getRecordStructure. The first successful post opens the metrics screen and finishes this one,
 * and onDestroy stops the shared queue.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All values are fixed once in onCreate, and the click handlers read the fields later, so they
 * always see the parsed and rounded numbers.
 */
public class HealthCalculatorOutputActivity extends AppCompatActivity {

    /**
     * Supplies the login token, patient id, app origin and endpoint URLs used by the visibility
     * check, the record payloads and every request header.
     */
    private AppConfigClass appConfigClass;

    private TextView seeChart, bmrMore,  overWVal, normalWVal, underWVal, obeseVal, underWDesp, normalWDesp, overWDesp, obeseDesp, bmrValue;
    private ImageView back;
    private LinearLayout underWLayout, normalWLayout, overWLayout, obeseLayout;
    private View headerColor;
    private Button saveData;

    private RelativeLayout bmiLayout, bmrLayout;

    /**
     * Weight and height default to 0 when the intent gives an empty string; bmiVal holds the
     * rounded BMI and bmrVal the unrounded BMR, and these are what the save handler sends.
     */
    private double weight = 0.0,height = 0.0,bmiVal,bmrVal;
    private int age = 0;
    private String gender = "";

    /**
     * Holds the codes of the chosen calculations: 1 is BMI and 2 is BMR, as tested in onCreate and
     * in the save handler.
     */
    private ArrayList<Integer> selectedMethod;

    private JSONObject bmrMetaData, bmiMetaData;

    /**
     * Overwritten by each addRecord call; each request keeps its own dialog in a final local, so
     * two overlapping saves each dismiss their own spinner.
     */
    private ProgressDialog otpLoading;

    /**
     * Created on first use by addRecord or getRecordStructure and reused by both; onDestroy stops
     * it.
     */
    private RequestQueue recordQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_calculator_output);

        seeChart = findViewById(R.id.healthCalBMIChart);
        bmrMore = findViewById(R.id.healthCalBMRMore);

        underWLayout = findViewById(R.id.healthCalBMIUW);
        normalWLayout = findViewById(R.id.healthCalBMINW);
        overWLayout = findViewById(R.id.healthCalBMIOW);
        obeseLayout = findViewById(R.id.healthCalBMIOBW);

        underWVal = findViewById(R.id.BMIUWValue);
        normalWVal = findViewById(R.id.BMINWValue);
        overWVal = findViewById(R.id.BMIOWValue);
        obeseVal = findViewById(R.id.BMIOBWValue);

        underWDesp = findViewById(R.id.BMIUWDesp);
        normalWDesp = findViewById(R.id.BMINWDesp);
        overWDesp = findViewById(R.id.BMIOWDesp);
        obeseDesp = findViewById(R.id.BMIOBWDesp);

        headerColor = findViewById(R.id.healthCalOutputColor);
        bmrValue = findViewById(R.id.healthCalBMRValue);

        bmiLayout = findViewById(R.id.healthCalBMILayout);
        bmrLayout = findViewById(R.id.healthCalBMRLayout);

        back = findViewById(R.id.healthCalOpBack);
        saveData = findViewById(R.id.healthCalSave);

        selectedMethod = new ArrayList<>();

        appConfigClass = new AppConfigClass();

        // OR-ing in the underline flag keeps the view's existing paint flags.
        seeChart.setPaintFlags(seeChart.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bmrMore.setPaintFlags(bmrMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Set by the BMI band below and used for the status bar; it stays 0 if no band matches.
        int color = 0;

        // The save button is shown only with a non-empty login token; any exception is swallowed
        // and the button keeps the visibility it has in the layout.
        try {
            if(appConfigClass.loginToken != null && !appConfigClass.loginToken.equals("")) {
                saveData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        seeChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Bundle Strings
                Bundle bundleStrings = new Bundle();
                // The chart sheet gets the rounded BMI with type 1, while the BMR sheet below gets
                // only type 2 and no value.
                bundleStrings.putDouble("BMI",bmiVal);
                bundleStrings.putInt("Type", 1);

                HealthCalculatorBottomSheetFragment bottomSheetFragmentChart = new HealthCalculatorBottomSheetFragment();
                bottomSheetFragmentChart.setArguments(bundleStrings);
                bottomSheetFragmentChart.show(getSupportFragmentManager(), bottomSheetFragmentChart.getTag());
            }
        });

        bmrMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Bundle Strings
                Bundle bundleStrings = new Bundle();
                bundleStrings.putInt("Type", 2);

                HealthCalculatorBottomSheetFragment bottomSheetFragmentChart = new HealthCalculatorBottomSheetFragment();
                bottomSheetFragmentChart.setArguments(bundleStrings);
                bottomSheetFragmentChart.show(getSupportFragmentManager(), bottomSheetFragmentChart.getTag());
            }
        });

        // The listener reads selectedMethod when clicked, after onCreate has replaced it with the
        // intent's list. With both codes present, two records are posted back to back, one per
        // category.
        saveData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedMethod.contains(1)) { //BMI
                    try {
                        // Values go in as strings under numeric-string keys; weight+"" gives
                        // Java's double text, so 70 becomes "70.0".
                        bmiMetaData = new JSONObject();
                        bmiMetaData.put("443", gender);
                        bmiMetaData.put("444", weight+"");
                        bmiMetaData.put("445", height+"");
                        bmiMetaData.put("450",bmiVal+"");

                        JSONObject recordData = new JSONObject();
                        recordData.put("user_id", appConfigClass.patientId);
                        recordData.put("patient_id",appConfigClass.patientId);
                        recordData.put("doctor_id", "0");
                        recordData.put("catid", "48");

                        JSONObject jsonData = new JSONObject();
                        jsonData.put("record_data", recordData);
                        jsonData.put("dietdata",new JSONArray());
                        jsonData.put("metadata", bmiMetaData);

                        // A JSON error skips only this record; the BMR branch below still runs.
                        addRecord(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(selectedMethod.contains(2)) { //BMR
                    try {
                        bmrMetaData = new JSONObject();
                        bmrMetaData.put("446", gender);
                        bmrMetaData.put("447", weight+"");
                        bmrMetaData.put("448", height+"");
                        bmrMetaData.put("449", age+"");
                        bmrMetaData.put("451",bmrVal+"");

                        JSONObject recordData = new JSONObject();
                        recordData.put("user_id", appConfigClass.patientId);
                        recordData.put("patient_id",appConfigClass.patientId);
                        recordData.put("doctor_id", "0");
                        recordData.put("catid", "49");

                        JSONObject jsonData = new JSONObject();
                        jsonData.put("record_data", recordData);
                        jsonData.put("dietdata",new JSONArray());
                        jsonData.put("metadata", bmrMetaData);

                        addRecord(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Replaces the empty list created earlier; the listeners read the field, not the old list,
        // so they see this one.
        selectedMethod = getIntent().getIntegerArrayListExtra("selectedMethod");
        // Both panels start hidden and only the chosen ones are turned back on.
        bmrLayout.setVisibility(View.GONE);
        bmiLayout.setVisibility(View.GONE);

        if(selectedMethod.contains(1)) {
            bmiLayout.setVisibility(View.VISIBLE);
        }

        if(selectedMethod.contains(2)) {
            bmrLayout.setVisibility(View.VISIBLE);
        }

        // An empty extra keeps the default (0, or an empty gender); text that is not a number
        // makes the parse throw NumberFormatException.
        if(!getIntent().getStringExtra("weight").equals("")) {
            weight = Double.parseDouble(getIntent().getStringExtra("weight"));
        }
        if(!getIntent().getStringExtra("height").equals("")) {
            height = Double.parseDouble(getIntent().getStringExtra("height"));
        }
        if(!getIntent().getStringExtra("age").equals("")) {
            age = Integer.parseInt(getIntent().getStringExtra("age"));
        }
        if(!getIntent().getStringExtra("gender").equals("")) {
            gender = getIntent().getStringExtra("gender");
        }

        //Calculate BMI
        bmiVal = weight/Math.pow(height/100,2);

        // Rounds to at most one decimal before banding and display, so the stored, shown and
        // charted values all match. Grouping is off and the symbols are Locale.ROOT's (a "." and
        // plain digits, whatever the device's locale) so the formatted text parses back. For 70 kg
        // and 175 cm, 70 / 1.75² = 22.857, which becomes 22.9.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setMaximumFractionDigits(1);
        df.setGroupingUsed(false);
        // Height is in centimetres, hence the division by 100 above. With height 0 the quotient is
        // infinite, or NaN when weight is also 0; those values skip rounding and keep their raw
        // value.
        if (!Double.isInfinite(bmiVal) && !Double.isNaN(bmiVal)) {
            bmiVal = Double.parseDouble(df.format(bmiVal));
        }

        Log.d("BMI Val", bmiVal+"");

        // Each band includes its upper bound, so 18.5 is underweight and 25.0 is normal. An
        // infinite BMI falls into the last band, while NaN fails every test, leaving all panels
        // hidden and the colour at 0.
        if(bmiVal <= 18.5) {
            underWLayout.setVisibility(View.VISIBLE);
            underWVal.setText(bmiVal+"");
            headerColor.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            color = getResources().getColor(R.color.colorBlue);
        }
        else if(bmiVal > 18.5 && bmiVal <=25) {
            normalWLayout.setVisibility(View.VISIBLE);
            normalWVal.setText(bmiVal+"");
            headerColor.setBackgroundColor(getResources().getColor(R.color.colorSuccess));
            color = getResources().getColor(R.color.colorSuccess);
        }
        else if(bmiVal > 25 && bmiVal <=30) {
            overWLayout.setVisibility(View.VISIBLE);
            overWVal.setText(bmiVal+"");
            headerColor.setBackgroundColor(getResources().getColor(R.color.colorYellow));
            color = getResources().getColor(R.color.colorYellow);
        }
        else if(bmiVal > 30) {
            obeseLayout.setVisibility(View.VISIBLE);
            obeseVal.setText(bmiVal+"");
            headerColor.setBackgroundColor(getResources().getColor(R.color.colorDanger));
            color = getResources().getColor(R.color.colorDanger);
        }

        //Status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        //BMR
        Log.d("Gender", gender);
        // Any gender other than exactly "Male", including an empty one, takes the -161 branch. For
        // a male of 70 kg, 175 cm and 30 years: 700 + 1093.75 - 150 + 5 = 1648.75.
        if(gender.equals("Male")) {
            bmrVal = (weight*10)+(height*6.25)-(age*5)+5;
        }
        else {
            bmrVal = (weight*10)+(height*6.25)-(age*5)-161;
        }

        // The cast truncates toward zero, so 1648.75 shows as 1648, while bmrVal keeps the
        // fraction for saving.
        bmrValue.setText((int)bmrVal+"");
    }

    /**
     * Posts one record to the add-record endpoint behind a spinner that cannot be cancelled. On
     * success it toasts, opens HealthMatrixActivity and finishes; on error it only logs and
     * dismisses the spinner, leaving the screen open for another try.
     */
    private void addRecord(JSONObject recordData) {
        if (recordQueue == null) {
            recordQueue = Volley.newRequestQueue(HealthCalculatorOutputActivity.this);
        }
        RequestQueue queue = recordQueue;

        String URL = appConfigClass.addNewRecord;

        Log.d("Json Record", recordData.toString());

        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle(getResources().getString(R.string.creating_your_record));

        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        final ProgressDialog loading = otpLoading;

        // The body is the object built by the save handler: record_data, an empty dietdata array
        // and metadata.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, recordData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("NEw Record Create", response.toString());
                        loading.dismiss();
                        // With BMI and BMR both saved, the first answer already moved on; the
                        // second must not open the metrics screen a second time.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            Toast.makeText(HealthCalculatorOutputActivity.this, getResources().getString(R.string.record_added_successfully), Toast.LENGTH_SHORT).show();

                            Intent healthMatricsActivity = new Intent(HealthCalculatorOutputActivity.this, HealthMatrixActivity.class);
                            startActivity(healthMatricsActivity);
                            // Finishing here makes isFinishing true, so a second response for the
                            // other record returns early.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NEw Record Create Error", error.toString());
                loading.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + appConfigClass.loginToken);

                return headers;
            }
        };
        queue.add(jsonObjReq);
        // Sets a 60 second timeout, one retry and a backoff multiplier of 1.0, so the retry waits
        // just as long.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue's dispatching when the screen goes away; the null check covers a
        // screen that never sent a request.
        if (recordQueue != null) {
            recordQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Fetches the patient-visible form structure for one record category in the user's chosen
     * language, and only logs the response or error.
     */
    private void getRecordStructure(String recordCatId) {
        if (recordQueue == null) {
            recordQueue = Volley.newRequestQueue(HealthCalculatorOutputActivity.this);
        }
        final RequestQueue fetchRecordFromDdQueue = recordQueue;

        // The application object must be a LanguagePreGlobalValue, otherwise this cast throws
        // ClassCastException.
        LanguagePreGlobalValue languagePreCode = (LanguagePreGlobalValue) HealthCalculatorOutputActivity.this.getApplicationContext();

        // For category 48 the query becomes
        // record_category_id=48&visibility=patient_create_visible&lang= followed by the stored
        // language code.
        String GET_RECORD_FORM_STRUCTURE = appConfigClass.getRecordFormStructure+"?record_category_id="+recordCatId+"&visibility=patient_create_visible&"+"lang="+languagePreCode.getLangPreCode();

        JsonObjectRequest getRecordStructure = new JsonObjectRequest(Request.Method.GET, GET_RECORD_FORM_STRUCTURE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Record Create Response", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Create Error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + appConfigClass.loginToken);

                return headers;
            }
        };
        fetchRecordFromDdQueue.add(getRecordStructure);
    }
}
