/*
 * Builds a record-entry form at runtime from the field list the server returns for one record
 * category, then collects what the user entered and posts it as a new record. onCreate reads the
 * category from the intent and calls getRecordForm. Its response handler turns each field into a
 * view, through createTaskForm when the category name matches the task string and through
 * createformElement otherwise, and gives each view the server field id as its view id. Upload
 * fields send camera or file picks through onActivityResult to uploadImage, which stores the
 * returned URL in uploadImageResponse under the field id chosen by the last tap. On submit,
 * getFormData or getTaskFormData walks formLayout's children in screen order, checks
 * mandatoryField and builds metadata keyed by view id for addRecord, which can then link the new
 * record to a chat through chatRecordUpdate.
 */
package com.valvavio.patientfacingapp;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity implements OnDateSetListener because DatePickerFragment casts its host activity to
 * that listener; onDateSet then writes the picked date into whichever view dateTv points at.
 */
public class RecordCreateActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
/**
 * Every generated view is appended here, and the submit methods read the children back in this
 * order, so the child order is also the order in which mandatory fields are checked.
 */
private LinearLayout formLayout;
private Button submitRecord;
/**
 * categoryId is compared as a string against fixed ids to choose the per-category show/hide rules,
 * categoryName is compared with the task string to choose between the two form paths, and
 * callingActivity decides what happens after a successful save.
 */
private String categoryId,categoryName,callingActivity;
private AppConfigClass appConfigClass;
/**
 * Maps a view id to its field name; it is filled while the form is built, and an id found here
 * whose view is empty stops submission and names the field in a toast.
 */
private HashMap<Integer,String> mandatoryField;
/**
 * Shared progress dialog for image and PDF uploads; uploadImage shows it and both of its listeners
 * dismiss it.
 */
ProgressDialog loadingDialog;
/**
 * Preview of the upload field that was tapped last; camera and file results draw into it, and
 * uploadImage reads its bitmap when the upload is not a PDF.
 */
private ImageView formImage;
private Bitmap bitmap;
/**
 * Collects id, name, type, mandatory flag, values and defaults for each field of the non-task
 * form, in response order.
 */
private JSONArray catFieldObjArr;
/**
 * Target of the next picked date; datePicker sets it to the tapped view before the dialog opens.
 */
private TextView dateTv;
private String imageFilePath;
/**
 * Field id to uploaded file URL, filled by uploadImage on success and read by getFormData for
 * upload rows.
 */
private HashMap<Integer,String> uploadImageResponse = new HashMap<>();
/**
 * Id of the upload field whose icon was tapped last; it stays 0 until a tap sets it.
 */
private int formImageID = 0;
private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
public static final int MEDIA_TYPE_IMAGE = 1;
/**
 * Request code for the camera permission request, matched again in onRequestPermissionsResult.
 */
private static final int PERMISSION_CALLBACK_CONSTANT = 100;
private static final int REQUEST_PERMISSION_SETTING = 101;
/**
 * Only the camera permission is requested; the click handlers check index 0 of this array.
 */
private String[] permissionsRequired = new String[]{Manifest.permission.CAMERA};
/**
 * Uri the camera app writes the photo to; case 1 of onActivityResult reads the picture back from
 * it.
 */
private Uri fileUri;
/**
 * Local copy of a picked PDF, set by writeFileContent or uploadPDFFile and read whole by
 * uploadImage when isPDFFile is true.
 */
private File pdfFile;
/**
 * Chooses which branch getByteData takes; each path that starts an upload sets it first.
 */
private boolean isPDFFile = false;
private String pdfFilePath = "";
/**
 * Display name of the last picked file, shown in the upload success toast.
 */
String pdfFileNAme;
/**
 * The three taskHidden lists hold the task form's views that follow the repeat choice:
 * showTaskHiddenField shows them for a repeat and removes or hides them for a one-time task.
 */
private ArrayList<TextView> taskHiddenTv;
private ArrayList<EditText> taskHiddenEt;
private ArrayList<Spinner> taskHiddenSpinner;
/**
 * These per-category lists are filled in creation order, and the showHidden methods reach into
 * them by index 0 or 1, so the order of fields in the server response decides which view each
 * index means.
 */
private ArrayList<TextView> investDateList;
private ArrayList<EditText> investEditText;
private ArrayList<TextView> immuDateList;
private ArrayList<EditText> immuEditText;
private ArrayList<TextView> probEditText;
private ArrayList<TextView> proceedTextView;
private ArrayList<TextView> claimIdTextView;
/**
 * The task form's entry whose id is not an integer; showTaskHiddenField reads its "field",
 * "field_type" and "field_values" to build the repeat sub-fields.
 */
private JSONObject taskRepeatObj;
/**
 * Views appended by the last repeat build, kept so that the next build can remove them before
 * adding fresh ones.
 */
private ArrayList<View> taskRepeatViews = new ArrayList<>();

/**
 * Progress dialog for addRecord; it is created anew on each submit and dismissed by both
 * listeners.
 */
