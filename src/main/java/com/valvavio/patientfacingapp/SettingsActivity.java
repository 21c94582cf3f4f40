/*
 * Runs the patient profile screen: it loads the signed-in patient from the server and shows an ID
 * card, and it lets the patient edit the profile, change the password, log out, pick a language,
 * open the policy links, edit shortcuts and switch to a linked profile. When started with a
 * "DocId" extra, it shows a specialist's details instead and hides the patient sections. Every
 * server call goes through one shared Volley queue and sends the App-Origin header, and most also
 * send a Bearer header built from the static AppConfigClass.loginToken when the request is sent.
 * The fields settingType, userData, dob, patientId and the reused otpLoading dialog are shared
 * between the click handlers and the callbacks. Switching profile runs as a chain of callbacks:
 * accessPinPopup, logoutPrivate, privateLogin, getPatientDetails, and then updateNotiPlayerId and
 * getInterfaceData, the last of which closes the screen.
 */
package com.valvavio.patientfacingapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements OnDateSetListener because DatePickerFragment casts its hosting activity to
 * that interface, so the date the user picks comes back through onDateSet below.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{
    /**
     * Both spinners use position as meaning. For gender, 0 is the placeholder, 1 is Male and 2 is
     * Female, which matches the numeric gender the server sends and receives. For blood group, 0
     * is the placeholder and the rest are the literal group labels.
     */
    @SuppressWarnings("deprecation")
    private Spinner gender,bloodGroup;
    /**
     * The three password fields are read only when settingType is 2. The change-password row
     * clears them each time it opens that section.
     */
    private EditText phoneNum,profileName,email,oldPass,newPass,confirmPass;
    private TextView bday,logoutTextView,changePasswordTextView,editTextView,privacy,tnc;
    private Button updateBtn;
    /**
     * Local database id of the patient. It is set only on the offline path of onResume, so it
     * stays 0 after an online load. In that case updateUserInfo takes the id from userData
     * instead.
     */
    private int userID;
    private RelativeLayout editProfileRowLayout,passwordRowLayout,docDetailLayout;
    /**
     * Created in customProfilePopup and dismissed as soon as a profile name in it is tapped.
     */
    ProfileSwitchListDialog customDialog;

    private LinearLayout editProfileLayout,passwordLayout,settingLogoutLayout,settingLangugeLayout,settingShortcut,settingMainLayout;
    private ImageView editProfileIcon,passwordIcon,editProfileArrow,passwordArrow,profileNameIcon,bdayIcon,bloodIcon,phoneIcon,genderIcon,emailIcon,interfaceLogo;
    private ImageView logoutIcon,expIcon,qualifyIcon,focusIcon,langIcon,langIconMain,shortcutIcon,patientImage;
    /**
     * Holds the server's "user" object from getUserDetail. updateUserInfo overwrites its editable
     * keys with the form values and posts the whole object back, so any other keys the server sent
     * are returned unchanged.
     */
    private JSONObject userData;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog toDatePickerDialog;
    /**
     * otpLoading is shared by most requests, and each call that shows a dialog replaces the field
     * with a new one. The specialist request uses its own otpLoadingDoc, so in specialist mode the
     * dialog from onResume's user fetch does not overwrite it.
     */
    private ProgressDialog otpLoading,otpLoadingDoc;
    /**
     * 0 means the main list is showing, 1 the edit-profile form and 2 the change-password form.
     * The update button branches on it, and back navigation and a successful password change reset
     * it to 0.
     */
    private int settingType = 0;
    private ArrayAdapter<String> genderAdapter,bloodAdapter;
    private AppConfigClass appConfigClass;
    private AppDatabaseManager appDatabaseManager;
    /**
     * Rows read from the local database. It is refreshed in getDocDetail's headers,
     * getIdCardDetail and getInterfaceData, and only the first row is ever used.
     */
    private List<AppUserManager> appUserManagers;
    private SharedPreferences appPreference;
    private TextView docName,docExp,docQauli,docFocusArea,docLang,patientIdText,patientName,patientEmail,patientMobile,patientBloodRgp,patientGender,patientDob,interfaceName,docSpecial;
    /**
     * dob keeps the birth date as yyyy-MM-dd, or as an empty string when unknown. It is the value
     * updateUserInfo sends, while bday only shows a display form of it.
     */
    private String dob,name,email1,phno,patientnameString;
    private NetworkImageView docImage;
    public ImageLoader imageLoader;
    private CardView settingIdLayout;
    private RadioButton patientnameradioBtn;
    /**
     * Server id of the patient, set by getUserDetail and getPatientDetails. getIdCardDetail and
     * updateNotiPlayerId put it into their query strings, so it must be set before either one
     * runs. Until then it is 0.
     */
    private  int patientId;
    /**
     * currentLanguage is replaced in onCreate by the intent extra whose key is currentLang.
     * setLocale sends the new code back under that same key and compares against currentLanguage
     * to decide whether to relaunch. selectedLanguageCode holds the code picked in the language
     * dialog until the server confirms. The url field is built by getInterfaceData.
     */
    private String url;String currentLanguage = "en",selectedLanguageCode;  private String currentLang;
    public String docId;
    private SharedPreferences sharedPreferences;
    /**
     * The "languagePref" id read from preferences, or -1 when none is stored. The language dialog
     * uses it to pre-check a row and to tell a reselection from a change.
     */
    public  int getSelectedLangPref;
    private Locale myLocale;
    /**
     * The shared list of languages for the language dialog. getInterfaceData rebuilds it, keeping
     * only codes found in apkLanguageVALUES. Because it is static it is not tied to one instance
     * of this screen, but it must be filled before the language row is tapped.
     */
    public static ArrayAdapter<LanguageDataModel> arrayAdapter;
    /**
     * Language codes this app supports. A code the server offers that is not in this array, for
     * example "fr", is left out of arrayAdapter.
     */
    public static final String[] apkLanguageVALUES = { "en", "hi", "si", "gu", "mr", "ar","ta" };
    /**
     * The "user" object from getPatientDetails during a profile switch. It is kept apart from
     * userData, which belongs to the edit form.
     */
    private JSONObject rootObj;
    private TextView textViewVersionInfo;
    /**
     * Stays empty if the package lookup in getVersionInfo fails.
     */
    private String versionName = "";
   LanguagePreGlobalValue globalClass;
   /**
    * Names listed in the profile switch dialog. customProfilePopup maps a tap on the first entry,
    * compared case-insensitively, to profile number 1, and a tap on any other entry to 2.
    */
   private String[] nameArrray = new String[]{
           "Alex","Sam"};
   ArrayList<String> mylist = new ArrayList<String>();
   /**
    * Set to 1 in specialist mode. onCreateOptionsMenu then hides every menu item.
    */
   int mState = 0;

    /**
     * onCreate only binds views, tints icons, fills the spinners, chooses patient or specialist
     * mode and attaches listeners. The patient data is fetched in onResume, which always runs
     * after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // Specialist mode replaces this title with the "about" string.
        getSupportActionBar().setTitle(getResources().getString(R.string.common_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow drawable is tinted white with SRC_IN so that only its shape keeps the new
        // colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

       // Reads the language code that setLocale passes when it relaunches the app. If the extra is
       // absent, currentLanguage becomes null, and setLocale's equals test then treats any chosen
       // code as a change.
       currentLanguage = getIntent().getStringExtra(currentLang);
        // getVersionInfo looks up textViewVersionInfo. It must run before any listener below can
        // touch that view.
        getVersionInfo();
        // The application object must be a LanguagePreGlobalValue, or this cast throws
        // ClassCastException. It supplies isOnline, the no-internet dialog and the language code.
        globalClass = (LanguagePreGlobalValue) getApplicationContext();
        editProfileIcon = findViewById(R.id.settingEditIcon);
        passwordIcon = findViewById(R.id.settingPassworkIcon);
        editProfileRowLayout = findViewById(R.id.settingEditProfileRowLayout);
        passwordRowLayout = findViewById(R.id.settingPasswordRowLayout);
        editProfileArrow = findViewById(R.id.settingEditArrowIcon);
        passwordArrow = findViewById(R.id.settingPasswordArrowIcon);
        editProfileLayout = findViewById(R.id.settingEditProfileLayout);
        passwordLayout = findViewById(R.id.settingPasswordLayout);
        settingMainLayout = findViewById(R.id.settingMainLayout);
        profileNameIcon= findViewById(R.id.settingProfileNameIcon);
        bdayIcon= findViewById(R.id.settingBdayIcon);
        phoneIcon= findViewById(R.id.settingPhoneIcon);
        genderIcon= findViewById(R.id.settingSexIcon);
        emailIcon= findViewById(R.id.settingEmailIcon);
        bloodIcon= findViewById(R.id.settingBloodGroupIcon);
        dateFormatter = new SimpleDateFormat("dd:MM:yyyy", Locale.US);
        profileName = findViewById(R.id.settingProfileName);
        bday = findViewById(R.id.settingBday);
        phoneNum = findViewById(R.id.settingPhone);
        email = findViewById(R.id.settingEmail);
        bloodGroup = findViewById(R.id.settingBloodGroup);
        gender = findViewById(R.id.settingSex);
        updateBtn = findViewById(R.id.settingSubmit);
        appConfigClass  = new AppConfigClass();
        userData = new JSONObject();
        oldPass = findViewById(R.id.settingOldPass);
        newPass = findViewById(R.id.settingNewPass);
        confirmPass = findViewById(R.id.settingConfirmPass);
        appDatabaseManager = new AppDatabaseManager(this);
        settingLogoutLayout = findViewById(R.id.settingLogout);
        settingLangugeLayout = findViewById(R.id.settingLanguage);
        logoutIcon = findViewById(R.id.settingLogoutIcon);
        docName = findViewById(R.id.settingDocName);
        docExp = findViewById(R.id.settingDocExpTv);
        docQauli = findViewById(R.id.settingDocQualiTv);
        docFocusArea = findViewById(R.id.settingDocFocusTv);
        docLang = findViewById(R.id.settingDocLangTv);
        expIcon = findViewById(R.id.settingDocExpIcon);
        qualifyIcon = findViewById(R.id.settingDocQualiIcon);
        focusIcon = findViewById(R.id.settingDocFocusIcon);
        langIcon = findViewById(R.id.settingDocLangIcon);
        langIconMain = findViewById(R.id.settingLanguageIcon);
        settingIdLayout = findViewById(R.id.settingIdLayout);
        interfaceName = findViewById(R.id.interfaceName);
        patientName = findViewById(R.id.patientName);
        patientIdText = findViewById(R.id.patientId);
        patientMobile = findViewById(R.id.patientMobile);
        patientEmail = findViewById(R.id.patientEmail);
        patientBloodRgp = findViewById(R.id.patientBloodRgp);
        patientDob = findViewById(R.id.patientDob);
        patientGender = findViewById(R.id.patientGender);
        interfaceLogo = findViewById(R.id.interfaceLogo);
        patientImage = findViewById(R.id.patientImage);
        settingShortcut = findViewById(R.id.settingShortcutPref);
        shortcutIcon = findViewById(R.id.settingShortcutPrefIcon);
        tnc = findViewById(R.id.settingTnc);
        privacy = findViewById(R.id.settingPrivacy);
        appConfigClass = new AppConfigClass();
        // sharedPreferences and appPreference open the same preference name, so Android hands both
        // the same store, and a write through one is visible through the other.
        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        docDetailLayout = findViewById(R.id.settingDocDetailLayout);
        docImage = findViewById(R.id.settingDocImage);
        docSpecial = findViewById(R.id.settingDocSpecial);
        editTextView = findViewById(R.id.settingEditProfileTextView);
        changePasswordTextView = findViewById(R.id.settingChangePasswordTextView);
        logoutTextView = findViewById(R.id.settingLogoutTextView);
        appPreference = getApplicationContext().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

//*******************************************************************************************************************************************

        editProfileIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        passwordIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        editProfileArrow.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        passwordArrow.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        profileNameIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        bdayIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        phoneIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        genderIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        emailIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        bloodIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        logoutIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        expIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        qualifyIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        focusIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        langIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        langIconMain.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        shortcutIcon.setColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

        // The order of this list is a contract. getUserDetail passes the server's gender number
        // straight to setSelection, and updateUserInfo sends the selected position back. For
        // example, server gender 2 selects "Female", and choosing "Female" sends 2.
        List<String> genderList = new ArrayList<String>();
        genderList.add("Select Gender");
        genderList.add("Male");
        genderList.add("Female");

        genderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genderList);
        genderAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(genderAdapter);

        // The labels must match the server's blood_group text exactly, because getPosition finds
        // them with equals. A value such as "o+" is not found and gives position -1.
        List<String> bloodList = new ArrayList<String>();
        bloodList.add("Select Blood Type");
        bloodList.add("O+");
        bloodList.add("O-");
        bloodList.add("A+");
        bloodList.add("A-");
        bloodList.add("B+");
        bloodList.add("B-");
        bloodList.add("AB+");
        bloodList.add("AB-");

        /** Creating adapter for spinner */

        bloodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bloodList);

        /** Drop down layout style - list view with radio button */
        bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        /** Attaching data adapter to spinner */
        bloodGroup.setAdapter(bloodAdapter);


        // A "DocId" extra switches to specialist mode: the specialist's details are fetched and
        // shown, and every patient section plus the update button is hidden.
        if(getIntent().getStringExtra("DocId")!=null){
            getSupportActionBar().setTitle(getResources().getString(R.string.common_about));
            getDocDetail(getIntent().getStringExtra("DocId"));
            docDetailLayout.setVisibility(View.VISIBLE);
            editProfileLayout.setVisibility(View.GONE);
            settingLogoutLayout.setVisibility(View.GONE);
            settingLangugeLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            updateBtn.setVisibility(View.GONE);
            settingIdLayout.setVisibility(View.GONE);
            // invalidateOptionsMenu makes onCreateOptionsMenu run again so that it can see mState
            // 1 and hide the menu.
            mState = 1;
            invalidateOptionsMenu();
        }

