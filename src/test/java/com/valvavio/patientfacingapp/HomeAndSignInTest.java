/*
 * Robolectric tests that drive the patient app's start-up, sign-up, login, password reset, Home
 * tab, app bar, first-run guide and push handling against the BackendServer that setUp starts or
 * reuses. Each test launches screens through AppHost, clicks views, then waits on AppHost for the
 * next started Intent or for a polled condition to turn true. Login state lives in static
 * AppConfigClass fields, and setUp resets it before each test. Tests that change backend.seed,
 * AppConfigClass.baseUrl or connectivity do so mid-test, and most put seed and baseUrl back in
 * finally blocks. Accounts are made straight through HTTP calls to the backend, and a helper then
 * stores the token and a local user row the way LoginActivity does.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.internal.telephony.GsmAlphabet;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import co.mobiwise.materialintro.view.MaterialIntroView;

/** The start, sign-up, login, password reset, Home tab, app bar, guide and push jobs. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSignInTest {

    /**
     * Default bound for AppHost.idleUntil, nextStarted and followNext. A condition still false
     * when it runs out makes idleUntil return false, and nextStarted returns null, which tests use
     * to assert that nothing was started.
     */
    private static final long WAIT = 15000;
    private Context app;
    /**
     * Shared by every test for seeding data (seed), reading pending OTPs keyed "signup:<phone>" or
     * "reset:<phone>", and checking accounts and passwords.
     */
    private BackendServer backend;

    /**
     * Runs before every test so each one starts as a signed-out guest whatever the previous test
     * left in the static fields.
     */
    @Before
    public void setUp() {
        // AppHost must be started before any launch, nextStarted or idle call used by the tests.
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.ensureStarted();
        // An empty token is what the app treats as signed out; the sign-out test waits for exactly
        // this value.
        AppConfigClass.loginToken = "";
        AppConfigClass.patientId = 0;
        // The first-run guide test waits for this flag to turn true, so it has to start false in
        // every test.
        HomeTabActivity.isShortCut = false;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void startSavesTheInterfaceAndAnOfflineStartUsesIt() throws Exception {
        // First start online: the splash fetches the interface from the server and followNext
        // returns the MainActivity it opens.
        Activity splash = AppHost.launch(SplashScreenActivity.class, null);
        Activity main = AppHost.followNext(WAIT);
        assertEquals(MainActivity.class, main.getClass());
        SharedPreferences prefs = prefs();
        // Values the online start saved: app name and language code in preferences, contact
        // preference on the application, and two entries in SettingsActivity's static adapter.
        assertEquals("Riverside Family Clinic", prefs.getString("AppName", ""));
        assertEquals("en", prefs.getString("LanguageCode", ""));
        assertEquals(1, ((LanguagePreGlobalValue) app).getContactPref());
        assertEquals(2, SettingsActivity.arrayAdapter.getCount());
        // The logo is written to the private "images" directory after an asynchronous download, so
        // its presence is polled instead of checked once.
        File logo = new File(app.getDir("images", Context.MODE_PRIVATE), "app-logo.png");
        assertTrue(AppHost.idleUntil(logo::exists, WAIT));
        assertTrue(AppHost.idleUntil(() -> rowNames(main).size() == 7, WAIT));

        // With the network cut, the second start can only use what the first start saved: the
        // splash title and all seven Home rows come from local data.
        offline();
        splash = AppHost.launch(SplashScreenActivity.class, null);
        assertEquals("Riverside Family Clinic", ((TextView) splash.findViewById(R.id.splashScreenTextTv)).getText().toString());
        Activity offlineMain = AppHost.followNext(WAIT);
        assertTrue(AppHost.idleUntil(() -> rowNames(offlineMain).contains("Medicine Orders"), WAIT));
        assertEquals(7, rowNames(offlineMain).size());

        // A first start offline: nothing saved, still one way to the Home screen.
        prefs.edit().clear().commit();
        // Asserting the delete also proves the online start really wrote the logo.
        assertTrue(logo.delete());
        AppHost.launch(SplashScreenActivity.class, null);
        // Even with nothing saved and no network, the splash must move on to MainActivity exactly
        // once; the three-second null check rules out a second start.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        assertNull(AppHost.nextStarted(3000));
    }

    /**
     * Full sign-up: form, OTP form, the server's pending OTP entered by hand, then submit.
     */
    @Test
    public void signUpAsksForTheOtpAndSignsTheNewPatientIn() throws Exception {
        LoginActivity login = launchLogin("MainActivity");
        fillSignUp(login, "Asha Patel", "asha@h7.example", "7107000001", "pass-asha");
        assertTrue(AppHost.idleUntil(() -> otpForm(login), WAIT));
        // The OTP is read from the backend under the key "signup:" plus the phone, as no SMS is
        // delivered here.
        text(login, R.id.forgotPassOTPEt, backend.pendingOtp("signup:7107000001"));
        login.findViewById(R.id.forgotPassBtn).performClick();

        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(login.getString(R.string.you_have_been_successfully_reg)));
        // The new patient lands as the first local user row, and its token must be the same one
        // the app holds in AppConfigClass.
        AppUserManager user = new AppDatabaseManager(app).getUserData().get(0);
        assertEquals("Asha Patel", user.getUserName());
        assertEquals(AppConfigClass.loginToken, user.getToken());
        assertTrue(backend.checkPassword(backend.findPatient("7107000001"), "pass-asha"));
        // A null here means the success path started MainActivity once and not twice.
        assertNull("one way on, not two", AppHost.nextStarted(2000));
    }

    /**
     * The same account logs in twice: once by email from the Home profile menu and once by phone
     * from the booking flow, which returns a result instead of opening a screen.
     */
    @Test
    public void logInFromTheProfileMenuAndFromBookSlot() throws Exception {
        newPatient("7107000003", "pass-3", true);
        MainActivity main = AppHost.launch(MainActivity.class, null);
        // As a guest the profile item leads to LoginActivity, tagged with MainActivity as its
        // caller.
        shadowOf(main).clickMenuItem(R.id.menuHomeProfile);
        Intent toLogin = AppHost.nextStarted(WAIT);
        assertEquals("MainActivity", toLogin.getStringExtra("CallingActivity"));
        LoginActivity login = AppHost.launch(toLogin);
        assertEquals(MainActivity.class.getName(), logIn(login, "7107000003@h7.example", "pass-3").getComponent().getClassName());
        assertEquals(backend.findPatient("7107000003").getInt("id"), new AppDatabaseManager(app).getUserData().get(0).getUserId());

        // Clearing the token makes the second login start from a signed-out state again.
        AppConfigClass.loginToken = "";
        LoginActivity fromBooking = launchLogin("BookSlotActivity");
        logIn(fromBooking, "7107000003", "pass-3");
        // With BookSlotActivity as caller the login screen finishes with RESULT_OK and hands back
        // the patient id rather than opening MainActivity.
        assertTrue(AppHost.idleUntil(fromBooking::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(fromBooking).getResultCode());
        assertEquals(backend.findPatient("7107000003").getInt("id"), shadowOf(fromBooking).getResultIntent().getIntExtra("PatientId", 0));
    }

    @Test
    public void forgotPasswordSetsANewOneEvenAfterASignUpOtpWasOpened() throws Exception {
        // The seeded SignUp* preferences make the app believe a sign-up is in progress, so the
        // forgot-password path has to work after that OTP form was opened and left.
        newPatient("7107000004", "old-pass", true);
        // A sign-up begun earlier, so "I have an OTP" opens the OTP form for it first.
        prefs().edit().putString("SignUpName", "Later").putString("SignUpEmail", "later@h7.example")
                .putString("SignUpPhone", "7107000099").putString("SignUpOTP", "123456").commit();
        LoginActivity login = launchLogin("MainActivity");
        // Opens the OTP form for the saved sign-up, then the back control returns to the login
        // form before the reset starts.
        login.findViewById(R.id.loginIhaveOTPBtn).performClick();
        login.findViewById(R.id.forgotPassBack).performClick();

        login.findViewById(R.id.loginForgotPasswordBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgotPassPhNo)).setText("7107000004");
        // Sending the OTP should create a "reset:" OTP on the server and close the dialog; both
        // are polled together because the request is asynchronous.
        dialog.findViewById(R.id.sendOtp).performClick();
        assertTrue(AppHost.idleUntil(() -> backend.pendingOtp("reset:7107000004") != null && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        // The shared OTP form now serves the reset, so its button reads "update password" instead
        // of "submit OTP" and shows the password fields.
        assertEquals(login.getString(R.string.common_update_password), ((TextView) login.findViewById(R.id.forgotPassBtn)).getText().toString());
        text(login, R.id.forgotPassOTPEt, backend.pendingOtp("reset:7107000004"));
        text(login, R.id.forgotPassPasswordEt, "new-pass");
        text(login, R.id.forgotPassConfirmEt, "new-pass");
        login.findViewById(R.id.forgotPassBtn).performClick();

        // After a successful reset the login form is shown again.
        assertTrue(AppHost.idleUntil(() -> login.findViewById(R.id.loginParentLayout).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("Your password has been updated", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.checkPassword(backend.findPatient("7107000004"), "new-pass"));
        // The abandoned sign-up must not have been completed by this OTP submit.
        assertNull(backend.findPatient("7107000099"));
    }

    @Test
    public void anOtpSmsFromTheClinicFillsTheOtpField() throws Exception {
        // Only the second message's sender is accepted; if the first message were read, the field
        // would hold 999999 and the assertion would fail.
        LoginActivity login = launchLogin("MainActivity");
        sms("VK-OTHER", "Your code is 999999");
        sms("IM-ONEHLT", "Your OTP is 482913");
        assertEquals("482913", ((EditText) login.findViewById(R.id.forgotPassOTPEt)).getText().toString());
    }

    @Test
    public void termsAndPrivacyOpenTheServersLinks() {
        // Both links come from the server's interface data and are opened as view intents whose
        // data string is checked.
        LoginActivity login = launchLogin("MainActivity");
        login.findViewById(R.id.signUpTNCTv).performClick();
        assertEquals("https://riverside-clinic.example/terms-and-conditions", AppHost.nextStarted(WAIT).getDataString());
        login.findViewById(R.id.signUpPrivacyTv).performClick();
        assertEquals("https://riverside-clinic.example/privacy-policy", AppHost.nextStarted(WAIT).getDataString());
    }

    @Test
    public void homeRowsOpenTheirScreensAndAskGuestsToSignIn() throws Exception {
        // As a guest, a card that needs an account sends the user to login (caller MainActivity),
        // while the Appointments action still opens the doctor list in booking mode.
        MainActivity guest = AppHost.launch(MainActivity.class, null);
        assertTrue(AppHost.idleUntil(() -> rowNames(guest).size() == 7, WAIT));
        row(guest, "Records").findViewById(R.id.categoryCard).performClick();
        assertEquals("MainActivity", AppHost.nextStarted(WAIT).getStringExtra("CallingActivity"));
        row(guest, "Appointments").findViewById(R.id.categoryActionBtn).performClick();
        Intent book = AppHost.nextStarted(WAIT);
        assertEquals(DocListActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("book", book.getStringExtra("CallingAction"));

        // Once signed in, the same rows appear in the server's order and the Records card opens
        // records directly.
        signIn(newPatient("7107000007", "pass-7", true));
        MainActivity main = AppHost.launch(MainActivity.class, null);
        assertTrue(AppHost.idleUntil(() -> rowNames(main).size() == 7, WAIT));
        assertEquals(Arrays.asList("Appointments", "Chats", "Records", "Medicine Orders", "Action List", "Lab Orders", "Health"), rowNames(main));
        row(main, "Records").findViewById(R.id.categoryCard).performClick();
        assertEquals(RecordsActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        // Each entry: row name, expected activity, extra key, expected extra value. A null key
        // means only the target class is checked, and the value's type must match the extra
        // exactly, so the Records entry expects the int 1 and not "1".
        Object[][] actions = {
                {"Chats", DocListActivity.class, "CallingAction", "chat"},
                {"Records", RecordsActivity.class, "RecordAdd", 1},
                {"Action List", ActionListActivity.class, "GoToCreate", "yes"},
                {"Medicine Orders", MedicineOrderWaysActivity.class, null, null},
                {"Lab Orders", PathologyOrderModeActivity.class, null, null},
                {"Health", HealthCalculatorActivity.class, null, null}};
        for (Object[] a : actions) {
            row(main, (String) a[0]).findViewById(R.id.categoryActionBtn).performClick();
            Intent next = AppHost.nextStarted(WAIT);
            // The row name is the failure message, so a broken row is named in the test report.
            assertEquals((String) a[0], ((Class<?>) a[1]).getName(), next.getComponent().getClassName());
            if (a[2] != null) {
                assertEquals(a[3], next.getExtras().get((String) a[2]));
            }
        }
    }

    @Test
    public void carouselShowsTheDoctorCardASlideAndTheCallPage() throws Exception {
        // The seed is cut to its first doctor so the carousel opens on that doctor's card; the
        // full list is put back in finally for the other tests.
        JSONArray doctors = backend.seed.getJSONArray("doctors");
        backend.seed.put("doctors", new JSONArray().put(doctors.get(0)));
        try {
            MainActivity main = AppHost.launch(MainActivity.class, null);
            // The doctor's name and phone are bound after the server reply, so both views are
            // polled until they show the expected text.
            assertTrue(AppHost.idleUntil(() -> {
                TextView name = main.findViewById(R.id.docAboutNameTv);
                TextView number = main.findViewById(R.id.phoneCallNumberTv);
                return name != null && name.getText().toString().equals("Dr. Anita Rao")
                        && number != null && number.getText().toString().equals("+15550100100");
            }, WAIT));
            assertEquals("General Physician | Diabetologist", ((TextView) main.findViewById(R.id.docAboutSpecialTv)).getText().toString());
            // The doctor card, each slide, then the call page.
            ViewPager pager = main.findViewById(R.id.homeCarousel);
            List<String> pages = new ArrayList<>();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Moving to each page and idling lets the pager create that page's fragment;
                // instantiateItem then returns the fragment for position i.
                pager.setCurrentItem(i, false);
                AppHost.idleFor(50);
                Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
                // Slide pages are reduced to the image file name by stripping everything up to the
                // last slash, e.g. ".../slide-1.png" becomes "slide-1.png"; other pages are named
                // by their fragment class.
                pages.add(f instanceof HomeCarouselPageFragment ? f.getArguments().getString("imageUrl").replaceAll(".*/", "") : f.getClass().getSimpleName());
            }
            assertEquals(Arrays.asList("DocAboutCarouselPageFragment", "slide-1.png", "slide-2.png", "PhoneCallCarouselPageFragment"), pages);
            // Back to page 0 so the doctor card's views are the ones found by the clicks below.
            pager.setCurrentItem(0, false);
            AppHost.idleFor(50);

            main.findViewById(R.id.docAboutReadMoreTv).performClick();
            Intent profile = AppHost.nextStarted(WAIT);
            assertEquals(SettingsActivity.class.getName(), profile.getComponent().getClassName());
            // The doctor's id is passed as the string "1", not an int.
            assertEquals("1", profile.getStringExtra("DocId"));
            main.findViewById(R.id.phoneCallBtn).performClick();
            Intent dial = AppHost.nextStarted(WAIT);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:+15550100100", dial.getDataString());
        } finally {
            // Restores the full doctor list whether or not the assertions passed.
            backend.seed.put("doctors", doctors);
        }
    }

    @Test
    public void shortcutTilesOpenRecordCreateAndTheEditorSavesAndHidesThem() throws Exception {
        // The new patient starts with the Investigation and Problem tiles from the seed, in that
        // order.
        signIn(newPatient("7107000009", "pass-9", true));
        MainActivity main = AppHost.launch(MainActivity.class, null);
        assertTrue(AppHost.idleUntil(() -> shortcutNames(main).equals(Arrays.asList("Investigation", "Problem")), WAIT));
        item(main.findViewById(R.id.homeTabShortcutRecycleView), "Problem").findViewById(R.id.homeShortcutCategoryCard).performClick();
        Intent create = AppHost.nextStarted(WAIT);
        assertEquals(RecordCreateActivity.class.getName(), create.getComponent().getClassName());
        // Category ids are passed as strings; Problem is category 14.
        assertEquals("14", create.getStringExtra("CategoryId"));
        assertEquals("Problem", create.getStringExtra("CategoryName"));

        main.findViewById(R.id.editShortcut).performClick();
        Intent edit = AppHost.nextStarted(WAIT);
        // The editor receives the selected ids as a JSON array in tile order: Problem is 14, so 5
        // is Investigation.
        assertEquals("[5,14]", edit.getStringExtra("ShortCutSelected"));
        HomeShortcutEditActivity editor = AppHost.launch(edit);
        RecyclerView categories = editor.findViewById(R.id.shortcutCategoryRecycleView);
        // Categories load from the server, so the test waits until Immunization is on screen.
        assertTrue(AppHost.idleUntil(() -> item(categories, "Immunization") != null, WAIT));
        assertTrue(((CheckBox) item(categories, "Investigation").findViewById(R.id.shortcutPrefCheck)).isChecked());
        // Tapping a row's layout toggles its check box; saving finishes the editor and stores the
        // new selection.
        item(categories, "Immunization").findViewById(R.id.shortcutPrefLayout).performClick();
        editor.findViewById(R.id.shortcutCategorySave).performClick();
        assertTrue(AppHost.idleUntil(editor::isFinishing, WAIT));
        MainActivity again = AppHost.launch(MainActivity.class, null);
        // The added category is appended after the two that were already chosen.
        assertTrue(AppHost.idleUntil(() -> shortcutNames(again).equals(Arrays.asList("Investigation", "Problem", "Immunization")), WAIT));

        HomeShortcutEditActivity hide = AppHost.launch(HomeShortcutEditActivity.class, null);
        ((Switch) hide.findViewById(R.id.shortcutCategoryEnableCheck)).setChecked(true);
        // Checking the switch turns shortcuts off on the server; optInt defaults to 1, so a
        // missing field still counts as enabled and keeps the wait going.
        assertTrue(AppHost.idleUntil(() -> backend.findPatient("7107000009").optInt("shortcut_enabled", 1) == 0, WAIT));
        MainActivity hidden = AppHost.launch(MainActivity.class, null);
        // A fixed wait instead of a poll, because GONE may also be the state before loading
        // finishes; three seconds lets the load complete first.
        AppHost.idleFor(3000);
        assertEquals(View.GONE, hidden.findViewById(R.id.homeTabShortcutLayout).getVisibility());
    }

    @Test
    public void appBarOffersLoginOrProfileAndSharesTheAppLink() throws Exception {
        // As a guest the profile item is titled Login and the share item opens a chooser.
        MainActivity guest = AppHost.launch(MainActivity.class, null);
        AppHost.idleFor(500);
        assertEquals("Login", menu(guest).findItem(R.id.menuHomeProfile).getTitle().toString());
        shadowOf(guest).clickMenuItem(R.id.menuHomeShare);
        Intent chooser = AppHost.nextStarted(WAIT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent; its text must carry both the app name and the
        // download link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Riverside Family Clinic") && text.contains("https://riverside-clinic.example/app/download"));

        signIn(newPatient("7107000010", "pass-10", true));
        // A controller is used so the activity can be paused and resumed; the test expects the
        // signed-in titles only after resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppHost.idleFor(500);
        controller.pause().resume();
        // Items are read by position: share first, profile second.
        assertEquals("Share App", menu(main).getItem(0).getTitle().toString());
        assertEquals("Profile", menu(main).getItem(1).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.menuHomeProfile);
        assertEquals(SettingsActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws Exception {
        // Setting the server's latest Android version to 6 makes the app show the update dialog;
        // finally puts back 5 so the change does not outlast this test.
        JSONObject latest = backend.seed.getJSONObject("interface").getJSONObject("latest_version");
        latest.put("android", 6);
        try {
            AppHost.launch(MainActivity.class, null);
            // The dialog appears after the version check returns, so its button is polled.
            assertTrue(AppHost.idleUntil(() -> updateNow() != null, WAIT));
            updateNow().performClick();
            assertEquals("https://riverside-clinic.example/app/download", AppHost.nextStarted(WAIT).getDataString());
        } finally {
            latest.put("android", 5);
        }
    }

    @Test
    public void aPatientWithoutALanguageIsAskedForOneAndTheAppRestartsInIt() throws Exception {
        // With chooseEnglish false the account has no language set, which makes the Home screen
        // ask for one after login.
        newPatient("7107000012", "pass-12", false);
        Intent home = logIn(launchLogin("MainActivity"), "7107000012", "pass-12");
        AppHost.launch(home);
        assertTrue(AppHost.idleUntil(() -> languagePrompt() != null, WAIT));
        // Picking list item 1 restarts the app in Hindi: the server stores lang_preference 2
        // (English is sent as 1 in newPatient), preferences hold "hi" and the resource locale
        // changes.
        shadowOf(languagePrompt()).clickOnItem(1);
        Intent restart = AppHost.nextStarted(WAIT);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task so no screen from the old language stays on the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("hi", prefs().getString("LanguageCode", ""));
        assertEquals(new Locale("hi"), app.getResources().getConfiguration().locale);
        assertEquals(2, backend.findPatient("7107000012").getInt("lang_preference"));
    }

    @Test
    public void theFirstRunGuideWalksTabsShareProfileAndShortcuts() throws Exception {
        // The guide starts only after the Home tab sets isShortCut and MainActivity sends its
        // custom broadcast; both are waited for.
        signIn(newPatient("7107000013", "pass-13", true));
        MainActivity main = AppHost.launch(MainActivity.class, null);
        assertTrue(AppHost.idleUntil(() -> HomeTabActivity.isShortCut && guideBroadcast() != null, WAIT));
        // Android hands a receiver registered by an activity that activity as its context.
        new HomeBroadCastReceiver().onReceive(main, guideBroadcast());
        int[] steps = {R.string.home_guide_content, R.string.assistant_guide_content, R.string.library_guide_content,
                R.string.share_guide_content, R.string.profile_guide_content, R.string.shortcut_preference_guide_content};
        // Each step must show its overlay with the expected text first; clicking the overlay
        // dismisses it and brings the next one.
        for (int step : steps) {
            assertTrue(main.getString(step), AppHost.idleUntil(() -> overlay(main) != null, 3000));
            assertEquals(main.getString(step), AppHost.texts(overlay(main)).get(0));
            overlay(main).performClick();
        }
        AppHost.idleFor(500);
        // After the six steps no overlay may stay on the decor view.
        assertNull(overlay(main));
    }

    @Test
    public void anOpenedPushOpensItsScreen() throws Exception {
        // The received handler and the open handler both get MainActivity as their context.
        MainActivity main = AppHost.launch(MainActivity.class, null);
        AppNotificationOpenHandler handler = new AppNotificationOpenHandler(main);
        // One data object holds every id any push type needs, so each case reads only its own
        // fields; ids are mixed ints and strings as the server would send them.
        JSONObject data = new JSONObject().put("contentId", 7).put("apptId", "31").put("user_id", 2).put("chatId", "c9")
                .put("userId", "3").put("order_id", "44").put("doctor_id", "1");
        // Each case: push type or button id, expected screen, extra key, expected extra value.
        // Values must match the extra's type, e.g. contentId 7 arrives as the int article_id 7
        // while order_id "44" arrives as the int OrderId 44.
        Object[][] cases = {
                {"library_capture", LibraryViewActivity.class, "article_id", 7},
                {"join_capture", VideoActivity.class, "AppointmentId", "31"},
                {"view_capture", RecordsActivity.class, "DocID", 2},
                {"chat_capture", ChatViewActivity.class, "ChatId", "c9"},
                {"order_capture", MedicineOrderActivity.class, null, null},
                {"patho_view", PathologyOrderDetailsActivity.class, "OrderId", 44},
                {"user_chat", ChatViewActivity.class, "ChatDocId", "3"},
                {"user_push", SplashScreenActivity.class, null, null},
                {"user_library", LibraryViewActivity.class, "article_id", 7},
                {"order_placed", MedicineOrderActivity.class, null, null},
                {"share_encounter", RecordEncountersActivity.class, "DocId", "1"},
                {"patho_push", PathologyOrderDetailsActivity.class, "OrderId", 44}};
        // Each data object is a fresh copy, so writing push_type never changes the shared one.
        for (int i = 0; i < cases.length; i++) {
            // The first six cases are sent as button presses (button id set, empty push_type); the
            // rest as plain opens (no button id, push_type set). For example i = 0 sends
            // "library_capture" as the button id, while i = 6 sends "user_chat" as push_type.
            boolean button = i < 6;
            handler.notificationOpened(opened(button ? (String) cases[i][0] : null, new JSONObject(data.toString()).put("push_type", button ? "" : cases[i][0])));
            Intent next = AppHost.nextStarted(WAIT);
            assertEquals((String) cases[i][0], ((Class<?>) cases[i][1]).getName(), next.getComponent().getClassName());
            if (cases[i][2] != null) {
                assertEquals(cases[i][2] + "", cases[i][3], next.getExtras().get((String) cases[i][2]));
            }
        }
        // A PDF push opens its URL as the intent's data.
        handler.notificationOpened(opened(null, new JSONObject().put("push_type", "pdf_library").put("pdf_url", "https://riverside-clinic.example/a.pdf")));
        assertEquals("https://riverside-clinic.example/a.pdf", AppHost.nextStarted(WAIT).getDataString());
        // Passing "" as the button id only affects the action; just the notification is used here.
        OSNotification received = opened("", data).notification;
        new AppNotificationReceivedHandler(main).notificationReceived(received);
        // Receiving a push while the app runs must not start any screen.
        assertNull(AppHost.nextStarted(500));
    }

    @Test
    public void aTokenTheServerRefusesSignsTheUserOut() throws Exception {
        // The token is revoked on the server through the logout endpoint; launching Home
        // afterwards must make the app drop it locally.
        String token = newPatient("7107000015", "pass-15", true);
        signIn(token);
        call("GET", "logout?action=logout", token, null);
        AppHost.launch(MainActivity.class, null);
        // Signing out clears both the static token and the local user table.
        assertTrue(AppHost.idleUntil(() -> AppConfigClass.loginToken.isEmpty(), WAIT));
        assertTrue(new AppDatabaseManager(app).getUserData().isEmpty());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void signUpRefusesTakenEmailOrPhoneAndAWrongOtpAndResumesWithIHaveAnOtp() throws Exception {
        newPatient("7107000016", "pass-16", true);
        LoginActivity login = launchLogin("MainActivity");
        fillSignUp(login, "Ravi", "7107000016@h7.example", "7107000017", "pass-17");
        assertTrue(AppHost.idleUntil(() -> login.getString(R.string.email_already_in_use).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        fillSignUp(login, "Ravi", "ravi@h7.example", "7107000016", "pass-17");
        assertTrue(AppHost.idleUntil(() -> login.getString(R.string.phone_no_already_in_use).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // Only the third form, with a free email and phone, reaches the OTP step.
        fillSignUp(login, "Ravi", "ravi@h7.example", "7107000017", "pass-17");
        assertTrue(AppHost.idleUntil(() -> otpForm(login), WAIT));
        String otp = backend.pendingOtp("signup:7107000017");
        // Enters a code that is sure to differ from the real one: "000000", or "111111" if the
        // server happened to issue "000000".
        text(login, R.id.forgotPassOTPEt, otp.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.forgotPassBtn).performClick();
        assertEquals(login.getString(R.string.otp_not_matches), ShadowToast.getTextOfLatestToast());
        AppHost.idleFor(500);
        // A wrong OTP must not create the account.
        assertNull(backend.findPatient("7107000017"));

        // Back later: "I have an OTP" finishes the sign-up that was begun.
        LoginActivity later = launchLogin("MainActivity");
        // A fresh login screen resumes the sign-up stored earlier; the real OTP and a new password
        // complete it.
        later.findViewById(R.id.loginIhaveOTPBtn).performClick();
        text(later, R.id.forgotPassOTPEt, otp);
        text(later, R.id.forgotPassPasswordEt, "pass-later");
        later.findViewById(R.id.forgotPassBtn).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        // The account is created with the password entered at the OTP step, not the one typed in
        // the sign-up form.
        assertTrue(backend.checkPassword(backend.findPatient("ravi@h7.example"), "pass-later"));
    }

    @Test
    public void aWrongPasswordOrALostConnectionShowsAMessage() throws Exception {
        // A wrong password must leave no token and no local user.
        newPatient("7107000018", "pass-18", true);
        LoginActivity login = launchLogin("MainActivity");
        text(login, R.id.loginUsernameEt, "7107000018");
        text(login, R.id.loginPasswordEt, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(AppHost.idleUntil(() -> login.getString(R.string.could_not_login).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals("", AppConfigClass.loginToken);
        assertTrue(new AppDatabaseManager(app).getUserData().isEmpty());

        String base = AppConfigClass.baseUrl;
        // Points the app at an address where the test expects the request to fail; finally
        // restores the real base URL.
        AppConfigClass.baseUrl = "http://127.0.0.1:9/";
        try {
            LoginActivity cut = launchLogin("MainActivity");
            cut.findViewById(R.id.loginForgotPasswordBtn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.forgotPassPhNo)).setText("7107000018");
            dialog.findViewById(R.id.sendOtp).performClick();
            // A failed reset request is reported as a slow connection.
            assertTrue(AppHost.idleUntil(() -> cut.getString(R.string.slow_internet_connection).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        } finally {
            AppConfigClass.baseUrl = base;
        }
    }

    @Test
    public void aMenuLabelWithADoubleSpaceStillShowsAndALostConnectionClosesTheMenusProgress() throws Exception {
        // Index 3 is the menu entry with the medicine-orders label; its English text is changed to
        // lower case with a double space.
        backend.seed.getJSONArray("menu").getJSONObject(3).getJSONObject("menu").put("en", "medicine  orders");
        MainActivity main = AppHost.launch(MainActivity.class, null);
        assertTrue(AppHost.idleUntil(() -> rowNames(main).size() == 7, WAIT));
        // rowNames trims each label, and the app must still turn that label into "Medicine
        // Orders".
        assertTrue(rowNames(main).contains("Medicine Orders"));

        String base = AppConfigClass.baseUrl;
        AppConfigClass.baseUrl = "http://127.0.0.1:9/";
        try {
            // Clears the dialogs recorded by earlier launches so only this launch's dialogs are
            // inspected.
            ShadowDialog.reset();
            AppHost.launch(MainActivity.class, null);
            // Passes once no progress dialog is still showing, which requires the app to close it
            // after the menu request fails.
            assertTrue(AppHost.idleUntil(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ProgressDialog && d.isShowing()) {
                        return false;
                    }
                }
                return true;
            }, WAIT));
        } finally {
            AppConfigClass.baseUrl = base;
        }
    }

    @Test
    public void shortcutTilesResumedOfflineLeaveNoStaleTile() throws Exception {
        signIn(newPatient("7107000021", "pass-21", true));
        // Built with a controller so the same activity can be resumed after going offline.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView tiles = controller.get().findViewById(R.id.homeTabShortcutRecycleView);
        // Child count is used instead of shortcutNames because the tiles must drop to zero while
        // the RecyclerView may still be shown.
        assertTrue(AppHost.idleUntil(() -> tiles.getChildCount() == 2, WAIT));
        offline();
        controller.pause().resume();
        // On an offline resume the old tiles must be removed, not left from the earlier load.
        assertTrue(AppHost.idleUntil(() -> tiles.getChildCount() == 0, 3000));
    }

    // ------------------------------------------------------------------ helpers

    private SharedPreferences prefs() {
        // The same preferences file the app writes its saved interface and sign-up state to.
        return app.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
    }

    private LoginActivity launchLogin(String caller) {
        // CallingActivity decides what a successful login does: MainActivity opens Home,
        // BookSlotActivity finishes with a result.
        return AppHost.launch(LoginActivity.class, new Intent().putExtra("CallingActivity", caller));
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Switches to the sign-up tab first, since its fields are used from there; the terms box must
     * be checked before submitting.
     */
    private static void fillSignUp(LoginActivity login, String name, String email, String phone, String password) {
        login.findViewById(R.id.signupTabTv).performClick();
        text(login, R.id.signupUsernameEt, name);
        text(login, R.id.signupEmailEt, email);
        text(login, R.id.signupPhnoEt, phone);
        text(login, R.id.signupPasswordEt, password);
        ((CheckBox) login.findViewById(R.id.signUpTNCCb)).setChecked(true);
        login.findViewById(R.id.signUpBtn).performClick();
    }

    private static boolean otpForm(LoginActivity login) {
        // The OTP form is recognised by its button label, since the same layout also serves
        // password reset with an "update password" label.
        return login.findViewById(R.id.forgotPassParentLayout).getVisibility() == View.VISIBLE
                && ((TextView) login.findViewById(R.id.forgotPassBtn)).getText().toString().equals(login.getString(R.string.login_submit_OTP));
    }

    /** Logs in through the login form; returns the activity that the app starts next. */
    private static Intent logIn(LoginActivity login, String user, String password) {
        // Returns null if nothing starts within WAIT; callers logging in from BookSlotActivity
        // ignore the result, as that path finishes instead.
        text(login, R.id.loginUsernameEt, user);
        text(login, R.id.loginPasswordEt, password);
        login.findViewById(R.id.loginBtn).performClick();
        return AppHost.nextStarted(WAIT);
    }

    /** A backend call as the app makes it. */
    private static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        // The URL is built from the current baseUrl, so a test that changed it also moves these
        // calls.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            // The token is sent as a bearer header, the same form the revoked-token test depends
            // on.
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on an error status when the body stream is read, so a refused
        // call fails the test here.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs a patient up through the backend (choosing English unless told not to); returns the token. */
    private static String newPatient(String phone, String password, boolean chooseEnglish) throws Exception {
        String token = call("POST", "signUp", null, new JSONObject().put("name", "Patient " + phone)
                .put("email", phone + "@h7.example").put("phone", phone).put("password", password)).getString("token");
        if (chooseEnglish) {
            // Language code 1 sets English; without it the app asks the user for a language after
            // login.
            call("POST", "changeLanguagePreferrence", token, new JSONObject().put("lang_code", 1));
        }
        return token;
    }

    /** Signs the patient in on this device as LoginActivity does: the token and a local user row. */
    private void signIn(String token) throws Exception {
        // Fetches the server's copy of the patient so the local row carries the real id, name,
        // phone and email.
        JSONObject user = call("GET", "getPatientDetail", token, null).getJSONObject("user");
        // The token is set as well as the local row; the sign-out test expects both to be cleared
        // together.
        AppConfigClass.loginToken = token;
        new AppDatabaseManager(app).addPatient(new AppUserManager(user.getInt("id"), user.getString("fname"),
                user.getString("phone"), 0, user.getString("email"), "", "", token));
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network and marks every known network disconnected, so both kinds of
        // connectivity check in the app see no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** An SMS as the system delivers it: one GSM deliver PDU from the sender. */
    private void sms(String sender, String body) throws Exception {
        // stringToGsm7BitPacked puts the septet count in byte 0; the address is copied without
        // that byte, while the text keeps it as its length field.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        // The address length field is twice the packed address bytes; a 9-character sender packs
        // into 8 bytes, so the field holds 16.
        byte[] head = {0x00, 0x04, (byte) ((address.length - 1) * 2), (byte) 0xD0};
        byte[] middle = {0x00, 0x00, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        // Layout: head, address bytes, middle, then the text with its count byte; placing the text
        // at pdu.length - text.length puts it right after middle.
        byte[] pdu = new byte[head.length + address.length - 1 + middle.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(address, 1, pdu, head.length, address.length - 1);
        System.arraycopy(middle, 0, pdu, head.length + address.length - 1, middle.length);
        System.arraycopy(text, 0, pdu, pdu.length - text.length, text.length);
        // Sent as the system SMS broadcast with one PDU, then a short idle lets the app's receiver
        // run.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}));
        AppHost.idleFor(200);
    }

    private AlertDialog languagePrompt() {
        // The prompt is found by its title matching the select_language string among dialogs still
        // showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && app.getString(R.string.select_language).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static View updateNow() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any showing dialog that holds the updateNow view counts, whatever its title.
            if (d.isShowing() && d.findViewById(R.id.updateNow) != null) {
                return d.findViewById(R.id.updateNow);
            }
        }
        return null;
    }

    /** The app bar menu that MainActivity keeps and retitles. */
    private static Menu menu(MainActivity main) throws Exception {
        // Reads MainActivity's private menu field so the test sees the titles the activity itself
        // set.
        Field field = MainActivity.class.getDeclaredField("menu");
        field.setAccessible(true);
        return (Menu) field.get(main);
    }

    private static Fragment homeTab(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabActivity) {
                return f;
            }
        }
        throw new AssertionError("no Home tab");
    }

    private static List<String> rowNames(Activity main) {
        List<String> names = new java.util.ArrayList<>();
        ListView list = main.findViewById(R.id.homeTabList);
        // Builds each row through the adapter rather than reading attached children, so rows off
        // screen are included; an absent list or adapter yields an empty list, letting idleUntil
        // poll before loading ends.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.categoryNameTv)).getText().toString().trim());
        }
        return names;
    }

    private static View row(Activity main, String name) {
        ListView list = main.findViewById(R.id.homeTabList);
        // The name must be one of rowNames; the fresh view comes from the adapter, so clicks run
        // the listeners the adapter attaches.
        return list.getAdapter().getView(rowNames(main).indexOf(name), null, list);
    }

    private static List<String> shortcutNames(Activity main) {
        List<String> names = new java.util.ArrayList<>();
        RecyclerView tiles = main.findViewById(R.id.homeTabShortcutRecycleView);
        // Returns no names while the RecyclerView is not shown, so a hidden shortcut area reads as
        // having no tiles.
        for (int i = 0; tiles != null && tiles.isShown() && i < tiles.getChildCount(); i++) {
            names.add(((TextView) tiles.getChildAt(i).findViewById(R.id.homeShortcutName)).getText().toString());
        }
        return names;
    }

    /** The shown row of a RecyclerView whose texts include the name, or null. */
    private static View item(RecyclerView list, String name) {
        // Only attached children are searched; returns the first whose texts contain the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private Intent guideBroadcast() {
        // Scans every broadcast the application has sent and returns the first carrying
        // MainActivity's custom action, or null.
        for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            if (MainActivity.CUSTOM_BROADCAST_ACTION.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static View overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Guide overlays are added as direct children of the decor view, so only that level is
            // searched.
            if (decor.getChildAt(i) instanceof MaterialIntroView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    /** The result that OneSignal hands the app when a notification (or one of its buttons) is opened. */
    private static OSNotificationOpenResult opened(String buttonId, JSONObject data) {
        // Fills only the parts the handlers read: the payload's additional data and the action.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        result.action = new OSNotificationAction();
        // A null button id means a plain open; any other value, even "", is a button press with
        // that id.
        result.action.type = buttonId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = buttonId;
        return result;
    }
}
