/*
 * Runs the patient app's home screen. It shows a Home tab and an assistant tab over a three-page
 * ViewPager, and adds a Library tab when the menu service or the SQLite cache lists one. onCreate
 * restores a saved login token into the AppConfigClass statics, starts OneSignal, posts the
 * installed version code to ask about updates, registers HomeBroadCastReceiver and requests the
 * tab menu. Each onResume re-registers the receiver and refetches patient details and interface
 * data; the interface data can prompt for a language or apply one. A language change is posted to
 * the server and then applied by restarting this activity. Every request except the player-id post
 * goes through one lazily created Volley queue, which onDestroy stops.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. It hosts the Home and assistant tabs and an optional Library tab over a
 * ViewPager. It starts
 * OneSignal and observes its subscription changes, checks for a newer app version, and loads
 * interface and language settings from the server.
 */
public class MainActivity extends AppCompatActivity implements OSSubscriptionObserver {

    /**
     * Instance holding the endpoint URLs and the App-Origin value that every request here reads;
     * the login token and patient id are static members of the same class and are shared app-wide.
     */
    private AppConfigClass appConfigClass;
    private Menu menu;
    private Locale myLocale;
    private String currentLang;

    /**
     * Static, so it always refers to the tab layout of the most recently created instance; the
     * getTabMenu response callback appends the Library tab through it.
     */
    public static TabLayout tabLayout;
    /**
     * Set to true only by the online menu response when it lists a Library entry, and never reset
     * in this class; the offline cache path does not set it.
     */
    public static boolean isTabLibrary;

    /**
     * Filled by onOSSubscriptionChanged just before sendPlayerId puts both values into the request
     * body.
     */
    private String notiPlayerId, notiPushNoti;
    private SharedPreferences appPreference;
    private SharedPreferences appSharedPref;
    /**
     * Source of the cached login and menu rows; read in onCreate, getTabMenu, getPatientDetail and
     * getInterfaceData.
     */
    private AppDatabaseManager appDatabaseManager;
    /**
     * Reassigned on every getInterfaceData call, and that call's response callback reads this
     * field, so it sees whichever list was loaded last.
     */
    private List<AppUserManager> appUserManagers;
    /**
     * Holds the application context rather than the activity, so it stays valid after this screen
     * is destroyed.
     */
    public static Context mainActivityContext;

    private JSONObject mainActivityObject;

    /**
     * Spinner shown only while a share is in progress; dismissShareLoader and the success path
     * close it.
     */
    private ProgressDialog loaderDialog;
    /**
     * Set by the Share menu item so that the next getInterfaceData shows the loader and, once it
     * succeeds, calls shareAppLink; it is cleared again on success and on failure.
     */
    private boolean isToShare = false;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy; null until the first
     * request.
     */
    private RequestQueue interfaceRequestQueue;
    /**
     * Saved in onCreate so onResume can register the receiver again with the same action and
     * category after onPause removed it.
     */
    private IntentFilter homeIntentFilter;
    /**
     * Set by onPause and cleared by onResume, so the receiver is registered again only after it
     * has been removed.
     */
    private boolean isReceiverPaused = false;

    /**
     * Language code chosen in the prompt or applied automatically; changeLanguagePref's success
     * callback passes it to setLocale, so it must be set before that call.
     */
    private String selectedLanguageCode;
    private String url;
    /**
     * Overwritten by setLocale with the language of the current resource configuration before the
     * comparison.
     */
    private String currentLanguage = "en";

    /**
     * Create broadcast object to register user defined broadcast
     */
    private HomeBroadCastReceiver homeBroadCastReceiver;

    /**
     * This is user defined broadcast name
     */
    public static final String CUSTOM_BROADCAST_ACTION = "com.valvavio.patientfacingapp.HomeBroadCastReceiver";

    /**
     * Shared Preference Object
     */
    private SharedPreferences sharedPreferences;

