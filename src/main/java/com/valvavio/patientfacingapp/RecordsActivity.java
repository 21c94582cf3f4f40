/*
 * Shows the patient's health records on two tabs: the patient's own record categories, and records
 * that doctors have shared. Every server call goes through one lazily created Volley queue with
 * the same JSON, App-Origin and bearer-token headers, and the responses are turned into lists of
 * String maps for RecordListAdapter and DocListAdapter. The screen's mode is held in shared state
 * rather than passed around: showCheckbox, the label on bottomTextView, whether recordDocList is
 * visible, and sharedState. The action bar, the bottom footer and the up and back handlers all
 * read that state to decide the next step. Sharing runs in order: enter selection, pick records,
 * load the doctor list, then shareRecord; deleting runs: enter selection, pick, then deleteRecord.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Selection mode, delete versus share, doctor picker and shared drill-down are not separate
 * screens; they are toggled by visibility changes and by the fields below.
 */
public class RecordsActivity extends AppCompatActivity {

    /**
     * createdRecord and sharedRecord are the two tab panes, and onResume checks sharedRecord's
     * visibility. recordDocList holds the doctor picker that takes the place of recordList while
     * sharing.
     */
    private RelativeLayout createdRecordTab,sharedRecordTab,recordDocList,createdRecord,sharedRecord;
    private View tabHighlight1,tabHighlight2;
    private TextView createTabText,sharedTabText,emptyText;
    private ListView recordList,sharedRecordList,docList;
    /**
     * recordListAdapter serves the own-record tab and owns recordIdArr, the JSONArray of selected
     * ids that share and delete send; sharedRecordListAdapter serves the shared tab.
     */
    private RecordListAdapter recordListAdapter,sharedRecordListAdapter;
    private DocListAdapter docListAdapter;
    /**
     * recordOverview holds one map per own record category (RecordCat, RecordCount, RecordCatId,
     * RecordType); docListData holds DocId and DocName for each doctor offered as a share target.
     */
    private ArrayList<HashMap<String, String>> recordOverview,docListData;
    /**
     * Public, so code outside this class can read the shared rows and the category list that
     * getRecordCategoryType fills.
     */
    public ArrayList<HashMap<String, String>> sharedRecordOverview,recordCategoryInfo;
    private ProgressBar loader;
    private AppConfigClass appConfigClass;
    private RecordBroadcastReceiver recordsBroadcastReceiver;
    public static final String CUSTOM_BROADCAST_ACTION = "com.valvavio.patientfacingapp.RecordBroadcastReceiver";
    private NestedScrollView bottomSheet;
    static final int MIN_DISTANCE = 150;
    private float x1,x2;
    private float y1,y2;
    /**
     * True while the list is in selection mode for sharing or deleting; up and back first leave
     * this mode before they close the activity.
     */
    public boolean showCheckbox;
    private TextView bottomTextView;
    private RelativeLayout addNew;
    private LinearLayout bottomFooter;
    private ImageView addIcon,shareIcon;
    private BottomSheetBehavior mBottomSheetBehavior;
    private RecordCategoryBottomSheet bottomSheetDialogFragment;
    /**
     * Set from the RecordAdd and DocID intent extras; 0 means the extra was absent.
     */
    private int fromHomeMenu=0,fromNotification=0;
    /**
     * progressBar is the blocking dialog for shareRecord, otpLoading the one for deleteRecord;
     * neither can be cancelled by the user.
     */
    private ProgressDialog progressBar,otpLoading;
    /**
     * Created on first use by getQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue queue;
    /**
     * Share endpoint, assigned inside shareRecord just before the request is built.
     */
    private String url;
    private LinearLayout tabHeader;
    /**
     * Kept from onCreateOptionsMenu; item 0 is the delete action and item 1 the share action,
     * going by the icons set there. Most handlers toggle items by these indexes.
     */
    private Menu menu;
    private Drawable whiteIcon;
    private View bottomSeparator;
    private RelativeLayout bottomShare;
    private SharedPreferences sharedPreferences;
    /**
     * 1 while the shared tab shows one doctor's record categories (set by getSharedDocData); up or
     * back then returns to the shared overview instead of finishing.
     */
    private int sharedState =0;
    boolean isScreen1;
    /**
     * Launcher name from the ActivityName extra; getRecordOverview compares it with
     * "ChatViewActivity".
     */
    public String chatVariable="";
    private TextView bottomShareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires views and listeners, reads the launch extras and starts the category request. The
        // own-record overview is not loaded here, since onResume does that right after.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);