private ProgressDialog otpLoading;
    /**
     * Reads the "CategoryId", "CategoryName" and "ActivityName" extras and creates every
     * collection before getRecordForm queues its request, because the response handler adds views
     * and entries to them. The form area starts empty and fills once the response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_create);
        formLayout = findViewById(R.id.recordCreateFormLayout);
        submitRecord = findViewById(R.id.recordCreateSubmit);
        categoryId = getIntent().getStringExtra("CategoryId");
        categoryName = getIntent().getStringExtra("CategoryName");
        appConfigClass = new AppConfigClass();
        mandatoryField = new HashMap<>();
        loadingDialog = new ProgressDialog(this);
        formImage = new ImageView(this);
        taskHiddenTv = new ArrayList<>();
        taskHiddenEt = new ArrayList<>();
        taskHiddenSpinner = new ArrayList<>();
        taskRepeatObj = new JSONObject();
        investDateList = new ArrayList<>();
        investEditText = new ArrayList<>();
        immuDateList = new ArrayList<>();
        immuEditText = new ArrayList<>();
        catFieldObjArr = new JSONArray();
        probEditText = new ArrayList<>();
        proceedTextView = new ArrayList<>();
        claimIdTextView = new ArrayList<>();
        callingActivity = getIntent().getStringExtra("ActivityName");
        Log.d("Category ID",categoryId);

        //Change Title of APP HEader
        getSupportActionBar().setTitle(categoryName);
        // The home arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        //Pan the layout when the keyboard opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The request is asynchronous; the field views are added to formLayout from its response
        // handler.
        getRecordForm(categoryId);

        //Click Event Listner

        submitRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check if clicked on other than  Task record Layout then data will submit normally
                if(categoryName.equalsIgnoreCase(getResources().getString(R.string.common_task))){
                    // The same case-insensitive match against the localized task string is used in
                    // getRecordForm, so a form built by createTaskForm is always read back by
                    // getTaskFormData.
                    getTaskFormData();
                }
                else{
                    getFormData();
                }

            }
        });
    }



    /**
     * The up arrow (android.R.id.home) closes the activity and reports the item as handled; every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
            default:

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a GET for the field list of one category and builds the form from the response. The
     * URL carries record_category_id, visibility=patient_create_visible and the language code from
     * the application object, which must be a LanguagePreGlobalValue or the cast throws. For
     * category "5" the query reads record_category_id=5&visibility=patient_create_visible&lang=
     * followed by the code. Headers add JSON content type, App-Origin and the bearer token held in
     * AppConfigClass.loginToken.
     */
    private void getRecordForm(String recordCategoryId) {
        RequestQueue requestQueue = getSharedRequestQueue();
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue)getApplicationContext();
        String url = appConfigClass.getRecordFormStructure + "?record_category_id="+recordCategoryId+"&" +
                "visibility=patient_create_visible&lang="+languagePreGlobalValue.getLangPreCode();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Create Response",response.toString());
                try {
                    //first check if category is for Task than do following method else normally
                    if(categoryName.equalsIgnoreCase(getResources().getString(R.string.common_task))){
                        JSONObject responseObj = response.getJSONObject("response");
                        // The task response is an object keyed "0", "1" and so on, and the loop
                        // tries keys 0 to length-1, skipping any key that is absent. Keys must
                        // therefore run without gaps: with keys "0", "1" and "3" the length is 3
                        // and key "3" is never read.
                        for(int j = 0;j<responseObj.length();j++){
                            if(responseObj.has(""+j)){
                                // When "id" parses as a JSON integer the entry becomes a normal
                                // field; any other id value marks it as the repeat entry, which is
                                // kept whole for showTaskHiddenField, and if there are several
                                // such entries the last one wins.
                                JSONObject tempObj = responseObj.getJSONObject(""+j);
                                //Fields with an integer ID are normal fields, otherwise it is the repeat field
                                if(tempObj.get("id") instanceof Integer){
                                    //get Id of category
                                    int id=tempObj.getInt("id");
                                    String fieldName = tempObj.getString("field");
                                    //Get Field type as Above Field_Type array so as Required array
                                    JSONArray tempfieldTypeArr=tempObj.getJSONArray("field_type");
                                    //Get First Object of FieldTypeArray
                                    JSONObject fieldTypeObj=tempfieldTypeArr.getJSONObject(0);
                                    //Find Type of Feild from it
                                    int type = fieldTypeObj.getInt("type");
                                    // Only the first entry of field_type is used for the type and
                                    // mandatory flag of a normal field.
                                    int isMandatory = fieldTypeObj.getInt("is_mandatory");
                                    JSONObject responseValuesField = responseObj.getJSONObject(""+j);
                                    JSONArray fieldValueArr = responseValuesField.getJSONArray("field_values");
                                    //get All comma seperated values from this array
                                    String values = fieldValueArr.getString(0);
                                    // field_values index 0 holds the comma-separated options, for
                                    // example "Yes,No".
                                    String defaultVales = responseValuesField.getString("default_value");

                                    //Create Form Element For this field
                                    createTaskForm(id, fieldName, type, isMandatory,values);
                                }
                                else{
                                    // The repeat entry is only stored here; its views are built
                                    // when the user picks the repeat option.
                                    taskRepeatObj = responseObj.getJSONObject(""+j);
                                }
                            }
                        }

                    }
                    else {
                        //Array of All Fields required
                        JSONArray respArray = response.getJSONArray("response");
                        // Non-task path: "response" is an array, and each element becomes one view
                        // in array order, which is also the order of submission and of the
                        // mandatory checks.
                        for (int i = 0; i < respArray.length(); i++) {
                            //Get First Object which we want to Check
                            JSONObject tempObj = respArray.getJSONObject(i);
                            int id = tempObj.getInt("id");
                            //Get name of Field
                            String fieldName = tempObj.getString("field");
                            //Get Field type as Above Field_Type array so as Required array
                            JSONArray tempfieldTypeArr = tempObj.getJSONArray("field_type");
                            //Get First Object of FieldTypeArray
                            JSONObject fieldTypeObj = tempfieldTypeArr.getJSONObject(0);
                            //Find Type of Feild from it
                            int type = fieldTypeObj.getInt("type");
                            int isMandatory = fieldTypeObj.getInt("is_mandatory");
                            JSONObject responseValuesField = respArray.getJSONObject(i);
                            JSONArray fieldValueArr = responseValuesField.getJSONArray("field_values");
                            //get All comma seperated values from this array
                            String values = fieldValueArr.getString(0);
                            String defaultVales = responseValuesField.getString("default_value");
                            // createformElement can turn any field with more than one
                            // comma-separated value into a spinner, whatever type the server sent.
                            createformElement(id, fieldName, type, isMandatory, values, defaultVales);
                            //Create Json Object and Store Details
                            JSONObject catObj = new JSONObject();
                            // The stored type is the server's type, before any switch to a spinner
                            // inside createformElement.
                            catObj.put("id", id);
                            catObj.put("name", fieldName);
                            catObj.put("type", type);
                            catObj.put("isMand", isMandatory);
                            catObj.put("values", values);
                            catObj.put("defaults", defaultVales);
                            catFieldObjArr.put(catObj);
                        }
                    }
                }
                catch (Exception ex){
                    // A missing key or bad value ends the loop; fields built before the failing
                    // entry stay on screen.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the form stays empty.
                Log.d("Record Create Error.Response",error.toString());
            }
        })
        {
            // Header set shared with addRecord and chatRecordUpdate: JSON content type, App-Origin
            // and the bearer token read when the request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Maps the server type to a view and appends it to formLayout: 1 is a single-line edit, 2 a
     * multi-line edit, 3 a numeric edit, 4 a labelled spinner, 5 an upload row with a hidden
     * preview, 7 a checkbox in a row, 8 a date text and 12 a time text. Any other type adds
     * nothing. Each input view gets the server field id as its view id, and the submit methods use
     * that id as the metadata key.
     */
    private void createformElement(int id, String fieldName, int type, int isMandatory, String fValues, String fDefault) {
        //Fields with multiple comma separated values are shown as Drop down
        if(fValues.split(",").length > 1){
            // "Yes,No" splits into 2 parts and becomes a spinner; "Yes" alone keeps its type, and
            // so does "Yes," because Java's split drops trailing empty strings.
            type = 4;
        }
        // Heights and margins in these cases are raw pixels, for example a 150-pixel tall field
        // with a 30-pixel top margin.
        switch (type){
            case 1: //Value form edit text
                EditText simpleEditText = new EditText(this);
                // A fixed 150-pixel height with MATCH_PARENT width gives a single-line box across
                // the form.
                LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,150);
                editParam.setMargins(0,30,0,0);
                simpleEditText.setLayoutParams(editParam);
                simpleEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                simpleEditText.setPadding(40,10,10,10);
                simpleEditText.setHint(fieldName);
                simpleEditText.setId(id);
                // Here only isMandatory == 1 marks a field: the hint gets the mandatory suffix,
                // the id goes into mandatoryField and the background switches to the mandatory
                // drawable.
                if(isMandatory == 1){
                    simpleEditText.setHint(fieldName+ getResources().getString(R.string.mandatory_hint));
                    mandatoryField.put(id,fieldName);
                    simpleEditText.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }

                // Category "5" puts every single-line edit into investEditText in creation order,
                // and showHiddenInvestField later uses index 1. Category "2" keeps only field 18,
                // and category "50" keeps only field 453, which fits a TextView list because
                // EditText extends TextView.
                if(categoryId.equalsIgnoreCase("5")){
                    investEditText.add(simpleEditText);
                }
                else if(categoryId.equalsIgnoreCase("2")){
                    if(id == 18){
                        immuEditText.add(simpleEditText);
                    }
                }
                else if(categoryId.equalsIgnoreCase("50")){
                    if(id == 453){
                        claimIdTextView.add(simpleEditText);
                    }
                }
                formLayout.addView(simpleEditText);
                break;
            case 2: //Value in TextArea
                EditText mutliEditText = new EditText(this);
                LinearLayout.LayoutParams multiLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                multiLineParam.setMargins(0,30,0,0);
                mutliEditText.setLayoutParams(multiLineParam);
                mutliEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                mutliEditText.setPadding(40,10,10,10);
                mutliEditText.setHint(fieldName);
                mutliEditText.setId(id);
                if(isMandatory == 1){
                    mutliEditText.setHint(fieldName+ getResources().getString(R.string.mandatory_hint));
                    mandatoryField.put(id,fieldName);
                    mutliEditText.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }

                //For Auto Scroll in TextArea
                mutliEditText.setSingleLine(false);
                // Multi-line input type together with setSingleLine(false) lets Enter start a new
                // line; the box shows 5 lines, grows to at most 10, and ScrollingMovementMethod
                // scrolls any text beyond that inside the box.
                mutliEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                mutliEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                mutliEditText.setLines(5);
                mutliEditText.setMaxLines(10);
                mutliEditText.setVerticalScrollBarEnabled(true);
                mutliEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
                mutliEditText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

                formLayout.addView(mutliEditText);
                break;
            case 3:
                EditText textViewMultiEt = new EditText(this);
                LinearLayout.LayoutParams textViewMultiET = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                textViewMultiET.setMargins(0,30,0,0);
                textViewMultiEt.setLayoutParams(textViewMultiET);
                textViewMultiEt.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                textViewMultiEt.setPadding(40,10,10,10);
                textViewMultiEt.setHint(fieldName);
                textViewMultiEt.setId(id);
                // A number keyboard is requested, but the value is still read and sent as text.
                textViewMultiEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                if(isMandatory == 1){
                    textViewMultiEt.setHint(fieldName+ getResources().getString(R.string.mandatory_hint));
                    mandatoryField.put(id,fieldName);
                    textViewMultiEt.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }
                formLayout.addView(textViewMultiEt);
                break;

            case 4: //Value form Spinner
                //Attach First Name as Text View in Layout
                TextView spinnerText = new TextView(this);
                // The label above the spinner gets no id, so it keeps View.NO_ID (-1); the submit
                // loop skips it because -1 is never a key of mandatoryField.
                LinearLayout.LayoutParams spinnerFieldParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                spinnerFieldParam.setMargins(0,30,0,0);
                spinnerText.setLayoutParams(spinnerFieldParam);
                spinnerText.setText(fieldName);
                spinnerText.setTypeface(null, Typeface.BOLD);
                formLayout.addView(spinnerText);

                String[] values = fValues.split(",");
                List<String> spinnerArray = new ArrayList<String>();
                for(int j = 0;j<values.length;j++){
                    spinnerArray.add(values[j]);
                }
                // The placeholder goes in at index 0, so position n refers to value n-1:
                // "Done,Pending" gives [placeholder, Done, Pending], and position 1 means "Done".
                // The showHidden methods depend on this numbering.
                spinnerArray.add(0,getResources().getString(R.string.select_option));
                Spinner recordCreateSpinner = new Spinner(RecordCreateActivity.this);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(RecordCreateActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

                recordCreateSpinner.setAdapter(spinnerArrayAdapter);
                recordCreateSpinner.setId(id);
                recordCreateSpinner.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                if(isMandatory == 1){
                    mandatoryField.put(id,fieldName);
                    recordCreateSpinner.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }
                // Dispatches by category so that each spinner selection runs the show/hide rule of
                // the current category; categories without a rule ignore the selection.
                recordCreateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if(categoryId.equalsIgnoreCase("5")){
                            showHiddenInvestField(position);
                        }
                        else if(categoryId.equalsIgnoreCase("2")){
                            showHiddenImmuField(position);
                        }
                        else if(categoryId.equalsIgnoreCase("14")){
                            showHiddenProblemField(position);
                        }
                        else if(categoryId.equalsIgnoreCase("4")) {
                            showHiddenProcedureField(position);
                        }
                        else if(categoryId.equalsIgnoreCase("50")) {
                            showHiddenClaimeIdField(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // getIndex returns the position of the default text, or 0 (the placeholder) when
                // no item matches. The spinner reports its initial selection to the listener once
                // it is laid out, so the category's show/hide rule also runs for the default.
                int spinnerxposition=getIndex(recordCreateSpinner,fDefault);
                recordCreateSpinner.setSelection(spinnerxposition);
                LinearLayout.LayoutParams spinnerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                spinnerParam.setMargins(0,30,0,0);

                formLayout.addView(recordCreateSpinner);

                break;
            case 5: //Value in Upload Image
                // Each upload field has its own preview; a tap on its icons makes that preview and
                // the field's id the ones that the upload uses.
                formImage = new ImageView(this);
                // The anonymous listeners need effectively final copies, and the formImage field
                // itself moves on to the next upload field once that one is built, so each row
                // keeps its own preview and id here.
                final ImageView fieldImage = formImage;
                final int fieldId = id;
                LinearLayout uploadLayout = new LinearLayout(this);
                LinearLayout.LayoutParams uploadLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                uploadLayout.setLayoutParams(uploadLayoutParam);
                // With weightSum 1 and two icons of weight 0.4, each icon takes 40% of the width
                // left after the "OR" label, which leaves 20% empty.
                uploadLayout.setWeightSum(1);
                uploadLayout.setOrientation(LinearLayout.HORIZONTAL);

            /* Code To attach File*/
                ImageView attachFileImage = new ImageView(this);
                LinearLayout.LayoutParams attachFileParam = new LinearLayout.LayoutParams(0, 150);
                attachFileParam.setMargins(0, 30, 0, 0);
                attachFileParam.weight = (float) 0.4;
                attachFileImage.setLayoutParams(attachFileParam);
                attachFileImage.setImageResource(R.drawable.ic_attachment);
                uploadLayout.addView(attachFileImage);
                attachFileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formImage = fieldImage;
                        formImageID = fieldId;
                        openFileDialog();
                    }
                });

            /* Code To OR levle*/
                TextView orText = new TextView(this);
                orText.setText("OR");
                orText.setTypeface(null,Typeface.BOLD);
                uploadLayout.addView(orText);

            /* Code To ClickImage*/
                ImageView clickImage = new ImageView(this);
                LinearLayout.LayoutParams clickParam = new LinearLayout.LayoutParams(0, 150);
                clickParam.setMargins(0, 30, 0, 0);
                clickParam.weight = (float) 0.4;
                clickImage.setLayoutParams(clickParam);
                clickImage.setImageResource(R.drawable.ic_camera);
                uploadLayout.addView(clickImage);
                clickImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formImage = fieldImage;
                        formImageID = fieldId;
                        // Both shared fields are set before the permission check, so a photo taken
                        // after the permission dialog is granted still lands in this field's
                        // preview and under this field's id.
                        if (ActivityCompat.checkSelfPermission(RecordCreateActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED){
                            openCamera();
                        }
                        else {
                            ActivityCompat.requestPermissions(RecordCreateActivity.this,permissionsRequired,PERMISSION_CALLBACK_CONSTANT);
                        }
                    }
                });

                // An upload field is marked mandatory only when isMandatory is 1; getFormData then
                // requires a stored URL for it.
                if(isMandatory == 1){
                    mandatoryField.put(id,fieldName);
                }
                uploadLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // The row carries the field id; getFormData's LinearLayout branch uses it to look
                // up the uploaded URL in uploadImageResponse.
                uploadLayout.setId(id);

                formLayout.addView(uploadLayout);

                //Adding Dynamic Image View
                LinearLayout.LayoutParams formImageParam = new LinearLayout.LayoutParams(500,500);
                // The 500x500 pixel preview stays hidden until onActivityResult draws a picture
                // into it; it is an ImageView, which none of the submit branches read.
                formImageParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                formImage.setLayoutParams(formImageParam);
                formImage.setLayoutParams(formImageParam);
                formImage.setVisibility(View.GONE);
                formLayout.addView(formImage);
                break;
            case 7: //Value in check_Box
                // The checkbox sits in an id-less row whose background shows the mandatory state;
                // when checked, the value sent is the checkbox label.
                CheckBox checkBox = new CheckBox(this);
                LinearLayout checkBoxLayout = new LinearLayout(this);
                checkBoxLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                LinearLayout.LayoutParams checkBoxParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                checkBoxParam.setMargins(0,30,0,0);
                checkBox.setText(fieldName);
                checkBox.setId(id);
                if(isMandatory == 1){
                    mandatoryField.put(id,fieldName);
                    checkBoxLayout.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }
                checkBoxLayout.setLayoutParams(checkBoxParam);
                checkBoxLayout.addView(checkBox);
                formLayout.addView(checkBoxLayout);
                break;
            case 8:
                // dateTv is pointed at each date field as it is built; datePicker replaces it on
                // every tap.
                TextView dateTextView = new TextView(this);
                dateTv = dateTextView;
                LinearLayout.LayoutParams dateParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                dateParam.setMargins(0,30,0,0);
                dateTextView.setLayoutParams(dateParam);
                dateTextView.setHint(fieldName);
                dateTextView.setId(id);
                dateTextView.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                dateTextView.setPadding(40,40,10,10);
                dateTextView.setTextSize(17);
                //getSystemDate and Set as default text. this will automatically update when user set new date
                String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
                // The default text is today's date as two-digit day, two-digit month and
                // four-digit year joined by hyphens, and it is sent as is unless the user picks
                // another date.
                dateTextView.setText(currentDate);
                formLayout.addView(dateTextView);

                // Category "5" collects every date field in order and hides field 43 at first;
                // category "2" collects every date field and hides field 242; categories "14" and
                // "4" keep only fields 114 and 33, which their spinners then show or hide.
                if(categoryId.equalsIgnoreCase("5")){
                    Log.d("Investigation","***********");

                    investDateList.add(dateTextView);
                    if(id == 43){
                        Log.d("Investigation","###############");
                        dateTextView.setVisibility(View.GONE);
                    }
                }
                else if(categoryId.equalsIgnoreCase("2")){
                    immuDateList.add(dateTextView);
                    if(id == 242){
                        dateTextView.setVisibility(View.GONE);
                    }
                }
                else if(categoryId.equalsIgnoreCase("14")){
                    if(id == 114){
                        probEditText.add(dateTextView);
                    }
                }
                else if(categoryId.equalsIgnoreCase("4")) {
                    if (id == 33) {
                        proceedTextView.add(dateTextView);
                    }
                }

               // Each date view opens the picker for itself by passing itself as the target.
               dateTextView.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          datePicker((TextView)v);
                      }
                  });
                break;
            // The time field defaults to the current time in 24-hour HH:mm, the same format the
            // time picker writes back.
            case 12: //Time Picker
                TextView timeTextView = new TextView(this);
                LinearLayout.LayoutParams timeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                timeParam.setMargins(0,30,0,0);
                timeTextView.setLayoutParams(timeParam);
                timeTextView.setHint(fieldName);
                timeTextView.setId(id);
                timeTextView.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                timeTextView.setPadding(40,40,10,10);
                timeTextView.setTextSize(17);
                String currentTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
                timeTextView.setText(currentTime);
                formLayout.addView(timeTextView);
                timeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker((TextView)v);
                    }
                });
                break;
        }
    }
    /**
     * Builds one view of the task form, or of its repeat sub-fields when showTaskHiddenField calls
     * it. It has the same view kinds as createformElement, but multi-value fields are not turned
     * into spinners and no default value is applied. The mandatory test differs by type: types 1,
     * 5 and 7 check isMandatory == 1, types 2 and 3 and the hidden date and time fields check 2,
     * and spinners accept either.
     */
    private void createTaskForm(int id, String fieldName, int type, int isMandatory, String fValues) {
        switch (type){
            case 1: //Value form edit text
                EditText simpleEditText = new EditText(this);
                LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,150);
                editParam.setMargins(0,30,0,0);
                simpleEditText.setLayoutParams(editParam);
                simpleEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                simpleEditText.setPadding(40,10,10,10);
                simpleEditText.setHint(fieldName);
                simpleEditText.setId(id);
                if(isMandatory == 1){
                    simpleEditText.setHint(fieldName+ getResources().getString(R.string.mandatory_hint));
                    mandatoryField.put(id,fieldName);
                    simpleEditText.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }


                formLayout.addView(simpleEditText);
                break;
            case 2: //Value in TextArea
                EditText mutliEditText = new EditText(this);
                LinearLayout.LayoutParams multiLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                multiLineParam.setMargins(0,30,0,0);
                mutliEditText.setLayoutParams(multiLineParam);
                mutliEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                mutliEditText.setPadding(40,10,10,10);
                mutliEditText.setHint(fieldName);
                mutliEditText.setId(id);
                if(isMandatory == 2){
                    mutliEditText.setHint(fieldName+ getResources().getString(R.string.mandatory_hint));
                    mandatoryField.put(id,fieldName);
                    mutliEditText.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }

                //For Auto Scroll in TextArea
                mutliEditText.setSingleLine(false);
                mutliEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                mutliEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                mutliEditText.setLines(5);
                mutliEditText.setMaxLines(10);
                mutliEditText.setVerticalScrollBarEnabled(true);
                mutliEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
                mutliEditText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

                formLayout.addView(mutliEditText);
                break;
            case 3: //Value in Value in EditText but NUmric field
                EditText textViewMultiEt = new EditText(this);
                LinearLayout.LayoutParams textViewMultiET = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                textViewMultiET.setMargins(0,30,0,0);
                textViewMultiEt.setLayoutParams(textViewMultiET);
                textViewMultiEt.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                textViewMultiEt.setPadding(40,10,10,10);
                textViewMultiEt.setHint(fieldName);
                textViewMultiEt.setId(id);
                textViewMultiEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                if(isMandatory == 2){
                    textViewMultiEt.setHint(fieldName+ getResources().getString(R.string.mandatory_hint));
                    mandatoryField.put(id,fieldName);
                    textViewMultiEt.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }

                // Every numeric field of the task form is kept in taskHiddenEt, so it is shown on
                // a repeat choice and removed from the layout on a one-time choice.
                taskHiddenEt.add(textViewMultiEt);
                formLayout.addView(textViewMultiEt);
                break;
            case 4: //Value form Spinner
                //Attach First Name as Text View in Layout
                TextView spinnerText = new TextView(this);
                LinearLayout.LayoutParams spinnerFieldParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                spinnerFieldParam.setMargins(0,30,0,0);
                spinnerText.setLayoutParams(spinnerFieldParam);
                spinnerText.setText(fieldName);
                spinnerText.setTypeface(null, Typeface.BOLD);
                formLayout.addView(spinnerText);

                String[] values = fValues.split(",");
                List<String> spinnerArray = new ArrayList<String>();
                for(int j = 0;j<values.length;j++){
                    spinnerArray.add(values[j]);
                }
                spinnerArray.add(0,getResources().getString(R.string.select_option));
                Spinner recordCreateSpinner = new Spinner(RecordCreateActivity.this);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(RecordCreateActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                recordCreateSpinner.setAdapter(spinnerArrayAdapter);
                recordCreateSpinner.setId(id);
                recordCreateSpinner.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                // A spinner counts as mandatory for a flag of 1 or 2.
                if(isMandatory == 2 || isMandatory == 1){
                    mandatoryField.put(id,fieldName);
                    recordCreateSpinner.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }
                LinearLayout.LayoutParams spinnerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                spinnerParam.setMargins(0,30,0,0);

                // The listener compares the selected text with the localized repeat and one-time
                // strings; any other option, including the placeholder, leaves the hidden views as
                // they are.
                recordCreateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        Log.d("Selected ",spinnerArray.get(position));

                        //show hidden Options and EditText
                        if(spinnerArray.get(position).equalsIgnoreCase(getResources().getString(R.string.repeat))){
                            // Building the repeat views happens inside showTaskHiddenField, so
                            // each switch to repeat rebuilds the sub-fields from taskRepeatObj.
                            showTaskHiddenField(View.VISIBLE);

                        }
                        else if(spinnerArray.get(position).equalsIgnoreCase(getResources().getString(R.string.one_time))){
                            showTaskHiddenField(View.GONE);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });
                Log.d("Value @@@@@@@@@@2",values[0]);
                // A spinner whose first value is "Minutes", together with its label, joins the
                // hidden lists so that the repeat choice shows it and the one-time choice removes
                // the spinner.
                if(values[0].equalsIgnoreCase("Minutes")){
                    taskHiddenSpinner.add(recordCreateSpinner);
                    taskHiddenTv.add(spinnerText);
                }
                formLayout.addView(recordCreateSpinner);
                break;
            case 5: //Value in Upload Image
                // Each upload field has its own preview; a tap on its icons makes that preview and
                // the field's id the ones that the upload uses.
                formImage = new ImageView(this);
                final ImageView fieldImage = formImage;
                final int fieldId = id;
                LinearLayout uploadLayout = new LinearLayout(this);
                LinearLayout.LayoutParams uploadLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                uploadLayout.setLayoutParams(uploadLayoutParam);
                uploadLayout.setWeightSum(1);
                uploadLayout.setOrientation(LinearLayout.HORIZONTAL);

            /* Code To attach File*/
                ImageView attachFileImage = new ImageView(this);
                LinearLayout.LayoutParams attachFileParam = new LinearLayout.LayoutParams(0, 150);
                attachFileParam.setMargins(0, 30, 0, 0);
                attachFileParam.weight = (float) 0.4;
                attachFileImage.setLayoutParams(attachFileParam);
                attachFileImage.setImageResource(R.drawable.ic_attachment);
                uploadLayout.addView(attachFileImage);
                attachFileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formImage = fieldImage;
                        formImageID = fieldId;
                        openFileDialog();
                    }
                });

            /* Code To OR levle*/
                TextView orText = new TextView(this);
                orText.setText("OR");
                orText.setTypeface(null,Typeface.BOLD);
                uploadLayout.addView(orText);

            /* Code To ClickImage*/
                ImageView clickImage = new ImageView(this);
                LinearLayout.LayoutParams clickParam = new LinearLayout.LayoutParams(0, 150);
                clickParam.setMargins(0, 30, 0, 0);
                clickParam.weight = (float) 0.4;
                clickImage.setLayoutParams(clickParam);
                clickImage.setImageResource(R.drawable.ic_camera);
                uploadLayout.addView(clickImage);
                clickImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formImage = fieldImage;
                        formImageID = fieldId;
                        if (ActivityCompat.checkSelfPermission(RecordCreateActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED){
                            openCamera();
                        }
                        else {
                            ActivityCompat.requestPermissions(RecordCreateActivity.this,permissionsRequired,PERMISSION_CALLBACK_CONSTANT);
                        }
                    }
                });

                if(isMandatory == 1){
                    mandatoryField.put(id,fieldName);
                }
                uploadLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                uploadLayout.setId(id);

                formLayout.addView(uploadLayout);

                //Adding Dynamic Image View
                LinearLayout.LayoutParams formImageParam = new LinearLayout.LayoutParams(500,500);
                formImageParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                formImage.setLayoutParams(formImageParam);
                formImage.setLayoutParams(formImageParam);
                formImage.setVisibility(View.GONE);
                formLayout.addView(formImage);
                break;
            case 7: //Value in check_Box
                CheckBox checkBox = new CheckBox(this);
                LinearLayout checkBoxLayout = new LinearLayout(this);
                checkBoxLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                LinearLayout.LayoutParams checkBoxParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                checkBoxParam.setMargins(0,30,0,0);
                checkBox.setText(fieldName);
                checkBox.setId(id);
                if(isMandatory == 1){
                    mandatoryField.put(id,fieldName);
                    checkBoxLayout.setBackground(getResources().getDrawable(R.drawable.mandatory_rectangle_view));
                }
                checkBoxLayout.setLayoutParams(checkBoxParam);
                checkBoxLayout.addView(checkBox);
                formLayout.addView(checkBoxLayout);
                break;
            case 8:
                TextView dateTextView = new TextView(this);
                LinearLayout.LayoutParams dateParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                dateParam.setMargins(0,30,0,0);
                dateTextView.setLayoutParams(dateParam);
                dateTextView.setHint(fieldName);
                dateTextView.setId(id);
                dateTextView.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                dateTextView.setPadding(40,40,10,10);
                dateTextView.setTextSize(17);
                //getSystemDate and Set as default text. this will automatically update when user set new date
                String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
                dateTextView.setText(currentDate);

                // Field 195 starts hidden, shows its field name instead of today's date, and is
                // required only when its flag is 2. getTaskFormData skips the texts "End Date" and
                // "End Time", so a field whose name is one of those is not sent until a date is
                // picked.
                if(id == 195){
                    dateTextView.setText(fieldName);
                    if(isMandatory == 2 ){
                        mandatoryField.put(id,fieldName);
                    }
                    dateTextView.setVisibility(View.GONE);
                    taskHiddenTv.add(dateTextView);
                }

                formLayout.addView(dateTextView);
                dateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker((TextView)v);
                    }
                });
                break;
            case 12: //Time Picker
                TextView timeTextView = new TextView(this);
                LinearLayout.LayoutParams timeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150);
                timeParam.setMargins(0,30,0,0);
                timeTextView.setLayoutParams(timeParam);
                timeTextView.setHint(fieldName);
                timeTextView.setId(id);
                timeTextView.setBackground(getResources().getDrawable(R.drawable.rectangle_view));
                timeTextView.setPadding(40,40,10,10);
                timeTextView.setTextSize(17);
                String currentTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
                timeTextView.setText(currentTime);
               
                // Field 196 follows the same rule for time: hidden at first, field name as
                // placeholder text, and required only when its flag is 2.
                if(id == 196){
                    timeTextView.setText(fieldName);
                    if(isMandatory == 2 ){
                        mandatoryField.put(id,fieldName);
                    }
                    timeTextView.setVisibility(View.GONE);
                    taskHiddenTv.add(timeTextView);
                }


                formLayout.addView(timeTextView);
                timeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker((TextView)v);
                    }
                });
                break;
        }
    }
    /**
     * Reads the non-task form and posts it. The body has record_data (user_id, doctor_id "0",
     * patient_id, catid), an empty dietdata array and metadata keyed by view id. For example, an
     * edit with id 12 holding "abc" and a spinner with id 20 on "Yes" give metadata
     * {"12":"abc","20":"Yes"}.
     */
    private void getFormData(){
        JSONObject recordObj = new JSONObject();
        JSONObject recordDataObj = new JSONObject();
        JSONObject metaObj = new JSONObject();
        JSONArray dietArr = new JSONArray();
        //Data is sent unless a mandatory field is missing
        boolean flagSenData = true;
        try{
            // user_id and patient_id both come from the static patient id held in AppConfigClass.
            recordDataObj.put("user_id",AppConfigClass.patientId);
            recordDataObj.put("doctor_id","0");
            recordDataObj.put("patient_id",AppConfigClass.patientId);
            recordDataObj.put("catid",categoryId);
            recordObj.put("record_data",recordDataObj);
            recordObj.put("dietdata",dietArr);

            // The child count is taken once before the loop; nothing in the loop adds or removes
            // views.
            int recordChildCount = formLayout.getChildCount();
            // Children are checked in screen order; the first empty mandatory field shows a toast
            // and ends the loop, so later fields are not checked.
            for(int i=0; i<recordChildCount; i++){
                View childView = formLayout.getChildAt(i);
                // A checkbox sits in its own id-less row; the box itself carries the field id.
                if(childView instanceof LinearLayout && ((LinearLayout) childView).getChildAt(0) instanceof CheckBox){
                    childView = ((LinearLayout) childView).getChildAt(0);
                }
                // Branch order matters: EditText and CheckBox both extend TextView, so they must
                // be tested before the plain TextView branch, and LinearLayout comes last.
                if(childView instanceof EditText){
                    int childId = childView.getId();
                    String editTextValue = ((EditText) childView).getText().toString();
                    if(childId != -1 && !editTextValue.equals("")){
                        metaObj.put(""+childId,editTextValue);
                        // Setting true again does no harm: the only false assignment is followed
                        // by break, so once the flag is false the loop has already ended.
                        flagSenData = true;
                    }
                    else{
                        if(mandatoryField.containsKey(childId)){
                            Toast.makeText(this,mandatoryField.get(childId)+getResources().getString(R.string.is_mandatory),Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }
                else if(childView instanceof Spinner){
                    int childId = childView.getId();
                    // The adapter always holds at least the placeholder, so a selected item
                    // exists; the placeholder counts as empty.
                    String spinnerTextValue = ((Spinner) childView).getSelectedItem().toString();
                    if(childId != -1 && !spinnerTextValue.equals("")  && !spinnerTextValue.equals(getResources().getString(R.string.select_option))){
                        metaObj.put(""+childId,spinnerTextValue);
                        flagSenData = true;
                    }
                    else{
                        if(mandatoryField.containsKey(childId)){
                            Toast.makeText(this,getResources().getString(R.string.select_option),Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }
                else if(childView instanceof CheckBox){
                    int childId = childView.getId();
                    // An unchecked box yields "", so it is left out of the metadata and trips the
                    // mandatory check.
                    String checkBoxValue = ((CheckBox) childView).isChecked() ? ((CheckBox) childView).getText().toString() : "";
                    if(childId != -1 && !checkBoxValue.equals("")){
                        metaObj.put(""+childId,checkBoxValue);
                        flagSenData = true;
                    }
                    else{
                        if(mandatoryField.containsKey(childId)){
                            Toast.makeText(this,getResources().getString(R.string.select_check_box_option),Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }
                else if(childView instanceof TextView){
                    // Date and time fields land here; the spinner labels also reach this branch,
                    // but their id is -1 so they are skipped.
                    int childId = childView.getId();
                    String textViewTextValue = ((TextView) childView).getText().toString();
                    if(childId != -1 && !textViewTextValue.equals("")){
                        metaObj.put(""+childId,textViewTextValue);
                        flagSenData = true;
                    }
                    else{
                        if(mandatoryField.containsKey(childId)){
                            Toast.makeText(this,"Set "+mandatoryField.get(childId),Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }
                else if(childView instanceof LinearLayout){
                    // Rows other than checkbox rows reach this branch, and it is meant for the
                    // upload rows built for type 5.
                    int childId = childView.getId();
                    // The upload row counts as filled only once uploadImage has stored the server
                    // URL in uploadImageResponse under its id. Until then, a mandatory upload blocks
                    // sending.
                    if(childId != -1 && uploadImageResponse.get(childId) != null){
                        metaObj.put(""+childId,uploadImageResponse.get(childId));
                        flagSenData = true;
                    }
                    else{
                        if(mandatoryField.containsKey(childId)){
                            Toast.makeText(this,getResources().getString(R.string.please_attached_file),Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }
            }
            //We Need to send Status field if Category is for Clain(50)
            if(categoryId.equalsIgnoreCase("50")){
                // Category "50" always gets field "457" set to this fixed text, replacing any
                // value collected under that id.
                metaObj.put("457","Claim Submitted");
            }

            recordObj.put("metadata",metaObj);
            // When a mandatory field was missing, nothing is sent; the toast has already told the
            // user which one.
            if(flagSenData){
                Log.d("Record JSON",recordObj.toString());
                addRecord(recordObj);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * POSTs the assembled record with the shared header set behind a non-cancelable dialog that
     * both listeners dismiss. On success it shows a toast, closes the activity and then, depending
     * on callingActivity, links the record to a chat or opens RecordsActivity.
     */
    private void addRecord(JSONObject recordObj) {
        RequestQueue requestQueue = getSharedRequestQueue();
        String addRecordUrl = appConfigClass.addNewRecord;
        //SHowing Progress Dialog
        otpLoading = new ProgressDialog(this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle(getResources().getString(R.string.creating_your_record));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, addRecordUrl, recordObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NEw Record Create Response",response.toString());
                otpLoading.dismiss();
                try {
                    Toast.makeText(RecordCreateActivity.this, getResources().getString(R.string.record_added_successfully), Toast.LENGTH_SHORT).show();
                    // finish() only schedules the close, so the follow-up below still runs, and
                    // the chat link request is queued from an activity that is already finishing.
                    finish();
                    // A save started from the chat screen links the new record to the current
                    // chat: record_id is response.response.id, added_on is local time as
                    // yyyy-MM-dd HH:mm:ss, and the sharing fields start empty with shared set to
                    // "no".
                    if(callingActivity != null && callingActivity.equalsIgnoreCase("ChatViewActivity")){
                        JSONObject createdRecordObj=response.getJSONObject("response");
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date();
                        //add chat record object and save data

                        JSONObject chatRecordObj=new JSONObject();
                        chatRecordObj.put("record_id",createdRecordObj.getInt("id"));
                        chatRecordObj.put("chat_id",AppConfigClass.chatId);
                        chatRecordObj.put("added_on",dateFormat.format(date));
                        chatRecordObj.put("added",AppConfigClass.patientId);
                        chatRecordObj.put("shared","no");
                        chatRecordObj.put("shared_on","");
                        chatRecordObj.put("shared_by","");
                        chatRecordObj.put("shared_with","");
                        chatRecordObj.put("added_with","");
                        chatRecordUpdate(chatRecordObj);
                    }
                    else if(callingActivity != null && callingActivity.equalsIgnoreCase("RecordActivity")){
                        // A save started from the record list opens RecordsActivity again.
                        Intent recordActivityIntent = new Intent(RecordCreateActivity.this,RecordsActivity.class);
                        startActivity(recordActivityIntent);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NEw Record Create Error.Response",error.toString());
                // On failure the dialog closes and the form stays as it is, so the user can submit
                // again.
                otpLoading.dismiss();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Only one date dialog is open at a time, so a single field is enough to carry the target view
     * from the tap to onDateSet.
     */
    public void datePicker(TextView tv){
        //Creating Instance of TextView so as call from Another method and read this variable
        dateTv = tv;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "date");
    }

    /**
     * Writes the date in the same day-month-year format as the default text, so the sent value
     * looks the same whether or not the user picked a date.
     */
    private void setDate(final Calendar calendar){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateTv.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * The fragment is static so the framework can recreate it. It casts its host activity to
     * OnDateSetListener, so it only works inside an activity that implements that listener.
     */
    public static class DatePickerFragment extends DialogFragment  {

        /**
         * The dialog always opens on today's date, not on the date already shown in the field.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
        }
    }

    /**
     * Called by the dialog the fragment creates; the picked date goes to dateTv through setDate.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month comes zero-based from the picker, and GregorianCalendar expects the same, so month
        // 2 is March in both.
        Calendar c = new GregorianCalendar(year, month, dayOfMonth);
        setDate(c);
    }

    /**
     * Opens a 24-hour time dialog starting at the current time and writes the chosen time straight
     * into the tapped view, which the final parameter lets the listener reach.
     */
    private void timePicker(final TextView timeTextView){
        //get Instance of Time
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                //Same HH:mm format as the default time text
                timeTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", selectedHour, selectedMinute));
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }

    public void openCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File image = new File(Environment.getExternalStorageDirectory(), "Pic"+1+".png");
        //Check SDK Version if Greater then Nougat than change URI format
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(image);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        else{
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority is the package name followed by ".provider", for example
                    // com.valvavio.patientfacingapp.provider, and it must match the provider
                    // declared for the app.
                    fileUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                }
            }
        }
        // The read grant lets the app that receives the content Uri open it.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no app can handle the capture intent, nothing is started and nothing is shown.
        if(takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1);
        }
    }
    private void openFileDialog(){
        String[] extraMimeType = {"image/*", "application/pdf"};
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeType);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
    }
    /**
     * Request code 1 comes from openCamera and 2 from openFileDialog; both decode the result into
     * the preview of the field tapped last and start an upload, or copy a PDF first.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1: //This Case for Click Image through camera
                if (resultCode == RESULT_OK){
                    try {
                        // The photo is read back from fileUri, where the camera wrote it, because
                        // EXTRA_OUTPUT was set.
                        InputStream imageStream = getContentResolver().openInputStream(fileUri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(imageStream);
                        } finally {
                            if (imageStream != null) imageStream.close();
                        }
                        //Set max Width in image so as increase upload speed
                        Bitmap scaledBitMap = Bitmap.createScaledBitmap(bitmap, 720, (int) (bitmap.getHeight() * (720.0 / bitmap.getWidth())), true);
                        // The bitmap is scaled to 720 pixels wide with its aspect ratio kept: a
                        // 3000x4000 photo becomes 720x(4000*720/3000) = 720x960.
                        formImage.setImageBitmap(scaledBitMap);
                        formImage.setVisibility(View.VISIBLE);
                        // Clearing the PDF flag before the upload makes getByteData send the
                        // preview bitmap as PNG.
                        isPDFFile = false;
                        uploadImage();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri fileUri = data.getData();
                    // mimeType holds the file's display name here, not a MIME type, and the
                    // extension checks below run on that name.
                    String mimeType = getFileName(fileUri);
                    // A provider that gives no display name leaves the Uri's last segment.
                    if (mimeType == null) {
                        mimeType = String.valueOf(fileUri.getLastPathSegment());
                    }
                    pdfFileNAme = mimeType;
                    try {
                        // The suffix test is case-sensitive: "scan.pdf" and "photo.jpeg" pass,
                        // while "scan.PDF" falls through to the toast.
                        if (mimeType.endsWith(".pdf") || mimeType.endsWith(".jpg") || mimeType.endsWith(".jpeg") || mimeType.endsWith(".png")) {
                            if (mimeType.contains("pdf")) {
                                // A PDF is copied to app storage on a background task, and the
                                // upload starts only once the copy finishes.
                                isPDFFile = true;

                                if (data != null && data.getData() != null)
                                    new RecordCreateActivity.CopyFileToAppDirTask().execute(data.getData());
                                else
                                    Log.d("CREATE_POST", "File uri not found {}");
                            } else {
                                // Images picked from files go through the same 720-pixel scaling
                                // as camera pictures.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                                //Set max Width in image so as increase upload speed
                                Bitmap scaledBitMap = Bitmap.createScaledBitmap(bitmap, 720, (int) (bitmap.getHeight() * (720.0 / bitmap.getWidth())), true);
                                formImage.setImageBitmap(scaledBitMap);
                                formImage.setVisibility(View.VISIBLE);
                                isPDFFile = false;
                                uploadImage();
                            }
                        } else {
                            Toast.makeText(this, "Please upload image or pdf", Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PERMISSION_SETTING: //Check if Permission is alredy Granted or not
                ActivityCompat.checkSelfPermission(this, permissionsRequired[0]);
                break;
            default:
        }
    }

    /**
     * Sends the current file as a multipart POST through AppImageUploader on the shared queue,
     * with a "path" form field, a "file" part and App-Origin plus bearer headers. On success the
     * URL from response.url is stored in uploadImageResponse under the field id taken when the
     * upload starts.
     */
    private void uploadImage(){
        final String url = appConfigClass.uploadRecordImage;
        // The field id is copied now, so a tap on another upload field while this request is in
        // flight cannot change where the URL is stored or the path it is sent to.
        final int uploadFieldId = formImageID;
        loadingDialog.setMessage(getResources().getString(R.string.common_uploading_image));
        loadingDialog.setCancelable(false);
        loadingDialog.setInverseBackgroundForced(false);
        loadingDialog.show();
        AppImageUploader multipartRequest = new AppImageUploader(Request.Method.POST,url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    // The raw body is parsed as JSON, and the URL is read from the "response"
                    // object.
                    JSONObject jsonResponse = new JSONObject(new String(response.data));
                    Log.d("Image Upload",jsonResponse.toString());
                    JSONObject obj = jsonResponse.getJSONObject("response");
                    String imageUrl = (String) obj.getString("url");
                    if(imageUrl != null && !imageUrl.equals("")){
                        // A second upload to the same field replaces the URL stored before, so
                        // only the latest file is sent with the record.
                        uploadImageResponse.put(uploadFieldId, imageUrl);
                        Toast.makeText(getApplicationContext(), pdfFileNAme + " file Upload Successfully",Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeout, no-connection, auth, server, network and parse errors all show the
                // slow-connection message; any other VolleyError shows the upload-failed message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.slow_internet_connection),Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.slow_internet_connection),Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.slow_internet_connection),Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.slow_internet_connection),Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.slow_internet_connection),Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.image_upload_failed),Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
        })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The server path is built from the upload field id: id 77 gives "records/77/".
                // The field is the one whose icons were tapped for this file.
                params.put("path", "records/"+uploadFieldId+"/");
                return params;
            }
            // Supplies the single "file" part: the whole copied PDF named "Record.pdf", or the
            // preview bitmap compressed to PNG and named "Record.png".
            @Override
            protected Map<String, AppImageUploader.DataPart> getByteData() {
                Map<String, AppImageUploader.DataPart> params = new HashMap<>();
                if(isPDFFile){
                    // Covert File into Bytes
                    byte[] filebytes = null;
                    try {
                        // The buffer is sized to the file length, so the whole PDF is held in
                        // memory as one array.
                        filebytes = new byte[(int) pdfFile.length()];
                        FileInputStream fileInputStream = new FileInputStream(pdfFile);
                        fileInputStream.read(filebytes);
                        fileInputStream.close();
                        params.put("file",new AppImageUploader.DataPart("Record.pdf",filebytes));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else{
                    //Get Image as Bitmap and sent as bytes to the Upload method
                    Bitmap bitmap = ((BitmapDrawable)formImage.getDrawable()).getBitmap();
                    // The image bytes come from what the preview shows when the body is built,
                    // which is the scaled bitmap, not the original file.
                    params.put("file", new AppImageUploader.DataPart("Record.png", getFileDataFromDrawable(bitmap)));
                }

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        RequestQueue mRequestQueue = getSharedRequestQueue();
        mRequestQueue.add(multipartRequest);
    }

    /**
     * Every request in this activity goes through the one queue held by AppImageRequest, obtained
     * with the application context so the queue is not tied to this activity.
     */
    private RequestQueue getSharedRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }

    /**
     * Encodes the bitmap as PNG into a byte array for the multipart body.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG compression is lossless and ignores the quality argument, so 20 does not shrink the
        // image; only the earlier scaling to 720 pixels does.
        bitmap.compress(Bitmap.CompressFormat.PNG, 20, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * VISIBLE rebuilds the repeat sub-fields from taskRepeatObj and shows every view in the hidden
     * lists; any other value hides the hidden text views and takes the spinners and numeric edits
     * out of the layout, so the submit loop no longer sees them.
     */
    private void showTaskHiddenField(int visibility){
        if(visibility == View.VISIBLE){
            // Views from an earlier repeat selection are dropped before the sub-fields are built again.
            for(View oldView : taskRepeatViews){
                // Old repeat views leave both the layout and the hidden lists, so a second repeat
                // choice does not stack a second set of sub-fields.
                formLayout.removeView(oldView);
                taskHiddenTv.remove(oldView);
                taskHiddenSpinner.remove(oldView);
                taskHiddenEt.remove(oldView);
            }
            taskRepeatViews.clear();
            // Repeat views are appended to the end of formLayout, so every child from this index
            // on belongs to this build: with 10 children before and 4 added, indices 10 to 13 are
            // recorded.
            int firstRepeatChild = formLayout.getChildCount();
            try{
                JSONArray tempfieldTypeArr=taskRepeatObj.getJSONArray("field_type");
                Log.d("Field",""+tempfieldTypeArr.length());
                // Each field_type entry becomes one view with its own id, type and mandatory flag,
                // and all of them share the entry's field name.
                for(int i=0;i<tempfieldTypeArr.length();i++){
                    JSONObject attrObj = tempfieldTypeArr.getJSONObject(i);
                    int id=attrObj.getInt("id");
                    int type=attrObj.getInt("type");
                    String field=taskRepeatObj.getString("field");
                    int isMandatory=attrObj.getInt("is_mandatory");
                    String values="";
                    // Spinner options come from field_values index 1, unlike normal fields, which
                    // use index 0.
                    if(type==4){
                        values=taskRepeatObj.getJSONArray("field_values").getString(1);
                    }
                    createTaskForm(id, field, type, isMandatory,values);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // The views recorded here are the ones the next repeat choice removes first.
            for(int r = firstRepeatChild; r < formLayout.getChildCount(); r++){
                taskRepeatViews.add(formLayout.getChildAt(r));
            }

            // Besides the new sub-fields, this also shows hidden views from the first build, such
            // as fields 195 and 196.
            for(int x = 0;x<taskHiddenTv.size();x++){
                TextView tv = taskHiddenTv.get(x);
                tv.setVisibility(visibility);
            }

            for(int q = 0;q<taskHiddenSpinner.size();q++){
                Spinner spinner = taskHiddenSpinner.get(q);
                spinner.setVisibility(visibility);
            }

            for(int j = 0;j<taskHiddenEt.size();j++){
                EditText et = taskHiddenEt.get(j);
                et.setVisibility(visibility);
            }
        }
        else{
            // Hidden text views stay in formLayout, except one whose text equals the example
            // string, which is removed.
            for(int i = 0;i<taskHiddenTv.size();i++){
                TextView tv = taskHiddenTv.get(i);
                tv.setVisibility(visibility);
                if(tv.getText().toString().equalsIgnoreCase("E.g. Once every 2 days")){
                    formLayout.removeView(tv);
                }

            }
            // Spinners and numeric edits are removed from the layout but kept in the lists, so a
            // later repeat choice can show them again only if they are back in the layout.
            for(int k = 0;k<taskHiddenSpinner.size();k++){
                Spinner spinner = taskHiddenSpinner.get(k);
                formLayout.removeView(spinner);
            }
            for(int j = 0;j<taskHiddenEt.size();j++){
                EditText et = taskHiddenEt.get(j);
                /*
                * Once we dont want to repeat then we want without data element
                * Through use setVisibility(visibiltiy) only UI is getting hide not data is
                * deleted so we have to remove View from parent
                */
                formLayout.removeView(et);
            }
        }
    }
    /**
     * Reads the task form and posts it with the same body shape as getFormData. Only EditText,
     * Spinner and other TextView children are read; other views are passed over. Date and time
     * texts equal to "End Date" or "End Time" are not sent, and a mandatory text view is enforced
     * only while it is visible.
     */
    private void getTaskFormData(){
        JSONObject recordObj = new JSONObject();
        JSONObject recordDataObj = new JSONObject();
        JSONObject metaObj = new JSONObject();
        JSONArray dietArr = new JSONArray();
        //Data is sent unless a mandatory field is missing
        boolean flagSenData = true;
        try{
            recordDataObj.put("user_id",AppConfigClass.patientId);
            recordDataObj.put("doctor_id","0");
            recordDataObj.put("patient_id",AppConfigClass.patientId);
            recordDataObj.put("catid",categoryId);
            recordObj.put("record_data",recordDataObj);
            recordObj.put("dietdata",dietArr);

            /* For getting values we check whether the column is TextView, EditText or Spinner and save
               data accordingly (null check If id == -1 or Any required field not added then dont send data */
            int recordChildCount = formLayout.getChildCount();
            // The first empty mandatory field shows a toast and ends the loop; the toasts here use
            // fixed English text instead of string resources.
            for(int i=0; i<recordChildCount; i++){
                View childView = formLayout.getChildAt(i);
                // EditText is tested before TextView because it extends TextView.
                if(childView instanceof EditText){
                    int childId = childView.getId();
                    String editTextValue = ((EditText) childView).getText().toString();
                    if(childId != -1 && !editTextValue.equals("")){
                        metaObj.put(""+childId,editTextValue);
                        flagSenData = true;
                    }
                    else{
                        if(mandatoryField.containsKey(childId)){
                            Toast.makeText(this,mandatoryField.get(childId)+" is Mandatory",Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }
                else if(childView instanceof Spinner){
                    int childId = childView.getId();
                    String spinnerTextValue = ((Spinner) childView).getSelectedItem().toString();
                    if(childId != -1 && !spinnerTextValue.equals("")  && !spinnerTextValue.equals(getResources().getString(R.string.select_option))){
                        metaObj.put(""+childId,spinnerTextValue);
                        flagSenData = true;
                    }
                    else{
                        if(mandatoryField.containsKey(childId)){
                            Toast.makeText(this,"Select One Option",Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }
                else if(childView instanceof TextView){
                    int childId = childView.getId();
                    String textViewTextValue = ((TextView) childView).getText().toString();
                  /* Text views still showing their placeholder text are not sent*/
                    if(childId != -1 && !textViewTextValue.equals("") && !textViewTextValue.equalsIgnoreCase("End Time") && !textViewTextValue.equalsIgnoreCase("End Date")){
                        // A date or time that still shows its placeholder name, or any empty text,
                        // is left out of the metadata.
                        metaObj.put(""+childId,textViewTextValue);
                        flagSenData = true;
                    }
                    else{
                        // Hidden date and time fields are never enforced, so a one-time task can
                        // be saved without them.
                        if(mandatoryField.containsKey(childId) && childView.getVisibility() == View.VISIBLE){
                            Toast.makeText(this,"Set "+mandatoryField.get(childId),Toast.LENGTH_SHORT).show();
                            flagSenData= false;
                            break;
                        }
                    }
                }

            }

            //PRedefined Data that we have to set for this record type
            metaObj.put("192","Days"); //Set Days as repeat time and others are optional
            // Fields "192" and "197" are always set to these fixed texts after the loop, replacing
            // anything collected under those ids.
            metaObj.put("197","Patient"); //Set Patient as Assing To

            recordObj.put("metadata",metaObj);
            if(flagSenData){
                Log.d("Record JSON",recordObj.toString());
                addRecord(recordObj);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Position 0 is the placeholder and changes nothing. Position 2 shows the second date field
     * with its text set to "To Be Conducted" and hides the first date and the second edit;
     * position 1 does the reverse. Both lists need at least two entries for the category "5" form.
     */
    private void showHiddenInvestField(int position){
        if(position == 2){
            TextView investStatusTv = investDateList.get(1);
            investStatusTv.setVisibility(View.VISIBLE);
            investStatusTv.setText("To Be Conducted"); //Defualt Appointment Date Text Which text will change while selection of status
            TextView investDateToBeCD = investDateList.get(0);
            investDateToBeCD.setVisibility(View.GONE);
            EditText investDoctor = investEditText.get(1);
            investDoctor.setVisibility(View.GONE);
        }
        else if(position == 1){
            TextView investStatusTv = investDateList.get(1);
            investStatusTv.setVisibility(View.GONE);
            TextView investDateConduct = investDateList.get(0);
            investDateConduct.setVisibility(View.VISIBLE);
            EditText investDoctor = investEditText.get(1);
            investDoctor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * immuEditText only holds the edit for field 18. Position 1 shows the first date and that edit
     * and hides the second date; position 2 reverses this and sets the second date's text to
     * "Schedule On".
     */
    private void showHiddenImmuField(int position){
        if(position == 1){
            TextView onImmuDate = immuDateList.get(0);
            onImmuDate.setVisibility(View.VISIBLE);
            TextView onImmToBeDate = immuDateList.get(1);
            onImmToBeDate.setVisibility(View.GONE);
            EditText immuDueDate = immuEditText.get(0);
            immuDueDate.setVisibility(View.VISIBLE);
        }
        else if(position == 2){
            TextView onImmudate = immuDateList.get(0);
            onImmudate.setVisibility(View.GONE);
            TextView onImmToBeDate = immuDateList.get(1);
            onImmToBeDate.setVisibility(View.VISIBLE);
            onImmToBeDate.setText("Schedule On");
            EditText immuDueDate = immuEditText.get(0);
            immuDueDate.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs the chat link object to saveChatRecords with the shared headers; a failure is only
     * logged.
     */
    public void chatRecordUpdate(final JSONObject chatRecordObj){
        RequestQueue requestQueue = getSharedRequestQueue();
        String chatRecordUpdateUrl = appConfigClass.saveChatRecords;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, chatRecordUpdateUrl,chatRecordObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Chat Record Response",response.toString());
                try{
                    String addedRecordId = response.getString("response");
                    // The server confirms with the text "yes"; the activity was already finished
                    // in addRecord, so calling finish() again changes nothing.
                    if(addedRecordId.equalsIgnoreCase("yes")){
                        Log.d("Response Success","############");
                        finish();
                    }

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Chat Record Error.Response",error.toString());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    //This Methos is used to show Default value while updating an record or while creating any record so as set default value for Drop down Fields
    private int getIndex(Spinner spinner, String myString){
        // Matching uses equals, so it is case-sensitive: with items [placeholder, Yes, No], "No"
        // gives 2 and "no" gives 0.
        int index = 0;

        // The loop does not stop at the first match, so among duplicate items the last one wins.
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Positions 1 and 2 hide field 114's date and position 3 shows it; other positions leave it as
     * it is.
     */
    private void showHiddenProblemField(int position){
        if(position == 1 || position==2){
            TextView probStartDateTxt = probEditText.get(0);
            probStartDateTxt.setVisibility(View.GONE);

        }else if(position == 3){
            TextView probStartDateTxt = probEditText.get(0);
            probStartDateTxt.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Position 1 hides field 33's date and position 2 shows it again.
     */
    private void showHiddenProcedureField(int position){
        if(position == 1){
            Log.d("Procedure Gone","******");
            TextView procedureStartText = proceedTextView.get(0);
            procedureStartText.setVisibility(View.GONE);
        }else if(position == 2){
            Log.d("Procedure Visible","******");
            TextView procedureStartText2 = proceedTextView.get(0);
            procedureStartText2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Here the numbering runs the other way: position 2 hides field 453's edit and position 1
     * shows it.
     */
    private void showHiddenClaimeIdField(int position){
        if(position == 2){
            Log.d("Procedure Gone","******");
            TextView procedureStartText = claimIdTextView.get(0);
            procedureStartText.setVisibility(View.GONE);
        }else if(position == 1){
            Log.d("Procedure Visible","******");
            TextView claimIdStartText2 = claimIdTextView.get(0);
            claimIdStartText2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the answer to the camera permission request; once it is granted the camera opens for
     * the field tapped before the dialog appeared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CALLBACK_CONSTANT:
                //check if all permissions are granted
                boolean allgranted = false;
                // allgranted ends true only when every result is granted; an empty result array,
                // as when the request is interrupted, leaves it false and shows the toast.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }
                if (allgranted) {
                    openCamera();
                } else {
                    Toast.makeText(this, "You Need To Give Camera Permission", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Decodes a file in two passes: the first reads only its size, the second decodes it with a
     * power-of-two sample size so that the longer side ends near 1024 pixels or below.
     */
    private Bitmap decodeFile(File f){
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 1024;
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels.
        o.inJustDecodeBounds = true;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // For a longest side of 4000: 1024/4000 = 0.256, log(0.256)/log(0.5) is about 1.97,
            // ceil gives 2 and the scale is 4, so the decoded side is 1000. For 2048 the scale is
            // 2 and the side is 1024.
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int)Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE /
                        (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep one pixel in each scale-by-scale block, so
            // memory drops by about scale squared.
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Image Upload","Width :"+b.getWidth() +" Height :"+b.getHeight() );
        return b;
    }

    /**
     * Creates the camera target in the app's external Pictures folder and stores its path in
     * imageFilePath.
     */
    private File createImageFile() throws IOException {
        //Unique file name for the camera picture
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random part between the "IMG_" timestamp prefix and the ".png"
        // suffix, so two pictures taken in the same second still get different names.
        File image = File.createTempFile(imageFileName, ".png", storageDir);
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Copies a picked PDF to app storage away from the UI thread behind a progress dialog, then
     * starts the upload on the UI thread. isPDFFile is already true when it runs, so uploadImage
     * sends pdfFile.
     */
    private class CopyFileToAppDirTask extends AsyncTask<Uri, Void, AttachmentInfo> {
        private ProgressDialog mProgressDialog;

        public CopyFileToAppDirTask() {
            mProgressDialog = new ProgressDialog(RecordCreateActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("Please Wait..");
            mProgressDialog.show();
        }

        /**
         * An IOException leaves the result null, so onPostExecute logs the failure and no upload
         * starts.
         */
        @Override
        protected AttachmentInfo doInBackground(Uri... params) {
            AttachmentInfo mAttachmentInfo = null;
            try {
                Uri uri = params[0];
                mAttachmentInfo = writeFileContent(uri);
            } catch (IOException e) {

            }
            return mAttachmentInfo;
        }

        /**
         * A non-null result means writeFileContent has already pointed pdfFile at the finished
         * copy.
         */
        @Override
        protected void onPostExecute(AttachmentInfo attachmentInfo) {
            mProgressDialog.dismiss();
            if (attachmentInfo != null) {
                uploadImage();
                Log.d("CREATE_POST", "Cached file path {}" + attachmentInfo.getFileAttachmentPath());

            } else
                Log.d("CREATE_POST", "Writing failed {}");
        }
    }
    /**
     * Returns the DISPLAY_NAME column of the first row for the Uri, or null when the query returns
     * no cursor, in which case the caller falls back to the Uri's last path segment.
     */
    public String getFileName(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }
    /**
     * Searches external MediaStore files whose MIME type is the one mapped to "pdf" for a DATA
     * path that contains the given name. Each matching row sets pdfFile and starts an upload, so
     * several matches start several uploads.
     */
    private void uploadPDFFile(String fNAme) {
        String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        String mimeType2pdf = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String[] selectionArgs2pdf = new String[]{mimeType2pdf};
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                selectionMimeType, selectionArgs2pdf, null);
        String[] columns = {MediaStore.Files.FileColumns.DATA};

        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndexOrThrow(columns[0]);
            String filePath = cursor.getString(columnIndex);
            if (filePath.contains(fNAme)) {
                pdfFile = new File(cursor.getString(columnIndex));
                uploadImage();
            }
        }

    }
    /**
     * Copies the Uri's content into a new .pdf file under the app's external files folder and
     * returns its path. It returns null when the stream cannot be opened or the folder cannot be
     * made. pdfFile points at the new file before the copy starts, and both streams are closed in
     * finally blocks.
     */
    private AttachmentInfo writeFileContent(final Uri uri) throws IOException {
        InputStream selectedFileInputStream = getContentResolver().openInputStream(uri);
        if (selectedFileInputStream != null) {
            try {
            File outputDir = getExternalStoragePathFile(this, ".Whitecoats/Post_images");
            // The folder is created on first use; mkdirs also creates any missing parent folders.
            boolean isDirectoryCreated = outputDir.exists();
            if (!isDirectoryCreated)
                isDirectoryCreated = outputDir.mkdirs();
            if (isDirectoryCreated) {
                // The name carries a timestamp down to milliseconds, so repeated picks get
                // separate copies instead of overwriting one file.
                String fileName = "file_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date()) + ".pdf";
                String filePath = outputDir.getAbsolutePath() + "/" + fileName;
                pdfFile = new File(outputDir.getAbsolutePath(), "/" + fileName);
                OutputStream outputStream = new FileOutputStream(filePath);
                try {

                int read = 0;
                byte[] bytes = new byte[1024];

                // The stream is copied in 1024-byte chunks until read reports no more data.
                while ((read = selectedFileInputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, read);
                }

                outputStream.flush();
                } finally {
                    outputStream.close();
                }
                AttachmentInfo mAttachmentInfo = new AttachmentInfo();
                mAttachmentInfo.setFileAttachmentPath(filePath);
                return mAttachmentInfo;
            }
            } finally {
                selectedFileInputStream.close();
            }
        }
        return null;
    }
    /**
     * Builds the folder path under getExternalFilesDir(null), the app-specific external folder,
     * without creating it; writeFileContent creates it.
     */
    public static File getExternalStoragePathFile(Context context, String foldername) {
        File sdCardDir = new File(context.getExternalFilesDir(null).getAbsolutePath(), foldername);
        return sdCardDir;
    }
}
