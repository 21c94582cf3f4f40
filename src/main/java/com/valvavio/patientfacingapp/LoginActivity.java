/*
 * Runs the sign-in, sign-up and password-reset screens as three panels in one activity, shown and
 * hidden by visibility, and sends every step to the server as a JSON request on one shared Volley
 * queue. A successful login or final sign-up returns a token, which is stored in the local patient
 * table and in AppConfigClass.loginToken. getPatientDetails then fetches the profile and
 * updateNotiPlayerId reports the player id. After that the flow either loads interface data and
 * switches locale for MainActivity, or hands the patient id back to BookSlotActivity. Sign-up runs
 * registerUser in three states in order: check the user, request an OTP, then register once the
 * OTP matches. The activity fields otpString, signUpObj, haveOtp, phnoString and otpLoading carry
 * state between listeners and callbacks.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is held in a field so that any listener or network callback can switch panels, read
 * inputs or relabel buttons without looking the views up again.
 */
public class LoginActivity extends AppCompatActivity {

    private CardView formCardLayout;
    /**
     * signupTab, signUpLoginTab and forgotPassBack switch panels; iHaveOTP and signUpHaveOTP both
     * open the OTP panel for a pending sign-up.
     */
    private TextView loginTab, signupTab, forgotPassword, forgotPassHeading, iHaveOTP, signUpHaveOTP, signUpTNCText, signUpPrivacyText, signUpLoginTab;
    /**
     * The login button is dispatched on its current label text, so relabelling it changes what a
     * click does.
     */
    private Button login,
            forgotPassBtn,
            signUpBtn;
    private EditText loginUsername, loginPassword,
            forgotPassOTP, forgotPassPassword, forgotPassConfirm,
            signUpPassword, signUpUsername, signUpPhno, signUpEmail;
    private CheckBox signUpTNC;
    /**
     * phnoString is set from the forgot-password dialog and sent later by updateForgotPassword.
     * url is rebuilt by getInterfaceData. callingActivity comes from the launching intent and
     * decides where getPatientDetails sends the user.
     */
    private String phnoString, url, callingActivity = "";
    private ConstraintLayout loginLayout, signUpLayout, forgotpassLayout;
    /**
     * Filled from the profile in getPatientDetails, then used in updateNotiPlayerId's query and in
     * the result returned to BookSlotActivity.
     */
    private int patientId;

    /**
     * Keeps the pending sign-up name, email, phone and OTP across launches. It also holds the
     * notification player id and the language code and app name saved from interface data.
     */
    private SharedPreferences appPreference;

    private ImageView forgotPassBack;
    /**
     * One field is reused for every progress dialog. Each request builder creates a new dialog
     * here, and its callbacks dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog otpLoading;
    private RelativeLayout loginParent, signUpParent, forgotPassParent;
    /**
     * Text colours of the login tab taken before onCreate recolours that tab.
     */
    private ColorStateList textoldcolor;

    private AppConfigClass appConfigClass;

    /**
     * Profile values parsed by getPatientDetails are kept in fields so the anonymous callback can
     * assign them.
     */
    private JSONObject rootObj;
    private String name, email, phno, dob, notiPlayerId, notiPushNoti;

    /**
     * The OTP the user's entry is compared with on the device. It is restored from preferences in
     * onCreate, replaced by getOTP for a password reset and by registerUser state 1 for sign-up.
     */
    private String otpString;
    private boolean haveOtp = false;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;

    private AppDatabaseManager appDatabaseManager;
    private List<AppUserManager> appUserManagers;
    /**
     * Request body for all registerUser calls. It is filled from preferences in onCreate when a
     * sign-up is pending, and registerUser overwrites its fields on each call.
     */
    private JSONObject signUpObj;

    /**
     * Indicator shown only when a saved sign-up name shows that a registration was started
     * earlier.
     */
    private View circleDot;

    /**
     * Language codes the app can display. getInterfaceData offers only the server languages whose
     * code equals one of these; for server codes "en" and "fr", only "en" is added.
     */
    public static final String[] apkLanguageVALUES = new String[]{"en",
            "hi",
            "sin",
            "gu",
            "mr",
            "ar",
            "ta"};


    private Locale myLocale;
    /**
     * setLocale compares the requested code with currentLanguage and restarts only when they
     * differ.
     */
    private String currentLanguage = "en", currentLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        formCardLayout = findViewById(R.id.formCardLayout);
        login = findViewById(R.id.loginBtn);
        loginUsername = findViewById(R.id.loginUsernameEt);
        loginPassword = findViewById(R.id.loginPasswordEt);
        forgotPassword = findViewById(R.id.loginForgotPasswordBtn);
        loginTab = findViewById(R.id.loginTabTv);
        signupTab = findViewById(R.id.signupTabTv);
        loginLayout = findViewById(R.id.loginLayout);
        signUpLayout = findViewById(R.id.signupLayout);
        forgotpassLayout = findViewById(R.id.forgotPassLayout);