        createdRecordTab = findViewById(R.id.recordCreateTab);
        sharedRecordTab = findViewById(R.id.recordSharedTab);
        recordDocList = findViewById(R.id.recordDocListLayout);
        createdRecord = findViewById(R.id.recordCreateLayout);
        sharedRecord = findViewById(R.id.recordSharedLayout);
        tabHighlight1 = findViewById(R.id.tabHighlight1);
        tabHighlight2 = findViewById(R.id.tabHighlight2);
        createTabText = findViewById(R.id.recordCreateTabTextTv);
        sharedTabText = findViewById(R.id.recordSharedTabTextTv);
        recordList = findViewById(R.id.recordCreateList);
        sharedRecordList = findViewById(R.id.recordSharedList);
        docList = findViewById(R.id.recordDocList);
        loader = findViewById(R.id.recordListLoader);
        bottomShareButton = findViewById(R.id.recordBottomShareRecord);
        appConfigClass = new AppConfigClass();
        recordOverview = new ArrayList<>();
        sharedRecordOverview = new ArrayList<>();
        recordCategoryInfo = new ArrayList<>();
        isScreen1 =true;
        showCheckbox = false;
        docListData = new ArrayList<>();
        progressBar = new ProgressDialog(RecordsActivity.this);
        tabHeader = findViewById(R.id.tabHeader);
        bottomTextView = findViewById(R.id.recordBottomAddNewRecord);
        emptyText = findViewById(R.id.recordEmptyText);
        addIcon = findViewById(R.id.recordAddIcon);
        shareIcon = findViewById(R.id.recordShareIcon);
        // Opened in private mode under the app-wide preference name from AppConfigClass.
        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        // SRC_IN keeps the icon's shape (its alpha) and paints every visible pixel white; the same
        // tint is reused for each icon swap below.
        addIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        shareIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        bottomSeparator = findViewById(R.id.recordBottomSeparator);
        bottomShare = findViewById(R.id.recordBottomShareLayout);
        bottomFooter = findViewById(R.id.recordBottomAddNew);
        recordsBroadcastReceiver = new RecordBroadcastReceiver();

