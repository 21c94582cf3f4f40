/*
 * Exercises the app's profile, settings, family-profile and action-list screens under Robolectric,
 * and cross-checks what they show against the backend at AppConfigClass.baseUrl and the local
 * database. setUp registers a fresh patient with a unique phone number, puts the returned bearer
 * token in the static AppConfigClass.loginToken and mirrors the patient into a local row. Each
 * test then opens activities through AppHost, waits on asynchronous loads with idleUntil, and
 * confirms results with call, which sends that same static token. A test that clears or swaps the
 * token therefore changes whose account every later call acts on. Helpers at the end fill forms,
 * find list rows and seed tasks.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Profile and settings, family profiles and the action list, for a patient signed up on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * The name every loaded profile screen must show; openProfile and loadedProfile wait for it,
     * and the guardian row of the profile list is found by it.
     */
    private static final String NAME = "Asha Verma";
    /**
     * Unique per test run, so sign-up never collides with an earlier account; ward phones are made
     * from it by swapping the first digit.
     */
    private String phone;
    /**
     * Server-assigned id of the signed-up patient, used for the id card, the local row and task
     * records.
     */
    private int patientId;
    private AppDatabaseManager db;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.runningTask(MainActivity.class, 2);
        // Builds ten digits: "8" plus nanoTime modulo one billion, zero-padded to nine. A
        // remainder of 42 gives "8000000042". Math.abs is needed because nanoTime may be negative,
        // and so may the remainder.
        phone = "8" + String.format("%09d", Math.abs(System.nanoTime() % 1000000000L));
        JSONObject user = new JSONObject().put("name", NAME).put("email", phone + "@mail.test").put("phone", phone).put("password", "secret12");
        // Cleared so the sign-up request carries an empty bearer token rather than one left over
        // from an earlier test.
        AppConfigClass.loginToken = "";
        // From here on, every call and every screen acts as this new patient.
        AppConfigClass.loginToken = call("signUp", user).getString("token");
        // A null body makes call send no content, so the request stays a GET.
        patientId = call("getPatientDetail", null).getJSONObject("user").getInt("id");
        db = new AppDatabaseManager(RuntimeEnvironment.getApplication());
        // The local row holds the same token as the server session; the offline part of the first
        // test reads the token back from it.
        db.addPatient(new AppUserManager(patientId, NAME, phone, 0, phone + "@mail.test", "", "", AppConfigClass.loginToken));
    }

    @Test
    public void myProfileShowsTheIdCardAndOfflineTheLocalRow() throws Exception {
        SettingsActivity s = openProfile();
        // The id card is "1-" plus the id zero-padded to six digits, so id 42 shows "1-000042".
        assertEquals("1-" + String.format("%06d", patientId), text(s, R.id.patientId));
        assertEquals(phone + "@mail.test", text(s, R.id.patientEmail));
        assertEquals(phone, text(s, R.id.patientMobile));
        assertEquals("Riverside Family Clinic", text(s, R.id.interfaceName));
        ImageView photo = s.findViewById(R.id.patientImage);
        ImageView logo = s.findViewById(R.id.interfaceLogo);
        // Images load asynchronously, so the test waits until the photo is a bitmap 64 pixels wide
        // before checking the logo.
        assertTrue(AppHost.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64, 10000));
        assertTrue(AppHost.idleUntil(() -> logo.getDrawable() instanceof GlideDrawable, 10000));

        // With no active network and an empty token, the second screen can fill name and phone
        // only from the local row. The last assertion checks that opening it also restored the
        // token from that row.
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppConfigClass.loginToken = "";
        SettingsActivity offline = AppHost.launch(SettingsActivity.class, null);
        assertEquals(NAME, text(offline, R.id.settingProfileName));
        assertEquals(phone, text(offline, R.id.settingPhone));
        assertEquals(db.getUserData().get(0).getToken(), AppConfigClass.loginToken);
    }

    @Test
    public void editedProfileIsSavedOnTheServerAndInTheLocalRow() throws Exception {
        SettingsActivity s = loadedProfile();
        s.findViewById(R.id.settingEditProfileRowLayout).performClick();
        // Swapping the leading 8 for 9 keeps the number ten digits long and unique to this run.
        String newPhone = "9" + phone.substring(1);
        ((EditText) s.findViewById(R.id.settingProfileName)).setText("Asha Verma Rao");
        ((EditText) s.findViewById(R.id.settingPhone)).setText(newPhone);
        ((EditText) s.findViewById(R.id.settingEmail)).setText("asha." + phone + "@mail.test");
        ((Spinner) s.findViewById(R.id.settingSex)).setSelection(2);
        ((Spinner) s.findViewById(R.id.settingBloodGroup)).setSelection(3);
        s.findViewById(R.id.settingBday).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 is April and the stored birthday must read
        // 1990-04-05.
        picker.updateDate(1990, 3, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picked date reach the form before it is submitted.
        AppHost.idleFor(100);
        s.findViewById(R.id.settingSubmit).performClick();
        // The update is asynchronous; its success toast is the signal that both server and local
        // row have been written.
        assertTrue(AppHost.idleUntil(() -> s.getString(R.string.information_updated).equals(ShadowToast.getTextOfLatestToast()), 10000));

        JSONObject user = call("getPatientDetail", null).getJSONObject("user");
        // Joining the fields with "|" lets one assertion show every mismatched field at once.
        // Spinner index 2 must arrive as gender 2 and index 3 as blood group "A+".
        assertEquals("Asha Verma Rao|" + newPhone + "|asha." + phone + "@mail.test|2|A+|1990-04-05", user.getString("fname") + "|"
                + user.getString("phone") + "|" + user.getString("email") + "|" + user.getInt("gender") + "|" + user.getString("blood_group") + "|" + user.getString("dob"));
        AppUserManager row = db.getUserData().get(0);
        // The local row must carry the same edits as the server; email is not among the fields
        // compared here.
        assertEquals("Asha Verma Rao|" + newPhone + "|2|A+|1990-04-05", row.getUserName() + "|" + row.getUserPHno() + "|"
                + row.getUserGender() + "|" + row.getBloodType() + "|" + row.getUserBday());
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        SettingsActivity s = loadedProfile();
        submitPassword(s, "secret12", "newpass34", "newpass34");
        // The main layout becomes visible again only after the server has accepted the change.
        assertTrue(AppHost.idleUntil(() -> s.findViewById(R.id.settingMainLayout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(s.getString(R.string.Password_update), ShadowToast.getTextOfLatestToast());
        // A sign-in with the new password must return a token.
        assertTrue(call("loginUrl", new JSONObject().put("user", phone).put("password", "newpass34")).has("token"));
    }

    @Test
    public void passwordChangeRejectsShortUnconfirmedOrWrongOldPassword() throws Exception {
        SettingsActivity s = loadedProfile();
        // A five-character password is rejected as too short. The next case shows that six
        // characters pass the length check.
        submitPassword(s, "secret12", "abc12", "abc12");
        assertEquals(s.getString(R.string.password_length_too_small), ShadowToast.getTextOfLatestToast());
        submitPassword(s, "secret12", "abc123", "abc124");
        // These first two toasts are read without waiting, so both checks must happen on the
        // device before any request is sent.
        assertEquals(s.getString(R.string.confirm_password_not_match), ShadowToast.getTextOfLatestToast());
        submitPassword(s, "wrongpass", "abc123", "abc123");
        // Only the wrong old password needs a server answer, hence the wait.
        assertTrue(AppHost.idleUntil(() -> s.getString(R.string.old_password_does_not_match).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After a rejection the password form stays open.
        assertEquals(View.VISIBLE, s.findViewById(R.id.settingPasswordLayout).getVisibility());
        // None of the rejected attempts may have changed the stored password.
        assertTrue(call("loginUrl", new JSONObject().put("user", phone).put("password", "secret12")).has("token"));
    }

    @Test
    public void signOutTellsTheServerAndDropsTheLocalRowAndToken() throws Exception {
        SettingsActivity s = loadedProfile();
        // Saved because logout clears the static token.
        String token = AppConfigClass.loginToken;
        s.findViewById(R.id.settingLogout).performClick();
        assertTrue(AppHost.idleUntil(s::isFinishing, 10000));
        assertEquals("", AppConfigClass.loginToken);
        assertTrue(db.getUserData().isEmpty());
        // Putting the old token back makes call send it, so the server's refusal proves that the
        // session itself ended.
        AppConfigClass.loginToken = token;
        try {
            call("getPatientDetail", null);
            // Reaching this line means the request succeeded.
            throw new AssertionError("the old token still works");
        } catch (IOException refused) {
            // getInputStream throws IOException on an error status; the check relies on its
            // message naming the 401 code.
            assertTrue(refused.getMessage().contains("401"));
        }
    }

    @Test
    public void chosenLanguageIsSavedAndTheAppRestartsInIt() throws Exception {
        // Starting from the splash screen runs the whole startup path, so the restart is compared
        // against a normally started app.
        AppHost.launch(SplashScreenActivity.class, null);
        MainActivity main = (MainActivity) AppHost.followNext(15000);
        shadowOf(main).clickMenuItem(R.id.menuHomeProfile);
        SettingsActivity s = (SettingsActivity) AppHost.followNext(5000);
        s.findViewById(R.id.settingLanguage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the static language adapter must be Hindi before it is tapped.
        assertEquals("हिन्दी", SettingsActivity.arrayAdapter.getItem(1).getName());
        shadowOf(dialog).clickOnItem(1);

        // The language change must restart MainActivity in a fresh task, finish the settings
        // screen and switch the locale.
        Intent restart = AppHost.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(s.isFinishing());
        assertEquals("hi", s.getResources().getConfiguration().locale.getLanguage());
        // The choice is also saved on the server, not only on the device.
        assertEquals(2, call("getPatientDetail", null).getJSONObject("user").getInt("lang_preference"));
        SharedPreferences prefs = s.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        // Preferences keep both the language code and the app name translated into that language.
        assertEquals("hi|रिवरसाइड फैमिली क्लिनिक", prefs.getString("LanguageCode", "") + "|" + prefs.getString("AppName", ""));
    }

    @Test
    public void shortcutsOpenTheEditorAndTermsAndPrivacyTheServersUrls() throws Exception {
        SettingsActivity s = openProfile();
        SharedPreferences prefs = s.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        // ShortcutPref is written asynchronously once the profile loads; the editor must receive
        // that string unchanged as its extra.
        assertTrue(AppHost.idleUntil(() -> "[5,14]".equals(prefs.getString("ShortcutPref", "")), 10000));
        s.findViewById(R.id.settingShortcutPref).performClick();
        Intent editor = AppHost.nextStarted(1000);
        assertEquals(HomeShortcutEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("[5,14]", editor.getStringExtra("ShortCutSelected"));

        s.findViewById(R.id.settingTnc).performClick();
        // Terms and privacy open the addresses supplied by the server in a browser view intent.
        assertEquals("https://riverside-clinic.example/terms-and-conditions", AppHost.nextStarted(10000).getDataString());
        s.findViewById(R.id.settingPrivacy).performClick();
        Intent privacy = AppHost.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://riverside-clinic.example/privacy-policy", privacy.getDataString());
    }

    @Test
    public void doctorsProfileIsShownReadOnly() {
        // A DocId extra turns the screen into a doctor's profile instead of the patient's own.
        SettingsActivity s = AppHost.launch(SettingsActivity.class, new Intent().putExtra("DocId", "1"));
        assertTrue(AppHost.idleUntil(() -> "Dr. Anita Rao".equals(text(s, R.id.settingDocName)), 10000));
        assertEquals("General Physician | Diabetologist", text(s, R.id.settingDocSpecial));
        // Languages and qualifications are numbered, one per line, each line ending in a newline.
        assertEquals("1. English\n2. Hindi\n", text(s, R.id.settingDocLangTv));
        assertEquals("1. MBBS\n2. MD (Internal Medicine)\n", text(s, R.id.settingDocQualiTv));
        // Sections that only make sense for one's own profile must be hidden.
        for (int id : new int[]{R.id.settingIdLayout, R.id.settingLogout, R.id.settingLanguage, R.id.settingEditProfileLayout}) {
            assertEquals(View.GONE, s.findViewById(id).getVisibility());
        }
    }

    @Test
    public void addedWardIsListedAndSwitchedToWithItsPinAndBackWithThePassword() throws Exception {
        SettingsActivity s = loadedProfile();
        shadowOf(s).clickMenuItem(R.id.switchAdd_userprofils);
        // Building the list from the started intent keeps its controller, so the test can pause
        // and resume it later.
        ActivityController<SwitchProfileActivity> c = Robolectric.buildActivity(SwitchProfileActivity.class, AppHost.nextStarted(1000)).setup();
        SwitchProfileActivity list = c.get();
        assertTrue(AppHost.idleUntil(() -> list.findViewById(R.id.profileAddButton).getVisibility() == View.VISIBLE, 10000));
        list.findViewById(R.id.profileAddButton).performClick();
        NewProfileActivity add = (NewProfileActivity) AppHost.followNext(1000);
        // A third leading digit keeps the ward's phone and email distinct from the guardian's.
        String wardPhone = "7" + phone.substring(1);
        fillProfile(add, "Ravi Verma", wardPhone, wardPhone + "@mail.test", "0042");
        assertTrue(AppHost.idleUntil(add::isFinishing, 10000));
        // Pausing and resuming makes the list reload and show the profile that was just added.
        c.pause().resume();

        View ward = row(list, "Ravi Verma");
        // fillProfile picks relation index 4, which the row must show as "son", under the "Wards"
        // label.
        assertTrue(AppHost.texts(ward).containsAll(List.of("Wards", "son")));
        ward.findViewById(R.id.switchProfileLayout).performClick();
        // A ward's row asks for its PIN, while the guardian's row below asks for a password.
        submitSecret(R.id.pinEditText, "0042");
        assertTrue(AppHost.idleUntil(() -> "You have switched profile successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the switch the shared token belongs to the ward, so the server reports the ward as
        // the signed-in user.
        JSONObject me = call("getPatientDetail", null).getJSONObject("user");
        assertEquals("Ravi Verma", me.getString("fname"));
        // The local row is replaced by the ward, holding the ward's id and token.
        assertEquals(me.getInt("id"), db.getUserData().get(0).getUserId());
        assertEquals(AppConfigClass.loginToken, db.getUserData().get(0).getToken());

        View guardian = row(list, NAME);
        assertTrue(AppHost.texts(guardian).contains("Guardian"));
        guardian.findViewById(R.id.switchProfileLayout).performClick();
        submitSecret(R.id.passwordEditText, "secret12");
        // The wait ends only once the local row is back to the guardian's id.
        assertTrue(AppHost.idleUntil(() -> !db.getUserData().isEmpty() && db.getUserData().get(0).getUserId() == patientId, 10000));
        assertEquals(patientId, call("getPatientDetail", null).getJSONObject("user").getInt("id"));
    }

    @Test
    public void newProfileAndSwitchRejectBadPhoneEmailAndPin() throws Exception {
        NewProfileActivity add = AppHost.launch(NewProfileActivity.class, null);
        String wardPhone = "6" + phone.substring(1);
        // The phone "12345" is not ten digits; these first two rejections are read at once, so
        // they are checked on the device.
        fillProfile(add, "Ravi Verma", "12345", wardPhone + "@mail.test", "42");
        assertEquals("Please enter valid 10 digit phone number", ShadowToast.getTextOfLatestToast());
        fillProfile(add, "Ravi Verma", wardPhone, "ravi@mail", "42");
        assertEquals("Please enter valid email id", ShadowToast.getTextOfLatestToast());
        // The guardian's own phone is already registered, so the server refuses it and the form
        // stays open.
        fillProfile(add, "Ravi Verma", phone, wardPhone + "@mail.test", "42");
        assertTrue(AppHost.idleUntil(() -> "This phone number or email is already registered".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(add.isFinishing());

        // Adds the ward directly through the API, with PIN "42", so the switch test does not
        // depend on the form.
        call("addProfile", new JSONObject().put("name", "Ravi Verma").put("phone", wardPhone).put("email", wardPhone + "@mail.test")
                .put("relationship", "son").put("pin", "42"));
        String token = AppConfigClass.loginToken;
        SwitchProfileActivity list = AppHost.launch(SwitchProfileActivity.class, null);
        row(list, "Ravi Verma").findViewById(R.id.switchProfileLayout).performClick();
        // A wrong PIN must leave both the session token and the local row unchanged.
        submitSecret(R.id.pinEditText, "24");
        assertTrue(AppHost.idleUntil(() -> "Wrong PIN".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(token, AppConfigClass.loginToken);
        assertEquals(patientId, db.getUserData().get(0).getUserId());
    }

    @Test
    public void actionListMarksRemindersAndSummarisesEachTask() throws Exception {
        // Dates go to the server as dd-MM-yyyy, but the list shows dd/MM/yyyy.
        DateTimeFormatter app = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // A one-time task two days back and a daily repeat starting tomorrow: only the first is
        // due in the default view.
        addTask("Check blood sugar", LocalDate.now().minusDays(2).format(app), "08:00", null);
        addTask("Walk 30 minutes", LocalDate.now().plusDays(1).format(app), "09:00", "Days");
        // The GoToCreate extra makes the list open the task creation form (category 30, "Task")
        // straight away.
        ActionListActivity a = AppHost.launch(ActionListActivity.class, new Intent().putExtra("GoToCreate", "yes"));
        Intent create = AppHost.nextStarted(1000);
        assertEquals(RecordCreateActivity.class.getName() + "|30|Task", create.getComponent().getClassName() + "|"
                + create.getStringExtra("CategoryId") + "|" + create.getStringExtra("CategoryName"));

        ListView list = a.findViewById(R.id.reminderList);
        // By default only the past reminder is listed; the future one is held back.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        View past = list.getAdapter().getView(0, null, list);
        String twoDaysAgo = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(List.of("Check blood sugar", "Task", twoDaysAgo + " 08:00", "Done", "Missed"), AppHost.texts(past));
        // Marking it done empties the list and shows the empty-state text.
        past.findViewById(R.id.actionReminderDone).performClick();
        assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.reminderEmptyText).getVisibility() == View.VISIBLE, 10000));
        AppHost.idleFor(200);
        // The short idle lets the ListView lay out again, so no stale child rows remain.
        assertEquals(0, list.getChildCount());

        ((CheckBox) a.findViewById(R.id.reminderUpcomingFilter)).setChecked(true);
        // With upcoming reminders shown, the daily task gives more than one entry; the first is
        // tomorrow at 09:00.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() > 1, 10000));
        View next = list.getAdapter().getView(0, null, list);
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(tomorrow + " 09:00", text(next, R.id.actionReminderDateTime));
        next.findViewById(R.id.actionReminderMissed).performClick();
        // Marking it missed empties the list without closing the activity.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 0 && !a.isFinishing(), 10000));

        a.findViewById(R.id.reminderSummaryTab).performClick();
        // The summary has one row per task, with counts taken from the marks above: one completed
        // for the first task, one missed for the second.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
        assertEquals(List.of("Check blood sugar", "Once", "By: ", NAME, "Completed: ", "1", "Missed: ", "0", "Ignored: ", "0"),
                AppHost.texts(list.getAdapter().getView(0, null, list)));
        assertEquals(List.of("Walk 30 minutes", "Every day", "By: ", NAME, "Completed: ", "0", "Missed: ", "1", "Ignored: ", "0"),
                AppHost.texts(list.getAdapter().getView(1, null, list)));
    }

    @Test
    public void summaryTabTappedBeforeTheRemindersArriveListsOnlySummaries() throws Exception {
        DateTimeFormatter app = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        addTask("Check blood sugar", LocalDate.now().minusDays(2).format(app), "08:00", null);
        // Both tasks lie in the past, so the reminders view would list them too.
        addTask("Walk 30 minutes", LocalDate.now().minusDays(1).format(app), "09:00", null);
        ActionListActivity a = AppHost.launch(ActionListActivity.class, null);
        // Reminders, then Summary at once, before the reminders' answer is delivered.
        a.findViewById(R.id.reminderActiveTab).performClick();
        a.findViewById(R.id.reminderSummaryTab).performClick();

        ListView list = a.findViewById(R.id.reminderList);
        // Waits for the summary rows, then idles a second longer so any late reminders reply can
        // arrive.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() >= 2, 10000));
        AppHost.idleFor(1000);
        // Exactly two rows, each with summary counts, means a late reminders reply did not replace
        // or extend the summary.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(AppHost.texts(list.getAdapter().getView(i, null, list)).contains("Completed: "));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The profile as the signed-in user opens it: from the home screen's app bar. */
    private SettingsActivity openProfile() {
        // Opens the profile from the home screen's menu, so the screen is started the way a
        // signed-in user starts it.
        MainActivity main = AppHost.launch(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menuHomeProfile);
        SettingsActivity s = (SettingsActivity) AppHost.followNext(5000);
        // The profile loads asynchronously; the patient's name appearing marks the end of the
        // load.
        assertTrue(AppHost.idleUntil(() -> NAME.equals(text(s, R.id.patientName)), 10000));
        return s;
    }

    /**
     * Launches the settings screen directly, skipping the home screen, then waits for the same
     * load.
     */
    private SettingsActivity loadedProfile() {
        SettingsActivity s = AppHost.launch(SettingsActivity.class, null);
        assertTrue(AppHost.idleUntil(() -> NAME.equals(text(s, R.id.patientName)), 10000));
        return s;
    }

    private static void submitPassword(SettingsActivity s, String old, String pass, String confirm) {
        // Opening this row shows the password fields; the edit form and the password form share
        // the same submit button.
        s.findViewById(R.id.settingPasswordRowLayout).performClick();
        ((EditText) s.findViewById(R.id.settingOldPass)).setText(old);
        ((EditText) s.findViewById(R.id.settingNewPass)).setText(pass);
        ((EditText) s.findViewById(R.id.settingConfirmPass)).setText(confirm);
        s.findViewById(R.id.settingSubmit).performClick();
    }

    private static void fillProfile(NewProfileActivity a, String name, String phone, String email, String pin) {
        ((EditText) a.findViewById(R.id.profileNameEditText)).setText(name);
        ((EditText) a.findViewById(R.id.profilePhoneEditText)).setText(phone);
        ((EditText) a.findViewById(R.id.profileEmailEditText)).setText(email);
        ((EditText) a.findViewById(R.id.profilePinEditText)).setText(pin);
        ((Spinner) a.findViewById(R.id.profileRelationSpinner)).setSelection(4);
        // Lets the spinner selection settle before the form reads it.
        AppHost.idleFor(100);
        a.findViewById(R.id.profileCreateButton).performClick();
    }

    /** Types the password or PIN into the access dialog that the tapped row opened, and submits it. */
    private static void submitSecret(int field, String secret) {
        // Acts on the most recently shown alert dialog, which must be the one opened by the last
        // tap.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(secret);
        // PIN and password dialogs share the same submit button id.
        dialog.findViewById(R.id.submitPin).performClick();
    }

    /** The shown row of the profile list that names the profile. */
    private static View row(SwitchProfileActivity a, String name) {
        RecyclerView rv = a.findViewById(R.id.patientRecycleView);
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        // Passes the name as the failure message, and rechecks the visible rows until one of them
        // names the profile or the wait times out.
        assertTrue(name, AppHost.idleUntil(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (name.equals(text(rv.getChildAt(i), R.id.profilePatientName))) {
                    found[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    /** A task (record category 30) as RecordCreateActivity's task form sends it: once, or repeated every 1 unit. */
    private void addTask(String task, String date, String time, String unit) throws Exception {
        // Builds the metadata in the shape the task form sends. Without a unit the task is
        // one-time; with a unit it repeats, and two more keys give the unit and an interval of 1.
        JSONObject meta = new JSONObject().put("190", task).put("191", unit == null ? "One Time" : "Repeat").put("193", date)
                .put("194", time).put("192", "Days").put("197", "Patient");
        if (unit != null) {
            meta.put("199", unit).put("198", "1");
        }
        // Files the task as category 30 for the patient with doctor "0" and an empty diet array.
        call("addNewRecord", new JSONObject().put("record_data", new JSONObject().put("user_id", patientId).put("doctor_id", "0")
                .put("patient_id", patientId).put("catid", "30")).put("dietdata", new org.json.JSONArray()).put("metadata", meta));
    }

    private static String text(android.app.Activity a, int id) {
        // Searches from the decor view so both activity and dialog-free views go through the same
        // lookup.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns null for a missing or non-text view, so waits that compare with equals keep
        // polling instead of throwing.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static JSONObject call(String route, JSONObject body) throws Exception {
        // The route is appended to the base URL, and every request carries the current static
        // token.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + route).openConnection();
        c.setRequestProperty("App-Origin", new AppConfigClass().appOrigin);
        c.setRequestProperty("Authorization", "Bearer " + AppConfigClass.loginToken);
        c.setRequestProperty("Content-Type", "application/json");
        // Only a body switches the connection to output, which makes it a POST; with null it stays
        // a GET.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as JSON. An error status makes getInputStream throw IOException,
        // which the sign-out test relies on.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