//***********************************************************************************
// For edit layout popup
//***********************************************************************************
        editProfileRowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the edit form hides the main list, the version text, the other sections
                // and the links, and shows the update button. settingType 1 makes that button save
                // the profile. Back navigation restores the same views.
                settingMainLayout.setVisibility(View.GONE);
                textViewVersionInfo.setVisibility(View.GONE);
                editProfileLayout.setVisibility(View.VISIBLE);
                settingLogoutLayout.setVisibility(View.GONE);
                settingLangugeLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                updateBtn.setVisibility(View.VISIBLE);
                settingIdLayout.setVisibility(View.GONE);
                settingShortcut.setVisibility(View.GONE);
                tnc.setVisibility(View.GONE);
                privacy.setVisibility(View.GONE);
                settingType = 1;
            }
        });

//***********************************************************************************
// For show change password popup
//***********************************************************************************
        passwordRowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The password fields are emptied on every open, so text typed before leaving the
                // form is not reused.
                oldPass.setText("");
                newPass.setText("");
                confirmPass.setText("");
                settingMainLayout.setVisibility(View.GONE);
                textViewVersionInfo.setVisibility(View.GONE);
                editProfileLayout.setVisibility(View.GONE);
                settingLogoutLayout.setVisibility(View.GONE);
                settingLangugeLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                updateBtn.setVisibility(View.VISIBLE);
                settingIdLayout.setVisibility(View.GONE);
                settingShortcut.setVisibility(View.GONE);
                tnc.setVisibility(View.GONE);
                privacy.setVisibility(View.GONE);
                settingType = 2;
            }
        });

//***********************************************************************************
// For birthday date picker
//***********************************************************************************
        bday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker opens on today's date, not the saved birth date. Its result arrives
                // in onDateSet.
                datePicker(view);
            }
        });

//***********************************************************************************
// For buton clicked
//***********************************************************************************
        updateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Nothing is sent while the app reports no connection; the shared no-internet
                // dialog is shown instead. When settingType is 0 the button does nothing.
                if (globalClass.isOnline())
                {
                    if (settingType == 1) {
                        // Update user info....
                        updateUserInfo();

                    } else if (settingType == 2) {
                        // update password...
                        try {

                            // Checks run in order: an empty new password is rejected; then one of
                            // 5 characters or fewer is rejected; then a confirmation that differs,
                            // compared case-sensitively, is rejected. For example, "abc12" fails
                            // on length, while "abc123" with confirmation "ABC123" fails on the
                            // match. The old password is never checked here; the server checks it.
                            if(newPass.getText().toString().equalsIgnoreCase("")){
                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.please_enter_details), Toast.LENGTH_SHORT ).show();
                            }else {
                                if(newPass.getText().toString().length()>5) {
                                    if (newPass.getText().toString().equals(confirmPass.getText().toString())) {
                                        // The server expects the keys oldpassword, password and
                                        // cpassword, so the confirmation is sent as well.
                                        JSONObject object = new JSONObject();
                                        object.put("oldpassword", oldPass.getText().toString());
                                        object.put("password", newPass.getText().toString());
                                        object.put("cpassword", confirmPass.getText().toString());

                                        changePassword(object);
                                    } else {
                                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.confirm_password_not_match), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.password_length_too_small), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }catch (Exception ex) {
                            // The only checked failure in this block is a JSONException from put.
                            // It is logged and no request is sent.
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    globalClass.noInternetConnection.showDialog(SettingsActivity.this);
                }
            }
        });