        // Up is enabled and given a white back arrow; selection mode later replaces it with a
        // white close icon.
        getSupportActionBar().setTitle(getResources().getString(R.string.common_record));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        whiteIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
        whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
        // With RecordAdd = 1 the category sheet opens as soon as categories arrive (see
        // getRecordCategoryType).
        fromHomeMenu = getIntent().getIntExtra("RecordAdd",0);
        fromNotification = getIntent().getIntExtra("DocID",0);
        // A DocID extra opens the shared tab directly and loads that doctor's records. While the
        // shared tab shows, onResume does not load the own-record overview.
        if(fromNotification != 0){
            AppConfigClass.doctorId = fromNotification;
            createdRecord.setVisibility(View.GONE);
            sharedRecord.setVisibility(View.VISIBLE);
            tabHighlight1.setVisibility(View.GONE);
            tabHighlight2.setVisibility(View.VISIBLE);
            getSharedDocData();
        }
        // Name of the launching activity; when opened from chat, record selection for sharing starts right away
        chatVariable = getIntent().getStringExtra("ActivityName");
        // Loads the record categories once per activity instance; the results are appended to
        // recordCategoryInfo.
        getRecordCategoryType();
        bottomSheet = findViewById(R.id.bottom_sheet);
        // The behaviour is taken from the layout's bottom_sheet view; the category picker itself
        // is the separate RecordCategoryBottomSheet dialog fragment.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        addNew= findViewById(R.id.recordBottomAddLayout);
        // The footer button acts on its own label, which the menu and share handlers change: "add
        // new record" opens the category sheet, the share label moves on to the doctor picker, and
        // the delete label sends the selected ids.
        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(bottomTextView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.add_new_record))){
                    bottomSheetDialogFragment = new RecordCategoryBottomSheet();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");

                }else if(bottomTextView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.shared_record))){
                    // Sharing goes on only if at least one record id is selected; otherwise a
                    // toast asks for a selection and the screen stays as it is.
                    if(recordListAdapter.recordIdArr.length() >0){
                        Log.d("Select Docotor","******");
                        getDocList();
                        menu.getItem(0).setVisible(false);
                        menu.getItem(1).setVisible(false);
                    }else{
                        Toast.makeText(RecordsActivity.this,getResources().getString(R.string.please_select_record_message),Toast.LENGTH_SHORT).show();
                    }
                }else if(bottomTextView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.common_delete_record))){
                    // Builds a body of the form {"ids":[...]} from the adapter's selection before
                    // checking that it is non-empty.
                    JSONObject deleteRecord = new JSONObject();
                    try {
                        deleteRecord.put("ids", recordListAdapter.recordIdArr);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(recordListAdapter.recordIdArr.length() >0){
                        deleteRecord(deleteRecord);
                    }else{
                        Toast.makeText(RecordsActivity.this,getResources().getString(R.string.please_select_record_message),Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // Returning to the own-record tab restores both menu groups and the footer, resets
        // sharedState and reloads the overview from the server.
        createdRecordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createdRecord.setVisibility(View.VISIBLE);
                sharedRecord.setVisibility(View.GONE);
                tabHighlight1.setVisibility(View.VISIBLE);
                tabHighlight2.setVisibility(View.GONE);
                menu.setGroupVisible(0, true);
                menu.setGroupVisible(1, true);
                sharedState = 0;
                bottomFooter.setVisibility(View.VISIBLE);
                getRecordOverview();
            }
        });
        // The shared tab hides both menu groups and the footer, because selecting, sharing and
        // deleting apply only to own records, then loads the list of doctors who shared records.
        sharedRecordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createdRecord.setVisibility(View.GONE);
                sharedRecord.setVisibility(View.VISIBLE);
                tabHighlight1.setVisibility(View.GONE);
                tabHighlight2.setVisibility(View.VISIBLE);
                menu.setGroupVisible(0, false);
                menu.setGroupVisible(1, false);
                bottomFooter.setVisibility(View.GONE);
                getSharedRecordDocList();
            }
        });

        // Two-step button: the first tap enters share selection mode and changes the footer label
        // to the share text; a later tap, with records selected, opens the doctor picker. Nothing
        // happens while recordListAdapter is null, that is, before the first overview load.
        bottomShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(!showCheckbox)
                    {

                        if(recordListAdapter!= null)
                        {
                            showCheckbox = true;
                            recordListAdapter.notifyDataSetChanged();
                            getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
                            whiteIcon = getResources().getDrawable(R.drawable.ic_close);
                            whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                            getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
                            menu.getItem(0).setVisible(false);
                            bottomTextView.setText(getResources().getString(R.string.shared_record));
                            bottomSeparator.setVisibility(View.GONE);
                            bottomShare.setVisibility(View.GONE);
                            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
                            addIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                        }
                    }
                    else{
                        // Delete (item 0) and share (item 1) are both hidden while the doctor
                        // picker shows.
                        if(recordListAdapter.recordIdArr.length() >0){
                            getDocList();
                            menu.getItem(0).setVisible(false);
                            menu.getItem(1).setVisible(false);
                        }else{
                            Toast.makeText(RecordsActivity.this,getResources().getString(R.string.please_select_record_message),Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch (Exception e){

                }

            }
        });



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Swaps both menu icons for white-tinted drawables right after inflation, with delete at
        // index 0 and share at index 1.
        inflater.inflate(R.menu.menu_record_view, menu);
        whiteIcon = getResources().getDrawable(R.drawable.ic_delete);
        whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        menu.getItem(0).setIcon(whiteIcon);

        whiteIcon = getResources().getDrawable(R.drawable.ic_share);
        whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        menu.getItem(1).setIcon(whiteIcon);

        // Stored so that network callbacks and click handlers can toggle items later; until this
        // runs, menu is null.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Works like the footer share button: the first press enters selection with the delete
            // item hidden, and a second press moves on to the doctor picker.
            case R.id.actionShare:
                if(!showCheckbox)
                {

                    if(recordListAdapter!= null)
                    {
                        showCheckbox = true;
                        recordListAdapter.notifyDataSetChanged();
                        getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
                        whiteIcon = getResources().getDrawable(R.drawable.ic_close);
                        whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                        getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
                        menu.getItem(0).setVisible(false);
                        bottomTextView.setText(getResources().getString(R.string.shared_record));
                        addIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
                        addIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                        bottomSeparator.setVisibility(View.GONE);
                        bottomShare.setVisibility(View.GONE);
                    }
                }
                else{
                    if(recordListAdapter.recordIdArr.length() >0){
                        getDocList();
                        menu.getItem(0).setVisible(false);
                        menu.getItem(1).setVisible(false);
                    }else{
                        Toast.makeText(RecordsActivity.this,getResources().getString(R.string.please_select_record_message),Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            // The first press enters delete selection and labels the footer with the delete text,
            // so the footer button then calls deleteRecord; a second press here deletes right
            // away.
            case R.id.actionDelete:

                if(!showCheckbox)
                {

                    if(recordListAdapter!= null)
                    {
                        showCheckbox = true;
                        recordListAdapter.notifyDataSetChanged();
                        getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_delete));
                        whiteIcon = getResources().getDrawable(R.drawable.ic_close);
                        whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                        getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
                        // Hides the share item so only the delete action stays available during
                        // delete selection.
                        menu.getItem(1).setVisible(false);
                        bottomTextView.setText(getResources().getString(R.string.common_delete_record));
                        addIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
                        addIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                        bottomSeparator.setVisibility(View.GONE);
                        bottomShare.setVisibility(View.GONE);
                    }
                }
                else{

                    // Same delete path as the footer button: send only when at least one id is
                    // selected.
                    JSONObject deleteRecord = new JSONObject();
                    try {
                        deleteRecord.put("ids", recordListAdapter.recordIdArr);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(recordListAdapter.recordIdArr.length() >0){
                        deleteRecord(deleteRecord);
                    }else{
                        Toast.makeText(RecordsActivity.this,getResources().getString(R.string.please_select_record_message),Toast.LENGTH_SHORT).show();
                    }

                }
                return true;
            // Up undoes one level at a time: doctor picker to record selection, selection to the
            // normal list, a doctor's shared categories to the shared overview, and otherwise the
            // activity closes.
            case android.R.id.home:
                if(showCheckbox)
                {
                    emptyText.setVisibility(View.GONE);
                    // The picker is showing, so return to record selection with the same choices;
                    // docListData is emptied so the next getDocList starts fresh.
                    if(recordDocList.getVisibility() == View.VISIBLE){
                        recordList.setVisibility(View.VISIBLE);
                        recordDocList.setVisibility(View.GONE);
                        docListData.clear();
                        recordListAdapter.notifyDataSetChanged();
                        getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
                        addNew.setVisibility(View.VISIBLE);
                        tabHeader.setVisibility(View.VISIBLE);
                        menu.getItem(1).setVisible(true);
                        bottomFooter.setVisibility(View.VISIBLE);
                    }else{
                        // Leaving selection restores the back arrow, footer and add icon; the menu
                        // items stay visible only when recordOverview has rows.
                        showCheckbox = false;
                        if(recordListAdapter!= null)
                        {
                            recordListAdapter.notifyDataSetChanged();
                            getSupportActionBar().setTitle(getResources().getString(R.string.common_record));
                            whiteIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
                            whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                            getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
                            bottomSeparator.setVisibility(View.VISIBLE);
                            bottomShare.setVisibility(View.VISIBLE);
                            addIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_circle));
                            addIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                            // With no records, both menu actions are hidden and the empty message
                            // is shown, as in getRecordOverview's empty branch.
                            if (recordOverview.size() == 0)
                            {
                                menu.getItem(0).setVisible(false);
                                menu.getItem(1).setVisible(false);

                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                                bottomTextView.setText(getResources().getString(R.string.add_new_record));
                            }
                            else{
                                menu.getItem(0).setVisible(true);
                                menu.getItem(1).setVisible(true);
                                bottomTextView.setText(getResources().getString(R.string.add_new_record));
                                emptyText.setVisibility(View.GONE);
                            }

                        }

                        else{

                            // No adapter means no overview ever loaded, so there is no list state
                            // to restore.
                            finish();
                        }
                    }

                }else{
                    // Going back from one doctor's categories reloads the shared overview through
                    // getSharedRecordOverview.
                    if(sharedState == 1){
                        sharedState = 0;
                        getSharedRecordOverview();
                    }else{
                        finish();
                    }

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        try{

            // Repeats the up-button logic, except that recordListAdapter is used without a null
            // check and any exception is caught here, leaving the screen as it was.
            if(showCheckbox)
            {
                emptyText.setVisibility(View.GONE);
                if(recordDocList.getVisibility() == View.VISIBLE){
                    recordList.setVisibility(View.VISIBLE);
                    recordDocList.setVisibility(View.GONE);
                    docListData.clear();
                    recordListAdapter.notifyDataSetChanged();
                    getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
                    addNew.setVisibility(View.VISIBLE);
                    tabHeader.setVisibility(View.VISIBLE);
                    menu.getItem(1).setVisible(true);
                    bottomFooter.setVisibility(View.VISIBLE);
                }else{
                    showCheckbox = false;
                    recordListAdapter.notifyDataSetChanged();
                    getSupportActionBar().setTitle(getResources().getString(R.string.common_record));
                    whiteIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
                    whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                    getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
                    bottomSeparator.setVisibility(View.VISIBLE);
                    bottomShare.setVisibility(View.VISIBLE);
                    addIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_circle));
                    addIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                    if (recordOverview.size() == 0)
                    {
                        menu.getItem(0).setVisible(false);
                        menu.getItem(1).setVisible(false);

                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                        bottomTextView.setText(getResources().getString(R.string.add_new_record));
                    }
                    else{
                        menu.getItem(0).setVisible(true);
                        menu.getItem(1).setVisible(true);
                        bottomTextView.setText(getResources().getString(R.string.add_new_record));
                        emptyText.setVisibility(View.GONE);
                    }
                }

            }else{
                if(sharedState == 1){
                    sharedState = 0;
                    getSharedRecordOverview();
                }else{
                    finish();
                }

            }

        }catch (Exception e){

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("On Resume","@@@@@@@@@@@@@@@@@");
        // Clears and redraws the own list at once so old rows do not show while the reload runs,
        // for example after a record was added from the category sheet.
        recordOverview.clear();
        if(recordListAdapter!= null){
            recordListAdapter.notifyDataSetChanged();
        }

        // Closes a category sheet left open from before the activity was paused.
        if(bottomSheetDialogFragment!= null){
            bottomSheetDialogFragment.dismiss();
        }
        // The own-record overview reloads on each resume, except when the shared tab is showing.
        if(sharedRecord.getVisibility() == View.GONE){
            getRecordOverview();
        }

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends pending work tied to this activity; nulling it lets getQueue
        // build a fresh queue if it is called again.
        if(queue != null){
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    /**
     * Lazily creates one Volley queue per activity and reuses it for every request below.
     */
    private RequestQueue getQueue(){
        if(queue == null){
            queue = Volley.newRequestQueue(this);
        }
        return queue;
    }

    /**
     * GETs the own-record overview for the current language, rebuilds recordOverview and a new
     * RecordListAdapter, and sets the menu and empty text from whether any categories came back.
     */
    private void getRecordOverview(){
        RequestQueue queue = getQueue();
        LanguagePreGlobalValue globalLangPreValue = (LanguagePreGlobalValue)getApplicationContext();
        // The language code comes from the application object, which must be a
        // LanguagePreGlobalValue for this cast to work.
        String recordUrl = appConfigClass.getRecordOverview+"?lang="+globalLangPreValue.getLangPreCode() ;
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recordOverview.clear();
        JsonObjectRequest recordRequest = new JsonObjectRequest(Request.Method.GET, recordUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Response 1",response.toString());
                loader.setVisibility(View.GONE);
                try
                {

                    JSONObject returnObj = response.getJSONObject("response");
                    // Categories are read from response.recordCount; each entry needs category,
                    // count and id, or the JSON getter throws and the rest of the parse is
                    // skipped.
                    JSONArray recordArr = returnObj.getJSONArray("recordCount");
                    if(recordArr.length() > 0) {
                        for (int i = 0; i < recordArr.length(); i++) {
                            JSONObject recordObj = recordArr.getJSONObject(i);
                            HashMap<String, String> record = new HashMap<>();
                            record.put("RecordCat", recordObj.getString("category"));
                            record.put("RecordCount", recordObj.getString("count"));
                            record.put("RecordCatId", recordObj.getString("id"));
                            // RecordType "1" marks rows of the own-record list; shared overview
                            // rows use "0" and one doctor's categories use "2".
                            record.put("RecordType", "1");
                            recordOverview.add(record);
                        }

                        // A new adapter is built on each load, so any earlier selection held in
                        // the old adapter's recordIdArr is dropped.
                        recordListAdapter = new RecordListAdapter(RecordsActivity.this, recordOverview);
                        recordList.setAdapter(recordListAdapter);
                        menu.getItem(0).setVisible(true);
                        menu.getItem(1).setVisible(true);
                        // When opened from chat and not from the home menu, the list goes straight
                        // into share selection with the close icon; the footer label is left
                        // unchanged.
                        if(chatVariable != null && chatVariable.equalsIgnoreCase("ChatViewActivity") && fromHomeMenu == 0){
                            showCheckbox = true;
                            recordListAdapter.notifyDataSetChanged();
                            getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
                            whiteIcon = getResources().getDrawable(R.drawable.ic_close);
                            whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                            getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
                        }
                    }
                    else{
                        // An empty array shows the no-records message and hides both menu actions,
                        // as there is nothing to select.
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                        menu.getItem(0).setVisible(false);
                        menu.getItem(1).setVisible(false);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response",error.toString());
                loader.setVisibility(View.GONE);
            }
        })
        {
            // Every request sends these three headers; the token is read from the static
            // AppConfigClass.loginToken when Volley asks for headers, not when the request is
            // built.
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(recordRequest);

        // Volley's DefaultRetryPolicy here means a 60000 ms timeout, one retry, and a backoff of
        // 1.0, so the retry's timeout grows to 60000 + 60000 × 1.0 = 120000 ms.
        recordRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

    }

    /**
     * Loads the shared overview, one row per doctor with that doctor's record count, into
     * sharedRecordOverview and a new shared adapter; up and back use it to leave a doctor's
     * categories.
     */
    private void getSharedRecordOverview(){
        RequestQueue queue = getQueue();
        String recordUrl = appConfigClass.getSharedRecordOverview;
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        sharedRecordOverview.clear();
        JsonObjectRequest recordRequest = new JsonObjectRequest(Request.Method.GET, recordUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Response",response.toString());
                loader.setVisibility(View.GONE);
                try
                {
                    JSONArray recordArr = response.getJSONArray("response");
                    if(recordArr.length() > 0) {
                        for (int i = 0; i < recordArr.length(); i++) {
                            JSONObject recordObj = recordArr.getJSONObject(i);
                            HashMap<String, String> record = new HashMap<>();
                            record.put("RecordCat", recordObj.getString("fname"));
                            record.put("RecordCatId", recordObj.getString("id"));
                            record.put("RecordCount", recordObj.getString("record_count"));
                            // Doctor rows reuse the category keys: RecordCat holds the doctor's
                            // first name and RecordCatId the doctor id.
                            record.put("RecordType", "0");
                            sharedRecordOverview.add(record);
                        }

                        sharedRecordListAdapter = new RecordListAdapter(RecordsActivity.this, sharedRecordOverview);
                        sharedRecordList.setAdapter(sharedRecordListAdapter);
                    }else{
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.no_record_hasbeen_share_with_you));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response",error.toString());
                loader.setVisibility(View.GONE);
            }
        })
        {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(recordRequest);

        recordRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

    }

    /**
     * Lists the record categories one doctor shared, using the static doctorId and patientId;
     * sharedState becomes 1 so up and back return to the overview.
     */
    public void getSharedDocData(){
        RequestQueue queue = getQueue();
        // Both ids are taken from AppConfigClass statics at call time; onCreate sets doctorId from
        // the DocID extra before calling this.
        String recordUrl = appConfigClass.getSharedDocRecordList+"?doctorId="+AppConfigClass.doctorId+"&patientId="+AppConfigClass.patientId ;
        // The old rows are cleared and the adapter redrawn before the request, so the previous
        // list vanishes while loading.
        sharedState =1;
        sharedRecordOverview.clear();
        if(sharedRecordListAdapter != null){
            sharedRecordListAdapter.notifyDataSetChanged();
        }
        loader.setVisibility(View.VISIBLE);
        JsonObjectRequest recordRequest = new JsonObjectRequest(Request.Method.GET, recordUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Response",response.toString());
                loader.setVisibility(View.GONE);
                try
                {

                    JSONArray recordArr = response.getJSONArray("response");
                    for (int i = 0; i < recordArr.length(); i++) {
                        JSONObject recordObj = recordArr.getJSONObject(i);
                        HashMap<String, String> record = new HashMap<>();
                        // The exact, case-sensitive name "Consultation Notes" gets the fixed id
                        // "cn" in place of the server's category value; all other entries use
                        // their category field.
                        if(!recordObj.getString("name").equals("Consultation Notes")){
                            record.put("RecordCat", recordObj.getString("name"));
                            record.put("RecordCatId", recordObj.getString("category"));
                            record.put("RecordCount", recordObj.getString("count"));
                            record.put("RecordType", "2");
                            sharedRecordOverview.add(record);
                        }else{
                            record.put("RecordCat", recordObj.getString("name"));
                            record.put("RecordCount", recordObj.getString("count"));
                            record.put("RecordCatId", "cn");
                            record.put("RecordType", "2");
                            sharedRecordOverview.add(record);
                        }
                    }

                    // Unlike the other loaders there is no empty-state text here: an empty array
                    // just attaches an adapter with no rows.
                    sharedRecordListAdapter = new RecordListAdapter(RecordsActivity.this, sharedRecordOverview);
                    sharedRecordList.setAdapter(sharedRecordListAdapter);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response",error.toString());
                loader.setVisibility(View.GONE);
            }
        })
        {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(recordRequest);

        recordRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

    }

    /**
     * Fetches the record categories for the current language and adds each one to
     * recordCategoryInfo with its id, name and, when found, an icon from the local category list.
     */
    private void getRecordCategoryType(){
        RequestQueue queue = getQueue();
        LanguagePreGlobalValue globalLangPreValue = (LanguagePreGlobalValue)getApplicationContext();
        String recordUrl = appConfigClass.getRecordCategoryTypes+"?lang="+globalLangPreValue.getLangPreCode() ;
        JsonObjectRequest getRecordRequest = new JsonObjectRequest(Request.Method.GET, recordUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Response",response.toString());
                try
                {

                    JSONObject recordObj,storeObj;
                    JSONArray storeArr;
                    JSONArray recordArr;

                    // Local lookup table parsed from AppConfigClass.recordCategoryJSON; it must
                    // hold a recordcatlist array, or the whole merge is skipped.
                    storeObj = new JSONObject(appConfigClass.recordCategoryJSON);
                    storeArr =  storeObj.getJSONArray("recordcatlist");

                    recordArr = response.getJSONArray("response");
                    for(int i=0;i<recordArr.length();i++)
                    {
                        recordObj= recordArr.getJSONObject(i);
                        Log.d("Category Name",recordObj.getString("name"));
                        HashMap<String,String> categoryMap = new HashMap<>();

                        categoryMap.put("RecordCatId",recordObj.getString("category"));
                        categoryMap.put("RecordCatName",recordObj.getString("name"));

                        // Icon comes from the locally stored category list
                        for(int j=0;j<storeArr.length();j++){
                            JSONObject storeObj1 = storeArr.getJSONObject(j);
                            // Matching ignores case, and if several local entries match, the last
                            // one's icon is kept; with no match the map simply has no
                            // RecordCatIcon key.
                            if(storeObj1.getString("categoryId").equalsIgnoreCase(recordObj.getString("category")))
                            {
                                categoryMap.put("RecordCatIcon",storeObj1.getString("icon"));
                            }
                        }

                        // Entries are appended and the list is never cleared here, so it holds one
                        // map per server category for each call of this method.
                        recordCategoryInfo.add(categoryMap);

                    }
                    // The sheet for a RecordAdd launch is shown only after recordCategoryInfo has
                    // been filled.
                    if(fromHomeMenu == 1 ){
                        bottomSheetDialogFragment = new RecordCategoryBottomSheet();
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response",error.toString());
            }
        })
        {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(getRecordRequest);

        getRecordRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

    }


    /**
     * POSTs the selected ids, then on success removes the matching rows from recordOverview
     * locally instead of reloading, and empties the adapter's selection.
     */
    public void deleteRecord(final JSONObject ids){

        RequestQueue queue = getQueue();
        String deleteUrl = appConfigClass.deleteRecordCategory ;

        // A new non-cancelable dialog per call blocks the screen until the response or error
        // arrives.
        otpLoading = new ProgressDialog(RecordsActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle(getResources().getString(R.string.deleting_your_record));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        // The same {"ids":[...]} object is the request body and is read again in onResponse to
        // know which rows to drop.
        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.POST, deleteUrl, ids, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Response",response.toString());
                otpLoading.dismiss();
                try
                {
                    JSONArray recordIdArr = ids.getJSONArray("ids");
                    String responseString = response.getString("response");
                    // Only a response value of "1" (case ignored) counts as success; any other
                    // value just closes the dialog and leaves list and selection unchanged.
                    if(responseString.equalsIgnoreCase("1")){
                        Toast.makeText(RecordsActivity.this,getResources().getString(R.string.record_delete_successfully),Toast.LENGTH_SHORT).show();
                        String idString;
                        for(int i=0;i < recordIdArr.length();i++){
                            idString = Integer.toString(recordIdArr.getInt(i));
                            // Walking the rows from the end keeps the indexes of unvisited rows
                            // valid while removing. Example: ids [3, 7] against rows with
                            // RecordCatId "3", "5", "7" leaves only the "5" row.
                            for(int j=recordOverview.size()-1;j>=0;j--){
                                HashMap<String, String> test = recordOverview.get(j);
                                // A row is dropped when its category id equals the id text. Rows
                                // hold only Strings, so the numeric id is turned into its decimal
                                // form first, e.g. 42 becomes "42".
                                boolean checkAvailability = idString.equals(test.get("RecordCatId"));
                                if(checkAvailability){
                                    recordOverview.remove(test);
                                }
                            }
                        }
                        // When the last category is deleted, the menu actions are hidden and the
                        // empty message shown, as in getRecordOverview.
                        if(recordOverview.size()==0){
                            menu.getItem(0).setVisible(false);
                            menu.getItem(1).setVisible(false);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getResources().getString(R.string.you_have_no_record_yet));
                        }

                        recordListAdapter.notifyDataSetChanged();
                        // Removing from the highest index down empties the selection without
                        // shifting entries still to be visited, e.g. length 3 removes index 2,
                        // then 1, then 0.
                        for(int k=recordListAdapter.recordIdArr.length()-1;k>=0;k--){
                            recordListAdapter.recordIdArr.remove(k);
                        }

                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response",error.toString());
                otpLoading.dismiss();
            }
        })
        {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(deleteRequest);

        deleteRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    /**
     * Sends the selected record ids, the chosen doctor id and the patient id to the share
     * endpoint. It is public so the doctor picker can call it; afterwards the screen returns to
     * the normal record list on both success and error.
     */
    public void shareRecord(String docId){
        JSONObject ids = new JSONObject();
        try{
            ids.put("ids", recordListAdapter.recordIdArr);
            // The body looks like {"ids":[...], "docId":"…", "userId":…}, with userId taken from
            // the static patientId.
            ids.put("docId",docId);
            ids.put("userId",AppConfigClass.patientId);
            queue = getQueue();
            progressBar.setMessage(getResources().getString(R.string.updating_record_data));
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setCancelable(false);
            progressBar.show();
            url = appConfigClass.shareRecordCategory ;
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        final JsonObjectRequest docRecordRequest = new JsonObjectRequest(Request.Method.POST, url, ids, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("Shared Record Response",response.toString());
                progressBar.dismiss();
                try {

                    // Only a response of "success" (case ignored) counts; any other value closes
                    // the dialog and leaves the doctor picker showing.
                    if(response.getString("response").equalsIgnoreCase("success"))
                    {

                        Toast.makeText(RecordsActivity.this,getResources().getString(R.string.record_share_successfully),Toast.LENGTH_SHORT).show();
                        // The list is restored before the selection is cleared below.
                        showRecordListAfterShare();
                        for(int l=0; l<recordListAdapter.recordIdArr.length();l++){
                            recordListAdapter.recordIdArr.remove(l);
                        }
                        // The adapter's selection is then set to a new empty JSONArray, so the
                        // next share starts with nothing selected.
                        JSONArray testArr = new JSONArray();
                        recordListAdapter.recordIdArr = testArr;
                        Log.d("Record Selected List",""+recordListAdapter.recordIdArr.length());
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    progressBar.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Doc Error.Response",error.toString());
                progressBar.dismiss();
                // On a network error the screen also leaves selection mode, but recordIdArr keeps
                // the ids that were chosen.
                showRecordListAfterShare();
            }
        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(docRecordRequest);

        docRecordRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    /**
     * Switches the screen into the doctor picker: it hides the add button, tabs, footer and empty
     * text, then fills docListData from the server and shows recordDocList in place of recordList.
     */
    public void getDocList(){
        RequestQueue queue = getQueue();
        getSupportActionBar().setTitle(getResources().getString(R.string.select_doctor));
        addNew.setVisibility(View.GONE);
        tabHeader.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        docListData.clear();
        bottomFooter.setVisibility(View.GONE);
        LanguagePreGlobalValue globalLangPreValue = (LanguagePreGlobalValue)getApplicationContext();
        // Doctors come from the same overview endpoint that getRecordOverview uses, read from the
        // doctrs array inside response.
        String recordUrl = appConfigClass.getRecordOverview+"?lang="+globalLangPreValue.getLangPreCode() ;
        JsonObjectRequest recordRequest = new JsonObjectRequest(Request.Method.GET, recordUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Doc List Response",response.toString());
                try
                {
                    JSONObject returnObj = response.getJSONObject("response");
                    JSONArray docArr = returnObj.getJSONArray("doctrs");
                    if(docArr.length() > 0) {
                        for (int i = 0; i < docArr.length(); i++) {
                            JSONObject docObj = docArr.getJSONObject(i);
                            HashMap<String, String> doctor = new HashMap<>();
                            doctor.put("DocId", docObj.getString("id"));
                            doctor.put("DocName", docObj.getString("fname"));
                            docListData.add(doctor);
                        }
                        // The own list is hidden only after a successful parse, so on failure it
                        // is still on screen.
                        recordList.setVisibility(View.GONE);
                        recordDocList.setVisibility(View.VISIBLE);
                        docListAdapter = new DocListAdapter(RecordsActivity.this, docListData);
                        docList.setAdapter(docListAdapter);
                    }
                    else{
                        // No mapped doctors: the picker pane still replaces the list, with a
                        // message instead of rows.
                        recordList.setVisibility(View.GONE);
                        recordDocList.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.you_have_no_doctor_mapped_message));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // On a parse error the header, tabs and footer come back so the user can still
                    // choose records or leave.
                    restoreRecordSelection();
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response",error.toString());
                restoreRecordSelection();
            }
        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(recordRequest);

        recordRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    /**
     * Leaves selection mode after a share, whether it succeeded or failed: shows the record list,
     * its title, tabs, footer, add button and menu items again.
     */
    private void showRecordListAfterShare(){
        // Selection is not cleared here; the success path in shareRecord empties recordIdArr after
        // this call, while the error path keeps it.
        recordDocList.setVisibility(View.GONE);
        recordList.setVisibility(View.VISIBLE);
        showCheckbox = false;
        recordListAdapter.notifyDataSetChanged();
        getSupportActionBar().setTitle(getResources().getString(R.string.common_record));
        whiteIcon = getResources().getDrawable(R.drawable.ic_arrow_back);
        whiteIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(whiteIcon);
        bottomTextView.setText(getResources().getString(R.string.add_new_record));
        bottomFooter.setVisibility(View.VISIBLE);
        addNew.setVisibility(View.VISIBLE);
        tabHeader.setVisibility(View.VISIBLE);
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(true);
        bottomSeparator.setVisibility(View.VISIBLE);
        bottomShare.setVisibility(View.VISIBLE);
        addIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_circle));
        addIcon.setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Puts back the record-selection header, tabs, footer and share item after the doctor list
     * failed to load. recordList was never hidden in that case, so its visibility is left alone.
     */
    private void restoreRecordSelection(){
        getSupportActionBar().setTitle(getResources().getString(R.string.select_record_to_share));
        addNew.setVisibility(View.VISIBLE);
        tabHeader.setVisibility(View.VISIBLE);
        bottomFooter.setVisibility(View.VISIBLE);
        menu.getItem(1).setVisible(true);
    }

    /**
     * Fills the shared tab with one row per doctor from the encounter endpoint, keyed by the
     * doctor's id and first name, with the encounter count as the row count.
     */
    private void getSharedRecordDocList(){
        RequestQueue queue = getQueue();
        LanguagePreGlobalValue globalLangPreValue = (LanguagePreGlobalValue)getApplicationContext();
        String recordUrl = appConfigClass.getEncounterDocList+"?lang="+globalLangPreValue.getLangPreCode() ;
        loader.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        sharedRecordOverview.clear();
        JsonObjectRequest recordRequest = new JsonObjectRequest(Request.Method.GET, recordUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Record Response",response.toString());
                loader.setVisibility(View.GONE);
                try
                {
                    JSONArray recordArr = response.getJSONArray("response");
                    if(recordArr.length() > 0) {
                        for (int i = 0; i < recordArr.length(); i++) {
                            JSONObject recordObj = recordArr.getJSONObject(i);
                            HashMap<String, String> record = new HashMap<>();
                            // The row count here is the number of encounters, and the name and id
                            // come from the nested doctor_info object.
                            record.put("RecordCount", recordObj.getString("encounter_count"));
                            record.put("RecordType", "0");
                            record.put("RecordCat", recordObj.getJSONObject("doctor_info").getString("fname"));
                            record.put("RecordCatId", recordObj.getJSONObject("doctor_info").getString("id"));
                            sharedRecordOverview.add(record);
                        }

                        sharedRecordListAdapter = new RecordListAdapter(RecordsActivity.this, sharedRecordOverview);
                        sharedRecordList.setAdapter(sharedRecordListAdapter);
                    }else{
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.no_record_hasbeen_share_with_you));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // A parse error, an empty array and a network error all end in the same
                    // "nothing shared with you" message.
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.no_record_hasbeen_share_with_you));
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Record Error.Response",error.toString());
                loader.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getResources().getString(R.string.no_record_hasbeen_share_with_you));
            }
        })
        {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };
        queue.add(recordRequest);

        recordRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

    }

}
