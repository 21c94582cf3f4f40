/*
 * Robolectric tests that drive the patient app through finding a doctor, the doctor profile, slot
 * booking, order confirmation with coupons and payment, the appointment list, instant video and
 * the video call, then check both the screens and the backend's tables. Accounts are created over
 * the backend's HTTP API through call and post, and signIn copies the token and patient id into
 * AppConfigClass static fields as the login screen would. Screens start with AppHost, and each
 * flow goes on by launching the intent that the previous screen started. lastBooking and lastCall
 * read BackendServer tables filtered by AppConfigClass.patientId, so they only mean something
 * after signIn has set that id.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;

import backend.BackendServer;

/** Doctors, booking, payment, appointments, instant video and the video call. */
@RunWith(RobolectricTestRunner.class)
public class DoctorBookingTest {

    /**
     * Used for every sign-up and typed into the login form, so a signUp account can later log in
     * through the UI.
     */
    private static final String PASSWORD = "Secret#123";
    /**
     * Format of the backend's timestamps, with a space between date and time; freeSlots turns that
     * space into %20 for its query, and the instant-video test parses a booking's start with it.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Clears the static sign-in fields so no test inherits the previous test's account; until
     * signIn runs, patientId is 0.
     */
    @Before
    public void setUp() {
        AppHost.start();
        AppConfigClass.loginToken = "";
        AppConfigClass.patientId = 0;
    }

    /**
     * PayUBaseActivity.paid is static, so a test that sets it true would otherwise leave every
     * later payment in the same JVM reported as paid.
     */
    @After
    public void tearDown() {
        PayUBaseActivity.paid = false;
    }

