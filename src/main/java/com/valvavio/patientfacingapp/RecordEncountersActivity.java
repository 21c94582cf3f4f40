/*
 * Shows the encounters returned for one doctor id and lets the user move from an encounter's
 * summary into its evaluation, observations and treatment plan. onCreate fetches the encounter
 * list into the spinner. Each spinner selection then reloads whichever screen mainCat names,
 * through one of four GET loaders that write counts and JSON arrays into fields. Tapping a section
 * either expands a list built locally from those stored arrays or, for observations and treatment,
 * starts another request whose response switches the visible screen. Every request goes through
 * one lazily created Volley queue, sends the same three headers and shows a non-cancelable
 * ProgressDialog held in loader.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Four screens share the window: the main summary (ecntCatLayout), the evaluation categories
 * (evalCatLayout), the observation list (observations) and the treatment plan list
 * (treatmentPlanLayout). View visibility decides which one shows, and mainCat names the same state
 * as a string ("Main", "Eval", "Observation" or "Treatment"). Keep the two in step when adding a
 * screen: the spinner listener reads only mainCat, while the back and Up handlers read only
 * visibility and then reset mainCat.
 */
public class RecordEncountersActivity extends AppCompatActivity {

    /**
     * Five of these RecyclerViews (PDF, notes, symptom, investigation, diagnosis) are bound to
     * pdfListArr when their section expands. obsListView and treatListView get their own lists.
     */
    private RecyclerView pdfListView, noteListView;
    private ImageView pdfArrow, noteArrow, evalArrow, treatArrow;
    private LinearLayout pdfList, noteList, pdfCountLayout, noteCountLayout, evalCountLayout, treatCountLayout;
    private Spinner selectEcnt;
    private RelativeLayout ecntCatLayout, evalCatLayout, pdf, notes, evaluation, treatment;
    private ArrayAdapter<String> selectEcntAdapter;
    /**
     * Spinner labels. Index i here pairs with index i of ecntIdArr, because getEncounterList
     * appends to both lists in the same step.
     */
    private List<String> ecntListArr;
    /**
     * Encounter ids that match the spinner rows. 0 marks the "all encounters" row and -1 marks the
     * placeholder row added when the list is empty. The spinner listener passes these values
     * unchanged to the loaders as encounter_id.
     */
    private List<Integer> ecntIdArr;
    /**
     * Public field that names the list currently built into an adapter ("pdf", "notes", "symptom",
     * "invest", "diagnos" or "observe"). Each expand or load handler sets it before it fills the
     * rows.
     */
    public String type="";
    /**
     * docId comes from the "DocId" extra and is placed in the doctor_id query parameter of most
     * requests. mainCat starts as "Main", so the first spinner selection loads the encounter
     * summary.
     */
    public String docId="", mainCat="Main";
    /**
     * Holds only the most recently created dialog. Each response or error callback dismisses
     * whatever dialog this field refers to when the callback runs.
     */
    private ProgressDialog loader;
    /**
     * Created on first use by getVolleyQueue and stopped in onDestroy.
     */
    private RequestQueue volleyQueue;
    private AppConfigClass appConfigClass;
    private TextView pdfCount, noteCount, evalCount, treatmentCount, symptomCount, obsCount, investCount, diagnosCount;
    /**
     * Filled by the summary and evaluation responses and read later by the expand handlers. They
     * stay null until the matching response arrives.
     */
    private JSONArray pdfJsonArray, noteJsonArray, symptomArray, investArray, diagArray;
    /**
     * Reassigned every time a list is bound. It points only at the adapter attached most recently.
     */
    private RecordEncountersRecycleAdapter recordEncountersRecycleAdapter;
    /**
     * pdfListArr is one list shared by the PDF, notes, symptom, investigation and diagnosis
     * sections. Each expansion clears it and refills it with that section's keys, so it first
     * collapses every section that shows it. obsListArr and treatListArr are filled by appending,
     * so callers clear them before each reload.
     */
    private ArrayList<HashMap<String, String>> pdfListArr, obsListArr, treatListArr;
    /**
     * A new LinearLayoutManager is made for each RecyclerView binding, because a RecyclerView
     * framework LayoutManager can be attached to only one RecyclerView at a time.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    private RelativeLayout symptomLayout, obsLayout, investLayout, diagnosLayout;
    private LinearLayout symptomCountLayout, investCountLayout, obsCountLayout, diagnosisCountLayout;
    private LinearLayout symptomListLayout, investListLayout, diagnosListLayout;
    private RecyclerView symptomListView, investListView, diagnosListView, obsListView, treatListView;
    private ImageView symptomArrow, investArrow, diagnosArrow;

    /**
     * Containers of the observation and treatment screens. The network responses make them
     * visible, and onBackPressed and onOptionsItemSelected hide them.
     */
    private RelativeLayout observations, treatmentPlanLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_encounters);

        // Created before any click listener is registered, because every shared-list handler
        // clears and refills this list.
        pdfListArr = new ArrayList<>();
        pdfListView = findViewById(R.id.recordPdfRecyclerView);
        noteListView = findViewById(R.id.recordNotesRecyclerView);

        pdfArrow = findViewById(R.id.recordEcntPdfArrow);
        pdfList = findViewById(R.id.recordPdfListLayout);

        noteArrow = findViewById(R.id.recordEcntNotesArrow);
        noteList = findViewById(R.id.recordNotesListLayout);

        evalArrow = findViewById(R.id.recordEcntEvalArrow);
        treatArrow = findViewById(R.id.recordEcntTreatmentArrow);

        pdfCountLayout = findViewById(R.id.recordEcntPdfCountLayout);
        noteCountLayout = findViewById(R.id.recordEcntNoteCountLayout);

        evalCountLayout = findViewById(R.id.recordEcntEvalCountLayout);
        treatCountLayout = findViewById(R.id.recordEcntTreatmentCountLayout);

        selectEcnt = findViewById(R.id.recordEcntSelectEcnt);

        pdf = findViewById(R.id.recordEcntPdfLayout);
        notes = findViewById(R.id.recordEcntNotesLayout);
        evaluation = findViewById(R.id.recordEcntEvalLayout);
        treatment = findViewById(R.id.recordEcntTreatmentLayout);

        ecntCatLayout = findViewById(R.id.recordEcntMainCatLayout);
        evalCatLayout = findViewById(R.id.recordEcntEvaluationLayout);

        symptomListView = findViewById(R.id.recordSymptomRecyclerView);
        investListView = findViewById(R.id.recordInvestRecyclerView);
        diagnosListView = findViewById(R.id.recordDiagnosRecyclerView);

        pdfCount = findViewById(R.id.recordEcntPdfCount);
        noteCount = findViewById(R.id.recordEcntNoteCount);
        evalCount = findViewById(R.id.recordEcntEvalCount);
        treatmentCount = findViewById(R.id.recordEcntTreatmentCount);

        symptomLayout = findViewById(R.id.recordEvalSymptomLayout);
        obsLayout = findViewById(R.id.recordEvalObsLayout);
        investLayout = findViewById(R.id.recordEvalInvestLayout);
        diagnosLayout = findViewById(R.id.recordEvalDiagnosLayout);

        symptomCountLayout = findViewById(R.id.recordEvalSymptomCountLayout);
        investCountLayout = findViewById(R.id.recordEvalInvestCountLayout);
        obsCountLayout = findViewById(R.id.recordEvalObsCountLayout);
        diagnosisCountLayout = findViewById(R.id.recordEvalDiagnosCountLayout);

        symptomListLayout = findViewById(R.id.recordSymptomListLayout);
        investListLayout = findViewById(R.id.recordInvestListLayout);
        diagnosListLayout = findViewById(R.id.recordDiagnosListLayout);

        symptomArrow = findViewById(R.id.recordEvalSymptomArrow);
        investArrow = findViewById(R.id.recordEvalInvestArrow);
        diagnosArrow = findViewById(R.id.recordEvalDiagnosArrow);

        symptomCount = findViewById(R.id.recordEvalSymptomCount);
        obsCount = findViewById(R.id.recordEvalObsCount);
        investCount = findViewById(R.id.recordEvalInvestCount);
        diagnosCount = findViewById(R.id.recordEvalDiagnosCount);

        observations = findViewById(R.id.recordEcntObservationMainLayout);
        obsListView = findViewById(R.id.recordEcntObservationRecyclerView);

        treatmentPlanLayout = findViewById(R.id.recordEcntTreatmentMainLayout);
        treatListView = findViewById(R.id.recordEcntTreatmentRecyclerView);

        // The instance supplies the endpoint fields and appOrigin. loginToken and doctorId are
        // static fields on the class.
        appConfigClass = new AppConfigClass();
        ecntListArr = new ArrayList<>();
        ecntIdArr = new ArrayList<>();
        obsListArr = new ArrayList<>();
        treatListArr = new ArrayList<>();

        // The spinner reads ecntListArr directly, so getEncounterList only appends labels and
        // calls notifyDataSetChanged to show them.
        selectEcntAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ecntListArr);
        selectEcntAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        selectEcnt.setAdapter(selectEcntAdapter);

        // The doctor of the "DocId" extra is also the one whose records the Observations and
        // Treatment rows open (RecordViewActivity reads AppConfigClass.doctorId for type "0").
        docId = getIntent().getStringExtra("DocId");
        // DocId must be a decimal integer string. parseInt throws for a missing or non-numeric
        // extra, and the activity then fails during onCreate.
        AppConfigClass.doctorId = Integer.parseInt(docId);

        getSupportActionBar().setTitle(getResources().getString(R.string.shared_encounter));
        // Shows the Up arrow. Taps on it arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One drawable is tinted with colorAccent through SRC_IN, which keeps the circle's shape
        // and replaces its colour. It is then used as the background of all eight count badges.
        Drawable drawable = getResources().getDrawable(R.drawable.circle_view);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_IN));

        pdfCountLayout.setBackground(drawable);
        noteCountLayout.setBackground(drawable);
        evalCountLayout.setBackground(drawable);
        treatCountLayout.setBackground(drawable);
        symptomCountLayout.setBackground(drawable);
        obsCountLayout.setBackground(drawable);
        investCountLayout.setBackground(drawable);
        diagnosisCountLayout.setBackground(drawable);

        // The request is asynchronous and Volley delivers its callbacks on the main thread, so the
        // listeners registered below are in place before any response is handled.
        getEncounterList();

        // Toggles the generated-PDF section. It reads pdfJsonArray as stored by the last summary
        // load, so expanding makes no network request.
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means collapsed, so the click expands the section. Any other visibility
                // makes it collapse.
                if(pdfList.getVisibility()==View.GONE) {

                    // The adapter is attached even when there is no data. In that case the list
                    // stays hidden and pdfListArr keeps whatever an earlier section put in it.
                    recordEncountersRecycleAdapter = new RecordEncountersRecycleAdapter(pdfListArr,
                            RecordEncountersActivity.this);
                    mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    pdfListView.setLayoutManager(mLayoutManager);
                    pdfListView.setItemAnimator(new DefaultItemAnimator());
                    pdfListView.setAdapter(recordEncountersRecycleAdapter);

                    // pdfJsonArray stays null until getAllEncounterHistory (or getEncounterData)
                    // has answered, and a null or empty array leads to the toast.
                    if(pdfJsonArray!=null && pdfJsonArray.length()>0){
                        collapseSharedLists();
                        pdfList.setVisibility(View.VISIBLE);
                        pdfArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));

                        // type is set before the rows are filled.
                        type="pdf";

                        HashMap<String, String> map;
                        JSONObject jsonObject;
                        // The list is cleared and the adapter is told right away, so the old rows
                        // vanish even if parsing below fails part way.
                        pdfListArr.clear();
                        recordEncountersRecycleAdapter.notifyDataSetChanged();
                        try {
                            // getString throws when a key is missing. The loop then stops, the
                            // rows parsed so far stay in pdfListArr, and the notify after the loop
                            // is skipped.
                            for (int i=0; i<pdfJsonArray.length(); i++){
                                jsonObject=pdfJsonArray.getJSONObject(i);
                                map=new HashMap<>();

                                // Each PDF row carries the stored file reference under "PdfAttach"
                                // and its creation time under "PdfCreated". A caller can pass the
                                // stored reference to getFileUrl to resolve it into an openable
                                // address.
                                map.put("PdfAttach", jsonObject.getString("url"));
                                map.put("PdfCreated", jsonObject.getString("created_at"));

                                pdfListArr.add(map);
                            }
                            recordEncountersRecycleAdapter.notifyDataSetChanged();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else{
                        // Shown for a null or empty PDF array. The section stays collapsed and its
                        // arrow is unchanged.
                        Toast.makeText(RecordEncountersActivity.this,
                                getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Collapsing only hides the section. pdfListArr keeps its rows until the next
                    // section expands.
                    pdfList.setVisibility(View.GONE);
                    pdfArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
                }
            }
        });

        // Same toggle as the PDF section, but it reads noteJsonArray and builds rows with five
        // keys instead of two.
        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noteList.getVisibility()==View.GONE) {

                    recordEncountersRecycleAdapter = new RecordEncountersRecycleAdapter(pdfListArr,
                            RecordEncountersActivity.this);
                    mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    noteListView.setLayoutManager(mLayoutManager);
                    noteListView.setItemAnimator(new DefaultItemAnimator());
                    noteListView.setAdapter(recordEncountersRecycleAdapter);

                    // noteJsonArray comes from the same summary response as pdfJsonArray, so both
                    // are null until that response arrives.
                    if(noteJsonArray!=null && noteJsonArray.length()>0){
                        collapseSharedLists();
                        noteList.setVisibility(View.VISIBLE);
                        noteArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));

                        type="notes";

                        HashMap<String, String> map;
                        JSONObject jsonObject;
                        pdfListArr.clear();
                        recordEncountersRecycleAdapter.notifyDataSetChanged();
                        try {
                            for (int i=0; i<noteJsonArray.length(); i++){
                                jsonObject=noteJsonArray.getJSONObject(i);
                                map=new HashMap<>();

                                // The note's file reference goes under "NoteAttach". The two has_*
                                // flags are copied as strings exactly as the server sends them.
                                map.put("NoteAttach", jsonObject.getString("file_url"));
                                map.put("PresDate", jsonObject.getString("med_prescription_valid_till"));
                                map.put("MedPres", jsonObject.getString("has_med_prescription"));
                                map.put("TestPres", jsonObject.getString("has_test_prescription"));
                                map.put("Description", jsonObject.getString("description"));

                                pdfListArr.add(map);
                            }
                            recordEncountersRecycleAdapter.notifyDataSetChanged();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else{
                        // Shown when noteJsonArray is null or empty.
                        Toast.makeText(RecordEncountersActivity.this,
                                "No Data Available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    noteList.setVisibility(View.GONE);
                    noteArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
                }
            }
        });

        // Opens the evaluation screen. The count check stands in for a data check, because the
        // symptom, investigation and diagnosis arrays are fetched only after this click.
        evaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge text is compared as a string. Only the exact text "0" blocks the
                // click, so an empty badge still lets it through.
                if(!evalCount.getText().toString().equalsIgnoreCase("0")){
                    // The screen switches before the request is sent. The evaluation badges show
                    // their earlier values until getEvaluationData responds.
                    evalCatLayout.setVisibility(View.VISIBLE);
                    ecntCatLayout.setVisibility(View.GONE);
                    mainCat="Eval";

                    // This loads the evaluation of the encounter the spinner shows. Later spinner
                    // changes reload with the selected id because mainCat is now "Eval".
                    getEvaluationData(ecntIdArr.get(selectEcnt.getSelectedItemPosition()));
                } else {
                    Toast.makeText(RecordEncountersActivity.this,
                            getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the treatment plan. Unlike the evaluation click, the screen switch happens only
        // when getTreatmentPlanData's response arrives.
        treatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!treatmentCount.getText().toString().equalsIgnoreCase("0")){
                    // The treatment list uses the same type value as the observation list.
                    type="observe";
                    // mainCat changes at click time, before the response. A spinner change after
                    // this reloads the treatment plan even if this request has not answered yet.
                    mainCat="Treatment";

                    // getTreatmentPlanData only appends rows, so the list must be emptied before
                    // each load. Otherwise categories would repeat.
                    treatListArr.clear();
                    // The spinner's current position picks the id. This needs the encounter list
                    // loaded, so that the position falls inside ecntIdArr.
                    getTreatmentPlanData(ecntIdArr.get(selectEcnt.getSelectedItemPosition()));
                } else {
                    Toast.makeText(RecordEncountersActivity.this,
                            getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Runs for each spinner selection. It reloads the screen named by mainCat for the chosen
        // encounter.
        selectEcnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The PDF and notes rows belong to the previous encounter's arrays. Hiding them
                // makes the next expansion rebuild the rows from the arrays the new summary
                // response stores.
                pdfList.setVisibility(View.GONE);
                noteList.setVisibility(View.GONE);

                // Both branches pass the value stored in ecntIdArr. Choosing the "all encounters"
                // row sends encounter_id=0, and choosing the placeholder row takes the else branch
                // and sends -1.
                if(ecntIdArr.get(position)==0) {
                    // The comparison ignores case. Any mainCat value other than "Main",
                    // "Observation" or "Treatment" falls through to the evaluation loader, and
                    // this includes "Eval".
                    if(mainCat.equalsIgnoreCase("Main")) {
                        getAllEncounterHistory(0);
                    } else if(mainCat.equalsIgnoreCase("Observation")){

                        // Cleared here for the same reason as treatListArr: getObservationData
                        // appends.
                        obsListArr.clear();
                        getObservationData(0);
                    } else if(mainCat.equalsIgnoreCase("Treatment")){

                        treatListArr.clear();
                        getTreatmentPlanData(0);
                    } else{

                        // The remaining state is the evaluation screen, so its counts and arrays
                        // are reloaded.
                        getEvaluationData(0);
                    }
                } else {
                    if(mainCat.equalsIgnoreCase("Main")) {
                        getAllEncounterHistory(ecntIdArr.get(position));
                    } else if(mainCat.equalsIgnoreCase("Observation")){

                        obsListArr.clear();
                        getObservationData(ecntIdArr.get(position));
                    } else if(mainCat.equalsIgnoreCase("Treatment")){

                        treatListArr.clear();
                        getTreatmentPlanData(ecntIdArr.get(position));
                    } else{

                        getEvaluationData(ecntIdArr.get(position));
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Expands the symptom list from symptomArray, as stored by the last evaluation response.
        // No request is made.
        symptomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(symptomListLayout.getVisibility()==View.GONE) {
                    // Other sections are collapsed before pdfListArr is refilled below. Here the
                    // section becomes visible even when there turns out to be no data.
                    collapseSharedLists();
                    symptomListLayout.setVisibility(View.VISIBLE);
                    symptomArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));

                    type="symptom";
                    recordEncountersRecycleAdapter = new RecordEncountersRecycleAdapter(pdfListArr,
                            RecordEncountersActivity.this);
                    mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    symptomListView.setLayoutManager(mLayoutManager);
                    symptomListView.setItemAnimator(new DefaultItemAnimator());
                    symptomListView.setAdapter(recordEncountersRecycleAdapter);

                    HashMap<String, String> map;
                    JSONObject jsonObject;
                    pdfListArr.clear();
                    recordEncountersRecycleAdapter.notifyDataSetChanged();
                    try {
                        // If symptomArray is still null, the NullPointerException is caught below
                        // and the section opens empty. An empty array also leaves it empty, and no
                        // toast is shown.
                        if(symptomArray.length()>0) {
                            for (int i = 0; i < symptomArray.length(); i++) {
                                jsonObject = symptomArray.getJSONObject(i);
                                map=new HashMap<>();

                                // first_reported_on and symptom_status are copied as the server's
                                // strings, with no date parsing.
                                map.put("Name", jsonObject.getString("symptom_name"));
                                map.put("FirstRecord", jsonObject.getString("first_reported_on"));
                                map.put("Status", jsonObject.getString("symptom_status"));

                                pdfListArr.add(map);
                            }

                            recordEncountersRecycleAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    symptomListLayout.setVisibility(View.GONE);
                    symptomArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
                }
            }
        });

        // Expands the investigation results from investArray. It follows the same steps as the
        // symptom section.
        investLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(investListLayout.getVisibility()==View.GONE) {
                    collapseSharedLists();
                    investListLayout.setVisibility(View.VISIBLE);
                    investArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));

                    type="invest";
                    recordEncountersRecycleAdapter = new RecordEncountersRecycleAdapter(pdfListArr,
                            RecordEncountersActivity.this);
                    mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    investListView.setLayoutManager(mLayoutManager);
                    investListView.setItemAnimator(new DefaultItemAnimator());
                    investListView.setAdapter(recordEncountersRecycleAdapter);

                    HashMap<String, String> map;
                    JSONObject jsonObject;
                    pdfListArr.clear();
                    recordEncountersRecycleAdapter.notifyDataSetChanged();
                    try {
                        // A null investArray is caught as an exception in the same way, and the
                        // section stays open with no rows.
                        if(investArray.length()>0) {
                            for (int i = 0; i < investArray.length(); i++) {
                                jsonObject = investArray.getJSONObject(i);
                                map = new HashMap<>();

                                // Each row keeps five fields, including the result file reference
                                // under "FileUrl".
                                map.put("Name", jsonObject.getString("investigation_name"));
                                map.put("Param", jsonObject.getString("parameter"));
                                map.put("FileUrl", jsonObject.getString("file_url"));
                                map.put("Notes", jsonObject.getString("notes"));
                                map.put("Values", jsonObject.getString("value"));

                                pdfListArr.add(map);
                            }

                            recordEncountersRecycleAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    investListLayout.setVisibility(View.GONE);
                    investArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
                }
            }
        });

        // Unlike the symptom, investigation and diagnosis rows, this section loads over the
        // network and replaces the evaluation screen with the observation list when the response
        // arrives.
        obsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same exact-string test against "0" as the evaluation and treatment badges.
                if(!obsCount.getText().toString().equalsIgnoreCase("0")){
                    type="observe";
                    // This is set before the request, so that spinner changes made while the
                    // observation screen is open reload observations.
                    mainCat="Observation";

                    obsListArr.clear();
                    // The encounter is the one the spinner currently shows. Its id is read from
                    // the same position in ecntIdArr.
                    getObservationData(ecntIdArr.get(selectEcnt.getSelectedItemPosition()));
                } else {
                    Toast.makeText(RecordEncountersActivity.this,
                            getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Expands the diagnosis list from diagArray, with the same collapse, clear, fill and
        // notify steps as the symptom section.
        diagnosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(diagnosListLayout.getVisibility()==View.GONE) {
                    collapseSharedLists();
                    diagnosListLayout.setVisibility(View.VISIBLE);
                    diagnosArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));

                    type="diagnos";
                    recordEncountersRecycleAdapter = new RecordEncountersRecycleAdapter(pdfListArr,
                            RecordEncountersActivity.this);
                    mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    diagnosListView.setLayoutManager(mLayoutManager);
                    diagnosListView.setItemAnimator(new DefaultItemAnimator());
                    diagnosListView.setAdapter(recordEncountersRecycleAdapter);

                    HashMap<String, String> map;
                    JSONObject jsonObject;
                    pdfListArr.clear();
                    recordEncountersRecycleAdapter.notifyDataSetChanged();
                    try {
                        // A null diagArray ends in the catch, and the section stays visible with
                        // no rows.
                        if(diagArray.length()>0) {
                            for (int i = 0; i < diagArray.length(); i++) {
                                jsonObject = diagArray.getJSONObject(i);
                                map = new HashMap<>();

                                // confirmed_ruledout_on is stored under "ConfirmOn" as the raw
                                // string.
                                map.put("Name", jsonObject.getString("diagnosis"));
                                map.put("Posited", jsonObject.getString("posited_on"));
                                map.put("Status", jsonObject.getString("status"));
                                map.put("ConfirmOn", jsonObject.getString("confirmed_ruledout_on"));

                                pdfListArr.add(map);
                            }

                            recordEncountersRecycleAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    diagnosListLayout.setVisibility(View.GONE);
                    diagnosArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
                }
            }
        });

    }

    /**
     * Hides the five sections whose RecyclerViews show pdfListArr and resets their arrows. Every
     * expansion that refills pdfListArr calls it first.
     */
    private void collapseSharedLists(){
        pdfList.setVisibility(View.GONE);
        pdfArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
        noteList.setVisibility(View.GONE);
        noteArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
        symptomListLayout.setVisibility(View.GONE);
        symptomArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
        investListLayout.setVisibility(View.GONE);
        investArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
        diagnosListLayout.setVisibility(View.GONE);
        diagnosArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_right));
    }

    /**
     * All requests share one queue. It is created the first time a request needs it and is then
     * reused.
     */
    private RequestQueue getVolleyQueue(){
        if(volleyQueue==null){
            volleyQueue = Volley.newRequestQueue(RecordEncountersActivity.this);
        }
        return volleyQueue;
    }

    /**
     * stop() halts the queue's dispatcher threads, so requests still waiting in it are not sent
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if(volleyQueue!=null){
            volleyQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Steps back one screen before leaving the activity. The chain of checks follows the same
     * nesting as the Up button handler.
     */
    @Override
    public void onBackPressed() {
        // Observations is checked first. When it is visible, the evaluation screen is hidden, and
        // going back returns there and restores mainCat "Eval".
        if(observations.getVisibility()==View.VISIBLE){
            observations.setVisibility(View.GONE);
            evalCatLayout.setVisibility(View.VISIBLE);
            mainCat="Eval";
        } else if(treatmentPlanLayout.getVisibility()==View.VISIBLE){
            evalCatLayout.setVisibility(View.GONE);
            ecntCatLayout.setVisibility(View.VISIBLE);
            treatmentPlanLayout.setVisibility(View.GONE);
            mainCat="Main";
        } else if(evalCatLayout.getVisibility()==View.VISIBLE){
            evalCatLayout.setVisibility(View.GONE);
            ecntCatLayout.setVisibility(View.VISIBLE);
            mainCat="Main";
        } else{
            // Only the main screen is left, so the activity closes.
            finish();
        }
    }

    /**
     * Handles the Up arrow with the same screen steps as onBackPressed. Other menu items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                if(observations.getVisibility()==View.VISIBLE){
                    observations.setVisibility(View.GONE);
                    evalCatLayout.setVisibility(View.VISIBLE);
                    mainCat="Eval";
                } else if(treatmentPlanLayout.getVisibility()==View.VISIBLE){
                    evalCatLayout.setVisibility(View.GONE);
                    ecntCatLayout.setVisibility(View.VISIBLE);
                    treatmentPlanLayout.setVisibility(View.GONE);
                    mainCat="Main";
                } else if(evalCatLayout.getVisibility()==View.VISIBLE){
                    evalCatLayout.setVisibility(View.GONE);
                    ecntCatLayout.setVisibility(View.VISIBLE);
                    mainCat="Main";
                } else {
                    finish();
                }
                // Returning true marks the Up press as consumed, so no parent navigation runs.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the spinner once, in onCreate. Lists are only appended to, so a second call would add
     * duplicate rows.
     */
    private void getEncounterList(){

        RequestQueue requestQueue = getVolleyQueue();
        loader = new ProgressDialog(RecordEncountersActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.fetching_encounter));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        // doctor_id is the raw DocId extra string.
        String URL = appConfigClass.getEncounterList+"?doctor_id="+docId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Encounter List", response.toString());
                loader.dismiss();

                try {
                    // getJSONArray throws if "response" is missing or not an array, and the catch
                    // below then leaves the spinner empty.
                    JSONArray jsonArray = response.getJSONArray("response");

                    // Worked example: two encounters give labels [all, first, second] and ids [0,
                    // id1, id2], so spinner position 0 loads every encounter.
                    if(jsonArray.length()>0){
                        ecntListArr.add(getResources().getString(R.string.all_encounter));
                        ecntIdArr.add(0);

                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            jsonObject = jsonObject.getJSONObject("encounter_info");

                            // The server time in "yyyy-MM-dd HH:mm:ss" is parsed and rewritten as
                            // "dd, MMM yy HH:mm". SimpleDateFormat uses the default locale, so
                            // month names follow the device language.
                            String ecntDate = jsonObject.getString("encounter_date_time");
                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // A value in another format throws ParseException. The loop stops, and
                            // the rows added so far stay in the lists without a notify.
                            Date d = f.parse(ecntDate);
                            f = new SimpleDateFormat("dd, MMM yy HH:mm");
                            ecntDate = f.format(d);
                            // The label becomes "<encounter_mode> on <formatted time>".
                            ecntDate = jsonObject.getString("encounter_mode")+" on "+ecntDate;

                            ecntListArr.add(ecntDate);
                            ecntIdArr.add(jsonObject.getInt("id"));
                        }

                        // A single notify after the loop makes the spinner show the new rows.
                        // Volley delivers this callback on the main thread, so the list may be
                        // changed here.
                        selectEcntAdapter.notifyDataSetChanged();

                    } else {
                        // The placeholder gets id -1 so ecntIdArr stays the same length as the
                        // labels.
                        ecntListArr.add(getResources().getString(R.string.no_encounter_shared_with_you));
                        ecntIdArr.add(-1);

                        selectEcntAdapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e){
                    // dismiss was already called at the top of the callback. Dismissing a dialog
                    // that is no longer showing does nothing.
                    e.printStackTrace();
                    loader.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }){
            // Volley asks for headers when it sends the request, so the static loginToken is read
            // then and not when the request object is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the main summary for one encounter, or for all of them with id 0. It updates the four
     * badges and stores the PDF and note arrays that the expand handlers read.
     */
    private void getAllEncounterHistory(int ecntId){

        RequestQueue requestQueue = getVolleyQueue();
        // Both doctor_id and encounter_id are sent. The "all" row sends encounter_id=0.
        String URL = appConfigClass.getAllEncounterHistory+"?doctor_id="+docId+"&encounter_id="+ecntId;

        loader = new ProgressDialog(RecordEncountersActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.fetching_encounter));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Encounter Data", "%%%%%%%%%%%%%%");
                loader.dismiss();

                try {

                    // Counts are shown as the server's strings. The evaluation and treatment
                    // clicks later compare these texts with "0".
                    pdfCount.setText(response.getJSONObject("response").getString("generated_pdfs_count"));
                    noteCount.setText(response.getJSONObject("response").getString("uploaded_written_notes_count"));

                    evalCount.setText(response.getJSONObject("response").getString("evaluation_count"));
                    treatmentCount.setText(response.getJSONObject("response").getString("treatment_plan_count"));

                    // Only the arrays are replaced, and no list is rebuilt here. The rows appear
                    // when a section is next expanded.
                    pdfJsonArray = response.getJSONObject("response").getJSONArray("generated_pdfs");
                    noteJsonArray = response.getJSONObject("response").getJSONArray("uploaded_written_notes");

                }
                catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Resolves a stored file reference into a viewable address and opens it in another app. It is
     * public, so code outside this activity can call it with a reference from a row.
     */
    public void getFileUrl(String fileName){

        RequestQueue requestQueue = getVolleyQueue();
        loader = new ProgressDialog(RecordEncountersActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.fetching_file));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        String url = appConfigClass.getAttachment;

        // The body is {"url": fileName}. put on a JSONObject fails only for invalid values such as
        // a NaN number, so a String reference always goes in.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("url", fileName);
        } catch (Exception e){
            e.printStackTrace();
        }

        // POST with a JSON body. The Content-Type header below matches that body.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.dismiss();

                try {
                    // The response's "response" field is used directly as the address to open.
                    String fileUrl = response.getString("response");

                    // When no installed app handles ACTION_VIEW for the URI, startActivity throws
                    // ActivityNotFoundException. The catch below logs it and nothing opens.
                    Intent openPdf = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                    startActivity(openPdf);
                }
                catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders()  throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(objectRequest);
    }

    /**
     * Fetches the same summary fields as getAllEncounterHistory and writes them to the same badges
     * and arrays. It sends only encounter_id and omits doctor_id.
     */
    private void getEncounterData(int ecntId){

        RequestQueue requestQueue = getVolleyQueue();
        // The id is the only query parameter.
        String URL = appConfigClass.getEncounterData+"?encounter_id="+ecntId;

        loader = new ProgressDialog(RecordEncountersActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.fetching_encounter));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.dismiss();

                try {

                    // The badges and arrays written here are the same ones getAllEncounterHistory
                    // writes, so whichever response arrives last wins.
                    pdfCount.setText(response.getJSONObject("response").getString("generated_pdfs_count"));
                    noteCount.setText(response.getJSONObject("response").getString("uploaded_written_notes_count"));

                    evalCount.setText(response.getJSONObject("response").getString("evaluation_count"));
                    treatmentCount.setText(response.getJSONObject("response").getString("treatment_plan_count"));

                    pdfJsonArray = response.getJSONObject("response").getJSONArray("generated_pdfs");
                    noteJsonArray = response.getJSONObject("response").getJSONArray("uploaded_written_notes");

                }
                catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the evaluation screen's four counts and three arrays for one encounter, or for all
     * encounters with id 0. The list views are not rebuilt here.
     */
    private void getEvaluationData(int ecntId){

        RequestQueue requestQueue = getVolleyQueue();
        // Sends the same doctor and encounter parameters as the summary request, to the evaluation
        // endpoint.
        String URL = appConfigClass.getEvaluationData+"?doctor_id="+docId
                +"&encounter_id="+ecntId;

        loader = new ProgressDialog(RecordEncountersActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.fetching_encounter));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Encounter Data", "%%%%%%%%%%%%%%");
                loader.dismiss();

                try {

                    // obsCount feeds the "0" check in the observation click. The observation rows
                    // themselves come from a separate request.
                    symptomCount.setText(response.getJSONObject("response").getString("symptoms_count"));
                    obsCount.setText(response.getJSONObject("response").getString("observations_count"));

                    investCount.setText(response.getJSONObject("response").getString("investigation_results_count"));
                    diagnosCount.setText(response.getJSONObject("response").getString("diagnosis_count"));

                    // These arrays replace the previous encounter's. A section that is already
                    // expanded keeps its old rows until it is collapsed and opened again.
                    symptomArray = response.getJSONObject("response").getJSONArray("symptoms");
                    investArray = response.getJSONObject("response").getJSONArray("investigation_results");
                    diagArray = response.getJSONObject("response").getJSONArray("diagnosis");

                }
                catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the observation categories for one encounter and switches to the observation screen
     * when the response arrives.
     */
    private void getObservationData(int ecntId){

        RequestQueue requestQueue = getVolleyQueue();
        // The application object must be a LanguagePreGlobalValue. Any other Application class
        // makes this cast throw ClassCastException.
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue)getApplicationContext();
        // The lang parameter carries the app's preferred language code, and doctor_id and
        // encounter_id are sent as well.
        String URL = appConfigClass.getObservationData+"?doctor_id="+docId
                +"&encounter_id="+ecntId+"&lang="+languagePreGlobalValue.getLangPreCode();

        loader = new ProgressDialog(RecordEncountersActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.fetching_observation_data));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.dismiss();

                try {
                    // The screens switch before parsing, so the observation screen opens even when
                    // the category array is missing or malformed.
                    evalCatLayout.setVisibility(View.GONE);
                    ecntCatLayout.setVisibility(View.GONE);
                    observations.setVisibility(View.VISIBLE);

                    JSONObject jsonObject;
                    // Each category object must hold a record_categories object and a records
                    // array. A missing key stops the loop in the catch below.
                    JSONArray jsonArray = response.getJSONObject("response").getJSONArray("categories");
                    HashMap<String, String> map;
                    // With an empty categories array, no new adapter is attached, so the view
                    // keeps the adapter from the last load and only notifies it.
                    if(jsonArray.length()>0){
                        for (int i=0; i<jsonArray.length(); i++){
                            jsonObject = jsonArray.getJSONObject(i);
                            map = new HashMap<>();

                            map.put("CatName", jsonObject.getJSONObject("record_categories").getString("category"));
                            // CatCount is the number of records, not a server field. For example,
                            // a category with three records gives the string "3".
                            map.put("CatCount", ""+jsonObject.getJSONArray("records").length());
                            // The category id is kept as a string in the row under "CatId".
                            map.put("CatId", jsonObject.getJSONObject("record_categories").getString("id"));

                            obsListArr.add(map);
                        }

                        // A fresh adapter and layout manager are bound on each non-empty load,
                        // over the same obsListArr instance the caller cleared.
                        recordEncountersRecycleAdapter = new RecordEncountersRecycleAdapter(obsListArr,
                                RecordEncountersActivity.this);
                        mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        obsListView.setLayoutManager(mLayoutManager);
                        obsListView.setItemAnimator(new DefaultItemAnimator());
                        obsListView.setAdapter(recordEncountersRecycleAdapter);
                        recordEncountersRecycleAdapter.notifyDataSetChanged();
                    } else if(obsListView.getAdapter()!=null){
                        // This covers an empty reply after an earlier load. The caller has already
                        // cleared obsListArr, so the notify shows an empty list.
                        obsListView.getAdapter().notifyDataSetChanged();
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the treatment plan categories in the same shape as the observation loader and switches
     * to the treatment screen.
     */
    private void getTreatmentPlanData(int ecntId){

        RequestQueue requestQueue = getVolleyQueue();
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue)getApplicationContext();
        // The language code comes from the same application object cast as in getObservationData.
        String URL = appConfigClass.getTreatmentData+"?doctor_id="+docId
                +"&encounter_id="+ecntId+"&lang="+languagePreGlobalValue.getLangPreCode();

        loader = new ProgressDialog(RecordEncountersActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.fetching_treatment_data));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.dismiss();

                try {
                    // All three other screens are hidden, observations included, so back
                    // navigation from here takes the treatment branch and returns to the main
                    // summary.
                    evalCatLayout.setVisibility(View.GONE);
                    ecntCatLayout.setVisibility(View.GONE);
                    observations.setVisibility(View.GONE);
                    treatmentPlanLayout.setVisibility(View.VISIBLE);

                    JSONObject jsonObject;
                    // categories must be present. getJSONArray throws otherwise, and the treatment
                    // screen stays visible but empty.
                    JSONArray jsonArray = response.getJSONObject("response").getJSONArray("categories");
                    Log.d("Category ", jsonArray.toString());
                    HashMap<String, String> map;
                    if(jsonArray.length()>0){
                        for (int i=0; i<jsonArray.length(); i++){
                            jsonObject = jsonArray.getJSONObject(i);
                            map = new HashMap<>();

                            // Logs each category's record count before the row is built.
                            Log.d("Cat Count", ""+jsonObject.getJSONArray("records").length());

                            map.put("CatName", jsonObject.getJSONObject("record_categories").getString("category"));
                            // The count is the length of the records array, turned into text in
                            // the same way as the observation rows.
                            map.put("CatCount", ""+jsonObject.getJSONArray("records").length());
                            map.put("CatId", jsonObject.getJSONObject("record_categories").getString("id"));

                            treatListArr.add(map);
                        }

                        // The adapter is bound to treatListArr, which the caller emptied before
                        // this request.
                        recordEncountersRecycleAdapter = new RecordEncountersRecycleAdapter(treatListArr,
                                RecordEncountersActivity.this);
                        mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        treatListView.setLayoutManager(mLayoutManager);
                        treatListView.setItemAnimator(new DefaultItemAnimator());
                        treatListView.setAdapter(recordEncountersRecycleAdapter);
                        recordEncountersRecycleAdapter.notifyDataSetChanged();
                    } else if(treatListView.getAdapter()!=null){
                        // For an empty category array, the existing adapter is refreshed over the
                        // already cleared list, so no old rows remain.
                        treatListView.getAdapter().notifyDataSetChanged();
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                    loader.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("App-Origin", appConfigClass.appOrigin);
                params.put("Authorization", "Bearer "+ AppConfigClass.loginToken);
                return params;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

}