//***********************************************************************************
// For lOqout btn clicked
//***********************************************************************************
        settingLogoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (globalClass.isOnline())
                {
                    // The logout request needs the network, so the no-internet dialog replaces it
                    // when offline.
                    logout();
                }
                else
                {
                    globalClass.noInternetConnection.showDialog(SettingsActivity.this);
                }
            }
        });


//***********************************************************************************
// For shortcut btn clicked
//***********************************************************************************
        settingShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(globalClass.isOnline()){
                    // The shortcut editor opens only while a login token is stored. With no token
                    // the tap does nothing.
                    if(AppConfigClass.loginToken!=null && !AppConfigClass.loginToken.equals("")){

                        Intent m = new Intent(SettingsActivity.this, HomeShortcutEditActivity.class);
                        // Passes the shortcut ids that getShortcutPref saved as a JSON array
                        // string, or "" if none were ever saved.
                        m.putExtra("ShortCutSelected",sharedPreferences.getString("ShortcutPref",""));
                        startActivity(m);

                    }
                } else {
                    globalClass.noInternetConnection.showDialog(SettingsActivity.this);
                }

            }
        });

//***********************************************************************************
// For language popup bar clicked
//***********************************************************************************
        settingLangugeLayout.setOnClickListener(new View.OnClickListener() {
//*************For Choose other languages*************************************************

            @Override
            public void onClick(View v) {
                // Builds a single-choice dialog over the shared arrayAdapter, pre-checks the
                // stored language and handles the choice in the listener below.
                if (globalClass.isOnline()) {

                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View view = inflater.inflate(R.layout.poupup_language_list, null);


                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setIcon(R.drawable.ic_language);
                    builder.setTitle(getResources().getString(R.string.select_language));
                    // -1 is the default, so that with no stored preference no row matches and none
                    // is pre-checked.
                    getSelectedLangPref = sharedPreferences.getInt("languagePref",-1);

                    // Each row whose id equals the stored preference becomes the checked item.
                    // arrayAdapter must have been built by getInterfaceData before this loop runs.
                    for (int i=0; i<arrayAdapter.getCount(); i++){
                        if(arrayAdapter.getItem(i).getId()==getSelectedLangPref){
                            builder.setSingleChoiceItems(arrayAdapter,i,null);
                        }
                    }

//*************For cancel dialog button on clicked*************************************************
                    builder.setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

//****Set adapter that contain list of languages*************
                    final ArrayAdapter<LanguageDataModel> adapter;
                    // The local final alias lets the click listener below reach the same static
                    // adapter.
                    adapter = arrayAdapter;

//***Set listen on click item in languageList*************
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The chosen id and code are written to preferences and to the
                            // application object before the reselection check, so even choosing
                            // the current language writes it again. This happens before the server
                            // confirms the change.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("languagePref", adapter.getItem(which).getId());
                            editor.putString("LanguageCode", adapter.getItem(which).getCode());
                            editor.commit();

                            LanguagePreGlobalValue globalclass = (LanguagePreGlobalValue) getApplicationContext();
                            globalclass.setLangPreCode(adapter.getItem(which).getCode());

                            // Choosing the language already stored shows a toast with its name.
                            // Any other choice is sent to the server, and the relaunch happens in
                            // changeLanguagePref's callback.
                            if (arrayAdapter.getItem(which).getId() == getSelectedLangPref) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.you_have_already_selected) + arrayAdapter.getItem(which).getName(), Toast.LENGTH_LONG).show();

                            }else {
                                // selectedLanguageCode has to be set before changeLanguagePref
                                // runs, because that method's success callback passes it to
                                // setLocale.
                                selectedLanguageCode = adapter.getItem(which).getCode();
                                changeLanguagePref(adapter.getItem(which).getId());
                                dialog.dismiss();
                            }
                        }

                    });




                    builder.show();

                } else {
                    globalClass.noInternetConnection.showDialog(SettingsActivity.this);
                }
            }
        });

//***********************************************************************************
// For term and condition clicked
//***********************************************************************************
        tnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalClass.isOnline())
                {
                    // Type 2 opens the terms and conditions URL; type 1, used by the privacy row,
                    // opens the privacy policy URL.
                    getPrivacyPolicy(2);
                }
                else
                {
                    globalClass.noInternetConnection.showDialog(SettingsActivity.this);
                }
            }
        });