    /**
     * Walks from the splash screen to a doctor: the home list's action button, then category, then
     * specialty, then doctor, and back to a category that has only one specialty.
     */
    @Test
    public void findDoctorFromHomeBookActionThroughCategoriesAndSpecialties() {
        Intent splash = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        AppHost.launch(splash);
        Activity home = AppHost.followNext(15000);
        SharedPreferences prefs = home.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        // The home screen is only used once this preference reaches the value the test waits for;
        // checking sooner could find an unfilled home list.
        assertTrue(AppHost.idleUntil(() -> prefs.getInt("IsDocList", 0) == 3, 15000));
        ListView homeList = home.findViewById(R.id.homeTabList);
        // The action button inside the row is clicked, not the row itself; it must open
        // DocListActivity in booking mode.
        row(homeList, "Appointments").findViewById(R.id.categoryActionBtn).performClick();
        Intent next = AppHost.nextStarted(5000);
        assertEquals(DocListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("book", next.getStringExtra("CallingAction"));

        DocListActivity list = AppHost.launch(next);
        ListView rows = list.findViewById(R.id.docNspecList);
        // One ListView holds categories, specialties and doctors in turn, so each step waits for
        // the row count the backend data gives at that level.
        assertTrue(AppHost.idleUntil(() -> count(rows) == 2, 10000));
        assertEquals(list.getString(R.string.please_choose_category), list.getSupportActionBar().getTitle().toString());
        clickRow(rows, "Riverside Main Clinic");
        assertTrue(AppHost.idleUntil(() -> count(rows) == 3 && position(rows, "Paediatrician") >= 0, 10000));
        clickRow(rows, "General Physician");
        // The adapter type check tells the doctor list apart from the specialty list, since both
        // use the same ListView and both can hold one row.
        assertTrue(AppHost.idleUntil(() -> rows.getAdapter() instanceof DocListAdapter && count(rows) == 1, 10000));
        // The specialties appear in the row joined by a comma without a space, next to three fees.
        assertTrue(AppHost.texts(row(rows, "Dr. Anita Rao")).containsAll(Arrays.asList(
                "General Physician,Diabetologist", "Rs. 500", "Rs. 300", "Rs. 400")));

        // Back twice to the categories; the heart centre has one specialty, whose doctors show at once.
        list.onBackPressed();
        list.onBackPressed();
        // The title going back to the category prompt shows the two back presses undid both the
        // doctor and the specialty steps.
        assertEquals(list.getString(R.string.please_choose_category), list.getSupportActionBar().getTitle().toString());
        clickRow(rows, "Riverside Heart Centre");
        assertTrue(AppHost.idleUntil(() -> rows.getAdapter() instanceof DocListAdapter && count(rows) == 1, 10000));
        // The specialty step was skipped, so the title carries the single specialty's name.
        assertEquals("Cardiologist", list.getSupportActionBar().getTitle().toString());
        // The card layout inside the row holds the click listener that opens the profile.
        row(rows, "Dr. Sara Thomas").findViewById(R.id.docListCardLayout).performClick();
        Intent detail = AppHost.nextStarted(2000);
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        // doc_id travels as a string, while the tap also sets the static AppConfigClass.doctorId;
        // doctorDetail copies both effects.
        assertEquals("3", detail.getStringExtra("doc_id"));
        assertEquals(3, AppConfigClass.doctorId);
    }

    /**
     * Checks the profile's header, service prices, clinic, experience and numbered lists online,
     * then that a second opening without network still shows the prices and clinic.
     */
    @Test
    public void doctorProfileShowsHeaderServicesAboutAndTheCacheOffline() {
        Activity detail = doctorDetail(1);
        for (String text : new String[]{"Dr. Anita Rao", "General Physician, Diabetologist", "INR 500", "INR 300", "INR 700",
                "Chat with the doctor for 3 days", "Riverside Main Clinic", "12 River Road, Mumbai 400001", "INR 400",
                "14 years", "1. English\n2. Hindi\n", "1. MBBS\n2. MD (Internal Medicine)\n", "1. Diabetes\n2. Hypertension\n3. Preventive care\n"}) {
            // Each text gets its own wait, because the parts of the profile can finish loading at
            // different times.
            assertTrue(text, AppHost.idleUntil(() -> shows(detail, text), 10000));
        }

        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow reports no active network, so the next profile opening
        // takes its offline path.
        shadowOf(cm).setDefaultNetworkActive(false);
        Activity offline = doctorDetail(1);
        assertEquals(getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        // Only prices and the clinic are expected offline, so only these need to come from the
        // local cache.
        for (String text : new String[]{"INR 500", "INR 300", "INR 700", "Riverside Main Clinic", "INR 400"}) {
            assertTrue(text, AppHost.idleUntil(() -> shows(offline, text), 5000));
        }
    }

    /**
     * Uses signUp and not signIn, so the app has no token and Proceed must go through the login
     * screen first.
     */
    @Test
    public void bookSlotPicksDaysShowsRulesSignsInAndConfirms() throws Exception {
        String phone = newPhone();
        signUp(phone);
        BookSlotActivity book = AppHost.launch(serviceCard(1, R.id.serviceTabVideoCard));
        GridView grid = book.findViewById(R.id.bookslotGridView);
        // Cast so the test can read the adapter's selectedSlot field directly.
        BookSlotGridAdapter slots = (BookSlotGridAdapter) grid.getAdapter();
        TextView day = book.findViewById(R.id.bookCurrentDateTv);
        assertTrue(AppHost.idleUntil(() -> slots.getCount() > 0, 10000));
        // The label of the earliest day, kept to check that "earliest" later returns to it.
        String firstDay = day.getText().toString();

        book.findViewById(R.id.bookGotoNextTv).performClick();
        assertTrue(AppHost.idleUntil(() -> slots.getCount() > 0 && !day.getText().toString().equals(firstDay), 10000));
        pick(grid, 0);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 20);
        // A date 20 days ahead goes in through the date-picker callback; Calendar.MONTH is
        // zero-based, matching that callback's month argument.
        book.onDateSet(null, later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        // Changing the day must drop the slot picked on the previous day.
        assertEquals("", slots.selectedSlot);
        assertTrue(AppHost.idleUntil(() -> slots.getCount() > 0, 10000));
        pick(grid, 0);
        book.findViewById(R.id.bookGotoEarliestTv).performClick();
        // Jumping back to the earliest day also clears the selection.
        assertEquals("", slots.selectedSlot);
        assertTrue(AppHost.idleUntil(() -> slots.getCount() > 0 && day.getText().toString().equals(firstDay), 10000));

        // The bottom info bar opens the rules panel; the two tabs below swap its text to the
        // cancellation and rescheduling rules.
        book.findViewById(R.id.bookBottomInfo).performClick();
        TextView rules = book.findViewById(R.id.rulesText);
        assertTrue(AppHost.idleUntil(() -> rules.getText().toString().startsWith("Pick a free slot, pay online"), 10000));
        book.findViewById(R.id.ruleCancelLayout).performClick();
        // The rule text contains a carriage return and line feed, so the match includes both.
        assertTrue(AppHost.idleUntil(() -> rules.getText().toString().contains("Amount Deduction Policy:\r\n1. Cancelled 24 hours"), 10000));
        book.findViewById(R.id.ruleResLayout).performClick();
        assertTrue(AppHost.idleUntil(() -> rules.getText().toString().startsWith("You can move an appointment"), 10000));

        pick(grid, slots.getCount() - 1); // the earliest day's last slot (at some hours its only one)
        // Kept to check that the confirmation receives exactly the chosen slot.
        String chosen = slots.selectedSlot;
        book.findViewById(R.id.bookProceedBtn).performClick();
        // Without a token, Proceed opens LoginActivity instead of the confirmation.
        Intent loginIntent = AppHost.nextStarted(2000);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = AppHost.launch(loginIntent);
        ((EditText) login.findViewById(R.id.loginUsernameEt)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPasswordEt)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(AppHost.idleUntil(login::isFinishing, 10000));
        // Robolectric does not deliver activity results by itself, so the login's result is handed
        // to the booking screen here, as it would be on return.
        shadowOf(book).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // The second Proceed, now with a token, must reach the confirmation.
        book.findViewById(R.id.bookProceedBtn).performClick();
        Intent confirm = AppHost.nextStarted(2000);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(chosen, confirm.getStringExtra("time_slot"));
        assertEquals(firstDay, confirm.getStringExtra("date"));
        // The schedule id the other tests also pass to freeSlots for this doctor's video service.
        assertEquals("9101", confirm.getStringExtra("slot_saas_id"));
        // The extra is read under the key the booking screen writes it with; video gives 1 and
        // chat gives 2.
        assertEquals(1, confirm.getIntExtra("common_serivce_id", 0));

        // Chat books without a slot: its rules show at once and Proceed goes straight on.
        BookSlotActivity chat = AppHost.launch(serviceCard(1, R.id.serviceTabChatCard));
        // No slot is picked here, so Proceed must work without one.
        TextView chatRules = chat.findViewById(R.id.rulesText);
        assertTrue(AppHost.idleUntil(() -> chatRules.getText().toString().startsWith("Subscribe to the plan"), 10000));
        chat.findViewById(R.id.bookProceedBtn).performClick();
        Intent chatConfirm = AppHost.nextStarted(2000);
        assertEquals(ConfirmOrderActivity.class.getName(), chatConfirm.getComponent().getClassName());
        assertEquals(2, chatConfirm.getIntExtra("common_serivce_id", 0));
    }

    /**
     * Rejects four bad coupons with their own messages, applies and removes a valid one, then pays
     * unpaid and paid, and finally books a chat free with a coupon that can be used only once.
     */
    @Test
    public void confirmAppliesCouponsAndPaysOrBooksFree() throws Exception {
        signIn(newPhone());
        Intent videoConfirm = confirmIntent(serviceCard(1, R.id.serviceTabVideoCard));
        ConfirmOrderActivity confirm = AppHost.launch(videoConfirm);
        TextView total = confirm.findViewById(R.id.confirmTotalRateTv);
        // The fee before any coupon, shown as an integer.
        assertEquals("500", total.getText().toString());
        String[][] coupons = {{"NOSUCHCODE", "Invalid coupon code"}, {"MONSOON50", "This coupon has expired"},
                {"HEART150", "This coupon is not valid for this service"}, {"LAUNCH25", "This coupon has reached its usage limit"}};
        for (String[] coupon : coupons) {
            applyCoupon(confirm, coupon[0]);
            // Each code waits for its own toast text, so a slow answer for one code cannot be
            // taken for the next code's message.
            assertTrue(coupon[0], AppHost.idleUntil(() -> coupon[1].equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
        applyCoupon(confirm, "WELCOME100");
        // After the discount the total is shown as a decimal: 500 minus 100 is displayed as 400.0.
        assertTrue(AppHost.idleUntil(() -> total.getText().toString().equals("400.0"), 10000));
        assertTrue(shows(confirm, "WELCOME100 applied"));
        // The apply button also removes an applied coupon, which restores the undiscounted text
        // "500".
        confirm.findViewById(R.id.confirmApptApplyCouponBtn).performClick();
        assertEquals("500", total.getText().toString());

        // Paid: the PayU stand-in answers unpaid, the cancel is reported and the booking stays unpaid.
        TextView pay = confirm.findViewById(R.id.confirmOrderPayBtn);
        assertEquals("Pay Now", pay.getText().toString());
        pay.performClick();
        payAtStandIn(confirm);
        // optString gives an empty string until the backend writes a payment state, so the wait
        // cannot throw while the field is missing.
        assertTrue(AppHost.idleUntil(() -> "cancelled".equals(lastBooking().optString("payment")), 10000));
        assertFalse(confirm.isFinishing());
        // Within 500 ms no screen may start, so a payment that was not made leaves the patient on
        // the confirmation.
        assertNull(AppHost.nextStarted(500));

        // With paid set, the payment screen answers with success, and the confirmation goes on to
        // the appointment list.
        PayUBaseActivity.paid = true;
        pay.performClick();
        payAtStandIn(confirm);
        Intent after = AppHost.nextStarted(10000);
        assertEquals(AppointmentActivity.class.getName(), after.getComponent().getClassName());
        assertEquals("paid", lastBooking().getString("payment"));

        // Free: a coupon that covers the fee books a chat at once; the same coupon is then used up.
        Intent chatConfirm = confirmIntent(serviceCard(1, R.id.serviceTabChatCard));
        ConfirmOrderActivity chat = AppHost.launch(chatConfirm);
        applyCoupon(chat, "FREECONSULT");
        TextView chatPay = chat.findViewById(R.id.confirmOrderPayBtn);
        // A coupon that covers the fee turns the button into a direct booking with no payment
        // screen.
        assertTrue(AppHost.idleUntil(() -> chatPay.getText().toString().equals("Book Now"), 10000));
        chatPay.performClick();
        Intent chats = AppHost.nextStarted(10000);
        assertEquals(ChatListActivity.class.getName(), chats.getComponent().getClassName());
        assertEquals("free", lastBooking().getString("payment"));
        // Reusing the confirmation intent makes the second attempt come from the same patient,
        // service and coupon.
        applyCoupon(AppHost.launch(chatConfirm), "FREECONSULT");
        assertTrue(AppHost.idleUntil(() -> "You have already used this coupon".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * Books a clinic visit and a free video consult through the API, adds a running video call
     * directly in the backend, then works through the list's detail dialog, join, share,
     * reschedule and cancel actions.
     */
    @Test
    public void myAppointmentsShowDetailsJoinShareRescheduleAndCancel() throws Exception {
        String token = signIn(newPhone());
        JSONObject clinicSlot = freeSlots("1", "9102").getJSONObject(0);
        // "0" is sent as the clinic booking's coupon code, and the clinic schedule is a different
        // one from the video schedule.
        post("bookClinicAppointment", booking("104", "9102", clinicSlot.getString("start"), "0"), token);
        JSONObject videoSlot = freeSlots("1", "9101").getJSONObject(0);
        post("bookAppointment", booking("101", "9101", videoSlot.getString("start"), "FREECONSULT"), token);
        // Inserted straight into the table, so it appears without any booking flow and is already
        // under way.
        runningVideoAppointment();

        AppointmentActivity appts = AppHost.launch(AppointmentActivity.class, null);
        ListView list = appts.findViewById(R.id.appointList);
        // Three rows: the clinic visit, the booked video consult and the running call.
        assertTrue(AppHost.idleUntil(() -> count(list) == 3, 10000));
        View clinic = row(list, "Clinic Visit");
        // substring(11, 16) takes the HH:mm part of a STAMP-formatted start: characters 11 to 15
        // follow the date and its space.
        assertTrue(AppHost.texts(clinic).containsAll(Arrays.asList("Dr. Anita Rao", "Riverside Main Clinic",
                "12 River Road, Mumbai 400001", "Approval Needed", clinicSlot.getString("start").substring(11, 16))));
        // Tapping a row opens a dialog whose message lists the appointment's details.
        clinic.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Type: Clinic Visit"));

        // The running call's join button opens an external room link with ACTION_VIEW instead of
        // the in-app video screen.
        row(list, "Dr. Sara Thomas").findViewById(R.id.appointListJoinVBtn).performClick();
        Intent external = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://video.riverside-clinic.example/room/dr-sara-thomas", external.getDataString());

        // In-app video: one tap, one video screen, also after a second tap and a phone call.
        View video = row(list, "Dr. Anita Rao", "Video Consult");
        // Two taps in a row, then a ringing and an idle phone state; the loop below counts the
        // VideoActivity starts that result.
        video.findViewById(R.id.appointListJoinVBtn).performClick();
        video.findViewById(R.id.appointListJoinVBtn).performClick();
        TelephonyManager phone = (TelephonyManager) appts.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Gives any delayed start a chance to run before the queue of started activities is
        // drained.
        AppHost.idleFor(200);
        int videoScreens = 0;
        // Empties Robolectric's queue of started activities; every entry must be a video screen,
        // and exactly two may be there.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
            videoScreens++;
        }
        assertEquals(2, videoScreens);

        video.findViewById(R.id.appointListShareRecoBtn).performClick();
        // Sharing records from an appointment opens RecordsActivity.
        assertEquals(RecordsActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());

        // Reschedule shows a slot grid inside the appointment screen itself and starts no new
        // activity.
        video.findViewById(R.id.appointListRescheduleBtn).performClick();
        GridView grid = appts.findViewById(R.id.appointSlotGrid);
        assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getCount() > 0, 10000));
        String moved = pick(grid, 0); // the booked slot is taken, so not among these
        appts.findViewById(R.id.appointSlotConfirmBtn).performClick();
        assertTrue(AppHost.idleUntil(() -> getString(R.string.appointment_rescheduled).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The row is matched on both texts, so the moved time must appear in the video consult row
        // and not merely somewhere in the list.
        assertTrue(AppHost.idleUntil(() -> count(list) == 3 && position(list, "Video Consult", moved) >= 0, 10000));

        row(list, "Clinic Visit").findViewById(R.id.appointListCancelBtn).performClick();
        // Cancelling asks for confirmation; only the dialog's positive button sends the
        // cancellation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> count(list) == 2 && position(list, "Clinic Visit") < 0, 10000));
        appts.findViewById(R.id.appointPastTab).performClick();
        // The past tab holds only the cancelled visit, with the text for a cancellation made by
        // the patient.
        assertTrue(AppHost.idleUntil(() -> count(list) == 1 && position(list, getString(R.string.common_appointment_cancel_by_you)) >= 0, 10000));
    }

    /**
     * Guards against two loads of the same tab both adding their rows to one list.
     */
    @Test
    public void tappingTheShownTabTwiceListsEachAppointmentOnce() throws Exception {
        String token = signIn(newPhone());
        post("bookAppointment", booking("101", "9101", freeSlots("1", "9101").getJSONObject(0).getString("start"), "FREECONSULT"), token);
        AppointmentActivity appts = AppHost.launch(AppointmentActivity.class, null);
        // A second tap while the first one's list is still loading.
        appts.findViewById(R.id.appointActiveTab).performClick();
        // The second tap comes before the first load has finished.
        appts.findViewById(R.id.appointActiveTab).performClick();
        ListView list = appts.findViewById(R.id.appointList);
        assertTrue(AppHost.idleUntil(() -> count(list) > 0, 10000));
        // Waits a further second so a late second load would have time to add its rows before the
        // count is checked.
        AppHost.idleFor(1000);
        assertEquals(1, count(list));
    }

    /**
     * The patient rings a specialist, the doctor's acceptance is written into the backend by hand,
     * then the patient first declines and then books and pays.
     */
    @Test
    public void instantVideoRingsTheDoctorWhoAcceptsThenThePatientRejectsOrBooks() throws Exception {
        signIn(newPhone());
        BookSlotActivity book = AppHost.launch(serviceCard(1, R.id.serviceTabInstantCard));
        TextView rules = book.findViewById(R.id.rulesText);
        assertTrue(AppHost.idleUntil(() -> rules.getText().toString().startsWith("We ring the specialist now"), 10000));
        book.findViewById(R.id.bookProceedBtn).performClick();
        Intent ring = AppHost.nextStarted(2000);
        assertEquals(InstantVideoActivity.class.getName(), ring.getComponent().getClassName());

        InstantVideoActivity rejected = ringAndDoctorAccepts(ring);
        rejected.findViewById(R.id.instantVConfirmNo).performClick();
        // Declining closes the screen, sets the call's status in the backend and stores a
        // timestamp in the app's preferences.
        assertTrue(AppHost.idleUntil(rejected::isFinishing, 10000));
        assertEquals("4", lastCall().getString("status"));
        assertTrue(rejected.getSharedPreferences(AppConfigClass.appSharedPref, 0).getLong("InstantTimestamp", 0) > 0);

        // The same ring intent starts a second call, so lastCall then refers to a new row.
        InstantVideoActivity accepted = ringAndDoctorAccepts(ring);
        accepted.findViewById(R.id.instantVConfirmYes).performClick();
        Intent confirm = AppHost.nextStarted(10000);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation books the instant-video product id.
        assertEquals("103", confirm.getStringExtra("slot_prod_id"));
        ConfirmOrderActivity order = AppHost.launch(confirm);
        order.findViewById(R.id.confirmOrderPayBtn).performClick();
        // Paying moves on to the payment screen; the booking and the call's new status are already
        // in the backend by then.
        assertEquals(PayUBaseActivity.class.getName(), AppHost.nextStarted(10000).getComponent().getClassName());
        assertEquals("instant", lastBooking().getString("kind"));
        assertEquals("5", lastCall().getString("status"));
        // The call is booked from now, not from its end.
        LocalDateTime start = LocalDateTime.parse(lastBooking().getString("start"), STAMP);
        assertTrue("booked from " + start, Math.abs(ChronoUnit.MINUTES.between(LocalDateTime.now(), start)) <= 1);
    }

    /**
     * Opens the video screen from a notification action, checks that it connects and that ending
     * the call closes it and updates the status.
     */
    @Test
    public void videoCallFromANotificationJoinsTheSessionAndLeaving() throws Exception {
        String token = signIn(newPhone());
        post("bookAppointment", booking("101", "9101", freeSlots("1", "9101").getJSONObject(0).getString("start"), "FREECONSULT"), token);
        // Builds the OneSignal open result by hand: an action button with id "join_capture" and
        // the appointment's id in the payload's additional data.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = "join_capture";
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject().put("apptId", lastBooking().getInt("id"));
        // The handler is given a running AppointmentActivity as its context, and that is what
        // starts VideoActivity.
        new AppNotificationOpenHandler(AppHost.launch(AppointmentActivity.class, null)).notificationOpened(result);

        VideoActivity call = (VideoActivity) AppHost.followNext(2000);
        TextView status = call.findViewById(R.id.videoStatusText);
        assertTrue(AppHost.idleUntil(() -> status.getText().toString().equals("Connected with Dr. Anita Rao"), 10000));
        call.findViewById(R.id.videoEndCallBtn).performClick();
        // Lets the end-call work run before the finishing state is checked.
        AppHost.idleFor(100);
        assertTrue(call.isFinishing());
        assertEquals("Call ended", status.getText().toString());
    }

    /**
     * A booked clinic slot drops out of the free slots, a second booking of it is refused,
     * cancelling frees it again, and a running appointment cannot be cancelled from either the
     * button or a direct call.
     */
    @Test
    public void takenSlotIsRefusedUntilCancelledAndAPastAppointmentCannotBeCancelled() throws Exception {
        signIn(newPhone());
        // The clinic confirmation intent is kept so the second attempt asks for the same slot.
        Intent clinicConfirm = confirmIntent(clinicCard(1));
        ConfirmOrderActivity first = AppHost.launch(clinicConfirm);
        first.findViewById(R.id.confirmOrderPayBtn).performClick();
        // Booking a clinic visit opens the appointment list directly, with no payment screen.
        assertEquals(AppointmentActivity.class.getName(), AppHost.nextStarted(10000).getComponent().getClassName());
        JSONObject booked = lastBooking();
        assertFalse(freeSlots("1", "9102").toString().contains(booked.getString("start")));

        ConfirmOrderActivity second = AppHost.launch(clinicConfirm);
        second.findViewById(R.id.confirmOrderPayBtn).performClick();
        assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("is no longer free"), 10000));
        // The refused attempt must not create a booking row, so the latest id stays the first
        // booking's.
        assertEquals(booked.getInt("id"), lastBooking().getInt("id"));

        AppointmentActivity appts = AppHost.launch(AppointmentActivity.class, null);
        // cancelAppointment is called directly with the JSON body it takes, bypassing the row's
        // confirmation dialog.
        appts.cancelAppointment(new JSONObject().put("appId", booked.getInt("id")).put("cancel", "5"));
        assertTrue(AppHost.idleUntil(() -> getString(R.string.appointment_cancelled_message).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(freeSlots("1", "9102").toString().contains(booked.getString("start")));

        int running = runningVideoAppointment();
        appts.findViewById(R.id.appointActiveTab).performClick();
        ListView list = appts.findViewById(R.id.appointList);
        assertTrue(AppHost.idleUntil(() -> position(list, "Dr. Sara Thomas") >= 0, 10000));
        row(list, "Dr. Sara Thomas").findViewById(R.id.appointListCancelBtn).performClick();
        // Checked at once with no wait, so the button refuses a running appointment before asking
        // the backend.
        assertEquals(getString(R.string.appointment_cannot_cancel), ShadowToast.getTextOfLatestToast());
        // Going past the button, the request reaches the backend, which refuses it with its own
        // message.
        appts.cancelAppointment(new JSONObject().put("appId", running).put("cancel", "5"));
        assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("A past appointment cannot be cancelled"), 10000));
        // The refused cancel leaves the row's cancel reason at "0".
        assertEquals("0", BackendServer.byId(server().table("appointments"), running).getString("cancel_reason"));
    }

    /**
     * For this doctor's video service an unpaid result counts as a failure: the booking is marked
     * failed, a failure report is filed with the booking's invoice number, and the slot is free
     * again.
     */
    @Test
    public void unpaidPayUmoneyResultIsReportedAsFailureAndTheBookingStaysUnpaid() throws Exception {
        signIn(newPhone());
        ConfirmOrderActivity confirm = AppHost.launch(confirmIntent(serviceCard(3, R.id.serviceTabVideoCard)));
        // Pays once the screen holds the patient's name, which it loads at its start and hands to PayUmoney.
        assertTrue(AppHost.idleUntil(() -> patientName(confirm) != null, 10000));
        // Paying before the patient's name is loaded would hand an empty name to the payment
        // request.
        confirm.findViewById(R.id.confirmOrderPayBtn).performClick();
        payAtStandIn(confirm);
        JSONObject booking = lastBooking();
        // The booking object is read once, so this wait sees the change only if the backend
        // updates its rows in place, which ringAndDoctorAccepts also relies on when it writes the
        // doctor's answer.
        assertTrue(AppHost.idleUntil(() -> "failed".equals(booking.optString("payment")), 10000));
        JSONObject report = null;
        // Keeps the last failure report of this patient, so an earlier report from the same
        // account cannot match.
        for (JSONObject r : server().table("payment_reports")) {
            if (r.optString("outcome").equals("failed") && r.optInt("patient_id") == AppConfigClass.patientId) {
                report = r;
            }
        }
        assertNotNull(report);
        // The report holds the gateway's result, whose transaction id must be the invoice number
        // the booking was created with.
        assertEquals(booking.getString("invoice_no"), report.getJSONObject("data").getJSONObject("result").getString("txnid"));
        assertTrue(freeSlots("3", "9301").toString().contains(booking.getString("start")));
    }

    // ---------------------------------------------------------------- helpers

    private static BackendServer server() {
        // The shared backend; the tests read and write its tables directly.
        return BackendServer.ensureStarted();
    }

    private static String getString(int id) {
        // Resource strings from the application, for checks that have no activity at hand.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String newPhone() {
        // "8" plus nine zero-padded digits of nanoTime makes a ten-digit phone number; a remainder
        // of 42 gives "8000000042". Each test uses a fresh number, so sign-ups do not collide.
        return String.format("8%09d", System.nanoTime() % 1_000_000_000L);
    }

    /**
     * One JSON request to the backend at baseUrl plus path, with the headers the app sends; the
     * token is added as a Bearer header only when given.
     */
    private static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("App-Origin", "1");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            // setDoOutput must come before getOutputStream; GET calls pass a null body and send
            // nothing.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on a 4xx or 5xx status, so those responses
        // are read from the error stream and returned as JSON, letting a test inspect the
        // backend's error message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Every POST in these tests goes through call, with the same headers and error handling.
     */
    private static JSONObject post(String path, JSONObject body, String token) throws Exception {
        return call("POST", path, body, token);
    }

    /** A new account through the backend's sign-up, as the app's sign-up does; returns its token. */
    private static String signUp(String phone) throws Exception {
        // Name and email are derived from the phone number, so each sign-up is unique whenever the
        // phone is.
        return post("signUp", new JSONObject().put("name", "Patient " + phone).put("email", phone + "@patients.example")
                .put("phone", phone).put("password", PASSWORD), null).getString("token");
    }

    /** Signs a new account in the way LoginActivity does: token, patient id and the local patient row. */
    private static String signIn(String phone) throws Exception {
        // The patient's details come from the backend because the local row needs the id, first
        // name, gender and email the backend stored.
        String token = signUp(phone);
        JSONObject user = call("GET", "getPatientDetail", null, token).getJSONObject("user");
        AppConfigClass.loginToken = token;
        AppConfigClass.patientId = user.getInt("id");
        new AppDatabaseManager(RuntimeEnvironment.getApplication()).addPatient(new AppUserManager(user.getInt("id"),
                user.getString("fname"), phone, user.getInt("gender"), user.getString("email"), "", "", token));
        return token;
    }

    /**
     * Asks for free slots from the current time on and returns the first array inside "slots"; the
     * doctor and schedule ids are passed as strings.
     */
    private static JSONArray freeSlots(String doctor, String schedule) throws Exception {
        // The STAMP format contains a space, which is percent-encoded so the query string stays
        // valid.
        String from = LocalDateTime.now().format(STAMP).replace(" ", "%20");
        return call("GET", "getFreeSlots?doctor_id=" + doctor + "&id=" + schedule + "&from=" + from, null, null)
                .getJSONObject("response").getJSONArray("slots").getJSONArray(0);
    }

    /**
     * The JSON body the booking endpoints take; the end slot equals the start, and the invoice
     * number comes from nanoTime so each booking gets its own.
     */
    private static JSONObject booking(String product, String schedule, String start, String coupon) throws Exception {
        return new JSONObject().put("prodId", product).put("servId", "1").put("supId", schedule).put("startSlot", start)
                .put("endSlot", start).put("ccode", coupon).put("invoice_no", String.valueOf(System.nanoTime()));
    }

    /** A video consultation of this patient with Dr. Sara Thomas that started this minute (as a past booking would be). */
    private static int runningVideoAppointment() throws Exception {
        // Needs AppConfigClass.patientId from signIn, because the row is stored under that id.
        BackendServer s = server();
        int id = s.nextId("appointments");
        // Truncated to the minute and ending 30 minutes later, so the appointment is under way
        // while the test runs.
        LocalDateTime start = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        s.table("appointments").add(new JSONObject().put("id", id).put("patient_id", AppConfigClass.patientId).put("doctor_id", 3)
                .put("product_id", 301).put("service_id", "3001").put("saas_id", "9301").put("kind", "video")
                .put("start", start.format(STAMP)).put("end", start.plusMinutes(30).format(STAMP)).put("price", 900)
                .put("discount", 0).put("net_amount", 900).put("coupon", "").put("invoice_no", "x" + id).put("payment", "paid")
                .put("approval", "0").put("cancel_reason", "0").put("cancelled_by", "0"));
        return id;
    }

    /** The latest booking of the signed-in patient in the backend. */
    private static JSONObject lastBooking() {
        // "Latest" means last in table order, since the whole table is scanned and every match
        // replaces the previous one; null when the patient has none.
        JSONObject last = null;
        for (JSONObject a : server().table("appointments")) {
            if (a.optInt("patient_id") == AppConfigClass.patientId) {
                last = a;
            }
        }
        return last;
    }

    /**
     * Same scan as lastBooking over the instant-call table; null until the patient has rung once.
     */
    private static JSONObject lastCall() {
        JSONObject last = null;
        for (JSONObject c : server().table("instant_calls")) {
            if (c.optInt("patient_id") == AppConfigClass.patientId) {
                last = c;
            }
        }
        return last;
    }

    /** Opens the doctor's profile as a doctor row does. */
    private static Activity doctorDetail(int doctorId) {
        // Sets the static doctor id and the string extra, the two effects the first test checks
        // when a doctor row is tapped.
        AppConfigClass.doctorId = doctorId;
        return AppHost.launch(DoctorDetailActivity.class, new Intent().putExtra("doc_id", String.valueOf(doctorId)).putExtra("CallingAction", "book"));
    }

    /** The intent that a service card of the doctor's profile starts. */
    private static Intent serviceCard(int doctorId, int cardId) {
        // Waits until the card is visible and some price text shows, then idles briefly before the
        // click so the card's data is in place.
        Activity detail = doctorDetail(doctorId);
        View card = detail.findViewById(cardId);
        assertTrue(AppHost.idleUntil(() -> card.getVisibility() == View.VISIBLE && shows(detail, "INR"), 10000));
        AppHost.idleFor(100);
        card.performClick();
        return AppHost.nextStarted(2000);
    }

    private static Intent clinicCard(int doctorId) {
        // Clicks the first clinic in the profile's RecyclerView and returns the booking intent
        // that click starts.
        Activity detail = doctorDetail(doctorId);
        RecyclerView clinics = detail.findViewById(R.id.serviceTabClinicList);
        assertTrue(AppHost.idleUntil(() -> clinics.getChildCount() > 0, 10000));
        clinics.getChildAt(0).findViewById(R.id.clinicCard).performClick();
        return AppHost.nextStarted(2000);
    }

    /** From the booking screen of a service: the first free slot (if it has slots), then Proceed. */
    private static Intent confirmIntent(Intent bookSlot) {
        // Picks the first slot of the booking screen unless that service has none, then returns
        // the intent Proceed starts.
        BookSlotActivity book = AppHost.launch(bookSlot);
        GridView grid = book.findViewById(R.id.bookslotGridView);
        if (bookSlot.getIntExtra("common_service_id", 0) != 2) {
            assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getCount() > 0, 10000));
            pick(grid, 0);
        }
        book.findViewById(R.id.bookProceedBtn).performClick();
        return AppHost.nextStarted(2000);
    }

    /**
     * The same button applies the typed code or, when a coupon is already applied, removes it.
     */
    private static void applyCoupon(ConfirmOrderActivity confirm, String code) {
        ((EditText) confirm.findViewById(R.id.confirmApptCouponText)).setText(code);
        confirm.findViewById(R.id.confirmApptApplyCouponBtn).performClick();
    }

    /** Runs the payment screen that the confirmation started and hands its answer back. */
    private static void payAtStandIn(Activity confirm) {
        // Launches the payment activity from the intent the confirmation started; its outcome
        // depends on PayUBaseActivity.paid, which the tests set before paying.
        Intent payIntent = AppHost.nextStarted(10000);
        assertEquals(PayUBaseActivity.class.getName(), payIntent.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(PayUBaseActivity.class, payIntent).setup().get();
        // The payment activity's result is handed back by hand, as Robolectric does not return
        // results itself.
        shadowOf(confirm).receiveResult(payIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    /**
     * Compares against the previous call row by identity, so a fresh row is detected even when
     * both rows have the same status.
     */
    private static InstantVideoActivity ringAndDoctorAccepts(Intent ring) throws Exception {
        JSONObject before = lastCall();
        InstantVideoActivity screen = AppHost.launch(ring);
        assertTrue(AppHost.idleUntil(() -> lastCall() != before && "0".equals(lastCall().optString("status")), 10000));
        // Writing status "1" into the row stands for the doctor's answer; the screen must notice
        // it and show the booking prompt.
        lastCall().put("status", "1"); // the doctor accepts, in the doctor's app
        View confirm = screen.findViewById(R.id.instantVBottomConfirmAction);
        assertTrue(AppHost.idleUntil(() -> confirm.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Specialist Is Available. Would You Like To Book The Appointment?",
                ((TextView) screen.findViewById(R.id.instantVInfoText)).getText().toString());
        return screen;
    }

    /**
     * Reads the private field by reflection; a missing or renamed field fails the test with
     * IllegalStateException.
     */
    private static Object patientName(ConfirmOrderActivity confirm) {
        try {
            java.lang.reflect.Field f = ConfirmOrderActivity.class.getDeclaredField("patientName");
            f.setAccessible(true);
            return f.get(confirm);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the cell through the adapter with no recycled view, so the click reaches the cell's
     * own listener even if the grid has not laid out its children; returns the time text of that
     * cell.
     */
    private static String pick(GridView grid, int i) {
        View cell = grid.getAdapter().getView(i, null, grid);
        cell.findViewById(R.id.slotTimeLayout).performClick();
        return ((TextView) cell.findViewById(R.id.bookSlotTimeTv)).getText().toString();
    }

    private static boolean shows(Activity activity, String text) {
        // Substring match over every text under the window's decor view, so "INR" also matches
        // "INR 500".
        return AppHost.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    private static int count(ListView list) {
        // Returns 0 while no adapter is set yet, so waits on the count cannot throw before the
        // first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The first row that shows each of the texts (within its texts), or -1. */
    private static int position(ListView list, String... texts) {
        // Joins a row's texts with newlines and needs every text to occur in it; for ("Video
        // Consult", "10:30") only a row containing both matches.
        for (int i = 0; i < count(list); i++) {
            String shown = String.join("\n", AppHost.texts(list.getAdapter().getView(i, null, list)));
            if (Arrays.stream(texts).allMatch(shown::contains)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fails the test when no row matches, otherwise returns a freshly built view of that row for
     * clicks on its buttons.
     */
    private static View row(ListView list, String... texts) {
        int i = position(list, texts);
        assertTrue("no row with " + Arrays.toString(texts), i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Clicks through the ListView's item listener, passing the position as both position and id
     * and no view.
     */
    private static void clickRow(ListView list, String text) {
        int i = position(list, text);
        assertTrue("no row with " + text, i >= 0);
        list.performItemClick(null, i, i);
    }
}