    /**
     * Filled from the interface response and used only when building the share text; this field
     * appName is separate from the final local of the same name in onCreate.
     */
    private String androidLink, appName;
    /**
     * Zero makes shareAppLink add the sideloading note; any other value leaves it out.
     */
    private int playstoreStatus = 0;

    LanguagePreGlobalValue globalClass;

    public int oneSignalInitiated = 0;

    public int getSelectedLangPref;
    /**
     * Guard that stops repeated interface responses from stacking language dialogs: it is set to 1
     * before the prompt opens and back to 0 once a language is chosen.
     */
    public int languagePopupFlag = 0;
    Resources res;

    /**
     * Builds the screen in a fixed order: preferences and database, login restore, push setup, the
     * version check, the receiver, then the tabs and pager, and last the tab menu request, which
     * may append a third tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appConfigClass = new AppConfigClass();
        mainActivityContext = getApplicationContext();
        res = getResources();

        // These three fields read the same private preferences file; AppName, LanguageCode,
        // languagePref and the pending library keys are all read and written there.
        appSharedPref = getApplicationContext().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE); //0 - Private access shared pref
        appDatabaseManager = new AppDatabaseManager(this);
        appPreference = getApplicationContext().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);
        homeBroadCastReceiver = new HomeBroadCastReceiver();
        globalClass = (LanguagePreGlobalValue) getApplicationContext();

        // The value is read once here and captured by the tab listener. Returning to Home
        // therefore shows the name as it was at creation, and a name saved later by
        // changeLanguagePref is shown only after the activity is created again.
        final String appName = appPreference.getString("AppName", "");
        if (appName.equalsIgnoreCase("")) {
            getSupportActionBar().setTitle(R.string.app_name);
        } else {
            getSupportActionBar().setTitle(appName);
        }

        // A user may still be logged in from a previous session
        List<AppUserManager> userData = appDatabaseManager.getUserData();
        // Only the first cached user row is used. Its token and id go into the statics that every
        // authorised request and the login checks below read.
        if (userData.size() > 0) {
            AppConfigClass.loginToken = userData.get(0).getToken();
            AppConfigClass.patientId = userData.get(0).getUserId();
            Log.d("Login Token", "loaded");
        }

        // One Signal
        OneSignal.startInit(MainActivity.this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new AppNotificationOpenHandler(MainActivity.this))
                .setNotificationReceivedHandler(new AppNotificationReceivedHandler(MainActivity.this))
                .init();
        // From here OneSignal calls onOSSubscriptionChanged, which forwards a new subscription to
        // the server.
        OneSignal.addSubscriptionObserver(this);

        // Check App Version & if New Version is there show Update Dialog
        int versionCode = 0;
        // If the package lookup fails, the update check is skipped and startup goes on.
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            Log.d("App Version", versionCode + "");
            getNewAppVersion(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Receiver for the home broadcasts
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CUSTOM_BROADCAST_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered for the custom action with the default category; getTabMenu broadcasts to it
        // after it has read the online menu.
        registerReceiver(homeBroadCastReceiver, intentFilter);
        // The filter is kept because onResume has to register the receiver again after onPause
        // removed it.
        homeIntentFilter = intentFilter;

        tabLayout = findViewById(R.id.tab_layout);
        // Home is always the first tab and the assistant the second. getTabMenu may append Library
        // later, from the server or from the SQLite cache.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.common_home)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.assistant_page_header)));
        int unselectedColor = Color.parseColor("#727272");

        tabLayout.setTabTextColors(unselectedColor, getResources().getColor(R.color.colorPrimary));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        // A limit of two pages on each side keeps all three pages of this adapter alive, so moving
        // between tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // The adapter always reports three pages, whether or not getTabMenu later appends the
        // Library tab.
        final TabPageAdapter adapter = new TabPageAdapter
                (getSupportFragmentManager(), 3);
        viewPager.setAdapter(adapter);
        // Keeps the tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Moves the pager only while online. Offline, the no-connection dialog is shown and the
        // pager stays on its current page even though the tab indicator has already moved.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                final String loginToken = AppConfigClass.loginToken;
                if (globalClass.isOnline()) {
                    viewPager.setCurrentItem(tab.getPosition());
                    Log.d("Tab Selected", tab.getPosition() + "");

                    // Each position sets its own title. Position 0 also hides the soft keyboard,
                    // position 1 asks for a login if none is stored, and position 2 does both.
                    if (tab.getPosition() == 0) {

                        if (appName.equalsIgnoreCase("")) {
                            getSupportActionBar().setTitle(R.string.app_name);
                        } else {
                            getSupportActionBar().setTitle(appName);
                        }
                        // The keyboard is hidden only when some view in the window has focus,
                        // because the token comes from that view.
                        View view = MainActivity.this.getWindow().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                    } else if (tab.getPosition() == 1) {

                        // the name / title
                        getSupportActionBar().setTitle(getResources().getString(R.string.assistant_page_header));

                        // login
                        if (loginToken != null && !loginToken.equals("")) {

                        } else {
                            Intent LoginPage_intent = new Intent(MainActivity.this, LoginActivity.class);
                            LoginPage_intent.putExtra("CallingActivity", "MainActivity");
                            startActivity(LoginPage_intent);
                        }
                    } else if (tab.getPosition() == 2) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.common_library));

                        View view = MainActivity.this.getWindow().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }


                        // Same login rule as the assistant tab: an empty or null token opens
                        // LoginActivity.
                        if (loginToken != null && !loginToken.equals("")) {

                        } else {
                            Intent LoginPage_intent = new Intent(MainActivity.this, LoginActivity.class);
                            LoginPage_intent.putExtra("CallingActivity", "MainActivity");
                            startActivity(LoginPage_intent);
                        }
                    }
                } else {
                    globalClass.noInternetConnection.showDialog(MainActivity.this);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Called after the listener is set, so a Library tab appended later gets the same
        // selection handling.
        getTabMenu();
    }

    /**
     * Works by item position: item 0 is the share icon, tinted white, and item 1 is the profile
     * item. Item 1's title reads login or profile depending on whether a token is stored.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        MenuItem profile = menu.getItem(1);
        profile.setTitle(getResources().getString(R.string.common_login));
        Drawable shareImg = menu.getItem(0).getIcon();
        // mutate gives this icon its own drawable state, so the white tint does not change other
        // users of the same drawable resource.
        shareImg.mutate();
        shareImg.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        if (AppConfigClass.loginToken != null && !AppConfigClass.loginToken.equalsIgnoreCase("")) {
            profile.setTitle(getResources().getString(R.string.common_profile));
        }
        // Kept so onResume can retitle the profile item after a login or logout on another screen.
        this.menu = menu;

        return true;
    }

    /**
     * Runs on every return to the screen. It re-registers the receiver if it was paused, opens a
     * pending library article, refreshes the patient and interface data, and sets the profile
     * title again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isReceiverPaused) {
            registerReceiver(homeBroadCastReceiver, homeIntentFilter);
            isReceiverPaused = false;
        }

        // Open a pending library article
        if (!sharedPreferences.getString("LibraryViewActivity", "").equalsIgnoreCase("")) {
            Intent libviewIntent = new Intent(this, LibraryViewActivity.class);
            libviewIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            libviewIntent.putExtra("article_id", sharedPreferences.getInt("article_id", 0));
            startActivity(libviewIntent);
        }

        // Both requests are sent on every resume. getPatientDetail can clear the stored login, and
        // getInterfaceData can open the language prompt.
        getPatientDetail();
        getInterfaceData();
        if (menu != null) {

            // The menu is invalidated and the stored item retitled directly as well, so the label
            // is right before the menu is rebuilt.
            invalidateOptionsMenu();
            MenuItem profile = menu.getItem(1);
            profile.setTitle(getResources().getString(R.string.common_login));

            if (AppConfigClass.loginToken != null && !AppConfigClass.loginToken.equalsIgnoreCase("")) {
                profile.setTitle(getResources().getString(R.string.common_profile));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Profile opens LoginActivity when no token is stored and SettingsActivity when one
            // is; offline it shows only the no-connection dialog.
            case R.id.menuHomeProfile:
                //Patient Profile Page
                final String loginToken = AppConfigClass.loginToken;
                if (globalClass.isOnline()) {
                    if (loginToken == null || loginToken.equals("")) {
                        Intent LoginPage_intent = new Intent(MainActivity.this, LoginActivity.class);
                        LoginPage_intent.putExtra("CallingActivity", "MainActivity");
                        startActivity(LoginPage_intent);
                    } else {
                        Intent PatientProfile_intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(PatientProfile_intent);
                    }
                } else {
                    globalClass.noInternetConnection.showDialog(MainActivity.this);
                }
                return true;

            // Sharing waits for fresh interface data: isToShare makes getInterfaceData show a
            // loader and call shareAppLink once the app name and link have arrived.
            case R.id.menuHomeShare:
                if (globalClass.isOnline()) {
                    isToShare = true;
                    getInterfaceData();
                } else {
                    globalClass.noInternetConnection.showDialog(MainActivity.this);
                }
                // Share falls through to the superclass call, while Profile returns true directly.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Online, it asks the menu service, in the current language, which menus this interface has.
     * Offline, it reads the menu string cached in SQLite for this origin. Either path appends the
     * Library tab after Home and the assistant tab.
     */
    private void getTabMenu() {

        if (isOnline()) {
            final LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());

            // For example, a language code of "en" gives the menu URL followed by
            // "?type=patient&lang=en".
            String url = appConfigClass.getMenuData + "?type=patient&lang=" + languagePreGlobalValue.getLangPreCode();

            final RequestQueue requestQueue = getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray menuArray = response.getJSONArray("menuItem");
                                for (int i = 0; i < menuArray.length(); i++) {
                                    // optJSONObject returns null when an entry has no
                                    // interface_menu object; the getString call below then throws,
                                    // and the catch ends the loop with no broadcast.
                                    JSONObject menuObject = menuArray.getJSONObject(i).optJSONObject("interface_menu");
                                    String menuId = menuObject.getString("id");

                                    // A Library tab is appended for each entry whose id is "5", so
                                    // a response that lists that id twice adds two tabs.
                                    if (menuId.equalsIgnoreCase("5")) {
                                        isTabLibrary = true;
                                        Log.d("Menu ITem", menuObject.getString("menu"));
                                        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.common_library)));
                                    }
                                }
                                // Sent only after the whole menu array has been read, and it tells
                                // the receiver that the home tab can update.
                                Intent intent = new Intent(CUSTOM_BROADCAST_ACTION);
                                intent.putExtra("Activity", "HomeTab");
                                sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Menu Error.Response", error.toString());
                            // Every listed Volley error type shows the same slow-connection toast;
                            // any other error type is only logged.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                // Menu requests carry the origin header only, with no Authorization header.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("App-Origin", appConfigClass.appOrigin);
                    return headers;
                }
            };
            requestQueue.add(jsonObjectRequest);
        } else {
            // Add The Tab From Sqlite data
            List<AppDocServiceManager> docServiceManagers = appDatabaseManager.getMenuItem(appConfigClass.appOrigin);
            if (docServiceManagers.size() > 0) {
                String[] menuItems = docServiceManagers.get(0).getMenuItem().split(":"); // Split the menu item string using :
                for (int i = 0; i < menuItems.length; i++) {
                    if (menuItems[i].equalsIgnoreCase("Library")) {
                        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.common_library)));
                    }
                }
            }
        }
    }

    /**
     * Posts the OS name and the version code as a string, for example
     * {"os":"android","version":"12"}, and shows the update dialog when the server returns a URL.
     */
    private void getNewAppVersion(final int versionCode) {

        String appUrl = appConfigClass.checkNewAppVersion;
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", "android");
            jsonObject.put("version", versionCode + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, appUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing key throws and is caught. The literal text "null", which org.json
                    // returns for a JSON null, means no update. Any other value is treated as the
                    // download URL.
                    if (response.getString("response") != null && !response.getString("response").equalsIgnoreCase("null")) {
                        // Passing false keeps the Later button, which only closes the dialog.
                        showUpdateDialog(response.getString("response"), false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("App Version Error", error.toString());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };


        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Builds a non-cancelable dialog with Later and Update buttons. With isRemoveNow true, Later
     * becomes a Cancel button that also closes this activity.
     */
    private void showUpdateDialog(final String url, boolean isRemoveNow) {
        try {
            LayoutInflater li = LayoutInflater.from(MainActivity.this);
            View promptsView = li.inflate(R.layout.app_update_dialog, null);

            AlertDialog.Builder alertUpdateDialog = new AlertDialog.Builder(MainActivity.this);
            alertUpdateDialog.setView(promptsView);
            final EditText userInput = (EditText) promptsView
                    .findViewById(R.id.confirmApplyCouponTv);


            // With cancel disabled, back and outside taps do not close it; only one of the two
            // buttons does.
            alertUpdateDialog.setCancelable(false);
            final AlertDialog updateDialog = alertUpdateDialog.create();

            LinearLayout updateLater = promptsView.findViewById(R.id.updateLater);
            LinearLayout updateNow = promptsView.findViewById(R.id.updateNow);
            ImageView cancelDialogIv = promptsView.findViewById(R.id.updateLaterIcon);
            ImageView update = promptsView.findViewById(R.id.updateNowIcon);
            final TextView updateLaterTv = promptsView.findViewById(R.id.updateLaterText);
            TextView updateHeader = promptsView.findViewById(R.id.updateHeaderText);

            cancelDialogIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            update.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);


            if (isRemoveNow) {
                updateLaterTv.setText(getResources().getString(R.string.common_cancel));
                cancelDialogIv.setImageResource(R.drawable.ic_close);
                cancelDialogIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                updateHeader.setText(getResources().getString(R.string.app_update_message));
            }

            updateLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    updateDialog.dismiss();
                    // The button's action is chosen by comparing its label to the Cancel string,
                    // so only the isRemoveNow form finishes the activity.
                    if (updateLaterTv.getText().toString().equalsIgnoreCase(getResources().getString(R.string.common_cancel))) {
                        MainActivity.this.finish();
                    }

                }
            });

            updateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // First tries a fixed browser component by its package and class name. If
                        // no such activity exists, the catch sends a plain ACTION_VIEW for the URL
                        // to any app that can handle it.
                        Intent install = new Intent(Intent.ACTION_MAIN);
                        install.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                        install.addCategory(Intent.CATEGORY_LAUNCHER);
                        install.setData(Uri.parse(url));
                        startActivity(install);

                    } catch (ActivityNotFoundException anfe) {
                        Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(install);
                    }
                }
            });

            // show it
            updateDialog.show();
        } catch (Exception ee) {

        }
    }

    /**
     * Acts only on the change from not subscribed to subscribed. It stores the new player id under
     * the key held in appConfigClass.playerId and sends it with user id 0.
     */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        if (!stateChanges.getFrom().getSubscribed() &&
                stateChanges.getTo().getSubscribed()) {
            notiPlayerId = stateChanges.getTo().getUserId();
            notiPushNoti = stateChanges.getTo().getPushToken();
            SharedPreferences.Editor sharedPreferences = appPreference.edit();
            sharedPreferences.putString(appConfigClass.playerId, notiPlayerId);
            sharedPreferences.apply();

            Log.d("Login Sending Push", "**************");
            sendPlayerId(0);
        }
        Log.d("Login Debug", "onOSPermissionChanged: " +
                stateChanges);

    }

    //Send the notification player id to the server
    public void sendPlayerId(final int userId) {

        // OneSignal may call back after this screen is destroyed, so the player id goes through
        // the application-wide queue, which is never stopped.
        RequestQueue requestQueue = AppImageRequest.getInstance(this).getRequestQueue();
        String url = appConfigClass.insertNotiPlayerId;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId",userId);
            jsonObj.put("playerId",notiPlayerId);
            jsonObj.put("pushToken",notiPushNoti);
        }catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Login Notify Json",jsonObj.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Notification Detail", response.toString());

                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Notification Error", error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Uses ConnectivityManager directly and counts a connection that is still coming up as online;
     * the tab listener and menu use globalClass.isOnline instead.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    //Get Current Patient Details
    private void getPatientDetail() {

        RequestQueue requestQueue = getRequestQueue();
        String url = appConfigClass.getPatientDetail;
        // Read before the request is sent, so the error callback deletes the row that existed at
        // that moment.
        final List<AppUserManager> appUserManagers = appDatabaseManager.getUserData();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Detail Response", response.toString());
                        try {
                            JSONObject userObject = response.getJSONObject("user");
                            AppConfigClass.patientId = userObject.getInt("id");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Library Error.Response", error.toString());
                        // Throwable.toString returns only the class name when the message is null,
                        // so this equality holds only for an auth failure that has no message.
                        if (error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
                            AppConfigClass.loginToken = "";
                            AppConfigClass.patientId = 0;
                            if (appUserManagers.size() > 0) {
                                appDatabaseManager.deletePatient(appUserManagers.get(0));
                            }
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {

                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the interface URL, adding the logged-in user id when a cached user exists, and
     * fetches the interface settings. The response stores the language preference, updates the
     * global language and contact settings, and keeps the share fields. For a logged-in user who
     * has not chosen a language, it then prompts or applies one.
     */
    private void getInterfaceData() {
        RequestQueue requestQueue = getRequestQueue();
        appUserManagers = appDatabaseManager.getUserData();
        if (appUserManagers.size() > 0) {
            try {
                // For example, origin X and user 42 give the interface URL followed by
                // "?interface_id=X&loggedin_user_id=42"; the url field is overwritten on each
                // call.
                url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin + "&loggedin_user_id=" + appUserManagers.get(0).getUserId();
            } catch (Exception e) {

            }

        } else {
            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin;
        }
        if (isToShare) {
            loaderDialog = new ProgressDialog(this);
            loaderDialog.setMessage(getResources().getString(R.string.app_share_message));
            loaderDialog.setTitle(getResources().getString(R.string.app_share_title));
            loaderDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loaderDialog.setCancelable(false);
            loaderDialog.show();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Interface Detail", response.toString());
                        try {
                            // Only the first element of the response array is read, and a missing
                            // array throws into the outer catch.
                            JSONObject jsonObject = response.getJSONArray("response").getJSONObject(0);
                            JSONArray languagesArray = jsonObject.getJSONArray("languages");

                            try {
                                String codeObject = jsonObject.getJSONObject("lang_preference_obj").getString("code");
                                SharedPreferences.Editor editor = appPreference.edit();
                                editor.putInt("languagePref", jsonObject.getInt("lang_preference"));
                                editor.putString("LanguageCode", codeObject);
                                // commit writes synchronously, so the new language code is already
                                // on disk before the prompt or auto-apply below reads it.
                                editor.commit();

                                if (appUserManagers.size() > 0) {
                                    // With more than one language, a user who has no preference
                                    // sees the prompt once. With only one, the first entry of
                                    // SettingsActivity.arrayAdapter is saved and sent without
                                    // asking, which needs that adapter to hold entries already.
                                    if (languagesArray.length() > 1) {
                                        int langPrefFlag = jsonObject.getInt("patient_lang_preference");
                                        if (langPrefFlag == 0) {
                                            // Ask the user for a language preference
                                            if (languagePopupFlag == 0) {
                                                languagePopupFlag = 1;
                                                userLanguagePrompt();
                                            }
                                        }
                                    } else {
                                        int langPrefFlag = jsonObject.getInt("patient_lang_preference");
                                        if (langPrefFlag == 0) {
                                            // Update the language preference
                                            editor.putInt("languagePref", SettingsActivity.arrayAdapter.getItem(0).getId());
                                            editor.putString("LanguageCode", SettingsActivity.arrayAdapter.getItem(0).getCode());
                                            editor.commit();
                                            LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
                                            languagePreGlobalValue.setLangPreCode(SettingsActivity.arrayAdapter.getItem(0).getCode());
                                            selectedLanguageCode = SettingsActivity.arrayAdapter.getItem(0).getCode();
                                            changeLanguagePref(SettingsActivity.arrayAdapter.getItem(0).getId());
                                        }
                                    }
                                }

                                // Runs after the branch above, so the global code ends up as the
                                // server's lang_preference_obj code even when the auto-apply path
                                // set it a moment earlier.
                                LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
                                languagePreGlobalValue.setLangPreCode(codeObject);
                                languagePreGlobalValue.setContactPref(jsonObject.getInt("contact_preference"));
                                androidLink = jsonObject.getString("android_link");
                                playstoreStatus = jsonObject.getInt("playstore_status");
                                appName = jsonObject.getString("interface_name");
                                // The share sheet opens only after android_link, playstore_status
                                // and interface_name have been read, so the message holds current
                                // values.
                                if (isToShare) {
                                    loaderDialog.dismiss();
                                    shareAppLink();
                                }

                            } catch (JSONException e) {
                                Log.d("MY_LOG", "ERROR:" + e.getMessage());
                                dismissShareLoader();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissShareLoader();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Interface Error", error.toString());
                        dismissShareLoader();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Does nothing unless a share is in progress. Clearing the flag stops the next resume from
     * showing the loader again.
     */
    private void dismissShareLoader() {
        if (isToShare) {
            if (loaderDialog != null) {
                loaderDialog.dismiss();
            }
            isToShare = false;
        }
    }

    /**
     * Builds a plain-text invite from the interface name and Android link and offers it through
     * the system chooser. A playstore status of 0 adds the sideloading instructions.
     */
    private void shareAppLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        // Cleared before building the message so that later interface refreshes from onResume do
        // not share again.
        isToShare = false;
        String appShareMessage = "Hey ! I downloaded the " + appName + " (mobile app), a secure app for appointment booking,\n" +
                " video consults, health articles, record-sharing and more.\n" +
                "\nYou can download it by clicking on the following link: \n" + androidLink + "\n";
        String howToInstall = "";
        if (playstoreStatus == 0) {
            howToInstall = appShareMessage + "\nNote: This app has to be sideloaded on your phone, so if asked, go to your phone's security \nsettings and check \"Install from outside/unknown sources\" to allow download.";
        } else {
            howToInstall = appShareMessage;
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, "App Link");
        intent.putExtra(Intent.EXTRA_TEXT, howToInstall);
        startActivity(Intent.createChooser(intent, "Share App Link"));
    }

    /**
     * Shows a non-cancelable list from SettingsActivity.arrayAdapter. The choice is saved to
     * preferences and the global language, then sent through changeLanguagePref, which applies the
     * locale once the server accepts it.
     */
    public void userLanguagePrompt() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_language);
        builder.setCancelable(false);

        builder.setTitle(getResources().getString(R.string.select_language));
        // The saved preference from before the choice, or -1 when none exists, is kept for
        // comparison with the picked item.
        getSelectedLangPref = sharedPreferences.getInt("languagePref",-1);

        builder.setAdapter(SettingsActivity.arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
                sharedPreferenceEditor.putInt("languagePref", SettingsActivity.arrayAdapter.getItem(which).getId());
                sharedPreferenceEditor.putString("LanguageCode", SettingsActivity.arrayAdapter.getItem(which).getCode());
                sharedPreferenceEditor.commit();

                LanguagePreGlobalValue languagePreGlobalValue = ((LanguagePreGlobalValue) getApplicationContext());
                languagePreGlobalValue.setLangPreCode(SettingsActivity.arrayAdapter.getItem(which).getCode());

                // Both branches keep the chosen code, send its id, close the dialog and reset
                // languagePopupFlag so a later response can prompt again.
                if (SettingsActivity.arrayAdapter.getItem(which).getId() == getSelectedLangPref) {

                    selectedLanguageCode = SettingsActivity.arrayAdapter.getItem(which).getCode();
                    changeLanguagePref(SettingsActivity.arrayAdapter.getItem(which).getId());
                    dialog.dismiss();
                    languagePopupFlag = 0;

                } else {
                    selectedLanguageCode = SettingsActivity.arrayAdapter.getItem(which).getCode();
                    changeLanguagePref(SettingsActivity.arrayAdapter.getItem(which).getId());
                    dialog.dismiss();
                    languagePopupFlag = 0;
                }
            }
        });

        builder.show();
    }

    /**
     * Posts the chosen language id under the key lang_code while a blocking loader is shown.
     * Success reads the interface name from response.interface_data, applies selectedLanguageCode
     * with setLocale and saves the name as AppName.
     */
    public void changeLanguagePref(final int langId) {

        RequestQueue requestQueue = getRequestQueue();
        String url = appConfigClass.changeLanguagePreferrence;
        Log.d("UpdatePreferrence", "*********");
        final ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getResources().getString(R.string.common_please_wait_loading_message));
        loader.setTitle(getResources().getString(R.string.changing_language));
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setCancelable(false);
        loader.show();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("lang_code", langId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("status Obj", jsonObj.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Status response ", response.toString());

                        try {
                            loader.dismiss();
                            // An empty response object only closes the loader, leaving the locale
                            // and AppName as they were.
                            if (response.length() > 0) {

                                String interface_name = response.getJSONObject("response").getJSONObject("interface_data").getString("name");

                                // Restart the activity with the selected locale
                                setLocale(selectedLanguageCode);

                                Log.d("INTERFACE_NAME ", interface_name);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("AppName", interface_name);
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

                        try {
                            // Every listed Volley error type shows the slow-connection toast. The
                            // loader is dismissed for any error type, and the try keeps a failure
                            // here from escaping the callback.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            }
                            loader.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Does nothing when the code already matches the configured language, for example "en" against
     * "en". Otherwise it updates the resource configuration and starts a new instance with
     * CLEAR_TASK and NEW_TASK, so the whole task is rebuilt in the new language.
     */
    public void setLocale(String lang) {
        //Check if locale is different from app's actual language
        currentLanguage = getResources().getConfiguration().locale.getLanguage();
        if(!lang.equals(currentLanguage)){
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(this, MainActivity.class);
            refresh.putExtra(currentLang, lang);
            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refresh);
            finish();
        }
    }

    /**
     * Stops only this activity's own queue; the player-id request goes through a different queue.
     * The unregister is wrapped because onPause normally removed the receiver already, and Android
     * throws when a receiver is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interfaceRequestQueue != null) {
            interfaceRequestQueue.stop();
        }
        try {
            unregisterReceiver(homeBroadCastReceiver);
        } catch (Exception e) {

        }

    }

    /**
     * Created once per activity instance on first use, so each screen instance reuses one queue
     * until onDestroy stops it.
     */
    private RequestQueue getRequestQueue() {
        if (interfaceRequestQueue == null) {
            interfaceRequestQueue = Volley.newRequestQueue(this);
        }
        return interfaceRequestQueue;
    }

    //Unregister the receiver when the activity is no longer in the foreground
    @Override
    protected void onPause() {
        super.onPause();
        // Marks the receiver as removed so that onResume registers it again with the saved filter.
        isReceiverPaused = true;
        try {
            // Failures are ignored, for example when the receiver is not registered at this point.
            unregisterReceiver(homeBroadCastReceiver);
        } catch (Exception e) {

        }
    }
}