//***********************************************************************************
// For privacy clicked
//***********************************************************************************
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalClass.isOnline())
                {
                    getPrivacyPolicy(1);
                }
                else
                {
                    globalClass.noInternetConnection.showDialog(SettingsActivity.this);
                }
            }
        });

    }

    /**
     * Lists nameArrray in a ProfileSwitchListDialog. A tap dismisses the dialog and opens the
     * access pin popup with profile number 1 for the first name or 2 for any other. Outside
     * touches are made non-cancelling only after show.
     */
    public void customProfilePopup()
    {
        ProfileSwitchAdapter adapter = new ProfileSwitchAdapter(nameArrray, new ProfileSwitchAdapter.RecyclerViewItemClickListener() {

            @Override
            public void clickOnItem(String name) {
                customDialog.dismiss();
                if(name.equalsIgnoreCase("Alex")){
                    accessPinPopup(1,name);
                } else {
                    accessPinPopup(2,name);
                }

            }
        });
        customDialog = new ProfileSwitchListDialog(SettingsActivity.this, adapter);
        customDialog.show();
        customDialog.setCanceledOnTouchOutside(false);

    }

    //This is for back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button behaves like onBackPressed: it leaves the edit or password form and
        // returns to the main list, or closes the screen when neither form is open. In specialist
        // mode both forms are hidden, so it always closes. The menu's add-profile item opens
        // SwitchProfileActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (editProfileLayout.getVisibility() == View.VISIBLE ||  passwordLayout.getVisibility() == View.VISIBLE){
                    settingMainLayout.setVisibility(View.VISIBLE);
                    textViewVersionInfo.setVisibility(View.VISIBLE);
                    editProfileLayout.setVisibility(View.GONE);
                    settingLogoutLayout.setVisibility(View.VISIBLE);
                    settingLangugeLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.GONE);
                    updateBtn.setVisibility(View.GONE);
                    settingIdLayout.setVisibility(View.VISIBLE);
                    settingShortcut.setVisibility(View.VISIBLE);
                    tnc.setVisibility(View.VISIBLE);
                    privacy.setVisibility(View.VISIBLE);
                    // The ID card is fetched again so that a profile just saved in the edit form
                    // shows on the card.
                    getIdCardDetail();
                    settingType = 0;
                }else {
                    finish();
                }

                return true;
        case R.id.switchAdd_userprofils:
            startActivity(new Intent(SettingsActivity.this, SwitchProfileActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
    }



//***********************************************************************************
// On back button pressed
//***********************************************************************************
    @Override
    public void onBackPressed() {
        // The same view restore as the up button. A later change to the set of sections has to be
        // made here, in onOptionsItemSelected and in changePassword's success branch, so that all
        // three stay in step.
        if (editProfileLayout.getVisibility() == View.VISIBLE ||  passwordLayout.getVisibility() == View.VISIBLE){
            settingMainLayout.setVisibility(View.VISIBLE);
            textViewVersionInfo.setVisibility(View.VISIBLE);
            editProfileLayout.setVisibility(View.GONE);
            settingLogoutLayout.setVisibility(View.VISIBLE);
            settingLangugeLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
            updateBtn.setVisibility(View.GONE);
            settingIdLayout.setVisibility(View.VISIBLE);
            settingShortcut.setVisibility(View.VISIBLE);
            tnc.setVisibility(View.VISIBLE);
            privacy.setVisibility(View.VISIBLE);
            getIdCardDetail();
            settingType = 0;
        }else {
            finish();
        }


    }


//***********************************************************************************
// On resume
//***********************************************************************************
    @Override
    protected void onResume() {
        // onResume runs on first show and whenever the user returns, for example from the shortcut
        // editor, so the profile and shortcuts are fetched again each time. It uses this
        // activity's own connectivity check rather than the one on the application object.
        super.onResume();

        if(isOnline()) {
            getUserDetail();
            // The shared shortcut array is reset before getShortcutPref appends to it. Without the
            // reset, each resume would add the same ids again.
            HomeTabActivity.shortcutCatArr = new JSONArray();
            // The EnableStatus preference maps to the status query value: true sends 0, and false
            // or absent sends 1.
            getShortcutPref(sharedPreferences.getBoolean("EnableStatus",false)?0:1);

        }else{

            // Offline, the form is filled from the first local row, and the stored token is
            // restored to AppConfigClass. The ID card is not loaded on this path.
            List<AppUserManager> userManagers = appDatabaseManager.getUserData();
            if (userManagers.size() > 0) {
                AppConfigClass.loginToken = userManagers.get(0).getToken();
                profileName.setText(userManagers.get(0).getUserName());
                email.setText(userManagers.get(0).getUserEmail());
                phoneNum.setText(userManagers.get(0).getUserPHno());
                bday.setText(userManagers.get(0).getUserBday());
                gender.setSelection(userManagers.get(0).getUserGender());
                // The stored blood group text is looked up in the adapter. The placeholder label
                // maps to position 0.
                int spinnerPosition = bloodAdapter.getPosition(userManagers.get(0).getBloodType());
                bloodGroup.setSelection(spinnerPosition);
                // This is the only place userID is set, so an edit saved after an offline resume
                // posts to this local id.
                userID = userManagers.get(0).getUserId();
                dob = userManagers.get(0).getUserBday();
            }
        }

    }


//***********************************************************************************
// DatePickerFragment
//***********************************************************************************
    public static class DatePickerFragment extends DialogFragment  {

        /**
         * DatePickerFragment is a static nested class so that the fragment manager can recreate it
         * without an outer instance. It builds a holo-light DatePickerDialog that reports to its
         * activity, which must implement OnDateSetListener.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, the same numbering DatePickerDialog takes, so no
            // adjustment is needed.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
        }
    }

//***********************************************************************************
// Date picker dialog
//***********************************************************************************
    public void datePicker(View v) {
        // Handle a button click, showing a date picker.
        DialogFragment newFragment = new DatePickerFragment();
        // The fragment manager shows the picker under the tag "date".
        newFragment.show(getSupportFragmentManager(), "date");
    }

//***********************************************************************************
// Set date on text view
//***********************************************************************************
    private void setDate(final Calendar calendar) {
        // This uses the MEDIUM format in the device locale, so 5 April 1990 shows as Apr 5, 1990
        // in US English. updateUserInfo sends dob, the same date as yyyy-MM-dd.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        bday.setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, the same as GregorianCalendar's month argument, so it is
        // passed through unchanged. dob is always formatted with Locale.US digits, whatever the
        // device locale.
        GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        dob = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        setDate(calendar);
    }

    //****Get user detail from api
    private void getUserDetail() {
        // Shows a non-cancellable progress dialog and GETs the patient record. On success this
        // callback does not dismiss the dialog; getIdCardDetail, started once the id is read,
        // dismisses it in its own callbacks. The error path dismisses it here.
        RequestQueue Queue = getRequestQueue();
        otpLoading = new ProgressDialog(SettingsActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle(getResources().getString(R.string.fetching_details));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        String URL = appConfigClass.getPatientDetail;
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Detail Response", response.toString());


                        try {


                           userData = response.getJSONObject("user");
                           // patientId must be assigned before getIdCardDetail runs, because that
                           // method builds its query string from it.
                           patientId = userData.getInt("id"); // for getIdcard detail
                           getIdCardDetail();

                            profileName.setText(userData.getString("fname"));
                            email.setText(userData.getString("email"));
                            phoneNum.setText(userData.getString("phone"));
                            Log.d("gender", "" + userData.getInt("gender"));
                            // The server's gender number is used directly as the spinner position
                            // (0 for none, 1 for Male, 2 for Female).
                            gender.setSelection(userData.getInt("gender"));
                            int spinnerPosition = bloodAdapter.getPosition(userData.getString("blood_group"));
                            Log.d("blood type", "" + userData.getString("blood_group"));
                            bloodGroup.setSelection(spinnerPosition);
                            // A JSON null comes back from getString as the text "null". In that
                            // case dob becomes "" and bday keeps its previous text. Otherwise the
                            // raw value is shown first and then reformatted. For example,
                            // "1990-04-05" becomes "Apr 05, 1990" in an English locale. If parsing
                            // fails, the exception is caught and the raw text stays visible.
                            String bholdday = userData.getString("dob");
                            dob = bholdday.equalsIgnoreCase("null") ? "" : bholdday;
                            if (!bholdday.equalsIgnoreCase("null")) {
                                bday.setText(bholdday);
                            }
                            if (!bholdday.equalsIgnoreCase("") && bholdday != null && !bholdday.equalsIgnoreCase("null")) {
                                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(bholdday);
                                String formattedDate = new SimpleDateFormat("MMM dd, yyyy").format(date);
                                bday.setText(formattedDate);
                            }

                        } catch (Exception e) {

                           e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                otpLoading.dismiss();
                Log.d("Doc Error.Response", error.toString());
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request, so the Bearer value is whatever
                // token is stored at that moment.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return headers;
            }
        };


        Queue.add(jsonRequest);
    }

    //User info update
    private void updateUserInfo() {
        // POSTs the edited form to the update endpoint with the patient id in the path. The id
        // comes from userData when userID is 0, the online case, so getUserDetail must already
        // have filled userData.
        RequestQueue queue=getRequestQueue();

        String url = "";

        otpLoading = new ProgressDialog(SettingsActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.common_updating));
        otpLoading.setTitle(getResources().getString(R.string.user_info_update));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        try {

            if(userID ==0){
                url = appConfigClass.updatePatientDetials+"/"+userData.getInt("id");
            }else{
                Log.d("Setting APp","USer PResenrt #########3");
                url = appConfigClass.updatePatientDetials+"/"+userID;
                // On the offline path the local id is also written into the body, so that the body
                // and the path agree.
                userData.put("id",userID);

            }

            // The six editable keys are replaced with the current form values. Every other key
            // received from getUserDetail is posted back as it was.
            userData.remove("fname");
            userData.remove("phone");
            userData.remove("gender");
            userData.remove("email");
            userData.remove("blood_group");
            userData.remove("dob");
            userData.put("fname",profileName.getText().toString());
            userData.put("phone",phoneNum.getText().toString());
            // For an ArrayAdapter the item id is the position, so gender is sent as 0, 1 or 2.
            userData.put("gender",gender.getSelectedItemId());
            userData.put("email",email.getText().toString());
            userData.put("blood_group",bloodGroup.getSelectedItem().toString());
            // bday shows the date in a display format; dob holds it as yyyy-MM-dd, the form that
            // getUserDetail reads.
            userData.put("dob",dob);

            // The placeholder label is never sent. Position 0 becomes an empty blood_group.
            if(bloodGroup.getSelectedItemPosition()==0){
                userData.put("blood_group","");
            }
            Log.d("User Update", "" + userData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, userData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Update Response", response.toString());
                        otpLoading.dismiss();
                        try {

                            // Only a response of "1" counts as saved. getString also turns a
                            // numeric 1 into "1". Any other value shows nothing and keeps the form
                            // open.
                            if (response.getString("response").equalsIgnoreCase("1")) {

                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.information_updated), Toast.LENGTH_SHORT).show();
                                // The local row is refreshed with the same values, except that
                                // gender is stored as the spinner position and blood group as the
                                // spinner text, which is the placeholder label when nothing was
                                // picked. The offline path of onResume reads both back the same
                                // way.
                                if (userID == 0) {
                                    AppUserManager manager = new AppUserManager(userData.getInt("id"),profileName.getText().toString(),phoneNum.getText().toString(),gender.getSelectedItemPosition(),email.getText().toString(),bloodGroup.getSelectedItem().toString(),dob,AppConfigClass.loginToken);
                                    appDatabaseManager.updatePatient(manager);
                                }else{
                                    AppUserManager manager = new AppUserManager(userID,profileName.getText().toString(),phoneNum.getText().toString(),gender.getSelectedItemPosition(),email.getText().toString(),bloodGroup.getSelectedItem().toString(),dob,AppConfigClass.loginToken);
                                    appDatabaseManager.updatePatient(manager);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            otpLoading.dismiss();
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.error_occurred_while_updating), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Update Error.Response", error.toString());
                otpLoading.dismiss();
                try {
                    // Reads the server's "message" from the error body. Errors with no network
                    // response throw here and are only logged, so they show no toast.
                    String responseBody = new String( error.networkResponse.data, "utf-8" );
                    JSONObject jsonObject = new JSONObject( responseBody );
                    String message = jsonObject.getString( "message" );
                    Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        queue.add(jsonObjectRequest);
    }
    //End

    //Change password old to new
    private void changePassword(JSONObject object) {
        // POSTs the three password fields. Success is any "response" text containing
        // "successfully"; it returns to the main list the same way back navigation does, but does
        // not reload the ID card. Any Volley error shows the old-password-mismatch message,
        // whatever its cause.
        RequestQueue queue = getRequestQueue();
        String URL = appConfigClass.changePassword;
        otpLoading = new ProgressDialog(SettingsActivity.this);
        otpLoading.setMessage("Updating...");
        otpLoading.setTitle("Password Update");
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, object,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Update Response", response.toString());

                        try {

                            if (response.getString("response").contains("successfully")) {

                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.Password_update), Toast.LENGTH_SHORT).show();
                                settingMainLayout.setVisibility(View.VISIBLE);
                                textViewVersionInfo.setVisibility(View.VISIBLE);
                                editProfileLayout.setVisibility(View.GONE);
                                passwordLayout.setVisibility(View.GONE);
                                updateBtn.setVisibility(View.GONE);
                                settingLogoutLayout.setVisibility(View.VISIBLE);
                                settingLangugeLayout.setVisibility(View.VISIBLE);
                                settingIdLayout.setVisibility(View.VISIBLE);
                                settingShortcut.setVisibility(View.VISIBLE);
                                tnc.setVisibility(View.VISIBLE);
                                privacy.setVisibility(View.VISIBLE);
                                otpLoading.dismiss();
                                settingType = 0;
                            } else {
                                otpLoading.dismiss();
                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.could_not_update_password), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.could_not_update_password), Toast.LENGTH_SHORT).show();
                            otpLoading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.old_password_does_not_match), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        queue.add(jsonObjectRequest);
    }


    //Logout api
    private void logout() {


        // The user id comes from the first local row, or stays 0 when the database is empty. The
        // player id comes from preferences, or is "" when none is stored.
        List<AppUserManager> userManagers = appDatabaseManager.getUserData();
        int userId =0;
        if(userManagers.size()>0){
            userId = userManagers.get(0).getUserId();
        }

        otpLoading = new ProgressDialog(SettingsActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle(getResources().getString(R.string.logging_out));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        String playerId = sharedPreferences.getString(appConfigClass.playerId,"");

        RequestQueue queue = getRequestQueue();
        // Logout is a GET carrying user_id, type, action=logout and player_id in the query string.
        // updateNotiPlayerId calls the same endpoint with action=login.
        String url = appConfigClass.logout+"?user_id="+userId+"&type=patient&action=logout&player_id="+playerId;
        Log.d("Url Url",url);
        Log.d("User Data",""+userId);
        Log.d("User Data",""+playerId);
        JsonObjectRequest logoutRequest = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Patient Logout Response", response.toString());
                otpLoading.dismiss();
                try {
                    // On a true response the token is cleared and the local row is deleted. The
                    // screen closes only when deletePatient returns 1. This needs a local row,
                    // because an empty list makes get(0) throw, and the catch only dismisses the
                    // dialog.
                    if(response.getBoolean("response")){

                        AppConfigClass.loginToken = "";
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.you_have_been_successfully_logged_out), Toast.LENGTH_SHORT).show();
                        int  status = appDatabaseManager.deletePatient(userManagers.get(0));
                        Log.d("Delete response",""+status);
                        if(status==1){
                            AppConfigClass.loginToken="";
                            finish();
                        }
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.could_not_log_you_out), Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        queue.add(logoutRequest);
    }
//Logout api end

    //Get doctor detail
    private void getDocDetail(String docId) {
        // GETs one specialist by id in the app's current language and fills the specialist
        // section. Both the error callback and a parsing failure show a dismissable alert instead.
        RequestQueue queue = getRequestQueue();
        LanguagePreGlobalValue globalValue = (LanguagePreGlobalValue) getApplicationContext();
        String url = appConfigClass.getDocDetail + "?id=" + docId+"&lang="+globalValue.getLangPreCode();

        otpLoadingDoc = new ProgressDialog(SettingsActivity.this);
        otpLoadingDoc.setMessage(getResources().getString(R.string.fetching_details));
        otpLoadingDoc.setTitle(getResources().getString(R.string.specialist_details));
        otpLoadingDoc.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoadingDoc.setCancelable(false);
        otpLoadingDoc.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Doc Detail Response", response.toString());
                        otpLoadingDoc.dismiss();
                        try {

                            // optJSONObject gives null when "response" is missing. The next line
                            // then throws, and the catch shows the parsing error alert.
                            JSONObject rootObl = response.optJSONObject("response");
                            JSONArray userArr = rootObl.getJSONArray("user");
                            JSONObject docObj = userArr.getJSONObject(0);
                            docName.setText(docObj.getString("fname"));
                            // Stripping non-digits only tests whether the experience text contains
                            // any digit. "5 years" passes, and the original "5 years" is shown
                            // with the experience suffix. "N/A" leaves "" and shows the
                            // no-experience text.
                            String doctorExp = docObj.getString("exp").replaceAll("[^0-9]", "");
                            if (!doctorExp.isEmpty()) {
                                doctorExp = docObj.getString("exp") + getResources().getString(R.string.user_experience);
                            } else {
                                doctorExp = getResources().getString(R.string.no_user_expreience);
                            }
                            docExp.setText(doctorExp);
                            JSONArray languageArr = docObj.getJSONArray("languages");
                            String languageStr = "";
                            if (languageArr.length() != 0) {
                                for (int i = 0; i < languageArr.length(); i++) {
                                    JSONObject docData = languageArr.getJSONObject(i);
                                    // Entries are numbered from 1 and their first letter is
                                    // upper-cased. For example, ["english","hindi"] becomes "1.
                                    // English\n2. Hindi\n". An empty language string makes
                                    // substring throw, which ends in the error alert.
                                    languageStr = languageStr + (i + 1) + ". " + docData.getString("language").substring(0, 1).toUpperCase() + docData.getString("language").substring(1) + "\n";
                                }
                            } else {
                                languageStr = getResources().getString(R.string.no_user_data);
                            }

                            docLang.setText(languageStr);
                            JSONArray qualifyArr = docObj.getJSONArray("qualifications");
                            String qualifyStr = "";
                            if (qualifyArr.length() != 0) {
                                for (int i = 0; i < qualifyArr.length(); i++) {
                                    JSONObject quliData = qualifyArr.getJSONObject(i);
                                    qualifyStr = qualifyStr + (i + 1) + ". " + quliData.getString("qualification") + "\n";
                                }
                            } else {
                                qualifyStr = getResources().getString(R.string.no_user_data);
                            }
                            docQauli.setText(qualifyStr);

                            JSONArray focusArr = docObj.getJSONArray("focuses");
                            String focusStr = "";
                            if (focusArr.length() != 0) {
                                for (int i = 0; i < focusArr.length(); i++) {
                                    JSONObject focData = focusArr.getJSONObject(i);
                                    focusStr = focusStr + (i + 1) + ". " + focData.getString("focus") + "\n";
                                }
                            } else {
                                focusStr = getResources().getString(R.string.no_user_data);

                            }

                            docFocusArea.setText(focusStr);
                            JSONArray specialArr = docObj.getJSONArray("specializations");
                            String specialStr = "";
                            // Specializations are joined with " | " and no separator after the
                            // last one. For example, three entries A, B and C give "A | B | C",
                            // and an empty array gives "".
                            for (int i = 0; i < specialArr.length(); i++) {
                                JSONObject specialData = specialArr.getJSONObject(i);
                                specialStr = specialStr + specialData.getString("specialization");
                                if (i != specialArr.length() - 1) {
                                    specialStr = specialStr + " | ";
                                }
                            }
                            docSpecial.setText(specialStr);

                            imageLoader = AppImageRequest.getInstance(SettingsActivity.this).getImageLoader();
                            // The listener shows ic_reload while the image loads and ic_profile if
                            // loading fails. setImageUrl then binds the same URL to the
                            // NetworkImageView through the shared loader.
                            imageLoader.get(docObj.getString("image_v2"), ImageLoader.getImageListener(docImage,
                                    R.drawable.ic_reload, R.drawable.ic_profile));
                            docImage.setImageUrl(docObj.getString("image_v2"), imageLoader);

                            // The root layout's padding is removed only after a successful parse.
                            RelativeLayout rootLayout = findViewById(R.id.settingRootLayout);
                            rootLayout.setPadding(0, 0, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            otpLoadingDoc.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                            builder.setMessage(getResources().getString(R.string.error_parsing_specialist_details));
                            builder.setCancelable(true);
                            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                otpLoadingDoc.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage(getResources().getString(R.string.sorry_could_not_fetch_details));
                builder.setCancelable(true);
                builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                // The Bearer header is added only when at least one local user row exists.
                // Otherwise the request goes out with no Authorization header.
                appUserManagers = appDatabaseManager.getUserData();
                if (appUserManagers.size() > 0) {
                    try{
                        headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                    } catch( Exception e){
                    }
                }
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }




//Get Privacy policy api

    private void getPrivacyPolicy(int type) {
        // Fetches both policy URLs with one request. Type 1 picks the privacy policy and type 2
        // the terms; any other type leaves the URL empty. The URL opens in whatever app handles
        // ACTION_VIEW. If starting it throws, the catch still dismisses the dialog.
        RequestQueue queue = getRequestQueue();
        String URL = appConfigClass.getPolicy;
        otpLoading = new ProgressDialog(SettingsActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.fetching_polices));
        otpLoading.setTitle(getResources().getString(R.string.compny_polices));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Policy Update Response", response.toString());

                        try {

                           JSONObject responseObj = response.getJSONObject("response");
                           String url = "";
                           if(type==1){
                               url = responseObj.getString("privacy_policy_url");
                           }else if(type==2){
                               url = responseObj.getString("terms_and_conditions_url");
                           }

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                            otpLoading.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            otpLoading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.could_not_fetch_the_data), Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        queue.add(jsonObjectRequest);
    }
    //End



    private boolean isOnline() {
        // A network that is still connecting counts as online, as well as one that is connected.
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Uses the shared queue from the AppImageRequest singleton, created with the application
     * context, so every request in this screen shares one queue.
     */
    private RequestQueue getRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }

    public void hello(){

        Toast.makeText(this, "selected", Toast.LENGTH_LONG).show();

    }



    //This api was to change language whenever user choose another language from popup list
    public void changeLanguagePref(final int langId) {
        // POSTs the chosen language's numeric id, under the key lang_code, not its code. A
        // non-empty response supplies the interface name, and setLocale then switches the app to
        // selectedLanguageCode. The loader is dismissed on every path.
        RequestQueue queue = getRequestQueue();
        String URL = appConfigClass.changeLanguagePreferrence;
        Log.d("UpdatePreferrence", "*********");
        final ProgressDialog loader = new ProgressDialog(SettingsActivity.this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.changing_language));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();
        try {
            JSONObject statusObj = new JSONObject();
            statusObj.put("lang_code", langId);

            Log.d("status Obj", statusObj.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, statusObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String INTERFACE_NAME = "";

                    Log.d("Status response ", response.toString());
                    loader.dismiss();
                    try {
                        if(response.length()>0) {
                            JSONObject responsObj = response.getJSONObject("response");
                            JSONObject interfaceObj = responsObj.getJSONObject("interface_data");
                            INTERFACE_NAME = interfaceObj.getString("name");

                            // setLocale may start MainActivity and finish this screen. The AppName
                            // write below still runs, because both calls return before the
                            // relaunch takes effect.
                            setLocale(selectedLanguageCode);

                            Log.d("INTERFACE_NAME ", INTERFACE_NAME);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("AppName", INTERFACE_NAME);
                            editor.commit();

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        loader.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Doc Error.Response", error.toString());

                    // Every listed error type shows the same slow-connection message. An error of
                    // any other type shows nothing, but the loader is still dismissed.
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    }
                    loader.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("App-Origin", appConfigClass.appOrigin);
                    headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                    return headers;
                }
            };
            queue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();


        }

    }


    public void setLocale(String lang) {
        // A code equal to currentLanguage only shows a toast. Otherwise the resources switch to
        // the new locale and MainActivity restarts in a fresh task, with the back stack cleared,
        // so that every screen reloads its strings. For example, with current "en", choosing "hi"
        // relaunches, while choosing "en" does not.
        if(!lang.equals(currentLanguage)){
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(this, MainActivity.class);
            refresh.putExtra(currentLang, lang);
            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refresh);
            finish();
        } else {
            Toast.makeText(this,getResources().getString(R.string.language_already_selected),Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Reads the installed versionName. The label is written only if the version view is visible
     * when this runs, which in onCreate means visible by default in the layout. Back navigation
     * later makes the view visible again, but does not write the label.
     */
    private void getVersionInfo(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            Log.d("VersionName","VersionName"+ versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textViewVersionInfo = findViewById(R.id.versionDisplayText);
        if( textViewVersionInfo.getVisibility() == View.VISIBLE ){
            textViewVersionInfo.setText(getResources().getString(R.string.version_display)+versionName.toString());
        }

    }

    private void getIdCardDetail() {

        RequestQueue queue = getRequestQueue();
        appUserManagers = appDatabaseManager.getUserData();
        // The query carries the app origin as interface_id and the current patientId, so patientId
        // must already hold the server id.
        String url =  appConfigClass.getIdCardDetails+"?interface_id="+appConfigClass.appOrigin+"&patient_id="+patientId;

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient idCardDetail", response.toString());
                        // otpLoading is the dialog that getUserDetail left open. It is dismissed
                        // on success, on a parsing failure and on a network error, and checked for
                        // null first, because back navigation can call this method before any
                        // dialog exists.
                        if (otpLoading != null) {
                            otpLoading.dismiss();
                        }
                        try {

                            JSONObject resposneObj = response.getJSONObject("response");
                            JSONArray patientArr = resposneObj.getJSONArray("patient");
                            // Each entry overwrites the same card views, so when several are
                            // returned the last one is what stays on screen.
                            for (int i = 0; i < patientArr.length(); i++) {
                                JSONObject responeObj = patientArr.getJSONObject(i);

                                // An empty field shows "--". org.json's getString throws rather
                                // than return null when a key is missing, which sends control to
                                // the catch.
                                if (responeObj.getString("general_id") != null && !responeObj.getString("general_id").isEmpty()) {
                                    patientIdText.setText(responeObj.getString("general_id"));
                                }else {
                                    patientIdText.setText("--");
                                }
                                if (responeObj.getString("fname") != null && !responeObj.getString("fname").isEmpty()) {
                                    patientName.setText(responeObj.getString("fname"));
                                    patientnameString = responeObj.getString("fname");
                                }else {
                                    patientName.setText("--");
                                    patientnameString="";
                                }
                                if (responeObj.getString("email") != null && !responeObj.getString("email").isEmpty()) {
                                    patientEmail.setText(responeObj.getString("email"));
                                }else {
                                    patientEmail.setText("--");
                                }
                                if (responeObj.getString("phone") != null && !responeObj.getString("phone").isEmpty()) {
                                    patientMobile.setText(responeObj.getString("phone"));
                                }else {
                                    patientMobile.setText("--");
                                }
                                if (responeObj.getString("dob").toString() != null && !responeObj.getString("dob").toString().isEmpty()) {
                                    patientDob.setText(responeObj.getString("dob"));
                                }else {
                                    patientDob.setText("--");
                                }

                                // A JSON null birth date is read as the text "null", so that case
                                // shows "--" as well.
                                if(responeObj.getString("dob").toString().equalsIgnoreCase("null")){

                                    patientDob.setText("--");
                                }
                                if (responeObj.getString("blood_group") != null && !responeObj.getString("blood_group").isEmpty()) {
                                    patientBloodRgp.setText(responeObj.getString("blood_group"));
                                }else {
                                    patientBloodRgp.setText("--");
                                }

                                // Gender 1 shows Male, 2 shows Female, and any other number shows
                                // "--". These are the same codes the gender spinner uses.
                                if (responeObj.getInt("gender")==1) {
                                    patientGender.setText("Male");
                                }else if (responeObj.getInt("gender")==2){

                                    patientGender.setText("Female");
                                }else {
                                    patientGender.setText("--");
                                }



                                getImageDataPatient(responeObj.getString("image_v2"));
                            }

                            // The "interface" array fills the app name and logo on the card. As
                            // with patients, the last entry wins.
                            JSONArray interfaceArr = resposneObj.getJSONArray("interface");
                            for (int i = 0; i < interfaceArr.length(); i++) {

                                JSONObject interfaceObj = interfaceArr.getJSONObject(i);

                                if (interfaceObj.getString("interface_name") != null && !interfaceObj.getString("interface_name").isEmpty()) {
                                    interfaceName.setText(interfaceObj.getString("interface_name"));
                                }else {
                                    interfaceName.setText("--");
                                }

                                getImageDataGlide(interfaceObj.getString("logo_url"));
                            }
                        } catch (Exception e) {
                            if (otpLoading != null) {
                                otpLoading.dismiss();
                            }
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                if (otpLoading != null) {
                    otpLoading.dismiss();
                }
                Log.d("Doc Error.Response", error.toString());
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return headers;
            }
        };

        queue.add(jsonObjectRequest);



    }

    public void getImageDataGlide(String imageUrl){
        Log.d("urllll","urllll"+imageUrl);
        // Loads through the application context, so the request is not bound to this activity. It
        // shows a half-size thumbnail first, cross-fades in, caches all versions on disk, and
        // falls back to the launcher icon on error.
        Glide.with(getApplicationContext()).load(imageUrl)
                .thumbnail(0.5f)
                .crossFade()
                .placeholder(R.drawable.ic_profile_circle)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.ic_launcher)
                .into(interfaceLogo);

    }

    public void getImageDataInterface(String imageUrl) {


        RequestQueue queue = getRequestQueue();
        // Width and height 0 ask Volley for the full-size bitmap, and a null config uses its
        // default decoding. On success the logo's background is cleared, so that only the bitmap
        // shows.
        ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {


                interfaceLogo.setBackground(null);
                interfaceLogo.setImageBitmap(response);

            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Resources resource = getResources();
                Drawable bitmap = resource.getDrawable(R.drawable.ic_profile_circle);
                bitmap.setColorFilter(resource.getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
            }
        });
        queue.add(imageRequest);
    }

    public void getImageDataPatient(String imageUrl) {


        RequestQueue queue = getRequestQueue();
        // Loads the patient photo at full size into patientImage. On failure the view shows the
        // ic_profile resource.
        ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {

                patientImage.setImageBitmap(response);

            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Resources resource = getResources();
                Drawable bitmap = resource.getDrawable(R.drawable.ic_profile);
                bitmap.setColorFilter(resource.getColor(R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
                patientImage.setImageResource(R.drawable.ic_profile);
            }
        });
        queue.add(imageRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofiles_switchadd, menu);
        // In specialist mode every inflated item is hidden. Each inflation starts visible again,
        // so the loop has to run on every rebuild.
        if (mState == 1) {
            // Hide the entries
            for (int i =0; i< menu.size(); i++) {

                menu.getItem(i).setVisible(false);
            }
        }
        return true;
    }



    /**
     * Parses a fixed JSON array literal of linked profiles and reads name, email, mobile,
     * relation_ship and access_pin from each entry into local variables. Any exception is
     * swallowed silently.
     */
    public void getProfileList(){

        String linkedUserJsonArray ="";
                        try {

                            linkedUserJsonArray = "[" +
                                            "{\"name\":\"alex\",\"email\":\"alex@mail.example\",\"mobile\":\"5550100000\",\"relation_ship\":\"brother\",\"access_pin\":\"<access-pin>\"}," +
                                            "{\"name\":\"sam\",\"email\":\"sam@mail.example\",\"mobile\":\"5550100000\",\"relation_ship\":\"brother\",\"access_pin\":\"<access-pin>\"}" +
                                            "]";
                            JSONArray jsonarray = new JSONArray(linkedUserJsonArray);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String objectName = jsonobject.getString("name");
                                String email = jsonobject.getString("email");
                                String mobile = jsonobject.getString("mobile");
                                String relationShip = jsonobject.getString("relation_ship");
                                String accessPin = jsonobject.getString("access_pin");
                               }

                        } catch (Exception e) {
                        }

    }

    /**
     * Shows the access pin layout in a dialog. Its button dismisses the dialog and starts the
     * switch chain with logoutPrivate, passing on the profile number and name.
     */
    public void accessPinPopup(final int profileNumber, final String userName)
    {
        final AlertDialog.Builder accessPinDialog = new AlertDialog.Builder(SettingsActivity.this);
        View accessPinView = getLayoutInflater().inflate(R.layout.profile_popup_access_pin,null);

        accessPinDialog.setView(accessPinView);
        final AlertDialog dialog = accessPinDialog.show();

        Button loginWithProfile = accessPinView.findViewById(R.id.addNewProfile);
        loginWithProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logoutPrivate(profileNumber, userName);
            }
        });
    }

    /**
     * Logs in as the chosen linked profile. Profile 1 uses the first fixed credential pair and any
     * other number uses the second. This runs after logoutPrivate has cleared the token, so no
     * Authorization header is sent.
     */
    public void privateLogin(final int profileNumber, final String userName){
        otpLoading = new ProgressDialog(SettingsActivity.this);
        otpLoading.setMessage("Please wait while we are switching profile");
        otpLoading.setTitle("Profile switch");
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        RequestQueue queue = getRequestQueue();
        String URL = appConfigClass.loginUrl;
        Map<String,String> params = new HashMap<String, String>();
        if(profileNumber==1 ){
            params.put("user", "alex1@mail.example");
            params.put("password", "<password-1>");
        }else {
            params.put("user", "sam@mail.example");
            params.put("password", "<password-2>");
        }
        // With a body and no method given, Volley's JsonObjectRequest sends a POST, so the
        // credentials go as a JSON body.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String token = response.getString("token");
                            Log.d("Response", "token received");
                            otpLoading.dismiss();
                            Toast.makeText(SettingsActivity.this,"You have successfully switched profile to "+userName+".",Toast.LENGTH_SHORT).show();
                            // The saved sign-up name, email, phone and OTP are cleared, so no
                            // leftover sign-up data is kept across the switch.
                            SharedPreferences.Editor editor = appPreference.edit();
                            editor.putString(appConfigClass.signUpName, "" );
                            editor.putString(appConfigClass.signUpEmail, "");
                            editor.putString(appConfigClass.signUpPhone, "");
                            editor.putString(appConfigClass.signUpOTPStr, "");
                            editor.commit();



                            AppConfigClass.loginToken = response.getString("token");

                            // A row with id 0 and empty fields is stored with the new token.
                            // getPatientDetails then reads the full record and updates this row.
                            AppUserManager manager = new AppUserManager(0,"","",0,"","","",response.getString("token"));
                            appDatabaseManager.addPatient(manager);

                            getPatientDetails();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                otpLoading.dismiss();
                Toast.makeText(SettingsActivity.this,getResources().getString(R.string.could_not_login),Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                return headers;
            }
        };
        queue.add(jsonRequest);
    }

    /**
     * GETs the new profile's record with the token stored just before and writes it into the local
     * row. On success it calls updateNotiPlayerId and getInterfaceData, in that order.
     */
    public void getPatientDetails(){

        RequestQueue queue = getRequestQueue();
        String URL = appConfigClass.getPatientDetail;

        List<AppUserManager> userManagers = appDatabaseManager.getUserData();

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Login Patient Detail", response.toString());
                        try {

                            rootObj = response.getJSONObject("user");
                            patientId = rootObj.getInt("id"); // for getIdcard detail
                            name = rootObj.getString("fname");
                            email1 = rootObj.getString("email");
                            phno = rootObj.getString("phone");

                            // dob is kept as the raw server text only when it is neither "null"
                            // nor empty; otherwise it is stored as "".
                            dob = rootObj.getString("dob");
                            if(!dob.equalsIgnoreCase("null") && !dob.equalsIgnoreCase("") ){
                                dob = rootObj.getString("dob");
                            }else {
                                dob = "";
                            }

                            int gender = rootObj.getInt("gender");
                            String bloodType = rootObj.getString("blood_group");


                            AppUserManager manager = new AppUserManager(patientId, name, phno, gender, email1, bloodType, dob, AppConfigClass.loginToken);
                            int status = appDatabaseManager.updatePatient(manager);
                            Log.d("Update Status", "" + status);
                            updateNotiPlayerId();
                            getInterfaceData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());

                // The server message is read before the error type is checked. An error with no
                // response body, such as a failed connection, throws first, so it shows no toast
                // at all.
                try {
                    String responseBody = new String( error.networkResponse.data, "utf-8" );
                    JSONObject jsonObject = new JSONObject( responseBody );
                    String message = jsonObject.getString( "message" );

                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(),"Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(),"There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(),"There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return headers;
            }
        };

        queue.add(jsonObjectRequest);

    }

    private void updateNotiPlayerId() {
        RequestQueue queue = getRequestQueue();
        String playerId = appPreference.getString(appConfigClass.playerId,"");
        // Calls the logout endpoint with action=login, so the device's player id is linked to the
        // patientId just loaded. The response is only logged.
        String url = appConfigClass.logout+"?user_id="+patientId+"&type=patient&action=login&player_id="+playerId;

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Login Response", response.toString());
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());

                try {
                    String responseBody = new String( error.networkResponse.data, "utf-8" );
                    JSONObject jsonObject = new JSONObject( responseBody );
                    String message = jsonObject.getString( "message" );

                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(),"Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(),"There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(),"There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return headers;
            }
        };

        queue.add(jsonObjectRequest);

    }

    /**
     * Loads the interface settings for the new profile, sending loggedin_user_id when a local row
     * exists. It stores the language and contact preferences, rebuilds the shared language list
     * and then closes this screen, which ends the switch chain. No Authorization header is sent.
     */
    private void getInterfaceData() {
        appUserManagers = appDatabaseManager.getUserData();
        RequestQueue Queue = getRequestQueue();
        if (appUserManagers.size() > 0) {
            try {
                url = appConfigClass.getInterfaceData+"?interface_id="+appConfigClass.appOrigin+"&loggedin_user_id="+appUserManagers.get(0).getUserId();
            } catch (Exception ex) {
            }
        } else {
            url = appConfigClass.getInterfaceData+"?interface_id="+appConfigClass.appOrigin;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Interface Detail", response.toString());

                try {
                    // Only the first element of the "response" array is used.
                    JSONArray cardArray = response.getJSONArray("response");
                    JSONObject cardObj = cardArray.getJSONObject(0);
                    JSONArray langArray = cardObj.getJSONArray("languages");
                    try {
                        JSONObject langPreObj = cardObj.getJSONObject("lang_preference_obj");
                        String languageCode = langPreObj.getString("code");

                        // Stores the server's language id, language code and interface name in the
                        // same preference keys that the language dialog and changeLanguagePref
                        // use.
                        SharedPreferences.Editor editor = appPreference.edit();
                        editor.putInt("languagePref", cardObj.getInt("lang_preference"));
                        editor.putString("LanguageCode", languageCode);
                        editor.putString("AppName", cardObj.getString("interface_name"));
                        editor.commit();


                        LanguagePreGlobalValue globalclass = (LanguagePreGlobalValue) getApplicationContext();
                        globalclass.setLangPreCode(languageCode);
                        globalclass.setContactPref(cardObj.getInt("contact_preference"));

                        // A new adapter replaces the static one, so any earlier list is dropped.
                        // The single-choice row layout matches the radio list in the language
                        // dialog.
                        arrayAdapter = new ArrayAdapter<LanguageDataModel>(SettingsActivity.this, android.R.layout.select_dialog_singlechoice);



                        if (langArray.length() > 0) {
                            for (int i = 0; i < langArray.length(); i++) {
                                JSONObject langObj = langArray.getJSONObject(i);
                                int id = langObj.getInt("id");
                                String name = langObj.getString("name");
                                String code = langObj.getString("code");
                                // A server language is kept only if its code appears in
                                // apkLanguageVALUES. Those codes are distinct, so each language is
                                // added at most once. For example, a server list of en, fr and hi
                                // gives en and hi.
                                for(int k = 0; k < apkLanguageVALUES.length; k++) {
                                    if (apkLanguageVALUES[k].equals(code) ) {
                                        LanguageDataModel langData = new LanguageDataModel(id, name, code);
                                        arrayAdapter.add(langData);
                                        Log.d("LanguageEauvl:", "LanguageEauvl:" + apkLanguageVALUES[k]);
                                    }
                                }

                            }
                        }
                        // The preference was written a few lines above, so this reads back
                        // languageCode.
                        currentLanguage = appPreference.getString("LanguageCode", languageCode);

                        // Closing here completes the switch, and whatever screen lies below is
                        // shown.
                        finish();

                    } catch (JSONException e) {
                        Log.d("MY_LOG", "ERROR:" + e.getMessage());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Interface Error", error.toString());

                try {
                    String responseBody = new String( error.networkResponse.data, "utf-8" );
                    JSONObject jsonObject = new JSONObject( responseBody );
                    String message = jsonObject.getString( "message" );

                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(),"Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(),"There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(),"There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                return headers;
            }

        };

        Queue.add(jsonObjectRequest);
    }

    /**
     * Logs out the current profile as logout does, with the same endpoint and query. On a true
     * response and a successful delete of the local row it calls privateLogin instead of closing
     * the screen. A network failure shows the logout-failed toast and the chain stops.
     */
    private void logoutPrivate(final int profileNumber, final String userName) {


        List<AppUserManager> userManagers = appDatabaseManager.getUserData();
        int userId =0;
        if(userManagers.size()>0){
            userId = userManagers.get(0).getUserId();
        }

        otpLoading = new ProgressDialog(SettingsActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        otpLoading.setTitle("Switching profile");
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();
        String playerId = sharedPreferences.getString(appConfigClass.playerId,"");

        RequestQueue queue = getRequestQueue();
        String url = appConfigClass.logout+"?user_id="+userId+"&type=patient&action=logout&player_id="+playerId;
        Log.d("Url Url",url);
        Log.d("User Data",""+userId);
        Log.d("User Data",""+playerId);
        JsonObjectRequest logoutRequest = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Patient Logout Response", response.toString());
                otpLoading.dismiss();
                try {
                    // A false response, or a delete that does not return 1, stops the chain
                    // silently with the dialog dismissed.
                    if(response.getBoolean("response")){

                        AppConfigClass.loginToken = "";
                        int  status = appDatabaseManager.deletePatient(userManagers.get(0));
                        Log.d("Delete response",""+status);
                        if(status==1){
                            AppConfigClass.loginToken="";
                            privateLogin(profileNumber, userName);
                        }
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    otpLoading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                otpLoading.dismiss();
                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.could_not_log_you_out), Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        queue.add(logoutRequest);
    }

    //Get user favourite shortcut
    private void getShortcutPref(final int status) {
        // GETs the favourite shortcut categories for the current language and status, and appends
        // each one to HomeTabActivity's shared array and model list. The saved copy in preferences
        // is then what the shortcut editor receives.
        RequestQueue queue = getRequestQueue();
        String url = appConfigClass.getShortcutPref+"?lang="+globalClass.getLangPreCode()+"&status="+status;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("shortcut Response", response.toString());

                        try {

                            JSONArray shortCutArr = response.getJSONArray("response");

                            // A non-empty result also sets HomeTabActivity.isShortCut to true. An
                            // empty result leaves that flag untouched.
                            if(shortCutArr.length()>0){
                                HomeTabActivity.isShortCut = true;
                                for (int i = 0; i < shortCutArr.length(); i++) {

                                    JSONObject shortObj = shortCutArr.getJSONObject(i);

                                    HomeTabShortcutModel shortModel = new HomeTabShortcutModel();
                                    shortModel.setName(shortObj.getString("category"));
                                    shortModel.setId(Integer.toString(shortObj.getInt("id")));
                                    // Ids are appended to the array that onResume emptied. For
                                    // example, a response with ids 3 and 7 saves "[3,7]".
                                    HomeTabActivity.shortcutCatArr.put(shortObj.getInt("id"));
                                    HomeTabActivity.shortcutModels.add(shortModel);
                                }
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("ShortcutPref", HomeTabActivity.shortcutCatArr.toString());
                                editor.commit();

                            } else {
                                // With no shortcuts the reset array is saved, so the preference
                                // becomes "[]" rather than keeping earlier ids.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("ShortcutPref", HomeTabActivity.shortcutCatArr.toString());
                                editor.commit();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Metric Detail.Response", error.toString());
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);

                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);

                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }

    //End

}
