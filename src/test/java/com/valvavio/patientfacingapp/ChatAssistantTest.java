/*
 * Robolectric tests of the chat list, the chat screen, sharing and adding records from a chat, and
 * the assistant tab, run against BackendServer over HTTP. signIn registers a fresh patient before
 * each test and copies its token and id into AppConfigClass's statics, which the app's screens
 * read. call() sends requests with the same token. Tests seed data either through call() or by
 * adding JSON rows straight into the server's tables, launch screens through AppHost, and wait for
 * asynchronous answers by polling row texts with idleUntil. row, last and count build rows through
 * the adapter's getView, so the checks see what each row would draw rather than only what is on
 * screen.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.opentok.android.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import ai.api.model.AIResponse;
import ai.api.model.Result;
import backend.BackendServer;

/** Chats with doctors, records shared into them, and the assistant tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatAssistantTest {

    /**
     * The format in which appointment start and end are written into the server's tables and in
     * which firstSlotAtNoon parses the server's slot starts back.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Assigned from signUp's answer and sent by call(). It is still null during the signUp call
     * itself, so that request carries no Authorization header.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        AppHost.start();
        // The phone is "7" plus nanoTime modulo 10^9, zero-padded to nine digits. For example,
        // nanoTime 12345 gives 7000012345. A new phone and email for each test keeps signUp from
        // hitting an account made by an earlier test.
        String phone = String.format("7%09d", System.nanoTime() % 1_000_000_000L);
        token = call("POST", "signUp", new JSONObject().put("name", "Chat Patient").put("email", phone + "@chat.example")
                .put("phone", phone).put("password", "secret12")).getString("token");
        JSONObject user = call("GET", "getPatientDetail", null).getJSONObject("user");
        // The app's requests and screens read these statics. AppHost.start clears them, so every
        // test sets them again here.
        AppConfigClass.loginToken = token;
        AppConfigClass.patientId = user.getInt("id");
        // Also stores the same patient, with its token, in the app's local database through
        // AppDatabaseManager.
        new AppDatabaseManager(RuntimeEnvironment.getApplication()).addPatient(new AppUserManager(user.getInt("id"),
                user.getString("fname"), phone, 0, user.getString("email"), "", "", token));
    }

    @Test
    public void myChatsShowActiveAndPastChatsAndTheLastMessageOfAnOpenedChat() throws Exception {
        // The first chat starts today with doctor 1; the second started 30 days ago with doctor 3.
        // The Active tab is expected to list only the first, and the Past tab only the second.
        subscribe(1, 102, LocalDate.now().atStartOfDay());
        subscribe(3, 302, LocalDateTime.now().minusDays(30));
        // As after a chat booking: the list is the only screen of its task.
        AppHost.runningTask(ChatListActivity.class, 1);
        // The flags open the list as a fresh task, and runningTask reports it as the task's only
        // activity. With that setup, the up press at the end is expected to start MainActivity.
        ChatListActivity chats = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        ListView list = chats.findViewById(R.id.chatList);
        assertTrue(AppHost.idleUntil(() -> count(list) == 1 && row(list, 0).contains("Dr. Anita Rao"), 10000));
        assertTrue(row(list, 0).contains("Expires on"));

        row(list, 0, "Dr. Anita Rao").performClick();
        // The row opens the chat for a result. The test launches that intent itself and later
        // returns the chat's result through receiveResult, which is how the list learns the new
        // last message.
        ShadowActivity.IntentForResult open = shadowOf(chats).getNextStartedActivityForResult();
        ChatViewActivity chat = AppHost.launch(open.intent);
        assertTrue(AppHost.idleUntil(() -> count(msgs(chat)) == 1, 10000));
        send(chat, "is this dose right?");
        chat.onBackPressed();
        shadowOf(chats).receiveResult(open.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        // No wait is needed here: receiveResult calls the list's onActivityResult directly, so the
        // row already carries the sent text.
        assertTrue(row(list, 0).contains("is this dose right?"));

        chats.findViewById(R.id.chatListPastTab).performClick();
        assertTrue(AppHost.idleUntil(() -> count(list) == 1 && row(list, 0).contains("Dr. Sara Thomas"), 10000));
        assertTrue(row(list, 0).contains("Expired on"));
        shadowOf(chats).clickMenuItem(android.R.id.home);
        // nextStarted waits up to 2 seconds. It returns null if nothing was started, and
        // getComponent would then throw.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void switchingTabsQuicklyShowsOnlyTheLastTabsChats() throws Exception {
        subscribe(1, 102, LocalDate.now().atStartOfDay());
        subscribe(3, 302, LocalDateTime.now().minusDays(30));
        AppHost.runningTask(ChatListActivity.class, 1);
        ChatListActivity chats = AppHost.launch(ChatListActivity.class, null);
        ListView list = chats.findViewById(R.id.chatList);
        assertTrue(AppHost.idleUntil(() -> count(list) == 1 && row(list, 0).contains("Dr. Anita Rao"), 10000));

        // Active, then Past before the active list has come back.
        chats.findViewById(R.id.chatListActiveTab).performClick();
        // Past is clicked before the Active answer has come back. The wait lasts until a row
        // exists and the server reports quiet for 500 ms, so both answers have been handled. Only
        // the Past chat may remain, meaning a late Active answer must not replace it.
        chats.findViewById(R.id.chatListPastTab).performClick();
        assertTrue(AppHost.idleUntil(() -> count(list) > 0 && server().quietFor(500), 10000));
        assertEquals(1, count(list));
        assertTrue(row(list, 0).contains("Dr. Sara Thomas"));
    }

    @Test
    public void aConversationShowsBothSidesOldestFirstSendsAndShowsSignals() throws Exception {
        int chatId = subscribe(1, 102, LocalDate.now().atStartOfDay());
        // Sent as the patient to recipient 1. Together with the doctor's greeting, the chat then
        // holds two messages.
        call("POST", "sendChatMsg", new JSONObject().put("chat_id", chatId).put("recipient_id", 1).put("message", "I have a headache"));
        ChatViewActivity chat = openChat(chatId, "Active");
        ListView msgs = msgs(chat);
        assertTrue(AppHost.idleUntil(() -> count(msgs) == 2, 10000));
        assertEquals("Dr. Anita Rao", chat.getSupportActionBar().getTitle().toString());
        assertTrue(row(msgs, 0).startsWith("Hello, this is Dr. Anita Rao"));
        // The read-status mark stays hidden on the doctor's greeting in row 0 and shows on the
        // patient's own message in row 1.
        assertEquals(View.GONE, readMark(msgs, 0));
        assertTrue(row(msgs, 1).startsWith("I have a headache"));
        assertEquals(View.VISIBLE, readMark(msgs, 1));

        // mSession is private, so it is read by reflection. The send waits until the session
        // reports a connection.
        Session session = (Session) field(chat, "mSession");
        assertTrue(AppHost.idleUntil(() -> session.getConnection() != null, 5000));
        send(chat, "It started yesterday");
        // getChatData is polled until the server has stored the text, showing that the send also
        // went through HTTP.
        assertTrue(AppHost.idleUntil(() -> chatData(chatId).contains("It started yesterday"), 10000));
        // The short idle gives any echo of the sent signal time to arrive before the count is
        // checked.
        AppHost.idleFor(300);
        assertEquals(3, count(msgs)); // the session's echo of its own signal is not shown again

        chat.onSignalReceived(session, "TextChat", "Please rest today", null); // a signal that the server sent
        // The listener adds the row at once. A message received as a signal is the doctor's side,
        // so it has no read mark.
        assertEquals(4, count(msgs));
        assertTrue(row(msgs, 3).startsWith("Please rest today"));
        assertEquals(View.GONE, readMark(msgs, 3));
    }

    @Test
    public void recordsSharedIntoAChatGoToItsDoctorAndShowInTheConversation() throws Exception {
        int chatId = subscribe(1, 102, LocalDate.now().atStartOfDay());
        // The record whose value 72 the picker later shows under Weight. Its id is kept for the
        // shared_with and chat_records checks.
        int record = addRecord(52, new JSONObject().put("520", "72").put("521", "01-05-2025"));
        AppConfigClass.doctorId = 2; // left from browsing another doctor
        // The share must go to the chat's doctor 1 rather than the leftover doctorId 2. The
        // shared_with check below expects exactly [1].
        ChatViewActivity chat = openChat(chatId, "Active");
        assertTrue(AppHost.idleUntil(() -> count(msgs(chat)) == 1, 10000));
        chat.findViewById(R.id.chatViewShareOptionLayout).performClick();
        // The share option opens ChatFunctionActivity for a result. The test launches it and,
        // after it finishes, hands its result back with receiveResult.
        ShadowActivity.IntentForResult share = shadowOf(chat).getNextStartedActivityForResult();
        ChatFunctionActivity pick = AppHost.launch(share.intent);
        ListView list = pick.findViewById(R.id.chatFunRecordList);
        assertTrue(AppHost.idleUntil(() -> count(list) == 1 && row(list, 0).contains("Weight"), 10000));
        row(list, 0, "Weight").performClick();
        // The category click loads that category's records asynchronously. The wait requires the
        // picker's type field to be 1 and a single row showing 72 before the checkbox is clicked.
        assertTrue(AppHost.idleUntil(() -> pick.type == 1 && count(list) == 1 && row(list, 0).contains("72"), 10000));
        ((CheckBox) row(list, 0, "72").findViewById(R.id.recordViewSelectedCb)).performClick();
        pick.findViewById(R.id.chatFunShare).performClick();
        // The picker's result code and intent are read only after it is finishing.
        assertTrue(AppHost.idleUntil(pick::isFinishing, 10000));

        shadowOf(chat).receiveResult(share.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The shared record appears as the conversation's last row, headed "Shared Data:" and
        // followed by the category's field label.
        assertTrue(row(msgs(chat), count(msgs(chat)) - 1).startsWith("Shared Data:\nWeight (kg): "));
        JSONObject shared = BackendServer.byId(server().table("records"), record);
        // byId looks up the record row by its id. Its shared_with must hold doctor 1 alone.
        assertEquals("[1]", shared.getJSONArray("shared_with").toString());
        // The share must also leave a chat_records row linking this chat to this record.
        assertNotNull(chatRecord(chatId, record));
    }

    @Test
    public void aRecordAddedFromAChatIsLinkedToIt() throws Exception {
        int chatId = subscribe(1, 102, LocalDate.now().atStartOfDay());
        ChatViewActivity chat = openChat(chatId, "Active");
        chat.findViewById(R.id.chatViewAddOptionLayout).performClick();
        Intent records = AppHost.nextStarted(2000);
        // The chat passes its own name as ActivityName, and the record created later is expected
        // to be linked to this chat.
        assertEquals("ChatViewActivity", records.getStringExtra("ActivityName"));
        RecordsActivity recordsActivity = AppHost.launch(records);
        // The categories sit in the bottom sheet fragment found by its tag. sheet() returns null
        // until that fragment has a view.
        assertTrue(AppHost.idleUntil(() -> sheet(recordsActivity) != null && find(sheet(recordsActivity), "Weight") != null, 10000));
        // The category's text view itself may have no click listener, so clickable climbs to the
        // nearest ancestor that has one.
        clickable(find(sheet(recordsActivity), "Weight")).performClick();
        RecordCreateActivity create = AppHost.launch(AppHost.nextStarted(2000));
        // The form's input is looked up by id 520, the same key under which the saved value is
        // read back below.
        assertTrue(AppHost.idleUntil(() -> create.findViewById(520) != null, 10000));
        ((EditText) create.findViewById(520)).setText("71");
        create.findViewById(R.id.recordCreateSubmit).performClick();

        // -1 accepts any record linked to the chat, since the new record's id is not known in
        // advance.
        assertTrue(AppHost.idleUntil(() -> chatRecord(chatId, -1) != null, 10000));
        JSONObject saved = BackendServer.byId(server().table("records"), chatRecord(chatId, -1).getInt("record_id"));
        assertEquals(AppConfigClass.patientId, saved.getInt("patient_id"));
        assertEquals("71", saved.getJSONObject("values").getString("520"));
    }

    @Test
    public void theAssistantAnswersEachTypeOfQuestion() throws Exception {
        assistantData();
        AssistanceTabActivity ai = assistant();
        // The assistant's welcome appears before any question is asked.
        assertTrue(answered(ai, "Here is how I can help you"));

        ask(ai, "show my weight records");
        assertTrue(answered(ai, "72"));
        ask(ai, "I want to consult a doctor");
        assertTrue(answered(ai, "Dr. Vikram Mehta"));
        assertTrue(answered(ai, "Dr. Sara Thomas"));
        ask(ai, "book Dr Rao");
        assertTrue(answered(ai, "Check Now")); // instant video
        assertTrue(answered(ai, "Chat with the doctor for 3 days"));
        ask(ai, "my weight is 70");
        assertTrue(answered(ai, "Saved to Weight: Weight (kg) 70"));
        // count finds the rows mentioning "520" that belong to this patient: the seeded 72 and the
        // 70 just said, so 2.
        assertEquals(2, count(server().table("records"), "\"520\""));
        ask(ai, "order my medicines");
        assertTrue(answered(ai, "Metformin 500 mg"));
        assertTrue(answered(ai, "Request Placed"));
        ask(ai, "I will be 15 minutes late");
        // The delay refers to the video appointment two hours ahead that assistantData created.
        assertTrue(answered(ai, "You will be 15 min late for your video consultation with Dr. Anita Rao"));
    }

    @Test
    public void theAssistantsRowsPickDoctorsBookOrderInformAndCancel() throws Exception {
        int appointment = assistantData();
        // Runs before the tab opens, so the first free slot the assistant offers starts at 12:00.
        String noon = firstSlotAtNoon();
        AssistanceTabActivity ai = assistant();
        ListView list = ai.getView().findViewById(R.id.aiMessageList);
        ask(ai, "I want to consult a doctor");
        assertTrue(answered(ai, "Dr. Anita Rao"));
        // last picks the newest row with the text, so the click goes to the latest answer rather
        // than to an older row that also names the doctor.
        last(list, "Dr. Anita Rao").performClick();
        assertTrue(answered(ai, noon));

        last(list, noon).performClick();
        Intent confirm = AppHost.nextStarted(2000);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // noon reads "dd-MM-yyyy HH:mm". Index 11 is where HH:mm begins, so the extra must equal
        // "12:00".
        assertEquals(noon.substring(11), confirm.getStringExtra("time_slot"));
        assertEquals("Video Consult", confirm.getStringExtra("slot_service"));
        assertEquals(1, confirm.getIntExtra("common_serivce_id", 0));
        last(list, "Check Now").performClick();
        assertEquals("Instant Video Consult", AppHost.nextStarted(2000).getStringExtra("slot_service_name"));

        ask(ai, "order my medicines");
        assertTrue(answered(ai, "Metformin 500 mg"));
        last(list, "Metformin 500 mg").performClick();
        Intent order = AppHost.nextStarted(2000);
        assertEquals(MedicineOrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        // The name on the order matches the delivery address added in assistantData.
        assertEquals("Asha Patel", order.getStringExtra("Name"));

        ask(ai, "I will be 15 minutes late");
        assertTrue(answered(ai, "Shall I inform the doctor"));
        last(list, "Shall I inform the doctor").findViewById(R.id.chatMessageDelayIntimateInform).performClick();
        assertTrue(answered(ai, "Your doctor has been told that you will be 15 min late"));
        // The trailing comma keeps id 1 from also matching 12: "\"appointment_id\":1," is not part
        // of "\"appointment_id\":12,".
        assertEquals(1, count(server().table("delay_intimations"), "\"appointment_id\":" + appointment + ","));
        last(list, "Shall I inform the doctor").findViewById(R.id.chatMessageDelayIntimateCancelAppt).performClick();
        assertTrue(answered(ai, "Appointments have been cancelled successfully"));
        // Cancelling from the delay row is expected to store cancel_reason "5" on the appointment.
        assertEquals("5", BackendServer.byId(server().table("appointments"), appointment).getString("cancel_reason"));
    }

    @Test
    public void voiceInputAsksForTheMicrophoneAndItsResultTakesTheTypedPath() throws Exception {
        addRecord(52, new JSONObject().put("520", "72").put("521", "01-05-2025"));
        AssistanceTabActivity ai = assistant();
        // With RECORD_AUDIO denied and the box empty, the send button is expected to request that
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ai.getView().findViewById(R.id.aiSend).performClick();
        assertTrue(AppHost.idleUntil(() -> shadowOf(ai.getActivity()).getLastRequestedPermission() != null, 5000));
        ShadowActivity.PermissionsRequest asked = shadowOf(ai.getActivity()).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is delivered to onRequestPermissionsResult directly, with the same request
        // code, as the system would after the user allowed it.
        ai.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        AIResponse heard = new AIResponse(); // as the SDK's listener hands in what was heard
        Result result = new Result();
        result.setResolvedQuery("show my weight records");
        heard.setResult(result);
        // The heard text takes the typed path. It is echoed with a capital first letter and then
        // answered with the weight record.
        ai.onResult(heard);
        assertTrue(answered(ai, "Show my weight records"));
        assertTrue(answered(ai, "72"));
    }

    @Test
    public void aPastChatTakesNoMessages() throws Exception {
        // A subscription that started 30 days ago is on the past side.
        int chatId = subscribe(3, 302, LocalDateTime.now().minusDays(30));
        ChatViewActivity chat = openChat(chatId, "Past");
        assertTrue(AppHost.idleUntil(() -> count(msgs(chat)) == 1, 10000));
        // A past chat hides the input bar and never creates a session. The server also refuses a
        // send into it.
        assertEquals(View.GONE, chat.findViewById(R.id.chatViewBottomLayout).getVisibility());
        assertNull(field(chat, "mSession"));
        JSONObject refused = call("POST", "sendChatMsg", new JSONObject().put("chat_id", chatId).put("recipient_id", 3).put("message", "Hello?"));
        assertEquals("This chat has ended", refused.getString("message"));
    }

    @Test
    public void aChatThatFailsToLoadSaysSoAndARecreatedChatLeavesItsSession() throws Exception {
        ChatViewActivity gone = openChat(404, "Active"); // a chat the server does not know
        TextView message = gone.findViewById(R.id.chatViewEmptyText);
        // Both the hidden loader and the error text are required, so a still-loading screen cannot
        // pass.
        assertTrue(AppHost.idleUntil(() -> gone.findViewById(R.id.chatViewLoader).getVisibility() == View.GONE
                && message.getText().toString().equals("Failed to retrieve your messages. Try again later"), 10000));

        int chatId = subscribe(1, 102, LocalDate.now().atStartOfDay());
        // Built through a controller so the test can recreate it later.
        ActivityController<ChatViewActivity> controller = Robolectric.buildActivity(ChatViewActivity.class, chatIntent(chatId, "Active")).setup();
        assertTrue(AppHost.idleUntil(() -> count(msgs(controller.get())) == 1, 10000));
        Session session = (Session) field(controller.get(), "mSession");
        assertTrue(AppHost.idleUntil(() -> session.getConnection() != null, 5000));
        controller.recreate(); // as on a rotation
        // Recreating destroys the old instance, and the session it opened has to lose its
        // connection.
        assertTrue(AppHost.idleUntil(() -> session.getConnection() == null, 5000));
    }

    @Test
    public void theAssistantAsksForWhatIsMissingAndNeedsASignedInUser() throws Exception {
        AssistanceTabActivity ai = assistant();
        ask(ai, "what is the weather");
        // An unrecognised question gets the fallback answer.
        assertTrue(answered(ai, "Sorry, didn't get you"));

        ask(ai, "my glucose is 110");
        // A glucose value without its timing makes the assistant ask for the timing, and the next
        // answer completes the saved record.
        assertTrue(answered(ai, "Was it taken fasting, after lunch or after dinner?"));
        ask(ai, "it was after lunch");
        assertTrue(answered(ai, "Saved to Blood Glucose: Glucose (mg/dL) 110, Taken After Lunch"));

        // Only the app's static token is cleared, so the assistant sees a signed-out user while
        // call() still uses this.token.
        AppConfigClass.loginToken = "";
        ask(ai, "show my glucose records");
        assertTrue(answered(ai, "You Need To Sign In First To Use Our AI"));
    }

    // ---------------------------------------------------------------- chats

    /** A paid chat subscription of the signed-in patient, as a chat booking leaves it; returns its chat's id. */
    private int subscribe(int doctor, int product, LocalDateTime start) throws Exception {
        // The appointment row is added straight to the table. Calling getActiveChats as the
        // patient is what makes a chats row appear for it, and the loop finds that row by
        // appointment_id.
        BackendServer s = server();
        int id = s.nextId("appointments");
        s.table("appointments").add(new JSONObject().put("id", id).put("patient_id", AppConfigClass.patientId).put("doctor_id", doctor)
                .put("product_id", product).put("service_id", "").put("saas_id", "").put("kind", "chat").put("start", STAMP.format(start))
                .put("end", STAMP.format(start)).put("payment", "paid").put("approval", "0").put("cancel_reason", "0").put("cancelled_by", "0"));
        call("GET", "getActiveChats", null);
        for (JSONObject c : s.table("chats")) {
            if (c.getInt("appointment_id") == id) {
                return c.getInt("id");
            }
        }
        throw new AssertionError("no chat opened");
    }

    private static ChatViewActivity openChat(int chatId, String type) {
        return AppHost.launch(chatIntent(chatId, type));
    }

    /** The intent that a chat list row opens its chat with. */
    private static Intent chatIntent(int chatId, String type) {
        // ChatName and ChatDocId are left empty. The title checked in the conversation test
        // therefore comes from the loaded chat.
        return new Intent(RuntimeEnvironment.getApplication(), ChatViewActivity.class).putExtra("ChatId", String.valueOf(chatId))
                .putExtra("ChatName", "").putExtra("ChatDocId", "").putExtra("ChatType", type);
    }

    private static ListView msgs(ChatViewActivity chat) {
        return chat.findViewById(R.id.chatViewMsgList);
    }

    private static void send(ChatViewActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatViewMsgBox)).setText(text);
        chat.findViewById(R.id.chatViewSendMsg).performClick();
    }

    private static int readMark(ListView list, int i) {
        // Builds a fresh row view and returns the visibility of its own read-status mark.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.chatMessageSelfReadStatus).getVisibility();
    }

    private String chatData(int chatId) {
        try {
            // Checked exceptions are wrapped, so this can run inside an idleUntil condition.
            return call("GET", "getChatData?chat_id=" + chatId, null).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chat's link to the record (any record for -1), or null. */
    private static JSONObject chatRecord(int chatId, int record) {
        for (JSONObject r : server().table("chat_records")) {
            // optInt gives 0 for an absent key, so a row without chat_id matches only chat 0.
            if (r.optInt("chat_id") == chatId && (record == -1 || r.optInt("record_id") == record)) {
                return r;
            }
        }
        return null;
    }

    private static View sheet(RecordsActivity records) {
        // findFragmentByTag returns null until the sheet has been shown.
        Fragment f = records.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        return f == null ? null : f.getView();
    }

    // ---------------------------------------------------------------- assistant

    /** The patient's weight record, prescription, delivery address and order, and a video consultation in two hours; returns its id. */
    private int assistantData() throws Exception {
        addRecord(52, new JSONObject().put("520", "72").put("521", "01-05-2025"));
        int prescription = addRecord(21, new JSONObject().put("210", "Metformin 500 mg").put("212", "01-05-2025"));
        // The address's id from the answer is the one the medicine order below uses.
        int address = call("POST", "addUserAddress", new JSONObject().put("name", "Asha Patel").put("phone", "9820012345")
                .put("address", "4 Hill Road, Bandra").put("landmark", "").put("pincode", "400050").put("city", 1).put("default", 1))
                .getJSONObject("response").getInt("id");
        call("POST", "placeMedOrder", new JSONObject().put("address_id", address).put("record_id", prescription).put("comments", ""));
        // Seconds and nanos are zeroed so the start is a whole minute in STAMP.
        LocalDateTime start = LocalDateTime.now().plusHours(2).withSecond(0).withNano(0);
        return appointment(AppConfigClass.patientId, start);
    }

    private static int appointment(int patient, LocalDateTime start) throws Exception {
        BackendServer s = server();
        int id = s.nextId("appointments");
        // patient 0 marks a booking by another patient. firstSlotAtNoon uses this to take slots
        // away from the free list.
        s.table("appointments").add(new JSONObject().put("id", id).put("patient_id", patient).put("doctor_id", 1).put("product_id", 101)
                .put("service_id", "1001").put("saas_id", "9101").put("kind", "video").put("start", STAMP.format(start))
                .put("end", STAMP.format(start.plusMinutes(30))).put("price", 500).put("discount", 0).put("net_amount", 500).put("coupon", "")
                .put("invoice_no", "T" + id).put("payment", "paid").put("approval", "0").put("cancel_reason", "0").put("cancelled_by", "0"));
        return id;
    }

    /** Takes Dr. Rao's earlier video slots of the first day that has any (for other patients), so that the first free one is at 12; returns it as dd-MM-yyyy HH:mm. */
    private String firstSlotAtNoon() throws Exception {
        // The space in the stamp is encoded as %20 for the query string.
        String from = LocalDateTime.now().format(STAMP).replace(" ", "%20");
        // slots lists days, and element 0 is the first day that has free slots.
        JSONArray day = call("GET", "getFreeSlots?doctor_id=1&id=9101&from=" + from, null).getJSONObject("response").getJSONArray("slots").getJSONArray(0);
        for (int i = 0; i < day.length(); i++) {
            LocalDateTime start = LocalDateTime.parse(day.getJSONObject(i).getString("start"), STAMP);
            // Every slot before noon is booked, so the second query's first free slot must start
            // at 12, as the assertion below checks.
            if (start.getHour() < 12) {
                appointment(0, start);
            }
        }
        day = call("GET", "getFreeSlots?doctor_id=1&id=9101&from=" + from, null).getJSONObject("response").getJSONArray("slots").getJSONArray(0);
        LocalDateTime first = LocalDateTime.parse(day.getJSONObject(0).getString("start"), STAMP);
        assertEquals(12, first.getHour());
        // With hour 12, the result reads "dd-MM-yyyy 12:00", the text the assistant's slot row is
        // matched against.
        return first.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"));
    }

    /** The assistant tab of MainActivity's pager. */
    private static AssistanceTabActivity assistant() {
        MainActivity main = AppHost.launch(MainActivity.class, null);
        AssistanceTabActivity[] tab = new AssistanceTabActivity[1];
        assertTrue(AppHost.idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Keeps the last AssistanceTabActivity that has a view. Pages without a view are
                // skipped until the pager has built them.
                tab[0] = f instanceof AssistanceTabActivity && f.getView() != null ? (AssistanceTabActivity) f : tab[0];
            }
            return tab[0] != null;
        }, 10000));
        return tab[0];
    }

    private static void ask(AssistanceTabActivity ai, String question) {
        ((EditText) ai.getView().findViewById(R.id.aiMessageBox)).setText(question);
        // The send button submits whatever the box holds. With an empty box it takes the voice
        // path used in the voice test.
        ai.getView().findViewById(R.id.aiSend).performClick();
    }

    private static boolean answered(AssistanceTabActivity ai, String text) {
        ListView list = ai.getView().findViewById(R.id.aiMessageList);
        // Returns false after 15 seconds instead of failing, so each caller asserts for itself.
        return AppHost.idleUntil(() -> last(list, text) != null, 15000);
    }

    // ---------------------------------------------------------------- views

    private static int count(ListView list) {
        // 0 while no adapter is set yet, so waits can poll before the first answer arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String row(ListView list, int i) {
        return String.join("\n", AppHost.texts(list.getAdapter().getView(i, null, list)));
    }

    private static View row(ListView list, int i, String expected) {
        View v = list.getAdapter().getView(i, null, list);
        // Fails at once if the row lacks the text, before the caller clicks a wrong view.
        assertTrue(String.join("\n", AppHost.texts(v)).contains(expected));
        return v;
    }

    /** The last row of the list that shows the text, or null. */
    private static View last(ListView list, String text) {
        // Searches from the end, so the newest matching row wins.
        for (int i = count(list) - 1; i >= 0; i--) {
            View v = list.getAdapter().getView(i, null, list);
            if (String.join("\n", AppHost.texts(v)).contains(text)) {
                return v;
            }
        }
        return null;
    }

    private static TextView find(View root, String text) {
        // Requires an exact text, unlike the contains match in last.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        // Climbs one parent at a time and relies on some ancestor having a click listener.
        return v.hasOnClickListeners() ? v : clickable((View) v.getParent());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only on the object's own class, so the field must be declared
        // there and not inherited.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    // ---------------------------------------------------------------- backend

    private static BackendServer server() {
        return BackendServer.ensureStarted();
    }

    private static int count(Iterable<JSONObject> rows, String part) {
        int n = 0;
        for (JSONObject r : rows) {
            // A row without patient_id defaults to the current patient and counts. Rows of other
            // patients are skipped.
            n += r.toString().contains(part) && r.optInt("patient_id", AppConfigClass.patientId) == AppConfigClass.patientId ? 1 : 0;
        }
        return n;
    }

    private int addRecord(int category, JSONObject values) throws Exception {
        JSONObject data = new JSONObject().put("user_id", AppConfigClass.patientId).put("doctor_id", "0")
                .put("patient_id", AppConfigClass.patientId).put("catid", String.valueOf(category));
        return call("POST", "addNewRecord", new JSONObject().put("record_data", data).put("dietdata", new JSONArray()).put("metadata", values))
                .getJSONObject("response").getInt("id");
    }

    /** A request to the backend as the app sends it, with the signed-in token. */
    private JSONObject call(String method, String path, JSONObject body) throws Exception {
        // The path is appended to baseUrl as given, so it carries its own query string.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // null only during signUp, which therefore goes out without a bearer header.
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above, getInputStream would throw, so the error stream is read
        // instead. Refusals such as "This chat has ended" then come back as JSON.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