        forgotPassOTP = findViewById(R.id.forgotPassOTPEt);
        forgotPassPassword = findViewById(R.id.forgotPassPasswordEt);
        forgotPassConfirm = findViewById(R.id.forgotPassConfirmEt);

        signUpPassword = findViewById(R.id.signupPasswordEt);
        signUpUsername = findViewById(R.id.signupUsernameEt);
        signUpPhno = findViewById(R.id.signupPhnoEt);
        signUpEmail = findViewById(R.id.signupEmailEt);
        signUpTNC = findViewById(R.id.signUpTNCCb);

        signUpTNCText = findViewById(R.id.signUpTNCTv);
        signUpPrivacyText = findViewById(R.id.signUpPrivacyTv);
        signUpLoginTab = findViewById(R.id.loginSignUpTabTv);
        signUpBtn = findViewById(R.id.signUpBtn);

        loginParent = findViewById(R.id.loginParentLayout);
        signUpParent = findViewById(R.id.signUpParentLayout);
        forgotPassParent = findViewById(R.id.forgotPassParentLayout);

        forgotPassBack = findViewById(R.id.forgotPassBack);
        forgotPassBtn = findViewById(R.id.forgotPassBtn);
        forgotPassHeading = findViewById(R.id.loginforgotPassTabTv);
        iHaveOTP = findViewById(R.id.loginIhaveOTPBtn);
        signUpHaveOTP = findViewById(R.id.signUpIhaveOTPBtn);
        circleDot = findViewById(R.id.view2);

