/*
 * Drives the app's record screens under Robolectric against the HTTP backend at
 * AppConfigClass.baseUrl, and checks both what the screens show and what the backend stored. setUp
 * signs up a new patient for each test over direct HTTP calls and keeps its token and id in
 * AppConfigClass and the app's local database, so each test starts signed in with no records of
 * its own. Tests seed data with addRecord, open screens with open, follow started intents with
 * AppHost.nextStarted, and read stored data back with records and sharedWith. The screens fill in
 * asynchronously, so most view checks wait through AppHost.idleUntil, usually by way of row or
 * rowWith.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Health records: overview, create (with uploads and tasks), view, delete, share and encounters. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /** Dr. Anita Rao, whose shared history the stand-in gives every patient. */
    private final int doctor = 1;

    /**
     * Runs before each test, so no test sees records left by another.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Builds a new phone number on each run: "61" plus the last eight digits of nanoTime, e.g.
        // a nanoTime of 123456789 gives 23456789 and the phone "6123456789". Math.abs guards
        // against a negative nanoTime. A remainder with fewer digits gives a shorter number.
        String phone = "61" + Math.abs(System.nanoTime() % 100000000L);
        JSONObject user = new JSONObject().put("name", "Ravi Iyer").put("email", phone + "@mail.test").put("phone", phone).put("password", "secret12");
        // Clears any earlier test's token, so the two sign-up calls go out with an empty Bearer
        // value.
        AppConfigClass.loginToken = "";
        // The OTP request goes out before signUp with the same body. Its reply is not used.
        call("signUpOTP", user);
        AppConfigClass.loginToken = call("signUp", user).getString("token");
        // The patient id comes from getPatientDetail, which is called under the token just issued.
        AppConfigClass.patientId = call("getPatientDetail", null).getJSONObject("user").getInt("id");
        // Mirrors the signed-in patient into the app's local database with the same id, phone,
        // email and token that the backend holds.
        new AppDatabaseManager(RuntimeEnvironment.getApplication()).addPatient(new AppUserManager(AppConfigClass.patientId,
                "Ravi Iyer", phone, 0, phone + "@mail.test", "", "", AppConfigClass.loginToken));
    }

    @Test
    public void myRecordsCountsAndWhatDoctorsShared() throws Exception {
        // Adds one own record in category 14. The overview then shows a single row with "Problem"
        // and a count of "1".
        addRecord(14, new JSONObject().put("110", "Asthma"));
        RecordsActivity a = open(RecordsActivity.class, null);
        assertTrue(AppHost.texts(row(a.findViewById(R.id.recordCreateList), 1)).containsAll(Arrays.asList("Problem", "1")));

        a.findViewById(R.id.recordSharedTab).performClick();
        ListView shared = a.findViewById(R.id.recordSharedList);
        // Waits until exactly two shared rows are laid out before their texts are read.
        row(shared, 2);
        assertTrue(AppHost.texts(shared).containsAll(Arrays.asList("Dr. Anita Rao", "Dr. Vikram Mehta", "2")));

        // A doctor's "view" button on a record-share push opens what that doctor shared, by category.
        notify(a, OSNotificationAction.ActionType.ActionTaken, "view_capture", new JSONObject().put("user_id", doctor));
        // The push handler starts the records screen. open builds that activity from the started
        // intent.
        RecordsActivity fromPush = open(AppHost.nextStarted(2000));
        ListView byCategory = fromPush.findViewById(R.id.recordSharedList);
        // Four category rows for that doctor.
        row(byCategory, 4);
        assertTrue(AppHost.texts(byCategory).containsAll(Arrays.asList("Procedure", "Investigation", "Problem", "Consultation Notes")));

        // That doctor's consultation notes.
        rowWith(byCategory, "Consultation Notes").performClick();
        // Tapping a category row starts the record view, which is followed through the next
        // started intent.
        RecordViewActivity notes = open(AppHost.nextStarted(2000));
        ListView noteList = notes.findViewById(R.id.recordViewList);
        assertTrue(AppHost.texts(row(noteList, 1)).containsAll(Arrays.asList("Diabetes review", "08 Jan 2026", "10:30:00")));
    }

    @Test
    public void addRecordFromTheCategorySheetWithAnUploadedPdf() throws Exception {
        // The home "Add" row opens the records screen with the category sheet.
        RecordsActivity a = AppHost.launch(RecordsActivity.class, new Intent().putExtra("RecordAdd", 1));
        // The category sheet is a fragment that is shown later. sheetRow returns null until its
        // view and the named row exist.
        assertTrue(AppHost.idleUntil(() -> sheetRow(a, "Investigation") != null, 10000));
        sheetRow(a, "Investigation").performClick();
        RecordCreateActivity c = open(AppHost.nextStarted(2000));
        LinearLayout form = c.findViewById(R.id.recordCreateFormLayout);
        // The form's fields are added at run time, so nothing is touched until view 47 exists.
        // Field view ids match the keys of the saved record's JSON, e.g. the text set on 40 comes
        // back under "40".
        assertTrue(AppHost.idleUntil(() -> form.findViewById(47) != null, 10000));

        ((EditText) form.findViewById(40)).setText("Lipid profile");
        ((Spinner) form.findViewById(41)).setSelection(1);
        ((EditText) form.findViewById(39)).setText("182");
        ((CheckBox) form.findViewById(46)).setChecked(true);
        // The time field is filled in by the form. Its text is kept so it can be compared with the
        // saved value.
        String time = ((TextView) form.findViewById(47)).getText().toString();
        assertTrue(time.matches("\\d\\d:\\d\\d"));
        // Submission waits for the upload toast, so the record is saved with the uploaded file's
        // URL in field 45.
        attach(c, 45, "lipids.pdf", "%PDF-1.4\n%test\n");
        assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Upload Successfully"), 10000));

        c.findViewById(R.id.recordCreateSubmit).performClick();
        // isFinishing turning true marks a completed save.
        assertTrue(AppHost.idleUntil(c::isFinishing, 10000));
        // Newest first, so index 0 is the record just saved.
        JSONObject saved = records(5).getJSONObject(0);
        assertEquals("Lipid profile", saved.getString("40"));
        // Choices are stored as their labels: spinner position 1 is saved as "Conducted", and the
        // checked box as "Fasting".
        assertEquals("Conducted", saved.getString("41"));
        assertEquals("182", saved.getString("39"));
        assertEquals("Fasting", saved.getString("46"));
        assertEquals(time, saved.getString("47"));
        assertTrue(saved.getString("45").contains("/records/45/"));
        assertEquals("yes", saved.getString("attachment"));
        // Downloads the stored file to show its bytes were uploaded intact.
        assertTrue(fetch(saved.getString("url")).startsWith("%PDF"));
    }

    @Test
    public void taskFromTheActionListWithRepeat() throws Exception {
        // With GoToCreate set, the action list starts the create screen straight away.
        open(ActionListActivity.class, new Intent().putExtra("GoToCreate", "yes"));
        RecordCreateActivity t = open(AppHost.nextStarted(2000));
        LinearLayout form = t.findViewById(R.id.recordCreateFormLayout);
        assertTrue(AppHost.idleUntil(() -> form.findViewById(196) != null, 10000));
        // The end-date field stays hidden until a repeating frequency is picked.
        assertEquals(View.GONE, form.findViewById(195).getVisibility());
        ((EditText) form.findViewById(190)).setText("Walk 30 minutes");
        Spinner frequency = form.findViewById(191);
        // Position 2 is saved as "Repeat". It adds fields 198 and 199 and shows field 195.
        frequency.setSelection(2);
        assertTrue(AppHost.idleUntil(() -> form.findViewById(198) != null && form.findViewById(199) != null, 10000));
        assertEquals(View.VISIBLE, form.findViewById(195).getVisibility());
        AppHost.idleFor(200);
        // After a short idle, the hint text must appear once. A second selection callback would
        // otherwise leave two sets of repeat fields.
        assertEquals("one set of repeat fields", 1, AppHost.texts(form).stream().filter(text -> text.equals("E.g. Once every 2 days")).count());

        // A repeating task needs its end date.
        t.findViewById(R.id.recordCreateSubmit).performClick();
        // The save is refused with a toast while the end date is empty.
        assertEquals("Set End Date", ShadowToast.getTextOfLatestToast());
        form.findViewById(195).performClick();
        // Calls the date callback directly. The month is zero-based, so (2027, 0, 31) is saved as
        // "31-01-2027".
        t.onDateSet(null, 2027, 0, 31);
        ((EditText) form.findViewById(198)).setText("2");
        ((Spinner) form.findViewById(199)).setSelection(3);
        // Lets the spinner selection take effect before submitting.
        AppHost.idleFor(200);
        t.findViewById(R.id.recordCreateSubmit).performClick();
        assertTrue(AppHost.idleUntil(t::isFinishing, 10000));
        // A fresh patient has just this one task in category 30.
        JSONObject task = records(30).getJSONObject(0);
        assertEquals("Walk 30 minutes", task.getString("190"));
        assertEquals("Repeat", task.getString("191"));
        assertEquals("31-01-2027", task.getString("195"));
        assertEquals("2", task.getString("198"));
        assertEquals("Days", task.getString("199"));
    }

    @Test
    public void categoryRecordsPageDetailsAttachmentAndNotes() throws Exception {
        // Category 21 has no records yet, so the empty-text view must become visible.
        Intent documents = new Intent().putExtra("RecordCatName", "Documents").putExtra("RecordCatId", "21").putExtra("RecordType", "1");
        RecordViewActivity empty = open(RecordViewActivity.class, documents);
        assertTrue(AppHost.idleUntil(() -> empty.findViewById(R.id.recordViewEmptyText).getVisibility() == View.VISIBLE, 10000));

        // A URL under files/img/, which BackendServer answers with a generated PNG.
        String scan = backend.BackendServer.fileUrl("img/scan.png");
        for (int i = 1; i <= 11; i++) {
            // Eleven records whose day is always one digit: i=1 gives "02-03-2026", i=9 gives
            // "01-03-2026" and i=11 gives "03-03-2026".
            addRecord(21, new JSONObject().put("210", "Scan " + i).put("211", scan).put("212", "0" + (i % 9 + 1) + "-03-2026"));
        }
        RecordsActivity a = open(RecordsActivity.class, null);
        // Row 1 is the only category, the one just filled.
        row(a.findViewById(R.id.recordCreateList), 1).performClick();
        RecordViewActivity v = open(AppHost.nextStarted(2000));
        ListView list = v.findViewById(R.id.recordViewList);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 11 && list.getChildCount() > 0, 10000)); // ten rows and "load more"
        // Newest first, so the last record added heads the first page.
        assertEquals("Scan 11", ((TextView) list.getChildAt(0).findViewById(R.id.recordViewPrimaryTv)).getText().toString());
        list.getChildAt(0).performClick();
        Activity info = open(AppHost.nextStarted(2000));
        assertTrue(AppHost.texts(info.findViewById(R.id.recordMoreInfoFieldLayout)).containsAll(Arrays.asList("Title", "Scan 11")));
        info.findViewById(R.id.recordMoreInfoAttachment).performClick();
        // The attachment opens as ACTION_VIEW on the file URL itself. The wait is long because the
        // URL may be fetched first.
        Intent open = AppHost.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(scan, open.getDataString());

        // Position 10 is the "load more" row. It is built through the adapter because it may be
        // off screen. Loading the second page adds the one remaining record, so the count goes
        // from 11 to 12.
        list.getAdapter().getView(10, null, list).performClick();
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 12, 10000));

        // A record of the first page still opens its own details after "load more".
        list.getAdapter().getView(0, null, list).performClick();
        Activity earlier = open(AppHost.nextStarted(2000));
        assertTrue(AppHost.texts(earlier.findViewById(R.id.recordMoreInfoFieldLayout)).containsAll(Arrays.asList("Title", "Scan 11")));
    }

    @Test
    public void documentRowLabelsItsDate() throws Exception {
        // One document record with a known date to look for on its row.
        addRecord(21, new JSONObject().put("210", "Blood report").put("211", backend.BackendServer.fileUrl("img/scan.png")).put("212", "05-03-2026"));
        RecordViewActivity v = open(RecordViewActivity.class, new Intent().putExtra("RecordCatName", "Documents")
                .putExtra("RecordCatId", "21").putExtra("RecordType", "1"));
        List<String> shown = AppHost.texts(row(v.findViewById(R.id.recordViewList), 1));
        // The "Date: " label must be followed directly by the date text.
        assertTrue(shown.toString(), shown.indexOf("Date: ") >= 0 && shown.get(shown.indexOf("Date: ") + 1).equals("05-03-2026"));
        // The attachment label may appear at most once on the row.
        assertTrue(shown.toString(), shown.stream().filter(text -> text.equals("Attachment: ")).count() <= 1);
    }

    @Test
    public void deleteCategoriesAndSingleRecords() throws Exception {
        // Category 2 is shown as "Immunization" and holds one record, so its count is "1".
        addRecord(2, new JSONObject().put("15", "Influenza"));
        int first = addRecord(14, new JSONObject().put("110", "Migraine"));
        // Its title is the first record's id as text. The final assertion shows that the survivor
        // is this record, and not the one whose id it names.
        addRecord(14, new JSONObject().put("110", String.valueOf(first)));
        RecordsActivity a = open(RecordsActivity.class, null);
        ListView list = a.findViewById(R.id.recordCreateList);
        // Waits for both category rows.
        row(list, 2);
        // Category 2 goes; Problem, whose count is also "2", stays.
        shadowOf(a).clickMenuItem(R.id.actionDelete);
        // The delete menu item turns on the row checkboxes. Only the Immunization row is ticked.
        rowWith(list, "Immunization").findViewById(R.id.recordCategorySelectedCb).performClick();
        // The bottom bar confirms the selection.
        a.findViewById(R.id.recordBottomAddLayout).performClick();
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        assertTrue(AppHost.texts(list).contains("Problem"));
        // The deletion reached the backend, not just the list.
        assertEquals(0, records(2).length());

        RecordViewActivity v = open(RecordViewActivity.class, new Intent().putExtra("RecordCatName", "Problem")
                .putExtra("RecordCatId", "14").putExtra("RecordType", "1"));
        ListView recs = v.findViewById(R.id.recordViewList);
        // Waits for both Problem records.
        row(recs, 2);
        rowWith(recs, "Migraine").findViewById(R.id.recordViewSelectedCb).performClick();
        shadowOf(v).clickMenuItem(R.id.actionDelete);
        assertTrue(AppHost.idleUntil(() -> recs.getAdapter().getCount() == 1, 10000));
        // Waits again after the count reaches 1, so a late refresh that brought the row back would
        // fail the next check.
        AppHost.idleFor(300);
        assertEquals(1, recs.getAdapter().getCount());
        assertEquals(1, records(14).length());
        assertEquals(String.valueOf(first), records(14).getJSONObject(0).getString("110"));
    }

    @Test
    public void shareCategoriesAndRecordsWithADoctor() throws Exception {
        // One Procedure record to share through its category.
        addRecord(4, new JSONObject().put("30", "Knee scan"));
        RecordsActivity a = open(RecordsActivity.class, null);
        ListView list = a.findViewById(R.id.recordCreateList);
        row(list, 1);
        // Share mode, then tick the category, then confirm, which opens the doctor list.
        a.findViewById(R.id.recordBottomShareRecord).performClick();
        row(list, 1).findViewById(R.id.recordCategorySelectedCb).performClick();
        a.findViewById(R.id.recordBottomAddLayout).performClick();
        ListView doctors = a.findViewById(R.id.recordDocList);
        rowWith(doctors, "Dr. Anita Rao").findViewById(R.id.docListCardLayout).performClick();
        // Waits until the backend records the share on the newest Procedure record.
        assertTrue(AppHost.idleUntil(() -> sharedWith(4, 0).length() == 1, 10000));
        // The chosen doctor's id equals the doctor field.
        assertEquals(doctor, records(4).getJSONObject(0).getJSONArray("shared_with").getInt(0));
        // The category list comes back once the share completes.
        assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE, 10000));

        // The other listed doctor's id.
        int other = 2;
        addRecord(4, new JSONObject().put("30", "Dental x-ray"));
        RecordViewActivity v = open(RecordViewActivity.class, new Intent().putExtra("RecordCatName", "Procedure")
                .putExtra("RecordCatId", "4").putExtra("RecordType", "1"));
        ListView recs = v.findViewById(R.id.recordViewList);
        // Two records. The newer "Dental x-ray" sits at index 0.
        row(recs, 2);
        rowWith(recs, "Dental x-ray").findViewById(R.id.recordViewSelectedCb).performClick();
        shadowOf(v).clickMenuItem(R.id.actionShare);
        rowWith(v.findViewById(R.id.recordViewDocList), "Dr. Vikram Mehta").findViewById(R.id.docListCardLayout).performClick();
        assertTrue(AppHost.idleUntil(() -> sharedWith(4, 0).length() == 1, 10000));
        // Only the newer record is shared with the second doctor.
        assertEquals(other, records(4).getJSONObject(0).getJSONArray("shared_with").getInt(0));
        // The earlier record still has only its category share.
        assertEquals(1, records(4).getJSONObject(1).getJSONArray("shared_with").length());
    }

    @Test
    public void doctorsEncountersFromTheSharedListAndAPush() throws Exception {
        // An own Investigation record, which must not appear among the doctor's records later.
        addRecord(5, new JSONObject().put("40", "Own lipid profile"));
        RecordsActivity a = open(RecordsActivity.class, null);
        // Lets the records screen load before the shared tab is chosen.
        AppHost.idleFor(300);
        a.findViewById(R.id.recordSharedTab).performClick();
        rowWith(a.findViewById(R.id.recordSharedList), "Dr. Anita Rao").performClick();
        RecordEncountersActivity e = open(AppHost.nextStarted(2000));
        // Taken before the lists fill: their rows hold views with the same id.
        View observationsRow = e.findViewById(R.id.recordEvalObsLayout);
        Spinner picker = e.findViewById(R.id.recordEcntSelectEcnt);
        // Three picker items: the "all encounters" entry plus two encounters. Two PDFs are counted
        // across both.
        assertTrue(AppHost.idleUntil(() -> picker.getCount() == 3 && text(e, R.id.recordEcntPdfCount).equals("2"), 10000));
        assertEquals(e.getString(R.string.all_encounter), picker.getItemAtPosition(0));
        assertTrue(picker.getItemAtPosition(1).toString().startsWith("Clinic Visit on"));

        // The clinic visit's treatment plan.
        picker.setSelection(1);
        // The clinic visit has one treatment-plan item.
        assertTrue(AppHost.idleUntil(() -> text(e, R.id.recordEcntTreatmentCount).equals("1"), 10000));
        e.findViewById(R.id.recordEcntTreatmentLayout).performClick();
        RecyclerView treatment = e.findViewById(R.id.recordEcntTreatmentRecyclerView);
        assertTrue(AppHost.idleUntil(() -> treatment.getChildCount() == 1, 10000));
        assertTrue(AppHost.texts(treatment).contains("Procedure"));
        // Back leaves the treatment list before the next encounter is picked.
        e.onBackPressed();

        // The video consult: its PDF, its evaluation and its observations.
        picker.setSelection(2);
        // The video consult counts one PDF and one note.
        assertTrue(AppHost.idleUntil(() -> text(e, R.id.recordEcntPdfCount).equals("1") && text(e, R.id.recordEcntNoteCount).equals("1"), 10000));
        e.findViewById(R.id.recordEcntPdfLayout).performClick();
        RecyclerView pdfs = e.findViewById(R.id.recordPdfRecyclerView);
        assertTrue(AppHost.idleUntil(() -> pdfs.getChildCount() == 1, 10000));
        pdfs.getChildAt(0).findViewById(R.id.recordPdfView).performClick();
        // Tapping a PDF opens its file URL.
        assertEquals(backend.BackendServer.fileUrl("img/encounter-1-summary.png"), AppHost.nextStarted(10000).getDataString());

        e.findViewById(R.id.recordEcntEvalLayout).performClick();
        // The evaluation counts one symptom and two observations.
        assertTrue(AppHost.idleUntil(() -> text(e, R.id.recordEvalSymptomCount).equals("1") && text(e, R.id.recordEvalObsCount).equals("2"), 10000));
        e.findViewById(R.id.recordEvalSymptomLayout).performClick();
        RecyclerView symptoms = e.findViewById(R.id.recordSymptomRecyclerView);
        assertTrue(AppHost.idleUntil(() -> symptoms.getChildCount() == 1, 10000));
        assertTrue(AppHost.texts(symptoms).containsAll(Arrays.asList("Frequent thirst", "Improving")));
        observationsRow.performClick();
        RecyclerView observations = e.findViewById(R.id.recordEcntObservationRecyclerView);
        assertTrue(AppHost.idleUntil(() -> observations.getChildCount() == 2, 10000));
        // Each observation row holds its own view with this id. Tapping it opens that
        // observation's records.
        observations.getChildAt(0).findViewById(R.id.recordEvalObsLayout).performClick();
        RecordViewActivity records = open(AppHost.nextStarted(2000));
        // The screen is titled with the observation's category.
        assertEquals("Investigation", records.getSupportActionBar().getTitle().toString());
        // The doctor's investigation, not the patient's own.
        List<String> shown = AppHost.texts(row(records.findViewById(R.id.recordViewList), 1));
        assertTrue(shown.toString(), shown.contains("HbA1c") && !shown.contains("Own lipid profile"));

        // An encounter-share push opens the same screen for its doctor.
        notify(a, OSNotificationAction.ActionType.Opened, null, new JSONObject().put("push_type", "share_encounter").put("doctor_id", String.valueOf(doctor)));
        // Both the push payload and the started intent carry the doctor id as a string.
        Intent push = AppHost.nextStarted(2000);
        assertEquals(RecordEncountersActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(String.valueOf(doctor), push.getStringExtra("DocId"));
    }

    @Test
    public void formRulesAndUploadErrors() throws Exception {
        // Category 50 is titled "Claim", which the mandatory-field toast quotes.
        RecordCreateActivity c = open(RecordCreateActivity.class, new Intent().putExtra("CategoryId", "50").putExtra("CategoryName", "Claim"));
        LinearLayout form = c.findViewById(R.id.recordCreateFormLayout);
        // Waits for the second upload field, 456.
        assertTrue(AppHost.idleUntil(() -> form.findViewById(456) != null, 10000));

        // A missing mandatory field stops the save.
        c.findViewById(R.id.recordCreateSubmit).performClick();
        assertEquals("Claim Title is mandatory", ShadowToast.getTextOfLatestToast());
        // A file that is neither an image nor a PDF is turned down before any upload.
        attach(c, 455, "notes.txt", "plain text");
        assertEquals("Please upload image or pdf", ShadowToast.getTextOfLatestToast());
        // A "PDF" that is not one is refused by the server: the field stays empty.
        attach(c, 455, "fake.pdf", "not a pdf");
        // The refused upload shows the slow-connection message.
        assertTrue(AppHost.idleUntil(() -> c.getString(R.string.slow_internet_connection).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The second upload field takes its own file.
        attach(c, 456, "discharge.pdf", "%PDF-1.4\n%discharge\n");
        assertTrue(AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Upload Successfully"), 10000));
        ((EditText) form.findViewById(450)).setText("Knee surgery");
        c.findViewById(R.id.recordCreateSubmit).performClick();
        assertTrue(AppHost.idleUntil(c::isFinishing, 10000));
        JSONObject claim = records(50).getJSONObject(0);
        // The refused upload left field 455 empty.
        assertEquals("", claim.getString("455"));
        assertTrue(claim.getString("456").contains("/records/456/"));
        // This test never sets 457, so the assertion pins the value filled in for it on save.
        assertEquals("Claim Submitted", claim.getString("457"));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Launches as AppHost does, but lets the first frame build the options menu before the
     * activity resumes: the stand-in answers before a frame would pass, and the screens use the
     * menu in their answers.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Fails with a clear message when no activity was started, instead of failing later on
        // getComponent.
        assertNotNull("no activity was started", intent);
        // The activity class is resolved by name from the intent's component.
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .create().start().postCreate(null).visible();
        AppHost.idleFor(50);
        return c.resume().postResume().topActivityResumed(true).get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
        // A null extras is replaced by an empty Intent, because putExtras needs a non-null
        // argument.
        return open(new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras == null ? new Intent() : extras));
    }

    /**
     * Saves a record straight to the backend with doctor_id "0" and the patient as both user and
     * patient. metadata carries the field values keyed by field id. Returns the new record's id
     * from response.id.
     */
    private static int addRecord(int category, JSONObject values) throws Exception {
        JSONObject body = new JSONObject().put("record_data", new JSONObject().put("user_id", AppConfigClass.patientId).put("doctor_id", "0")
                .put("patient_id", AppConfigClass.patientId).put("catid", String.valueOf(category))).put("dietdata", new JSONArray()).put("metadata", values);
        return call("addNewRecord", body).getJSONObject("response").getInt("id");
    }

    /** The patient's own records of a category, newest first. */
    private static JSONArray records(int category) throws Exception {
        // doctorId set to the patient's own id selects the patient's own records. A single page of
        // 100 covers every test here.
        return call("getSingleRecordData?catid=" + category + "&doctorId=" + AppConfigClass.patientId + "&per_page=100&page=1", null)
                .getJSONObject("response").getJSONArray("records");
    }

    /**
     * Wraps checked exceptions in IllegalStateException so the method can be called inside
     * idleUntil conditions.
     */
    private static JSONArray sharedWith(int category, int index) {
        try {
            return records(category).getJSONObject(index).getJSONArray("shared_with");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the attach icon of an upload field and hands back a file as the picker would. */
    private static void attach(RecordCreateActivity c, int field, String name, String content) throws Exception {
        ((ViewGroup) c.findViewById(field)).getChildAt(0).performClick();
        // The attach tap starts a chooser for a result. It is read back here so it can be
        // answered.
        ShadowActivity.IntentForResult chooser = shadowOf(c).getNextStartedActivityForResult();
        File file = new File(c.getCacheDir(), name);
        // The file is written to the cache directory, so the file Uri points to real bytes.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Answers the chooser with RESULT_OK and the file's Uri, as a picker would.
        shadowOf(c).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the screen start reacting to the chosen file.
        AppHost.idleFor(100);
    }

    private static View sheetRow(RecordsActivity a, String name) {
        // The sheet is found by the tag it is shown with.
        RecordCategoryBottomSheet sheet = (RecordCategoryBottomSheet) a.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        // Null until the sheet is added and its view created. Callers poll until then.
        if (sheet == null || sheet.getView() == null) {
            return null;
        }
        ViewGroup list = sheet.getView().findViewById(R.id.recordCategoryList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the category name text exactly.
            if (((TextView) list.getChildAt(i).findViewById(R.id.recordCategoryName)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(ListView list, int n) {
        // Waits until both the adapter count and the laid-out child count equal n exactly, so n
        // must be the list's full size. Returns the last row.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n, 10000));
        return list.getChildAt(n - 1);
    }

    private static View rowWith(ListView list, String text) {
        // A one-slot array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        assertTrue(AppHost.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Matches a whole text among the row's texts, not a substring.
                if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void notify(Activity on, OSNotificationAction.ActionType type, String actionId, JSONObject data) {
        // Builds a OneSignal open result by hand, carrying the action type, the action id and the
        // extra data.
        OSNotificationOpenResult open = new OSNotificationOpenResult();
        open.action = new OSNotificationAction();
        open.action.type = type;
        open.action.actionID = actionId;
        open.notification = new OSNotification();
        open.notification.payload = new OSNotificationPayload();
        open.notification.payload.additionalData = data;
        // Hands the result to the app's open handler, which starts activities from the given
        // activity.
        new AppNotificationOpenHandler(on).notificationOpened(open);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // ISO-8859-1 maps each byte to one char, so binary content survives for the prefix check.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private static JSONObject call(String route, JSONObject body) throws Exception {
        // The route may carry its own query string, which is appended to baseUrl as it is.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + route).openConnection();
        c.setRequestProperty("App-Origin", new AppConfigClass().appOrigin);
        c.setRequestProperty("Authorization", "Bearer " + AppConfigClass.loginToken);
        c.setRequestProperty("Content-Type", "application/json");
        // With no body the request is a GET. Writing a body makes HttpURLConnection send a POST.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed call fails the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
