/*
 * Robolectric tests that drive the health calculator, the saved health metric screens and the
 * article library against a local backend, then check both what the screens show and what the
 * backend stored. Before each test, setUp signs a new patient up and writes the token and id into
 * AppConfigClass statics, which the app's screens and the call helper both read. Some tests tap
 * through the UI and then inspect the backend's records table through records and savedRecords.
 * Others seed records first with saveMetric and then assert what the screens show. ListView rows
 * are built through the adapter with row and counted without footers by rows.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/** Health calculators, health metrics and their history, and the article library. */
@RunWith(RobolectricTestRunner.class)
public class HealthLibraryTest {

    /**
     * Counts sign-ups across the run. setUp raises it before each test, so each test signs up
     * under a new name, email and phone.
     */
    private static int users;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Signs a new patient up through the backend and keeps the token as LoginActivity does.
        String n = String.format(Locale.ROOT, "%04d", ++users);
        // With users at 1 the suffix is "0001", giving the name "Health 0001" and the same suffix
        // on the email, phone and password; call fails the test unless the backend answers 200.
        JSONObject signUp = call("signUp", new JSONObject().put("name", "Health " + n).put("email", "health" + n + "@example.com")
                .put("phone", "71130" + n).put("password", "secret" + n));
        // The token must be stored before the next call, because call sends it as the bearer
        // credential and getPatientDetail answers for whoever owns that token.
        AppConfigClass.loginToken = signUp.getString("token");
        AppConfigClass.patientId = call("getPatientDetail", null).getJSONObject("user").getInt("id");
    }

    @Test
    public void calculatorShowsBmiBmrChartAndSavesThem() throws Exception {
        HealthCalculatorActivity pick = AppHost.launch(HealthCalculatorActivity.class, null);
        RecyclerView methods = pick.findViewById(R.id.healthCalList);
        // The list must hold both method rows before rows 0 and 1 are tapped; Proceed then carries
        // both selections to the input screen.
        AppHost.idleUntil(() -> methods.getChildCount() == 2, 5000);
        methods.getChildAt(0).findViewById(R.id.healthCalListRow).performClick();
        methods.getChildAt(1).findViewById(R.id.healthCalListRow).performClick();
        pick.findViewById(R.id.healthCalProceed).performClick();

        HealthCalculatorInputActivity input = (HealthCalculatorInputActivity) AppHost.followNext(5000);
        input.findViewById(R.id.healthCalMale).performClick();
        ((EditText) input.findViewById(R.id.healthCalWeight)).setText("70");
        ((EditText) input.findViewById(R.id.healthCalHeight)).setText("175");
        // Brings age 30 (position 31) to the centre of the age picker and lets it settle there.
        RecyclerView ages = input.findViewById(R.id.healthCalAgeList);
        AppHost.idleUntil(() -> ages.getChildCount() > 0, 5000);
        ((LinearLayoutManager) ages.getLayoutManager()).scrollToPositionWithOffset(31, (ages.getWidth() - ages.getChildAt(0).getWidth()) / 2);
        AppHost.idleFor(100);
        // A one-pixel scroll after the jump makes the list scroll once more; the next line asserts
        // that the activity's ageVal field has reached 30.
        ages.smoothScrollBy(1, 0);
        assertTrue(AppHost.idleUntil(() -> input.ageVal == 30, 5000));
        input.findViewById(R.id.healthCalCalculate).performClick();

        HealthCalculatorOutputActivity out = (HealthCalculatorOutputActivity) AppHost.followNext(5000);
        // 70 kg / 1.75 m² = 22.857 -> 22.9, normal; BMR 10*70 + 6.25*175 - 5*30 + 5 = 1648.75 -> 1648
        assertEquals("22.9", text(out, R.id.BMINWValue));
        // Only the band that matches the value is checked for visibility, and the colour strip's
        // ColorDrawable must equal the resolved colorSuccess.
        assertEquals(View.VISIBLE, out.findViewById(R.id.healthCalBMINW).getVisibility());
        assertEquals(color(R.color.colorSuccess), ((ColorDrawable) out.findViewById(R.id.healthCalOutputColor).getBackground()).getColor());
        // 1648.75 shown as "1648" means the fraction is dropped; rounding to the nearest whole
        // number would have given 1649.
        assertEquals("1648", text(out, R.id.healthCalBMRValue));

        // Tapping the chart opens HealthCalculatorBottomSheetFragment, which fragment finds among
        // the activity's support fragments after 200 ms of idling; its normal-weight text must use
        // the success colour.
        out.findViewById(R.id.healthCalBMIChart).performClick();
        AppHost.idleFor(200);
        View sheet = fragment(out, HealthCalculatorBottomSheetFragment.class).getView();
        assertEquals(color(R.color.colorSuccess), ((TextView) sheet.findViewById(R.id.bmiHWText)).getCurrentTextColor());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.healthCalBottomBMIInfo).getVisibility());

        // Save stores one record per selected method: the BMI record holds 22.9 followed by 70.0,
        // 175.0 and Male, and the BMR record holds the unrounded 1648.75 with the same fields and
        // age 30.
        out.findViewById(R.id.healthCalSave).performClick();
        Intent next = AppHost.nextStarted(10000);
        assertEquals(HealthMatrixActivity.class.getName(), next.getComponent().getClassName());
        // The next screen can open before both records are stored, so the table is polled for two
        // records before they are compared.
        AppHost.idleUntil(() -> records().size() == 2, 5000);
        assertEquals(Arrays.asList("48:22.9:70.0:175.0:Male", "49:1648.75:70.0:175.0:Male:30"), savedRecords());
        assertEquals(null, AppHost.nextStarted(1000)); // the second save's answer opens no second screen
    }

    @Test
    public void metricsListCountsSharesAndDeletesCategories() throws Exception {
        // Three seeded records give two categories, BMI with two entries and BMR with one, and
        // each list row shows a title and a count.
        saveMetric(48, "22.9");
        saveMetric(48, "26.1");
        saveMetric(49, "1648.75");
        HealthMatrixActivity screen = AppHost.launch(HealthMatrixActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.healthMatrixList);
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 2, 10000));
        assertEquals(Arrays.asList("BMI", "2"), AppHost.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("BMR", "1"), AppHost.texts(list.getChildAt(1)));

        // The Share menu item lets rows be ticked; after ticking row 0 (BMI), the bottom button
        // opens the doctor picker.
        shadowOf(screen).clickMenuItem(R.id.actionShare);
        AppHost.idleFor(100);
        list.getChildAt(0).findViewById(R.id.healthMatSelectedCb).performClick();
        screen.findViewById(R.id.healthMatrixCalculate).performClick();
        ListView doctors = screen.findViewById(R.id.recordDocList);
        assertTrue(AppHost.idleUntil(() -> doctors.getAdapter() != null && doctors.getVisibility() == View.VISIBLE, 10000));
        int doctor = pickDoctor(doctors);
        // The list becomes visible again once the share has finished, and a toast confirms it.
        assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE, 10000));
        assertEquals(string(R.string.record_share_successfully), ShadowToast.getTextOfLatestToast());
        // Both BMI records must list exactly the picked doctor's id in shared_with, for example
        // "[7]" for doctor 7, while the BMR record stays "[]".
        for (JSONObject rec : records()) {
            assertEquals(rec.getString("catid").equals("48") ? "[" + doctor + "]" : "[]", rec.getJSONArray("shared_with").toString());
        }

        // Delete mode removes row 1, the whole BMR category, so only the two BMI records remain in
        // the backend.
        shadowOf(screen).clickMenuItem(R.id.actionDelete);
        AppHost.idleFor(100);
        list.getChildAt(1).findViewById(R.id.healthMatSelectedCb).performClick();
        screen.findViewById(R.id.healthMatrixCalculate).performClick();
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 1, 10000));
        assertEquals(Arrays.asList("48:22.9", "48:26.1"), savedRecords());
    }

    @Test
    public void metricHistoryShowsCentredBarAndDeletesAndSharesIt() throws Exception {
        saveMetric(48, "22.9");
        // saveMetric returns the backend id, so the share check can tell the newest record apart
        // from the older one.
        int newest = saveMetric(48, "31.2");
        HealthMatrixDetailActivity screen = AppHost.launch(HealthMatrixDetailActivity.class, new Intent().putExtra("CatID", 48));
        // The header shows the newest reading, 31.2, labelled obese in the danger colour.
        assertTrue(AppHost.idleUntil(() -> text(screen, R.id.matrixValue).equals("31.2"), 10000));
        assertEquals(string(R.string.health_cal_obess), text(screen, R.id.matrixSubText));
        assertEquals(color(R.color.colorDanger), ((TextView) screen.findViewById(R.id.matrixSubText)).getCurrentTextColor());
        RecyclerView graph = screen.findViewById(R.id.healthMatrixGraph);
        // The graph has ten slots, and position 4 must show the newest reading with today's date
        // in dd/MM form; the date is computed at run time with Locale.ROOT.
        assertEquals(10, graph.getAdapter().getItemCount());
        String today = new java.text.SimpleDateFormat("dd/MM", Locale.ROOT).format(new java.util.Date());
        // Position 4 may not be bound yet, so the test polls for its view holder before reading
        // its texts.
        assertTrue(AppHost.idleUntil(() -> graph.findViewHolderForAdapterPosition(4) != null, 5000));
        assertEquals(Arrays.asList("31.2", today), AppHost.texts(graph.findViewHolderForAdapterPosition(4).itemView));

        // Share here acts on the shown reading: after a doctor is picked, the picker layout hides,
        // the detail layout returns with the BMI header, and only the newest record gains the
        // doctor's id.
        screen.findViewById(R.id.healthMatShare).performClick();
        ListView doctors = screen.findViewById(R.id.healthMatDocList);
        assertTrue(AppHost.idleUntil(() -> doctors.getAdapter() != null && screen.findViewById(R.id.healthMatDocListLayout).isShown(), 10000));
        int doctor = pickDoctor(doctors);
        assertTrue(AppHost.idleUntil(() -> screen.findViewById(R.id.healthMatDetailLayout).isShown(), 10000));
        assertEquals(View.GONE, screen.findViewById(R.id.healthMatDocListLayout).getVisibility());
        assertEquals(string(R.string.bmi), text(screen, R.id.healthMatHeaderText));
        for (JSONObject rec : records()) {
            assertEquals(rec.getInt("id") == newest ? "[" + doctor + "]" : "[]", rec.getJSONArray("shared_with").toString());
        }

        // Deleting removes the shown reading, so the screen falls back to the older 22.9, now
        // labelled healthy, and the backend keeps only that record.
        screen.findViewById(R.id.healthMatDelete).performClick();
        assertTrue(AppHost.idleUntil(() -> text(screen, R.id.matrixValue).equals("22.9"), 10000));
        assertEquals(string(R.string.health_cal_healthy), text(screen, R.id.matrixSubText));
        assertEquals(Arrays.asList("48:22.9"), savedRecords());
    }

    @Test
    public void libraryListsSearchesRefreshesLoadsMoreAndOpensArticles() throws Exception {
        // The library tab must list the four seeded articles; the first row shows title, author
        // and date, and its PDF area is visible.
        MainActivity main = AppHost.launch(MainActivity.class, null);
        ListView list = main.findViewById(R.id.libraryTabList);
        assertTrue(AppHost.idleUntil(() -> rows(list) == 4, 15000));
        List<String> first = AppHost.texts(row(list, 0));
        // Passing first.toString() as the message prints the row's texts if the check fails.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("Vaccination schedule for children", "Dr. Vikram Mehta", "20/07/2024")));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pdfRelativeLayout).getVisibility());

        ((EditText) main.findViewById(R.id.librarySearchText)).setText("heart");
        // A "heart" search narrows the list to one row, and clearing the search brings all four
        // back.
        main.findViewById(R.id.librarySearchGo).performClick();
        assertTrue(AppHost.idleUntil(() -> rows(list) == 1, 10000));
        assertTrue(AppHost.texts(row(list, 0)).contains("Warning signs of a heart attack"));
        main.findViewById(R.id.libraryClearSearch).performClick();
        assertTrue(AppHost.idleUntil(() -> rows(list) == 4, 10000));

        // Eight copies of the first article with ids 100 to 107 raise the count to twelve; after a
        // refresh the list shows eleven rows plus a load-more footer, and tapping that footer adds
        // the twelfth row and removes the footer.
        JSONArray articles = BackendServer.ensureStarted().seed.getJSONArray("articles");
        try {
            for (int i = 0; i < 8; i++) {
                articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("id", 100 + i).put("content_title", "Extra " + i));
            }
            SwipeRefreshLayout swipe = main.findViewById(R.id.librarySwipeContainer);
            // The refresh listener is read from SwipeRefreshLayout's private mListener field and
            // called directly, with no swipe gesture.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            assertTrue(AppHost.idleUntil(() -> rows(list) == 11 && list.getFooterViewsCount() == 1, 10000));
            // rows leaves footers out, so index rows(list) is the first footer; ListView wraps its
            // adapter once footers are added, so row can build the footer too.
            row(list, rows(list)).performClick(); // the "load more" footer
            assertTrue(AppHost.idleUntil(() -> rows(list) == 12 && list.getFooterViewsCount() == 0, 10000));
        } finally {
            // The seed array is changed in place, so the finally block removes every entry past
            // index 3, working backwards from the end; the four original articles remain for later
            // tests even when an assertion fails.
            for (int i = articles.length() - 1; i >= 4; i--) {
                articles.remove(i);
            }
        }

        // The article is found by title, so the test does not rely on where it sits after the
        // refresh and load-more steps.
        int pdf = indexOf(list, "Vaccination schedule for children");
        row(list, pdf).findViewById(R.id.pdfTextView).performClick();
        // The PDF tap must start an ACTION_VIEW intent for the document's URL under baseUrl, and
        // fetching that URL must return a body that starts with the PDF header.
        Intent view = AppHost.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppConfigClass.baseUrl + "files/docs/vaccination-schedule.pdf", view.getDataString());
        assertTrue(fetch(view.getDataString()).startsWith("%PDF-"));

        // Tapping a text article's card must start LibraryViewActivity with article id 1 and type
        // "text".
        row(list, indexOf(list, "Living well with diabetes")).findViewById(R.id.libTabCardView).performClick();
        Intent read = AppHost.nextStarted(5000);
        assertEquals(LibraryViewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("article_id", 0));
        assertEquals("text", read.getStringExtra("articleType"));
    }

    @Test
    public void leavingTheLibraryBeforeARefusedReloadAnswersDoesNotCrash() throws Exception {
        // setup takes the activity through create, start and resume; keeping the controller lets
        // the test end the lifecycle itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.libraryTabList);
        assertTrue(AppHost.idleUntil(() -> rows(list) == 4, 15000));
        // After this logout the app still holds the old token, so the search it sends next is
        // refused.
        call("logout?action=logout", null); // the session ends elsewhere
        controller.get().findViewById(R.id.librarySearchGo).performClick();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 50 ms until quietFor(300) returns true or five seconds pass, and only then
        // pauses, stops and destroys the activity.
        while (!BackendServer.ensureStarted().quietFor(300) && System.currentTimeMillis() < end) {
            Thread.sleep(50); // the refusal arrives while the app's main thread is busy
        }
        // Nothing is asserted after teardown; the test passes as long as nothing throws while the
        // late answer is handled.
        controller.pause().stop().destroy();
        AppHost.idleFor(500);
    }

    @Test
    public void readerShowsTextArticleUploadedVideoAndYouTubeVideo() throws Exception {
        // Article 1 opened as text must show its title, author and a sentence of its body, and the
        // image loader must reach GONE.
        Activity text = AppHost.launch(LibraryViewActivity.class, new Intent().putExtra("article_id", 1).putExtra("articleType", "text"));
        assertTrue(AppHost.idleUntil(() -> text(text, R.id.libViewTextArticleNameTv).equals("Living well with diabetes"), 10000));
        assertEquals("Dr. Anita Rao", text(text, R.id.libViewTextArticleByTv));
        assertTrue(text(text, R.id.libViewTextBodyTv).contains("walk for 30 minutes a day"));
        assertTrue(AppHost.idleUntil(() -> text.findViewById(R.id.libViewTextImgLoader).getVisibility() == View.GONE, 10000));
        // Tapping the image starts a chooser whose wrapped EXTRA_INTENT points at the article's
        // image URL.
        text.findViewById(R.id.libViewArticleImage).performClick();
        Intent chooser = AppHost.nextStarted(5000);
        assertEquals(BackendServer.fileUrl("img/article-1.png"), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());

        Activity video = AppHost.launch(LibraryViewActivity.class, new Intent().putExtra("article_id", 2).putExtra("articleType", "video"));
        // Article 2 opened as video must show the recorded video layout, and the VideoView's URI
        // must be the uploaded file.
        assertTrue(AppHost.idleUntil(() -> video.findViewById(R.id.libViewRecodedVideoLayout).isShown(), 10000));
        String url = shadowOf((VideoView) video.findViewById(R.id.libViewRecordedVideo)).getVideoURIString();
        assertEquals(BackendServer.fileUrl("videos/heart-attack-warning-signs.mp4"), url);
        assertTrue(fetch(url).startsWith("\0\0\0\u0018ftyp"));

        // A library push opened from the notification tray.
        OSNotificationOpenResult open = new OSNotificationOpenResult();
        // The OneSignal open result is built by hand with an Opened action and a payload whose
        // push_type is user_library and whose contentId is 4.
        open.action = new OSNotificationAction();
        open.action.type = OSNotificationAction.ActionType.Opened;
        open.notification = new OSNotification();
        open.notification.payload = new OSNotificationPayload();
        open.notification.payload.additionalData = new JSONObject().put("push_type", "user_library").put("contentId", 4);
        // The handler is constructed with the text reader activity; the screen it starts must show
        // article 4 with its YouTube layout visible.
        new AppNotificationOpenHandler(text).notificationOpened(open);
        Activity youtube = AppHost.followNext(5000);
        assertTrue(AppHost.idleUntil(() -> text(youtube, R.id.libViewArticleNameTv).equals("Diabetic foot care: the daily check"), 10000));
        assertEquals(View.VISIBLE, youtube.findViewById(R.id.libViewYoutubeLayout).getVisibility());
        assertTrue(AppHost.texts(youtube.findViewById(R.id.libViewYoutubeView)).contains("Video footcare5steps"));
    }

    @Test
    public void bmiBandsAndBmrByGenderInAnyLocale() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally; with
        // Germany's comma decimal separator, the values must still be shown with a dot.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 50/1.75² = 16.33, 80/1.75² = 26.12, 100/1.75² = 32.65
            Object[][] cases = {{"50", R.id.BMIUWValue, "16.3", R.color.colorBlue}, {"80", R.id.BMIOWValue, "26.1", R.color.colorYellow},
                    {"100", R.id.BMIOBWValue, "32.7", R.color.colorDanger}};
            // Each case holds a weight, its band's value view, the expected text and the band
            // colour; height is always 175, age is "0", and only method 1 runs.
            for (Object[] c : cases) {
                Activity out = output((String) c[0], "175", "Male", "0", 1);
                assertEquals(c[2], text(out, (int) c[1]));
                assertEquals(color((int) c[3]), ((ColorDrawable) out.findViewById(R.id.healthCalOutputColor).getBackground()).getColor());
            }
        } finally {
            Locale.setDefault(before);
        }
        // Female: 10*60 + 6.25*165 - 5*40 - 161 = 1270.25
        assertEquals("1270", text(output("60", "165", "Female", "40", 2), R.id.healthCalBMRValue));
    }

    @Test
    public void missingInputsAreAskedForInOrder() throws Exception {
        HealthCalculatorActivity pick = AppHost.launch(HealthCalculatorActivity.class, null);
        // Proceed with no method picked shows a toast and starts no screen.
        pick.findViewById(R.id.healthCalProceed).performClick();
        assertEquals(string(R.string.select_calculate_method_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppHost.nextStarted(100));

        // Methods 1 and 2 are both selected here, so age is required too.
        Activity input = AppHost.launch(HealthCalculatorInputActivity.class, new Intent().putIntegerArrayListExtra("SelectMethod", list(1, 2)));
        View calculate = input.findViewById(R.id.healthCalCalculate);
        // Calculate asks for missing inputs one at a time, in the order gender, weight, height,
        // age; each tap names only the first input that is missing.
        calculate.performClick();
        assertEquals(string(R.string.select_gender_msg), ShadowToast.getTextOfLatestToast());
        input.findViewById(R.id.healthCalFemale).performClick();
        ((EditText) input.findViewById(R.id.healthCalWeight)).setText("0");
        // A weight of "0" counts as missing.
        calculate.performClick();
        assertEquals(string(R.string.enter_weight_msg), ShadowToast.getTextOfLatestToast());
        // The plus button raises the weight from 0 to 1, which passes the weight check.
        input.findViewById(R.id.healthCalPlusW).performClick();
        assertEquals("1", text(input, R.id.healthCalWeight));
        calculate.performClick();
        assertEquals(string(R.string.enter_height_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.healthCalHeight)).setText("160");
        calculate.performClick();
        assertEquals(string(R.string.select_age_msg), ShadowToast.getTextOfLatestToast());
        // Age is still unset, so no screen has been started.
        assertEquals(null, AppHost.nextStarted(100));

        // BMI alone needs no age.
        Activity bmiOnly = AppHost.launch(HealthCalculatorInputActivity.class, new Intent().putIntegerArrayListExtra("SelectMethod", list(1)));
        bmiOnly.findViewById(R.id.healthCalMale).performClick();
        ((EditText) bmiOnly.findViewById(R.id.healthCalWeight)).setText("70");
        ((EditText) bmiOnly.findViewById(R.id.healthCalHeight)).setText("175");
        bmiOnly.findViewById(R.id.healthCalCalculate).performClick();
        // With BMI alone, the output intent carries age "0".
        assertEquals("0", AppHost.nextStarted(1000).getStringExtra("age"));
    }

    @Test
    public void aHeightOfDoubleZeroOpensTheOutputScreen() throws Exception {
        Activity input = AppHost.launch(HealthCalculatorInputActivity.class, new Intent().putIntegerArrayListExtra("SelectMethod", list(1)));
        input.findViewById(R.id.healthCalMale).performClick();
        ((EditText) input.findViewById(R.id.healthCalWeight)).setText("70");
        ((EditText) input.findViewById(R.id.healthCalHeight)).setText("00");
        // Height "00" passes the input checks, and the output screen is started.
        input.findViewById(R.id.healthCalCalculate).performClick();

        Activity out = AppHost.followNext(5000);
        // 70 / 0² is infinite: shown as it is in the obese band, not rounded.
        assertEquals("Infinity", text(out, R.id.BMIOBWValue));
        assertEquals(View.VISIBLE, out.findViewById(R.id.healthCalBMIOBW).getVisibility());
    }

    @Test
    public void emptySearchAndEmptyMetricSayTheyAreEmpty() throws Exception {
        // The new patient has no records, so the list shows its empty text.
        HealthMatrixActivity metrics = AppHost.launch(HealthMatrixActivity.class, null);
        assertTrue(AppHost.idleUntil(() -> metrics.findViewById(R.id.healthMatrixEmptyText).isShown(), 10000));
        assertEquals(string(R.string.you_have_no_record_yet), text(metrics, R.id.healthMatrixEmptyText));

        // With no BMR records, the detail screen shows both empty texts, hides the bottom actions
        // and leaves the value blank.
        HealthMatrixDetailActivity detail = AppHost.launch(HealthMatrixDetailActivity.class, new Intent().putExtra("CatID", 49));
        assertTrue(AppHost.idleUntil(() -> detail.findViewById(R.id.healthMatEmptyText).isShown(), 10000));
        assertTrue(detail.findViewById(R.id.healthMatGraphEmptyText).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.healthMatBottomActions).getVisibility());
        assertEquals("", text(detail, R.id.matrixValue));

        MainActivity main = AppHost.launch(MainActivity.class, null);
        ListView list = main.findViewById(R.id.libraryTabList);
        assertTrue(AppHost.idleUntil(() -> rows(list) == 4, 15000));
        ((EditText) main.findViewById(R.id.librarySearchText)).setText("no such topic");
        // A search with no match shows the no-match text and leaves zero rows.
        main.findViewById(R.id.librarySearchGo).performClick();
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.libraryEmptyText).isShown(), 10000));
        assertEquals(string(R.string.no_articles_matching_your_search), text(main, R.id.libraryEmptyText));
        assertEquals(0, rows(list));
    }

    // ---------------------------------------------------------------- helpers

    /** The output screen as the input screen starts it. */
    private static Activity output(String weight, String height, String gender, String age, Integer... methods) {
        // The output screen reads weight, height, gender and age as strings, and the method ids as
        // an Integer list under "selectedMethod"; the input screen receives its list under a
        // different key, "SelectMethod".
        return AppHost.launch(HealthCalculatorOutputActivity.class, new Intent().putExtra("weight", weight).putExtra("height", height)
                .putExtra("gender", gender).putExtra("age", age).putIntegerArrayListExtra("selectedMethod", list(methods)));
    }

    private static ArrayList<Integer> list(Integer... values) {
        // The values are copied into an ArrayList because putIntegerArrayListExtra takes that
        // type.
        return new ArrayList<>(Arrays.asList(values));
    }

    /** Saves a BMI (48) or BMR (49) value as the output screen does; returns the record id. */
    private static int saveMetric(int category, String value) throws Exception {
        // Category 48 stores its value under "450", and every other category, 49 included, stores
        // it under "451".
        JSONObject meta = new JSONObject().put(category == 48 ? "450" : "451", value);
        // The patient is both user and patient, and doctor_id is the string "0"; dietdata is sent
        // as an empty array.
        JSONObject record = new JSONObject().put("user_id", AppConfigClass.patientId).put("patient_id", AppConfigClass.patientId)
                .put("doctor_id", "0").put("catid", String.valueOf(category));
        JSONObject body = new JSONObject().put("record_data", record).put("dietdata", new JSONArray()).put("metadata", meta);
        // The new record's id is read from the "response" object of the backend's answer.
        return call("addNewRecord", body).getJSONObject("response").getInt("id");
    }

    /** The signed-in patient's own records as the backend keeps them. */
    private static List<JSONObject> records() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : BackendServer.ensureStarted().table("records")) {
            // optInt turns the string "0" sent by saveMetric into 0, so these records match;
            // records of other patients are skipped.
            if (rec.optInt("patient_id") == AppConfigClass.patientId && rec.optInt("doctor_id") == 0) {
                out.add(rec);
            }
        }
        return out;
    }

    /** Each record as "category:values in the order saved". */
    private static List<String> savedRecords() throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject rec : records()) {
            StringBuilder sb = new StringBuilder(rec.getString("catid"));
            JSONObject values = rec.getJSONObject("values");
            // Values are appended in this fixed key order and missing keys are skipped; for
            // example, a record holding only "450" = 22.9 in category 48 gives "48:22.9".
            for (String key : new String[]{"450", "451", "444", "447", "445", "448", "443", "446", "449"}) {
                if (values.has(key)) {
                    sb.append(':').append(values.getString(key));
                }
            }
            out.add(sb.toString());
        }
        // A null comparator sorts in natural string order, so the result does not depend on the
        // order of the table.
        out.sort(null);
        return out;
    }

    /** Taps the first doctor of the picker; returns the doctor's id. */
    private static int pickDoctor(ListView doctors) {
        // The row is built afresh from the adapter rather than taken from the screen; tapping its
        // card layout picks the doctor, and its id text is parsed as an int.
        View row = doctors.getAdapter().getView(0, null, doctors);
        row.findViewById(R.id.docListCardLayout).performClick();
        return Integer.parseInt(((TextView) row.findViewById(R.id.docListIdTv)).getText().toString());
    }

    private static int rows(ListView list) {
        // No adapter counts as zero rows; otherwise footers are left out, so twelve items with one
        // footer count as eleven.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Passing null as the view to reuse makes the adapter build a new view, so rows that are
        // off screen can be read too.
        return list.getAdapter().getView(i, null, list);
    }

    private static int indexOf(ListView list, String title) {
        // Returns the first row whose texts contain the title; if no row has it, the test fails
        // with an AssertionError.
        for (int i = 0; i < rows(list); i++) {
            if (AppHost.texts(row(list, i)).contains(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type, and fails the test if there is
        // none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int color(int id) {
        // Resolves the colour without a theme, giving the integer that is compared with
        // getCurrentTextColor and with ColorDrawable colours.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** A JSON call to the backend with the signed-in token (a GET when there is no body). */
    private static JSONObject call(String route, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + route).openConnection();
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + AppConfigClass.loginToken);
        if (body != null) {
            // Setting doOutput makes HttpURLConnection send a POST; without a body the request
            // stays a GET.
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // The route is the assertion message, so an answer other than 200 names the call that
        // failed.
        assertEquals(route, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String fetch(String url) throws Exception {
        // No token is sent, so the file URLs must be reachable without signing in.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // ISO_8859_1 maps each byte to exactly one char, so binary bodies such as PDF or video
            // files can be checked by a string prefix.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