        appConfigClass = new AppConfigClass();
        // Preferences are opened through the application context in private mode, so the same file
        // is read by every call in this activity.
        appPreference = getApplicationContext().getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);
        // Captured before the next steps recolour the tab, so the default colours stay available.
        textoldcolor = loginTab.getTextColors();
        appDatabaseManager = new AppDatabaseManager(this);
        signUpObj = new JSONObject();

        // Read once. getPatientDetails later matches it, ignoring case, against "MainActivity" and
        // "BookSlotActivity".
        callingActivity = getIntent().getStringExtra("CallingActivity");
        Log.d("Calling Activty", callingActivity);

        String sName = appPreference.getString(appConfigClass.signUpName, "");

        // Restored so that a sign-up OTP received before the app was closed can still be checked
        // here.
        otpString = appPreference.getString(appConfigClass.signUpOTPStr, "");

        if (!sName.equalsIgnoreCase("")) {
            circleDot.setVisibility(View.VISIBLE);
            try {
                signUpObj.put("name", appPreference.getString(appConfigClass.signUpName, ""));
                signUpObj.put("email", appPreference.getString(appConfigClass.signUpEmail, ""));
                signUpObj.put("phone", appPreference.getString(appConfigClass.signUpPhone, ""));
                signUpObj.put("password", "");
                signUpObj.put("registervia", "apk");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Marks the login tab as the active one on start.
        loginTab.setTextColor(getResources().getColor(R.color.colorPrimary));

        // Internal Login
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared, ignoring case, with localized resource strings. Any code
                // that relabels this button must use those same string resources, or no branch
                // will match.
                String buttonText = login.getText().toString();
                if (buttonText.equalsIgnoreCase(getResources().getString(R.string.common_login))) {
                    // Both fields must be non-empty before any request is sent; otherwise only the
                    // first empty field is reported below.
                    if (!loginUsername.getText().toString().isEmpty() && !loginPassword.getText().toString().isEmpty()) {

                        // Hides the soft keyboard using the clicked view's window token so the
                        // progress dialog and toasts are not covered.
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        // The dialog cannot be cancelled, so it stays until one of the request
                        // callbacks dismisses it.
                        otpLoading = new ProgressDialog(LoginActivity.this);
                        otpLoading.setMessage(getResources().getString(R.string.wait_while_sign_in));
                        otpLoading.setTitle(getResources().getString(R.string.common_sign_in));
                        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        otpLoading.setCancelable(false);
                        otpLoading.show();

                        RequestQueue queue = getRequestQueue();
                        String url = appConfigClass.loginUrl;

                        // The credentials are sent as a JSON body built from the map, with keys
                        // "user" and "password".
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("user", loginUsername.getText().toString());
                        postData.put("password", loginPassword.getText().toString());

                        // This constructor takes no method argument. Volley uses POST when a body
                        // is given, as here.
                        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(postData),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // fails here when the response carries no token
                                            response.getString("token");
                                            Log.d("Response", "Login token received");

                                            otpLoading.dismiss();

                                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.you_have_been_successfully_login), Toast.LENGTH_SHORT).show();

                                            // A successful login drops any pending sign-up. commit
                                            // writes at once, so the next launch neither shows the
                                            // dot nor rebuilds signUpObj.
                                            SharedPreferences.Editor preEditor = appPreference.edit();
                                            preEditor.putString(appConfigClass.signUpName, "");
                                            preEditor.putString(appConfigClass.signUpEmail, "");
                                            preEditor.putString(appConfigClass.signUpPhone, "");
                                            preEditor.putString(appConfigClass.signUpOTPStr, "");
                                            preEditor.commit();


                                            // Set before getPatientDetails is queued, because that
                                            // request's headers read this static token for the
                                            // Authorization value.
                                            AppConfigClass.loginToken = response.getString("token");
                                            // Stores a placeholder patient row that holds only the
                                            // token; getPatientDetails later updates it with the
                                            // real profile.
                                            AppUserManager appUserManager = new AppUserManager(0, "", "", 0, "", "", "", response.getString("token"));
                                            appDatabaseManager.addPatient(appUserManager);

                                            getPatientDetails();

                                        } catch (JSONException e) {
                                            // A response without a token ends here: the dialog is
                                            // dismissed and the failure toast is shown, and no
                                            // patient row is stored.
                                            e.printStackTrace();
                                            otpLoading.dismiss();
                                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any transport or HTTP error only closes the dialog and shows the
                                // generic failure toast; the error body is not read for login.
                                VolleyLog.e("Error: ", error.getMessage());
                                otpLoading.dismiss();

                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            // Every request in this activity sends JSON with the App-Origin
                            // header; only the profile and player id requests add a bearer token.
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json");
                                headers.put("App-Origin", appConfigClass.appOrigin);
                                return headers;
                            }
                        };

                        queue.add(jsonObjReq);

                    } else {
                        if (loginUsername.getText().toString().isEmpty()) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_enter_mobile_email), Toast.LENGTH_SHORT).show();
                        } else if (loginPassword.getText().toString().isEmpty()) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (buttonText.equalsIgnoreCase(getResources().getString(R.string.common_update_password))) {
                    if (!forgotPassOTP.getText().toString().equals(otpString)
                            || forgotPassPassword.getText()
                            .toString().isEmpty() || forgotPassConfirm.getText().toString().isEmpty()) {

                        // The checks run in order, so only the first failure is reported: OTP
                        // mismatch, then empty password, then empty confirmation.
                        if (!forgotPassOTP.getText().toString().equals(otpString)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.common_invalid_otp), Toast.LENGTH_SHORT).show();
                        } else if (forgotPassPassword.getText()
                                .toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                        } else if (forgotPassConfirm.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_re_enter_password), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // phnoString is the number typed in the forgot-password dialog that
                        // requested this OTP.
                        updateForgotPassword(phnoString, forgotPassPassword.getText().toString(), forgotPassConfirm.getText().toString());
                    }

                } else if (buttonText.equalsIgnoreCase(getResources().getString(R.string.common_register))) {
                    if (signUpPassword.getText().toString().isEmpty() ||
                            signUpUsername.getText().toString().isEmpty() ||
                            signUpEmail.getText().toString().isEmpty() ||
                            signUpPhno.getText().toString().isEmpty()) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.fill_all_the_field), Toast.LENGTH_SHORT).show();
                    } else {
                        if (signUpTNC.isChecked()) {
                            try {
                                String name = signUpUsername.getText().toString();
                                String email = signUpEmail.getText().toString();
                                String phone = signUpPhno.getText().toString();
                                String pass = signUpPassword.getText().toString();

                                SharedPreferences.Editor preEditor = appPreference.edit();
                                preEditor.putString(appConfigClass.signUpName, name);
                                preEditor.putString(appConfigClass.signUpEmail, email);
                                preEditor.putString(appConfigClass.signUpPhone, phone);
                                preEditor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_check_terms_and_condition), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (buttonText.equalsIgnoreCase(getResources().getString(R.string.login_submit_OTP))) {
                    if (!forgotPassOTP.getText().toString().isEmpty()) {
                        if (otpString.equals(forgotPassOTP.getText().toString())) {
                            try {
                                Log.d("Sending OTp", "**********");
                                String name = signUpObj.getString("name");
                                String email = signUpObj.getString("email");
                                String phone = signUpObj.getString("phone");
                                String pass = signUpObj.getString("password");
                                String registerVia = signUpObj.getString("registervia");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.otp_not_matches), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_fill_otp_field), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        // Opens a dialog that asks for the phone number. It cannot be cancelled, so only Cancel or
        // a successful send closes it.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.setContentView(R.layout.forgotpass_phnumber_dialog);
                dialog.setCancelable(false);
                final EditText userInput = dialog.findViewById(R.id.forgotPassPhNo);
                Button cancel = dialog.findViewById(R.id.cancel);
                Button sendOtp = dialog.findViewById(R.id.sendOtp);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                sendOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kept in the field because updateForgotPassword needs the same number
                        // after the OTP is entered.
                        phnoString = userInput.getText().toString();
                        if (phnoString.equalsIgnoreCase("")) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.register_phone_number), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // getOTP is queued before the progress dialog exists. Volley delivers
                            // responses on the main thread, so the callback runs only after this
                            // handler returns and otpLoading is set.
                            getOTP(phnoString);

                            otpLoading = new ProgressDialog(LoginActivity.this);
                            otpLoading.setMax(100);
                            otpLoading.setMessage(getResources().getString(R.string.requesting_server));
                            otpLoading.setTitle(getResources().getString(R.string.otp_request));
                            otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            otpLoading.setCancelable(false);
                            otpLoading.show();
                        }
                    }
                });

                dialog.show();


            }
        });

        // Clears the sign-up form and unchecks the terms box, then shows only the sign-up panel
        // with the button tinted grey.
        signupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Sign Up Tab", "*************");
                signUpUsername.setText("");
                signUpEmail.setText("");
                signUpPhno.setText("");
                signUpPassword.setText("");
                signUpTNC.setChecked(false);
                loginParent.setVisibility(View.GONE);
                signUpParent.setVisibility(View.VISIBLE);
                forgotPassParent.setVisibility(View.GONE);
                // The capsule background is tinted with a colour filter; primary colour means
                // enabled and the default icon colour means disabled, matching the terms checkbox
                // listener.
                Drawable drawable = getResources().getDrawable(R.drawable.login_capsule_btn);
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN));
                signUpBtn.setBackground(drawable);

            }
        });

        // Goes back to the login panel and resets the sign-up button tint to grey.
        signUpLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginParent.setVisibility(View.VISIBLE);
                signUpParent.setVisibility(View.GONE);
                forgotPassParent.setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.drawable.login_capsule_btn);
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN));
                signUpBtn.setBackground(drawable);
            }
        });

        // Type 2 asks getPrivacyPolicy for the terms URL; the privacy text below uses type 1.
        signUpTNCText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrivacyPolicy(2);
            }
        });

        // Validates all four sign-up fields and the terms box, then starts the registration chain
        // at state 0.
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signUpPassword.getText().toString().isEmpty() ||
                        signUpUsername.getText().toString().isEmpty() ||
                        signUpEmail.getText().toString().isEmpty() ||
                        signUpPhno.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.fill_all_the_field), Toast.LENGTH_SHORT).show();
                } else {
                    if (signUpTNC.isChecked()) {
                        try {
                            String name = signUpUsername.getText().toString();
                            String email = signUpEmail.getText().toString();
                            String phone = signUpPhno.getText().toString();
                            String pass = signUpPassword.getText().toString();

                            // State 0 only checks whether email and phone are free; registerUser
                            // moves to state 1 by itself if they are.
                            registerUser(name, email, phone, pass, "apk", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_check_terms_and_condition), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        signUpPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrivacyPolicy(1);
            }
        });

        // The sign-up button is enabled and tinted only while the terms box is checked.
        signUpTNC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signUpBtn.setEnabled(true);
                    Drawable drawable = getResources().getDrawable(R.drawable.login_capsule_btn);
                    drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
                    signUpBtn.setBackground(drawable);
                } else {
                    signUpBtn.setEnabled(false);
                    Drawable drawable = getResources().getDrawable(R.drawable.login_capsule_btn);
                    drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN));
                    signUpBtn.setBackground(drawable);
                }
            }
        });

        // Returns from the OTP/reset panel to login without clearing otpString or haveOtp.
        forgotPassBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginParent.setVisibility(View.VISIBLE);
                signUpParent.setVisibility(View.GONE);
                forgotPassParent.setVisibility(View.GONE);
            }
        });

        forgotPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (forgotPassBtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.login_submit_OTP))) {

                    if (!forgotPassOTP.getText().toString().isEmpty()) {
                        if (otpString.equals(forgotPassOTP.getText().toString())) {
                            try {
                                String name = signUpObj.getString("name");
                                String email = signUpObj.getString("email");
                                String phone = signUpObj.getString("phone");
                                String pass = signUpObj.getString("password");
                                String registerVia = signUpObj.getString("registervia");

                                if (haveOtp) {
                                    if (!forgotPassPassword.getText().toString().isEmpty()) {
                                        String password = forgotPassPassword.getText().toString();
                                        registerUser(name, email, phone, password, registerVia, 2);
                                    } else {
                                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // In the same session, registerUser already stored the form's
                                    // password in signUpObj, so it is reused. State 2 posts to the
                                    // final sign-up URL.
                                    registerUser(name, email, phone, pass, registerVia, 2);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.otp_not_matches), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_fill_otp_field), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // Same reset checks as the login button's update-password branch: the first
                    // failure is reported, and a full match calls updateForgotPassword.
                    if (!forgotPassOTP.getText().toString().equals(otpString)
                            || forgotPassPassword.getText()
                            .toString().isEmpty() || forgotPassConfirm.getText().toString().isEmpty()) {

                        if (!forgotPassOTP.getText().toString().equals(otpString)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.common_invalid_otp), Toast.LENGTH_SHORT).show();
                        } else if (forgotPassPassword.getText()
                                .toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                        } else if (forgotPassConfirm.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_re_enter_password), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        updateForgotPassword(phnoString, forgotPassPassword.getText().toString(), forgotPassConfirm.getText().toString());
                    }
                }

            }
        });

        // Works only when a sign-up OTP was saved earlier. It shows the OTP panel with one
        // password field, because the saved sign-up lacks a password.
        iHaveOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!otpString.equalsIgnoreCase("")) {
                    loginParent.setVisibility(View.GONE);
                    signUpParent.setVisibility(View.GONE);
                    forgotPassParent.setVisibility(View.VISIBLE);
                    forgotPassPassword.setVisibility(View.VISIBLE);
                    forgotPassPassword.setHint(getResources().getString(R.string.common_enter_password));
                    forgotPassConfirm.setVisibility(View.GONE);
                    forgotPassBtn.setText(getResources().getString(R.string.login_submit_OTP));
                    forgotPassHeading.setText(getResources().getString(R.string.login_Confirm_OTP));
                    // The OTP field is cleared so that only a new entry or the SMS listener fills
                    // it.
                    forgotPassOTP.setText("");
                    haveOtp = true;
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.you_have_never_sign_up), Toast.LENGTH_SHORT).show();
                }
            }
        });

        signUpHaveOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!otpString.equalsIgnoreCase("")) {
                    loginParent.setVisibility(View.GONE);
                    signUpParent.setVisibility(View.GONE);
                    forgotPassParent.setVisibility(View.VISIBLE);
                    forgotPassPassword.setVisibility(View.VISIBLE);
                    forgotPassPassword.setHint(getResources().getString(R.string.common_enter_password));
                    forgotPassConfirm.setVisibility(View.GONE);
                    forgotPassBtn.setText(getResources().getString(R.string.login_submit_OTP));
                    forgotPassHeading.setText(getResources().getString(R.string.login_Confirm_OTP));
                    forgotPassOTP.setText("");
                    haveOtp = true;
                } else {

                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.you_have_never_sign_up), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Fills the OTP field with the last run of digits from an incoming SMS
        AppSmsReceiver.bindListener(new AppSmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // Finds runs of one to six digits and keeps the last one found. For "Use 4821 to
                // verify" the field gets "4821"; if later digits appear in the message, they win.
                Pattern p = Pattern.compile("[0-9]{1,6}");
                Matcher m = p.matcher(messageText);
                String LastOtpMatch = "";
                while (m.find()) {
                    LastOtpMatch = m.group();
                }
                // Any received SMS overwrites the OTP field, whichever panel is showing.
                forgotPassOTP.setText(LastOtpMatch.trim());
            }
        });


    }

    /**
     * Requests a password-reset OTP for the given phone. On success it stores the returned code in
     * otpString and turns the OTP panel into the reset form, with password, confirmation and the
     * update-password label.
     */
    public void getOTP(String phno) {
        RequestQueue queue = getRequestQueue();
        String url = appConfigClass.forgotPassOTP;

        // The phone is the only field sent. With a body and no method, Volley sends this as POST.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("phone", phno);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", "OTP response received");

                            // Dismissed first, so a response missing the expected keys still
                            // leaves no dialog open.
                            otpLoading.dismiss();

                            JSONObject responseObj;
                            responseObj = response.getJSONObject("response");

                            // The code is nested under "response" and kept only in memory, unlike
                            // the sign-up OTP, which registerUser also writes to preferences.
                            otpString = responseObj.getString("otpcode");

                            // The form may still be set up for a sign-up OTP: reset it to the
                            // password reset.
                            haveOtp = false;
                            forgotPassPassword.setVisibility(View.VISIBLE);
                            forgotPassConfirm.setVisibility(View.VISIBLE);
                            forgotPassBtn.setText(getResources().getString(R.string.common_update_password));
                            loginParent.setVisibility(View.GONE);
                            signUpParent.setVisibility(View.GONE);
                            forgotPassParent.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed before the error is classified, so it closes even if
                // reading the error body throws.
                VolleyLog.e("Error: ", error.getMessage());
                otpLoading.dismiss();
                try {
                    String errorMessage = null;

                    // When the server answered, its body is decoded as UTF-8 and the "message" key
                    // is read. Only the ServerError toast shows that text.
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        errorMessage = jsonObject.getString("message");
                    }

                    // Timeout and no-connection errors share one message. The checks run in this
                    // order, so a subclass matched earlier wins over a later check.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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

        queue.add(jsonObjReq);

    }

    /**
     * Posts the new password, its confirmation and the phone. The server's "response" text is
     * shown as a toast, then the view returns to the login panel.
     */
    public void updateForgotPassword(String phno, String password, String confirmPass) {
        RequestQueue queue = getRequestQueue();
        String url = appConfigClass.forgotPassUpdate;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("password", password);
        postData.put("cpassword", confirmPass);
        postData.put("phone", phno);

        // Created before the request is queued; both callbacks dismiss it.
        otpLoading = new ProgressDialog(LoginActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.sending_update_request));
        otpLoading.setTitle(getResources().getString(R.string.updating_password));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);

        otpLoading.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The success body's "response" value is read as a string and shown to
                            // the user as is.
                            Log.d("Response", response.getString("response"));
                            Toast.makeText(LoginActivity.this, response.getString("response"), Toast.LENGTH_SHORT).show();

                            loginParent.setVisibility(View.VISIBLE);
                            signUpParent.setVisibility(View.GONE);
                            forgotPassParent.setVisibility(View.GONE);

                            otpLoading.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            otpLoading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                try {
                    String errorMessage = null;

                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        errorMessage = jsonObject.getString("message");
                    }

                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed after classification, outside the try, so it also runs when reading
                // the error body throws.
                otpLoading.dismiss();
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

        queue.add(jsonObjReq);

    }

    /**
     * Runs one step of sign-up chosen by registerState: 0 checks whether email and phone are free,
     * 1 asks for an OTP, any other value registers. The success callback of state 0 calls state 1
     * itself, while state 2 is called from the OTP submit.
     */
    private void registerUser(String name,
                              String email,
                              String phone,
                              String pass,
                              String register,
                              int registerState) {
        RequestQueue queue = getRequestQueue();
        String url = appConfigClass.signUp;

        // All five fields are put again on each call. This restores the keys that a state 0 call
        // removed before the chained state 1 call uses the same object.
        try {
            signUpObj.put("name", name);
            signUpObj.put("email", email);
            signUpObj.put("phone", phone);
            signUpObj.put("password", pass);
            signUpObj.put("registervia", register);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0: check that email and phone are free, 1: request the sign-up OTP, otherwise: register
        if (registerState == 0) {
            Log.d("REgister State", "" + registerState);
            url = appConfigClass.signUpCheckUser;
            // The check-user request carries only email and phone; the other keys stay out until
            // the next call puts them back.
            signUpObj.remove("name");
            signUpObj.remove("password");
            signUpObj.remove("registervia");

        } else if (registerState == 1) {
            url = appConfigClass.signUpOTP;
        }

        // Each step gets its own dialog. State 0's callback dismisses its dialog before the
        // chained call creates the next one.
        otpLoading = new ProgressDialog(LoginActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.please_wait_while_we_sign_you_up));
        otpLoading.setTitle(getResources().getString(R.string.registered_user));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, signUpObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed first, so every outcome below, including a parse failure, leaves
                        // no dialog.
                        otpLoading.dismiss();

                        try {
                            if (registerState == 0) {
                                // The server answers with two booleans, where true means the value
                                // is free. Email is checked first, so when both are taken only the
                                // email message shows.
                                response = response.getJSONObject("response");
                                if (!response.getBoolean("email")) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.email_already_in_use), Toast.LENGTH_SHORT).show();
                                } else if (!response.getBoolean("phone")) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.phone_no_already_in_use), Toast.LENGTH_SHORT).show();
                                } else {
                                    SharedPreferences.Editor preEditor = appPreference.edit();
                                    preEditor.putString(appConfigClass.signUpName, name);
                                    preEditor.putString(appConfigClass.signUpEmail, email);
                                    preEditor.putString(appConfigClass.signUpPhone, phone);
                                    preEditor.commit();

                                    // Continues with the same values at state 1, which posts to
                                    // the OTP URL.
                                    registerUser(name, email, phone, pass, register, 1);
                                }

                            } else if (registerState == 1) {
                                otpString = response.getString("otpcode");
                                SharedPreferences.Editor preEditor = appPreference.edit();
                                preEditor.putString(appConfigClass.signUpOTPStr, otpString);
                                preEditor.commit();

                                loginParent.setVisibility(View.GONE);
                                signUpParent.setVisibility(View.GONE);
                                forgotPassParent.setVisibility(View.VISIBLE);
                                // Both password fields are hidden because the password is already
                                // in signUpObj from this session.
                                forgotPassPassword.setVisibility(View.GONE);
                                forgotPassConfirm.setVisibility(View.GONE);
                                forgotPassBtn.setText(getResources().getString(R.string.login_submit_OTP));
                                forgotPassHeading.setText(getResources().getString(R.string.login_Confirm_OTP));
                            } else if (registerState == 2) {
                                // Final registration stores a token-only placeholder row and the
                                // static token, just as the login success path does.
                                AppUserManager appUserManager = new AppUserManager(0, "", "", 0, "", "", "", response.getString("token"));
                                appDatabaseManager.addPatient(appUserManager);

                                AppConfigClass.loginToken = response.getString("token");

                                // Queued before the preferences are cleared; the request's headers
                                // read only the static token, not these preferences.
                                getPatientDetails();

                                // Registration is complete, so the pending sign-up and its OTP are
                                // removed from preferences.
                                SharedPreferences.Editor preEditor = appPreference.edit();
                                preEditor.putString(appConfigClass.signUpName, "");
                                preEditor.putString(appConfigClass.signUpEmail, "");
                                preEditor.putString(appConfigClass.signUpPhone, "");
                                preEditor.putString(appConfigClass.signUpOTPStr, "");
                                preEditor.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Register Error.Response", error.toString());

                        try {
                            String errorMessage = null;

                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                errorMessage = jsonObject.getString("message");
                            }

                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Dismissed after the error toasts, and also when decoding the error body
                        // throws.
                        otpLoading.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };

        queue.add(jsonObjReq);
    }

    /**
     * Fetches the signed-in profile with the bearer token and updates the local patient row. It
     * then reports the player id, shows a success toast and routes by callingActivity.
     */
    public void getPatientDetails() {
        RequestQueue queue = getRequestQueue();
        String docUrl = appConfigClass.getPatientDetail;

        List<AppUserManager> appUserManagers = appDatabaseManager.getUserData();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, docUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Login Patient Detail", response.toString());

                        try {
                            // Profile fields are read from the "user" object; a missing key
                            // throws, and the catch below skips the update and the routing.
                            rootObj = response.getJSONObject("user");
                            patientId = rootObj.getInt("id");
                            name = rootObj.getString("fname");
                            email = rootObj.getString("email");
                            phno = rootObj.getString("phone");
                            dob = rootObj.getString("dob");

                            // org.json turns a JSON null into the text "null" in getString, so
                            // both that text and an empty value become "". Any other value is read
                            // again unchanged.
                            if (dob.equalsIgnoreCase("null") || dob.equalsIgnoreCase("")) {
                                dob = "";
                            } else {
                                dob = rootObj.getString("dob");
                            }


                            int gender = rootObj.getInt("gender");
                            String bloodGroup = rootObj.getString("blood_group");

                            // Replaces the placeholder row with the full profile, keeping the
                            // token that login or registration stored.
                            AppUserManager appUserManager = new AppUserManager(patientId, name, phno, gender, email, bloodGroup, dob, AppConfigClass.loginToken);

                            Log.d("Update Status", "" + appDatabaseManager.updatePatient(appUserManager));
                            // Needs patientId, which was set a few lines above, so it must run
                            // after the profile is parsed.
                            updateNotiPlayerId();
                            // The panel still showing tells the flows apart: the login panel after
                            // a login, the OTP panel after registration.
                            if (loginParent.getVisibility() == View.VISIBLE) {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.you_have_been_successfully_login), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.you_have_been_successfully_reg), Toast.LENGTH_SHORT).show();
                            }

                            // MainActivity leads to loading interface data and a locale restart.
                            // BookSlotActivity gets the patient id as a result and this activity
                            // closes. Any other value leaves the activity open.
                            if (callingActivity.equalsIgnoreCase("MainActivity")) {
                                getInterfaceData();
                            }else if (callingActivity.equalsIgnoreCase("BookSlotActivity")){
                                Intent intent = new Intent();
                                intent.putExtra("PatientId", patientId);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());

                        try {
                            String errorMessage = null;

                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                errorMessage = jsonObject.getString("message");
                            }

                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                // The token set by login or registration authorizes this request; getHeaders reads
                // it when Volley sends the request.
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        queue.add(jsonObjReq);
    }


    /**
     * Reports the saved notification player id for this patient as a login event. It uses the
     * logout URL with query parameters and only logs the response.
     */
    private void updateNotiPlayerId() {
        RequestQueue queue = getRequestQueue();
        String docUrl = appConfigClass.logout;

        // Falls back to "" when no player id was saved, and the request is still sent.
        String playerId = appPreference.getString(appConfigClass.playerId, "");

        // For patientId 42 and player id "abc" the query is
        // ?user_id=42&type=patient&action=login&player_id=abc.
        docUrl = docUrl + "?user_id=" + patientId + "&type=patient&action=login&player_id=" + playerId;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, docUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Patient Login Response", response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());

                        try {
                            String errorMessage = null;

                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                errorMessage = jsonObject.getString("message");
                            }

                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        ) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                return headers;
            }
        };

        queue.add(jsonObjReq);
    }


    /**
     * Fetches the policy URLs and opens one in a viewer: type 1 is the privacy policy and type 2
     * the terms. On a request error it opens a fixed document instead.
     */
    private void getPrivacyPolicy(int type) {
        RequestQueue queue = getRequestQueue();
        String docUrl = appConfigClass.getPolicy;

        otpLoading = new ProgressDialog(LoginActivity.this);
        otpLoading.setMessage(getResources().getString(R.string.fetching_polices));
        otpLoading.setTitle(getResources().getString(R.string.compny_polices));
        otpLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        otpLoading.setCancelable(false);
        otpLoading.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, docUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Policy Update Response", response.toString());

                        try {
                            JSONObject jsonObject = response.getJSONObject("response");
                            // Stays empty for a type other than 1 or 2, and the view intent is
                            // still started.
                            String finalUrl = "";

                            if (type == 1) {
                                finalUrl = jsonObject.getString("privacy_policy_url");
                            } else if (type == 2) {
                                finalUrl = jsonObject.getString("terms_and_conditions_url");
                            }

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            startActivity(browserIntent);

                            otpLoading.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            otpLoading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Doc Error.Response", error.toString());
                        otpLoading.dismiss();

                        // The fallback is the same document whichever type was asked for.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://files.example/privacy-terms-docs/doctor/0/privacy.pdf"));
                        startActivity(browserIntent);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };

        queue.add(jsonObjReq);
    }

    /**
     * For the permission request code, shows a notice unless every requested permission was
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_CALLBACK_CONSTANT:
                //check if all permissions are granted
                boolean allgranted = false;
                // The flag ends true only if each result is granted: [GRANTED, GRANTED] gives
                // true, [GRANTED, DENIED] stops at the denial with false. An empty result array,
                // as for a cancelled request, leaves it false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }

                if (!allgranted) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.you_will_have_to_enter_otp_manually), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Only passes the result to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every request goes through one queue owned by the AppImageRequest singleton and built with
     * the application context.
     */
    private RequestQueue getRequestQueue() {
        return AppImageRequest.getInstance(getApplicationContext()).getRequestQueue();
    }

    /**
     * Loads the interface settings for this app origin. It saves the language preference and app
     * name, rebuilds the language list used by SettingsActivity, then applies the locale through
     * setLocale.
     */
    private void getInterfaceData() {
        RequestQueue queue = getRequestQueue();
        appUserManagers = appDatabaseManager.getUserData();

        // When a patient row exists, the first row's user id is added so the server can answer for
        // the logged-in user.
        if (appUserManagers.size() > 0) {
            try {
                url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin + "&loggedin_user_id=" + appUserManagers.get(0).getUserId();
            } catch (Exception e) {
                // url keeps its previous value
            }
        } else {
            url = appConfigClass.getInterfaceData + "?interface_id=" + appConfigClass.appOrigin;
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Interface Detail", response.toString());
                        try {
                            // Only the first element of the "response" array is used.
                            response = response.getJSONArray("response").getJSONObject(0);
                            JSONArray langArray = response.getJSONArray("languages");
                            // The inner try keeps language or preference errors to a log line,
                            // while the outer catch handles a missing "response" or "languages".
                            try {

                                JSONObject langPrefObj;
                                String langPreCode;

                                langPrefObj = response.getJSONObject("lang_preference_obj");
                                langPreCode = langPrefObj.getString("code");

                                // Saved before setLocale reads "LanguageCode" back, so that read
                                // returns langPreCode just written.
                                SharedPreferences.Editor editor = appPreference.edit();
                                editor.putInt("languagePref", response.getInt("lang_preference"));
                                editor.putString("LanguageCode", langPreCode);
                                editor.putString("AppName", response.getString("interface_name"));
                                editor.commit();

                                // The application object must be a LanguagePreGlobalValue, or this
                                // cast throws and the outer catch skips the rest.
                                LanguagePreGlobalValue langPre = (LanguagePreGlobalValue) getApplicationContext();
                                langPre.setLangPreCode(langPreCode);
                                langPre.setContactPref(response.getInt("contact_preference"));


                                // A new static adapter replaces SettingsActivity's list each time,
                                // so entries from earlier loads are not kept.
                                SettingsActivity.arrayAdapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.select_dialog_singlechoice);

                                if (langArray.length() > 0) {
                                    for (int i = 0; i < langArray.length(); i++) {
                                        JSONObject interfaceObject = langArray.getJSONObject(i);
                                        int id = interfaceObject.getInt("id");
                                        String name = interfaceObject.getString("name");
                                        String nameCode = interfaceObject.getString("code");

                                        // Each server language is matched against the bundled
                                        // codes; a code listed twice by the server is added twice.
                                        for (int j = 0; j < apkLanguageVALUES.length; j++) {
                                            if (apkLanguageVALUES[j].equals(nameCode)) {
                                                LanguageDataModel languageDataModel = new LanguageDataModel(id, name, nameCode);
                                                SettingsActivity.arrayAdapter.add(languageDataModel);

                                                Log.d("LanguageEauvl:", "LanguageEauvl:" + apkLanguageVALUES[j]);
                                            }
                                        }
                                    }
                                }

                                // The saved language code is used as the extra's key. When the
                                // intent has no such extra, currentLanguage becomes null and
                                // setLocale's comparison with it fails.
                                currentLanguage = getIntent().getStringExtra(appPreference.getString("LanguageCode", langPreCode));

                                setLocale(appPreference.getString("LanguageCode", langPreCode));

                            } catch (JSONException e) {
                                Log.d("MY_LOG", "ERROR:" + e.getMessage());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Interface Error", error.toString());


                        try {
                            String errorMessage = null;

                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                errorMessage = jsonObject.getString("message");
                            }

                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(), "Not able to authorize users. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(), "There was some error in the network. Try again later", Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getApplicationContext(), "There was some issue in data processing. Contact administrator", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };

        queue.add(jsonObjReq);

    }


    /**
     * Applies the language code to the app's resources and restarts into MainActivity, finishing
     * this activity. If the code equals currentLanguage it only shows a notice.
     */
    public void setLocale(String lang) {

        if (!lang.equals(currentLanguage)) {
            // A Locale built from the bare code, such as "hi", with no country part.
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            // Updating the shared Resources configuration makes activities started afterwards load
            // strings for the new locale.
            res.updateConfiguration(conf, dm);

            Intent refresh = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses a MainActivity already in the task and removes the activities above
            // it, so the user lands on a single main screen.
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refresh);
            finish();
        } else {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.language_already_selected), Toast.LENGTH_SHORT).show();
        }
    }
}
