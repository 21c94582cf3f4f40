/*
 * Shows a branded splash screen, refreshes the app's configuration from the server, then opens
 * MainActivity. onCreate sets up the views and applies the stored locale. When a network is
 * active, getInterfaceData fetches the interface record and stores its name, language choice and
 * logo path in shared preferences. It also fills the shared language adapter, requests doctor
 * detail through getDocData and decodeResponse, and picks either the saved logo (getCache) or a
 * download (getImageData). Offline, it goes straight to getImageData with an empty URL. These
 * paths lead to goToHomePage, directly or through the permission result handler, while the
 * preferences file and the saved logo image carry state between launches.
 */
package com.valvavio.patientfacingapp;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between a goToHomePage call and the start of MainActivity.
     */
    private static int SPLASH_TIME_OUT = 1000;

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult acts only
     * on this value.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code checked in onActivityResult, where the permission is rechecked and a toast
     * shown.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    int count = 0;
    /**
     * Only index 0 is checked before saving, so extra entries would be requested but not checked
     * by getImageData or onActivityResult.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Private preferences read across launches: "LanguageCode", "AppName", "LogoPath", "ImageSave"
     * and "languagePref", plus the doctor keys named in AppConfigClass.
     */
    private SharedPreferences appPreference;

    private ImageView splashIcon, splashScreenBg;

    private TextView splashText, splash_loading_text, splashBottomText;

    /**
     * url is the interface request address; logoUrl is the server's logo address, kept so
     * getImageData's error path can retry with it.
     */
    private String url, logoUrl;

    private ProgressBar progressBar;

    private ConstraintLayout splashScreenView;

    private AppDatabaseManager appDatabaseManager;

    private List<AppUserManager> appUserManagers;

    private View loader1, loader2, loader3;

    private JSONObject splashObject;

    private Locale myLocale;

    private String currentLang;

    /**
     * Compared with the requested code in setLocale; an equal code skips the locale change.
     */
    private String currentLanguage = "en";

    private AppConfigClass appConfigClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        splashIcon = findViewById(R.id.splashScreenIcon);

        splashText = findViewById(R.id.splashScreenTextTv);

        progressBar = findViewById(R.id.splashScreenLoader);

        splashScreenView = findViewById(R.id.splashScreenView);

        splash_loading_text = findViewById(R.id.splash_loading_text);

        splashBottomText = findViewById(R.id.splash_bottom_text);

        splashScreenBg = findViewById(R.id.splashScreenBgImage);

        splashScreenView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        appConfigClass = new AppConfigClass();

        appPreference = getApplicationContext().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        appDatabaseManager = new AppDatabaseManager(SplashScreenActivity.this);

        // The bottom credit depends on appOrigin: two particular origin values each show their own
        // line, and any other origin hides the view and clears its text.
        if (appConfigClass.appOrigin.equalsIgnoreCase("1619")) {
            splashBottomText.setVisibility(View.VISIBLE);
            splashBottomText.setText("Powered by AcmeCareHub");
        } else if (appConfigClass.appOrigin.equalsIgnoreCase("1625")) {
            splashBottomText.setVisibility(View.VISIBLE);
            splashBottomText.setText("Technology powered by Acme");
        } else {
            splashBottomText.setVisibility(View.GONE);
            splashBottomText.setText("");
        }

        // Runs before any network work, so the background matches the theme color from the first
        // frame.
        getBackground();

        // The stored code (default "en") is used as the intent extra key; an absent extra leaves
        // currentLanguage null, so setLocale below applies the stored code.
        currentLanguage = getIntent().getStringExtra(appPreference.getString("LanguageCode", "en"));
        setLocale(appPreference.getString("LanguageCode", "en"));

        // Name saved by a previous launch, or empty on the first run, shown until the server
        // answers.
        String appName = appPreference.getString("AppName", "");

        if (isOnline()) {
            Log.d("Interface Data", "!!!!!!!!11");
            splashText.setText(appName);
            getInterfaceData();
        } else {
            Log.d("Go To Home", "!!!!!!!!11");

            splashText.setText(appName);

            // Offline: loadDocDetail swaps its arguments, so this requests an empty URL for
            // "app-logo.png"; when that request fails, getImageData's error path shows the copy
            // saved in the private images folder.
            loadDocDetail("app-logo.png", "");

        }
    }

    /**
     * Builds the interface URL, adding the first stored user's id when one exists; e.g. with
     * appOrigin "X" and user id 42 the query is "?interface_id=X&loggedin_user_id=42".
     */
    private void getInterfaceData() {
        RequestQueue mnetworkQueue = getRequestQueue();

        appUserManagers = appDatabaseManager.getUserData();

        if (appUserManagers.size() > 0) {
            // An exception while reading the user leaves url at any earlier value, which is null
            // on the first call.
            try {
                url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin
                        + "&loggedin_user_id=" + appUserManagers.get(0).getUserId();

            } catch (Exception e) {
            }
        } else {
            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin;
        }

        // Volley delivers this response on the main thread, so the handler may update views
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Interface Detail", response.toString());
                try {
                    // Only the first element of the "response" array is used; a missing
                    // "languages" array throws outside the inner try and ends in loadDefault
                    // through the outer catch.
                    JSONObject jsonObjectResponse = response.getJSONArray("response").getJSONObject(0);
                    JSONArray jsonArray = jsonObjectResponse.getJSONArray("languages");

                    // A JSONException in the name, logo or language fields is logged and skipped,
                    // and the doctor and logo steps below still run.
                    try {

                        splashText.setText(jsonObjectResponse.getString("interface_name"));
                        logoUrl = jsonObjectResponse.getString("logo_url");

                        JSONObject langPrefObj = jsonObjectResponse.getJSONObject("lang_preference_obj");
                        String langCode = langPrefObj.getString("code");

                        // Committed at once so the setLocale call at the end of this block reads
                        // the server's code from preferences.
                        SharedPreferences.Editor editor = appPreference.edit();
                        editor.putInt("languagePref", jsonObjectResponse.getInt("lang_preference"));
                        editor.putString("LanguageCode", langCode);
                        editor.commit();

                        // The application object must be a LanguagePreGlobalValue; any other class
                        // throws ClassCastException, which this inner try does not catch, so it
                        // reaches the outer catch and loadDefault.
                        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) SplashScreenActivity.this.getApplicationContext();
                        languagePreGlobalValue.setLangPreCode(langCode);
                        languagePreGlobalValue.setContactPref(jsonObjectResponse.getInt("contact_preference"));

                        // A fresh adapter replaces the static one each time and keeps only server
                        // languages whose code appears in LoginActivity.apkLanguageVALUES; e.g.
                        // server codes en, fr, de against bundled en, fr yields en and fr. A code
                        // listed twice in the bundled array is added twice.
                        SettingsActivity.arrayAdapter = new ArrayAdapter<LanguageDataModel>(SplashScreenActivity.this, android.R.layout.select_dialog_singlechoice);

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject langJSonObj = jsonArray.getJSONObject(i);
                                int id = langJSonObj.getInt("id");
                                String langName = langJSonObj.getString("name");
                                String code = langJSonObj.getString("code");

                                for (int j = 0; j < LoginActivity.apkLanguageVALUES.length; j++) {
                                    if (LoginActivity.apkLanguageVALUES[j].equals(code)) {
                                        LanguageDataModel languageDataModel = new LanguageDataModel(id, langName, code);
                                        SettingsActivity.arrayAdapter.add(languageDataModel);
                                        Log.d("LanguageEauvl:", "LanguageEauvl:" + LoginActivity.apkLanguageVALUES[j]);
                                    }
                                }
                            }

                        }

                        // Reapplies the locale with the code just committed; langCode is only the
                        // fallback if the key were missing.
                        currentLanguage = getIntent().getStringExtra(appPreference.getString("LanguageCode", langCode));
                        setLocale(appPreference.getString("LanguageCode", langCode));

                    } catch (JSONException e) {
                        Log.d("MY_LOG", "ERROR:" + e.getMessage());
                    }

                    // This editor stays open through the logo branches and is committed at the
                    // end, after any commit made inside loadDefault, so its AppName and LogoPath
                    // values are the ones kept.
                    SharedPreferences.Editor editor = appPreference.edit();
                    editor.putString("AppName", jsonObjectResponse.getString("interface_name"));

                    LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) SplashScreenActivity.this.getApplicationContext();

                    // Doctor detail is requested as type 1 directly, using the interface id and
                    // the application object's language code, which the block above set unless it
                    // failed first.
                    String docCNURl = appConfigClass.getDocDetail + "?id=" + jsonObjectResponse.getString("id") + "&lang=" + languagePreGlobalValue.getLangPreCode();

                    getDocData(docCNURl, 1);

                    String url = appPreference.getString("LogoPath", "");

                    // A new download happens when the server address differs from the stored one,
                    // except when nothing is stored and the server says "default". E.g. stored ""
                    // and server "a.png": LogoPath becomes "a.png" and the image is fetched.
                    if (!(url.equalsIgnoreCase(jsonObjectResponse.getString("logo_url")))
                            && !(url.isEmpty() && jsonObjectResponse.getString("logo_url").equalsIgnoreCase("default"))) {
                        editor.putString("LogoPath", jsonObjectResponse.getString("logo_url"));
                        loadDocDetail("app-logo.png", jsonObjectResponse.getString("logo_url"));
                    } else {
                        // Reaching here means the stored address equals the server's, or nothing
                        // is stored and the server says "default".
                        if (!url.isEmpty()) {

                            // saveToInternalStorage sets ImageSave. When true, getCache reads the
                            // file and downloads only if reading fails.
                            if (appPreference.getBoolean("ImageSave", false)) {
                                getCache("app-logo.png", url);
                            } else {
                                getImageData(url, "app-logo.png");
                            }

                        } else {
                            // "default" with nothing stored shows the app name and keeps LogoPath
                            // empty. Otherwise both addresses are empty, and an empty URL is
                            // requested so the error path can use a saved file.
                            if (jsonObjectResponse.getString("logo_url").equalsIgnoreCase("default")) {
                                loadDefault();

                                editor.putString("LogoPath", "");
                            } else {
                                getImageData("", "app-logo.png");
                            }
                        }
                    }

                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDefault();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure of the interface request ends in loadDefault.
                Log.d("Interface Error", error.toString());

                loadDefault();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Content-Type", "application/json");
                map.put("App-Origin", appConfigClass.appOrigin);

                return map;
            }
        };

        // The request runs asynchronously, so onCreate returns before any response arrives.
        mnetworkQueue.add(jsonObjectRequest);
    }

    /**
     * type selects the decoding in decodeResponse. Type 0 expects a doctors list and chains to a
     * type 1 request, and type 1 expects a user record and stores it. Errors are only logged, so a
     * failure here never affects navigation.
     */
    public void getDocData(String url, final int type) {
        RequestQueue mnetworkQueue = getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                decodeResponse(response, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Content-Type", "application/json");
                map.put("App-Origin", appConfigClass.appOrigin);
                return map;
            }
        };

        mnetworkQueue.add(jsonObjectRequest);
    }

    public void decodeResponse(JSONObject response, int type) {
        // Takes the first doctor's user_id and issues a type 1 request for it, so two requests run
        // in sequence.
        if (type == 0) {
            try {
                // optJSONObject returns null for a missing key; the NullPointerException that
                // follows is caught and logged like any parse error.
                JSONObject resObj = response.optJSONObject("response");

                JSONArray docData = resObj.getJSONArray("doctors");
                JSONObject docObjct = docData.getJSONObject(0);

                LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) getApplicationContext();

                String docCNURl = appConfigClass.getDocDetail + "?id=" + docObjct.getString("user_id") + "&lang=" + languagePreGlobalValue.getLangPreCode();

                getDocData(docCNURl, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 1) {
            try {
                JSONObject resObj = response.optJSONObject("response");

                JSONArray docData = resObj.getJSONArray("user");
                JSONObject docObjct = docData.getJSONObject(0);

                // Stores the first user's fname and id under key names taken from AppConfigClass.
                SharedPreferences.Editor editor = appPreference.edit();
                editor.putString(appConfigClass.docName, docObjct.getString("fname"));
                editor.putString(appConfigClass.docId, docObjct.getString("id"));
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap under the fixed name "app-logo.png" in the app-private "images" directory
     * and records the outcome in ImageSave, which getInterfaceData reads on the next launch. PNG
     * is lossless, so the quality 85 has no effect. Returns the directory path, not the file path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        File mypath = new File(directory, "app-logo.png");

        SharedPreferences.Editor editor = appPreference.edit();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 85, fos);

            editor.putBoolean("ImageSave", true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();

            editor.putBoolean("ImageSave", false);
            editor.commit();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Volley fetches the image first, where 0, 0 means no size limit. On success Glide loads the
     * same URL again at 500x500, and that result is shown and saved. Saving and the move home
     * happen only with storage permission; otherwise the permission is requested and
     * onRequestPermissionsResult continues the flow.
     */
    public void getImageData(final String imageUrl, final String fileName) {
        RequestQueue mnetworkQueue = getRequestQueue();

        ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                Glide.with(getApplicationContext()).load(imageUrl).asBitmap().override(500, 500).into(
                        new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                splashIcon.setImageBitmap(resource);

                                if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                                    saveToInternalStorage(resource);
                                    goToHomePage();
                                } else {
                                    ActivityCompat.requestPermissions(SplashScreenActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                                }
                            }
                        });
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the copy saved in the private "images" folder is shown instead. When
                // that file is missing the download is retried with logoUrl, if the server gave
                // one that differs from this URL, and the retry handles navigation. Otherwise
                // navigation to the home page is posted below.
                try {
                    Log.d("Hello", "*********");

                    ContextWrapper cw = new ContextWrapper(getApplicationContext());

                    File directory = cw.getDir("images", Context.MODE_PRIVATE);

                    File mypath = new File(directory, fileName);

                    // decodeFile throws FileNotFoundException only for a missing file; an
                    // undecodable file yields null, which clears the icon without throwing.
                    Bitmap bitmap = decodeFile(mypath);

                    splashIcon.setImageBitmap(bitmap);

                    Log.d("Doc Name", appPreference.getString(appConfigClass.docName, ""));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The retry uses logoUrl itself, so if it also fails with no saved file the
                    // URLs are equal and the flow falls through to goToHomePage instead of
                    // retrying again.
                    if (logoUrl != null && !logoUrl.equals(imageUrl)) {
                        Log.d("logoUrl", logoUrl);
                        loadDocDetail(fileName, logoUrl);
                        return;
                    }
                }

                goToHomePage();
            }
        });

        mnetworkQueue.add(imageRequest);
    }

    /**
     * Argument order is swapped relative to getImageData: file name first, URL second.
     */
    private void loadDocDetail(String imgPath, String logoPath) {
        getImageData(logoPath, imgPath);
    }

    /**
     * All requests here share the queue held by the AppImageRequest singleton, built from the
     * application context.
     */
    private RequestQueue getRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }

    /**
     * Opening throws FileNotFoundException for a missing file, which callers use to pick a
     * fallback; the stream is closed in finally even when decoding fails.
     */
    private Bitmap decodeFile(File file) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the saved logo and navigates; any exception, including a missing file, falls back to
     * downloading logoPath into the same file name.
     */
    private void getCache(String imgPath, String logoPath) {
        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());

            File directory = cw.getDir("images", Context.MODE_PRIVATE);

            File mypath = new File(directory, imgPath);

            Log.d("Image File NAme", imgPath);

            Bitmap bitmap = decodeFile(mypath);

            splashIcon.setImageBitmap(bitmap);

            goToHomePage();

        } catch (Exception e) {
            e.printStackTrace();

            getImageData(logoPath, imgPath);
        }
    }

    /**
     * The Handler binds to the calling thread's looper. Each call posts its own delayed start of
     * MainActivity and then finishes this activity, so back navigation does not return to the
     * splash screen.
     */
    private void goToHomePage() {
        /**
         * Showing splash screen for a time period specified by SPLASH_TIME_OUT variable
         * After SPLASH_TIME_OUT it will move on to the Main activity
         * */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity

                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // allgranted starts false and is cleared at the first denial, so an empty result array
        // also counts as not granted; e.g. [GRANTED, DENIED] gives false.
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                try {
                    // Saves whatever bitmap the icon shows; a non-bitmap or empty drawable throws
                    // and is ignored. Both outcomes continue to the home page.
                    saveToInternalStorage(((BitmapDrawable) splashIcon.getDrawable()).getBitmap());
                } catch (Exception e) {
                }
                goToHomePage();
            } else {
                goToHomePage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Rechecks only the first permission and shows a toast when it is granted; nothing else
        // changes.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You Have All The Permission", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * True when an active network exists and is connected or connecting; no request is made to
     * check it.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Fallback for failed or unusable interface data: shows and stores the bundled app name, then
     * starts the timed move to the home page.
     */
    private void loadDefault() {
        splashText.setText(R.string.app_name);

        SharedPreferences.Editor editor = appPreference.edit();
        editor.putString("AppName", getResources().getString(R.string.app_name));
        editor.commit();

        goToHomePage();
    }

    /**
     * When lang differs from currentLanguage, sets the resource configuration's locale and reloads
     * the loading text from the new resources; an equal code only shows a toast. currentLanguage
     * is not updated here.
     */
    public void setLocale(String lang) {
        if (!lang.equals(currentLanguage)) {
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            splash_loading_text.setText(getResources().getString(R.string.common_loading));
        } else {
            Toast.makeText(SplashScreenActivity.this, "Language already selected!", Toast.LENGTH_SHORT).show();
        }
    }

    private void getBackground() {
        // "%X" prints the ARGB int as unsigned uppercase hex without padding, so an opaque color
        // such as 0xFF3D5AFE becomes "#FF3D5AFE". The chain maps such strings to backgrounds and
        // leaves the image unchanged when none matches.
        String hexColor = String.format("#%X", ContextCompat.getColor(this, R.color.colorPrimary));
        Log.d("Color", hexColor);

        if (hexColor.equalsIgnoreCase("#FF00CAAB")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_aqua));

        } else if (hexColor.equalsIgnoreCase("#FF3D5AFE")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_blue));

        } else if (hexColor.equalsIgnoreCase("#FF795548")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_brown));

        } else if (hexColor.equalsIgnoreCase("#FF006968")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_forest));

        } else if (hexColor.equalsIgnoreCase("#FF5C687C")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_grey));

        } else if (hexColor.equalsIgnoreCase("#FFFFEA00")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_lemon));

        } else if (hexColor.equalsIgnoreCase("#FFAEE406")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_lime));

        } else if (hexColor.equalsIgnoreCase("#FFF57C00")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_orange));

        } else if (hexColor.equalsIgnoreCase("#FF8130FF")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_purple));

        } else if (hexColor.equalsIgnoreCase("#FFFF1744")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_ruby));

        } else if (hexColor.equalsIgnoreCase("#FF30BCFF")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_sky));

        } else if (hexColor.equalsIgnoreCase("#FFDDD")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_white));

        } else if (hexColor.equalsIgnoreCase("#FF000")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_black));

        } else if (hexColor.equalsIgnoreCase("#FFE8B00A")) {
            splashScreenBg.setImageDrawable(getResources().getDrawable(R.drawable.splash_bg_yellow));

        }

    }
}
