/*
 * Robolectric tests that drive the app's lab-ordering screens against the HTTP server at
 * AppConfigClass.baseUrl. Before each test, signIn signs up a new patient and stores the token and
 * id in AppConfigClass and the app's local database. Each test then clicks through the screens.
 * AppHost helpers wait for the work to finish, follow or catch started intents, and launch them.
 * The tests then check the views, the local cart table and the server's answers. The private
 * helpers find RecyclerView rows by their text, change a test's collection place through its
 * dialog, and seed records and orders by calling the server directly with the same token.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Lab tests: ordering, the cart, home collection, addresses, the summary, and the patient's lab orders. */
@RunWith(RobolectricTestRunner.class)
public class LabOrdersTest {

    /**
     * Counts sign-ups across this class's tests. Mixed with System.nanoTime(), it keeps each
     * test's email and phone distinct, so each sign-up makes a new patient.
     */
    private static int users;

    /**
     * Runs before each test: it signs up a new patient, then makes the app see that patient as
     * signed in. The order matters because http() reads AppConfigClass.loginToken, so the token
     * must be set before the patient detail call that yields the id.
     */
    @Before
    public void signIn() throws Exception {
        AppHost.start();
        int n = ++users;
        String email = "lab11-" + n + "-" + System.nanoTime() + "@example.test";
        // The modulo keeps seven digits and %07d pads them with zeros. For example,
        // nanoTime()/1000 of 123456789012 with n of 1 gives 6789013, so the phone is +18116789013.
        String phone = "+1811" + String.format("%07d", (System.nanoTime() / 1000 + n) % 10000000);
        String token = http("POST", "signUp", new JSONObject().put("name", "Lab Patient").put("email", email)
                .put("phone", phone).put("password", "secret11")).getString("token");
        AppConfigClass.loginToken = token;
        AppConfigClass.patientId = http("GET", "getPatientDetail", null).getJSONObject("user").getInt("id");
        // Stores the same patient in the app's local database, so screens that read the user from
        // there find the patient the server knows.
        new AppDatabaseManager(RuntimeEnvironment.getApplication()).addPatient(
                new AppUserManager(AppConfigClass.patientId, "Lab Patient", phone, 0, email, "", "", token));
    }

    /**
     * Walks from the home tab's lab orders row to the order mode screen and checks where each of
     * its three buttons leads.
     */
    @Test
    public void homeLabRowOrderOpensUploadAndBrowse() {
        Activity home = AppHost.launch(MainActivity.class, null);
        ListView list = home.findViewById(R.id.homeTabList);
        // The home list fills only after a server answer, so the row is polled for up to 15
        // seconds before it is clicked.
        assertTrue(AppHost.idleUntil(() -> homeRow(list, "lab orders") != null, 15000));
        homeRow(list, "lab orders").findViewById(R.id.categoryActionBtn).performClick();
        Activity mode = AppHost.followNext(5000);
        assertEquals(PathologyOrderModeActivity.class, mode.getClass());

        // nextStarted takes the started intent without launching it, so the mode screen stays in
        // front and its three buttons can be clicked in turn. Search and browse both open the test
        // list.
        mode.findViewById(R.id.pathoOrderModeUpPres).performClick();
        assertEquals(PathologyUploadPres.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
        mode.findViewById(R.id.pathoOrderModeSearchTest).performClick();
        assertEquals(PathologyLabTestListActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
        mode.findViewById(R.id.pathoOrderModeBrowseTest).performClick();
        assertEquals(PathologyLabTestListActivity.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
    }

    /**
     * Covers paging, search, the details screen and adding and removing one test on the first
     * centre's list.
     */
    @Test
    public void browseSearchDetailsAndCartByCentre() {
        PathologyLabTestListActivity tests = openTestList();
        RecyclerView rows = tests.findViewById(R.id.pathoLabTestRecyclerView);
        // Page 1 holds ten of the centre's eleven tests; scrolling to its end loads page 2.
        assertNotNull(row(rows, "Vitamin B12"));
        // row() scrolls to each position while it looks, and reaching the end of page 1 starts the
        // load of page 2. The poll repeats this until the eleventh test is bound.
        assertTrue(AppHost.idleUntil(() -> row(rows, "Iron Studies") != null, 10000));
        // Complete Blood Count, from page 1, is still listed, so page 2 is appended rather than
        // replacing page 1.
        assertNotNull(row(rows, "Complete Blood Count"));

        EditText search = tests.findViewById(R.id.pathoLabTestSearchText);
        search.setText("sugar");
        // Search runs on the keyboard's search action, not on each typed letter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.idleUntil(() -> row(rows, "Fasting Blood Sugar") != null, 10000));
        // Only the matching tests show: the page's placeholder entry is no test row.
        assertEquals(List.of("Fasting Blood Sugar", "Heart Health Package", "HbA1c"), testNames(rows));

        // The details screen shows the test's preparation text and lists its sample types in their
        // own list.
        row(rows, "Fasting Blood Sugar").findViewById(R.id.pathoLabTestCard).performClick();
        Activity details = AppHost.followNext(2000);
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("Fast for 10 to 12 hours before the test."));
        RecyclerView samples = details.findViewById(R.id.pathoDetLabSampleList);
        assertNotNull(row(samples, "Blood (fluoride)"));

        // Back on the list screen, adding the test shows the selection count. Removing it hides
        // the bottom bar and empties the cart table, so both buttons write to the local database
        // as well as to the view.
        row(rows, "Fasting Blood Sugar").findViewById(R.id.pathoLabTestAddToCart).performClick();
        assertEquals("1 test(s) selected", ((TextView) tests.findViewById(R.id.pathoLabTestSelectedNo)).getText().toString());
        row(rows, "Fasting Blood Sugar").findViewById(R.id.pathoLabTestRemoveTest).performClick();
        assertEquals(View.GONE, tests.findViewById(R.id.pathoLabTestBottomLayout).getVisibility());
        assertEquals(0, cart().size());
    }

    /**
     * The cart holds tests of one centre only; adding from another centre asks before the cart is
     * cleared.
     */
    @Test
    public void cartTakesOneCentreAndAsksBeforeClearing() {
        PathologyLabTestListActivity tests = openTestList();
        RecyclerView rows = tests.findViewById(R.id.pathoLabTestRecyclerView);
        row(rows, "Lipid Profile").findViewById(R.id.pathoLabTestAddToCart).performClick();

        Spinner centres = tests.findViewById(R.id.pathoLabTestCenterSelect);
        // Spinner position 1 picks the second centre, whose tests replace the list.
        centres.setSelection(1);
        assertTrue(AppHost.idleUntil(() -> row(rows, "Thyroid Profile") != null, 10000));
        row(rows, "Thyroid Profile").findViewById(R.id.pathoLabTestAddToCart).performClick();
        // The cart already holds Lipid Profile from centre 1, so adding Thyroid Profile raises a
        // question. The negative button leaves the cart as it was.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idleFor gives the click's work time to reach the cart table before cart() reads it.
        AppHost.idleFor(100);
        assertEquals(1, cart().size());
        assertEquals(1, cart().get(0).getTestCenterId());

        row(rows, "Thyroid Profile").findViewById(R.id.pathoLabTestAddToCart).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button clears the cart and adds the new test, so Thyroid Profile ends up
        // alone in the cart under centre 2.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        assertEquals(1, cart().size());
        assertEquals("Thyroid Profile", cart().get(0).getTestName());
        assertEquals(2, cart().get(0).getTestCenterId());
    }

    /**
     * Removes a test, then changes collection places. The cart table stores 3 after satellite is
     * picked, 2 for the premise, and 1 once home collection is confirmed for a pin code.
     */
    @Test
    public void cartRemovesChangesPlaceAndChecksHomeCollection() {
        PathologyCartActivity cart = openCart("Complete Blood Count", "Fasting Blood Sugar", "Lipid Profile");
        RecyclerView rows = cart.findViewById(R.id.pathoCartRecyclerView);
        row(rows, "Lipid Profile").findViewById(R.id.pathoCartRemoveTest).performClick();
        AppHost.idleFor(100);
        assertEquals(null, row(rows, "Lipid Profile"));
        assertEquals(2, cart().size());

        changePlace(rows, "Complete Blood Count", R.id.pathoChangePlaceSatellite);
        // After the removal, index 0 is Complete Blood Count and index 1 is Fasting Blood Sugar,
        // in the order they were added.
        assertEquals(3, cart().get(0).getTestCollectPlaceMode());
        // A place dialog submitted with nothing picked leaves its test as it was.
        row(rows, "Fasting Blood Sugar").findViewById(R.id.pathoCartTestChangePlace).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pathoChangePlaceSubmit).performClick();
        assertEquals(2, cart().get(1).getTestCollectPlaceMode());
        changePlace(rows, "Fasting Blood Sugar", R.id.pathoChangePlaceHome);
        TextView bottom = cart.findViewById(R.id.pathoCartBottomText);
        // Once a test is set to home, the bottom action becomes the availability check instead of
        // checkout.
        assertEquals("Check Home Collection Availability", bottom.getText().toString());

        // The first click only reveals the pin code field; the lookup runs on the find button.
        cart.findViewById(R.id.pathoCartBottomLayout).performClick();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.pathoCartPinCodeLayout).getVisibility());
        ((EditText) cart.findViewById(R.id.pathoCartPinCode)).setText("400050");
        cart.findViewById(R.id.pathoCartFindPinCode).performClick();
        // Pin 400050 has home collection, so the action moves on to choosing an address and the
        // test's stored mode becomes 1.
        assertTrue(AppHost.idleUntil(() -> bottom.getText().toString().equals("Select Address"), 10000));
        assertTrue(AppHost.texts(row(rows, "Fasting Blood Sugar")).contains("Home collection available"));
        assertEquals(1, cart().get(1).getTestCollectPlaceMode());

        // Back to the premise: the summary then sends the premise mode again.
        changePlace(rows, "Fasting Blood Sugar", R.id.pathoChangePlacePremise);
        // The switch back is stored at once as 2, and with no test at home the bottom action
        // returns to checkout.
        assertEquals(2, cart().get(1).getTestCollectPlaceMode());
        assertEquals("Proceed to Checkout", bottom.getText().toString());
    }

    /**
     * Neither pin code offers home collection. After each lookup the app sets the test back to the
     * premise, so each round must choose home again before the check.
     */
    @Test
    public void pinCodeWithoutHomeCollectionKeepsThePremise() {
        PathologyCartActivity cart = openCart("Fasting Blood Sugar");
        RecyclerView rows = cart.findViewById(R.id.pathoCartRecyclerView);
        TextView bottom = cart.findViewById(R.id.pathoCartBottomText);
        for (String pin : new String[]{"411001", "999999"}) {
            changePlace(rows, "Fasting Blood Sugar", R.id.pathoChangePlaceHome);
            cart.findViewById(R.id.pathoCartBottomLayout).performClick();
            ((EditText) cart.findViewById(R.id.pathoCartPinCode)).setText(pin);
            cart.findViewById(R.id.pathoCartFindPinCode).performClick();
            // The pin is the assertion message, so a failure names the pin code that caused it.
            assertTrue(pin, AppHost.idleUntil(() -> bottom.getText().toString().equals("Proceed to Checkout"), 10000));
            List<String> shown = AppHost.texts(row(rows, "Fasting Blood Sugar"));
            assertTrue(pin, shown.contains("Premise") && shown.contains("Home collection not available"));
            assertEquals(2, cart().get(0).getTestCollectPlaceMode());
        }
    }

    /**
     * Covers a test that the server lists with Home first, and a mixed cart where only one test
     * can be collected at home.
     */
    @Test
    public void aTestListedHomeFirstNeedsTheHomeCheckAndOneTestAvailableAtHomeLeadsToTheAddress() throws Exception {
        // Edits the seeded lab test with id 2 so that it lists Home before Premise. The test
        // relies on edits to this entry reaching the server's later answers.
        JSONObject sugar = backend.BackendServer.byId(backend.BackendServer.ensureStarted().seedList("lab_tests"), 2);
        sugar.put("collections", new JSONArray().put("Home").put("Premise"));
        PathologyCartActivity cart = openCart("Complete Blood Count", "Fasting Blood Sugar");
        TextView bottom = cart.findViewById(R.id.pathoCartBottomText);
        // With Home listed first, the cart starts that test at home, so the bottom action asks for
        // the availability check although no place was changed.
        assertEquals("Check Home Collection Availability", bottom.getText().toString());

        changePlace(cart.findViewById(R.id.pathoCartRecyclerView), "Complete Blood Count", R.id.pathoChangePlaceHome);
        // Before the lookup, the server stops offering home collection for this test, so the check
        // must mark it unavailable.
        sugar.put("collections", new JSONArray().put("Premise")); // no longer collected at home
        cart.findViewById(R.id.pathoCartBottomLayout).performClick();
        ((EditText) cart.findViewById(R.id.pathoCartPinCode)).setText("400050");
        cart.findViewById(R.id.pathoCartFindPinCode).performClick();
        // Complete Blood Count becomes 1 while Fasting Blood Sugar shows as not available at home.
        // One test at home is enough for the action to ask for an address.
        assertTrue(AppHost.idleUntil(() -> cart().get(0).getTestCollectPlaceMode() == 1, 10000));
        assertTrue(AppHost.texts(row(cart.findViewById(R.id.pathoCartRecyclerView), "Fasting Blood Sugar")).contains("Home collection not available"));
        assertEquals("Select Address", bottom.getText().toString());
    }

    @Test
    public void addressForThePinCodeIsAddedPickedAndCharged() throws Exception {
        // Saves an address for the patient on the server before the cart opens. The address list
        // later marks it as one where sample collection isn't available at the chosen pin.
        http("POST", "addPathologyNewAddress", new JSONObject().put("address_line_1", "12 FC Road").put("address_line_2", "")
                .put("city_id", 2).put("state_id", 1).put("country_id", 1).put("pincode_id", 3));
        PathologyCartActivity cart = openCart("Fasting Blood Sugar");
        changePlace(cart.findViewById(R.id.pathoCartRecyclerView), "Fasting Blood Sugar", R.id.pathoChangePlaceHome);
        cart.findViewById(R.id.pathoCartBottomLayout).performClick();
        ((EditText) cart.findViewById(R.id.pathoCartPinCode)).setText("400001");
        cart.findViewById(R.id.pathoCartFindPinCode).performClick();
        TextView bottom = cart.findViewById(R.id.pathoCartBottomText);
        assertTrue(AppHost.idleUntil(() -> bottom.getText().toString().equals("Select Address"), 10000));
        cart.findViewById(R.id.pathoCartBottomLayout).performClick();

        Activity address = AppHost.followNext(2000);
        RecyclerView rows = address.findViewById(R.id.sampleAddressRecycleView);
        assertTrue(AppHost.idleUntil(() -> row(rows, "12 FC Road") != null, 10000));
        assertTrue(AppHost.texts(row(rows, "12 FC Road")).contains("Sample collection is not available at this pincode"));
        // The add form opens with the city and state already filled for pin 400001, so only the
        // first address line has to be typed.
        address.findViewById(R.id.sampleAddressAdd).performClick();
        assertEquals(View.VISIBLE, address.findViewById(R.id.sampleAddressFormLayout).getVisibility());
        assertEquals("Mumbai", ((TextView) address.findViewById(R.id.sampleAddressFormCity)).getText().toString());
        assertEquals("Maharashtra", ((TextView) address.findViewById(R.id.sampleAddressFormState)).getText().toString());
        ((EditText) address.findViewById(R.id.sampleAddressFormAddLine1)).setText("7 Marine Drive");
        address.findViewById(R.id.sampleAddressAddBtn).performClick();
        assertTrue(AppHost.idleUntil(() -> row(rows, "7 Marine Drive") != null, 10000));

        // Proceeding with no address picked shows a toast and stays on the address screen.
        address.findViewById(R.id.sampleAddressProceed).performClick();
        assertEquals("Please select an address", ShadowToast.getTextOfLatestToast());
        row(rows, "7 Marine Drive").findViewById(R.id.sampleAddressSelect).performClick();
        assertTrue(AppHost.texts(row(rows, "7 Marine Drive")).contains("Selected"));
        address.findViewById(R.id.sampleAddressProceed).performClick();
        Activity summary = AppHost.followNext(2000);
        // The summary is started with CollectMode 1, the same value the cart stores for confirmed
        // home collection.
        assertEquals(1, summary.getIntent().getIntExtra("CollectMode", 0));
        TextView payable = summary.findViewById(R.id.pathoSummaryOrderPayment);
        // 150 and a home collection charge of 50, with 5% tax.
        assertTrue(AppHost.idleUntil(() -> payable.getText().toString().equals("Pay later: Rs. 210.00"), 10000));
        assertTrue(AppHost.texts(summary.findViewById(R.id.pathoSummaryAdditionalInfo)).contains("Includes a home collection charge of Rs. 50.00"));
    }

    @Test
    public void summaryShowsServerTaxAndPlacesTheOrder() throws Exception {
        PathologyCartActivity cart = openCart("Complete Blood Count", "Fasting Blood Sugar");
        // Both tests are at the premise, so the bottom action goes straight to the summary without
        // a pin check.
        cart.findViewById(R.id.pathoCartBottomLayout).performClick();
        Activity summary = AppHost.followNext(2000);
        TextView place = summary.findViewById(R.id.pathoSummaryPlaceOrder);
        // The place order button gets its text only after the summary's server call returns, so
        // its text shows that the totals are filled.
        assertTrue(AppHost.idleUntil(() -> !place.getText().toString().isEmpty(), 10000));
        // A tax of 25.00 on a payable 525.00 means 500.00 of tests taxed at 5%.
        assertEquals("Rs. 25.00", ((TextView) summary.findViewById(R.id.pathoSummaryTax)).getText().toString());
        assertEquals("Pay later: Rs. 525.00", ((TextView) summary.findViewById(R.id.pathoSummaryOrderPayment)).getText().toString());
        // For premise collection, the collection address shown is the centre's name.
        assertEquals("Riverside Diagnostics", ((TextView) summary.findViewById(R.id.pathoSummaryOrderCollectAddress)).getText().toString());

        // Makes a prescription record on the server first, so the upload screen has one to pick.
        String record = prescription("Prescription, Dr. Rao");
        summary.findViewById(R.id.pathoSummaryUploadPres).performClick();
        Intent pick = AppHost.nextStarted(2000);
        // The upload screen is launched by hand from the intent the summary started. Its result
        // intent is then handed back through receiveResult, as the platform would deliver it.
        PathologyUploadPres pres = AppHost.launch(pick);
        RecyclerView records = pres.findViewById(R.id.pathoUploadPresList);
        assertTrue(AppHost.idleUntil(() -> row(records, "Prescription, Dr. Rao") != null, 10000));
        row(records, "Prescription, Dr. Rao").findViewById(R.id.selectRecordCard).performClick();
        pres.findViewById(R.id.pathoUploadPresProceedBtn).performClick();
        assertTrue(pres.isFinishing());
        shadowOf(summary).receiveResult(pick, Activity.RESULT_OK, shadowOf(pres).getResultIntent());
        assertEquals("Prescription Uploaded", ((TextView) summary.findViewById(R.id.pathoSummaryUploadPresText)).getText().toString());

        // Placing the order empties the local cart and starts the order list. The server's copy of
        // the order is then read to check that the chosen record's file URL was sent with it.
        place.performClick();
        Intent next = AppHost.nextStarted(10000);
        assertEquals(PathologyOrderViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, cart().size());
        AppHost.runningTask(PathologyOrderViewActivity.class, 1);
        Activity orders = AppHost.launch(next);
        RecyclerView list = orders.findViewById(R.id.recycleViewContainer);
        assertTrue(AppHost.idleUntil(() -> row(list, "Total: 525.00") != null, 10000));
        // lastOrderId() reads the single order on page 1 of a one-per-page listing.
        JSONObject placed = http("GET", "getPathoOrderDetails/" + lastOrderId(), null).getJSONObject("response");
        assertEquals(record, placed.getJSONArray("prescriptions").getJSONObject(0).getString("file_url"));
    }

    @Test
    public void prescriptionOnlyOrderFromPickedRecord() throws Exception {
        prescription("Prescription, Dr. Mehta");
        PathologyUploadPres pres = AppHost.launch(PathologyUploadPres.class, null);
        pres.findViewById(R.id.pathoUploadPresAddNew).performClick();
        Intent create = AppHost.nextStarted(2000);
        assertEquals(RecordCreateActivity.class.getName(), create.getComponent().getClassName());
        // The record form gets CategoryId "21", the same catid that prescription() sends, so
        // records made there are ones this screen can list.
        assertEquals("21", create.getStringExtra("CategoryId"));

        RecyclerView records = pres.findViewById(R.id.pathoUploadPresList);
        assertTrue(AppHost.idleUntil(() -> row(records, "Prescription, Dr. Mehta") != null, 10000));
        row(records, "Prescription, Dr. Mehta").findViewById(R.id.selectRecordCard).performClick();
        // Selecting a record reveals the proceed bar.
        assertEquals(View.VISIBLE, pres.findViewById(R.id.pathoUploadPresProceedLayout).getVisibility());
        // Proceeding from this screen places an order with only the prescription and opens the
        // order list.
        pres.findViewById(R.id.pathoUploadPresProceedBtn).performClick();
        Intent next = AppHost.nextStarted(10000);
        assertEquals(PathologyOrderViewActivity.class.getName(), next.getComponent().getClassName());

        AppHost.runningTask(PathologyOrderViewActivity.class, 1);
        Activity orders = AppHost.launch(next);
        RecyclerView list = orders.findViewById(R.id.recycleViewContainer);
        assertTrue(AppHost.idleUntil(() -> row(list, "Prescription Uploaded") != null, 10000));
        assertTrue(AppHost.texts(row(list, "Prescription Uploaded")).contains("File 1"));
    }

    @Test
    public void eightFilesShowOnceAcrossTheFileRows() throws Exception {
        String file = prescription("Prescription, Dr. Iyer");
        JSONArray files = new JSONArray();
        // Eight file entries, all with the same URL, with record ids 1 to 8.
        for (int i = 1; i <= 8; i++) {
            files.put(new JSONObject().put("record_id", String.valueOf(i)).put("file_url", file));
        }
        // With no tests, placeOrder sends centre 0 and marks prescriptions as attached.
        int id = placeOrder(new JSONArray(), files);
        AppHost.runningTask(PathologyOrderViewActivity.class, 2);
        Activity orders = AppHost.launch(PathologyOrderViewActivity.class, null);
        RecyclerView list = orders.findViewById(R.id.recycleViewContainer);
        assertTrue(AppHost.idleUntil(() -> row(list, "Prescription Uploaded") != null, 10000));
        View order = row(list, "Prescription Uploaded");
        // Files 1 to 7 in the first row, file 8 alone in the second.
        assertEquals(7, ((ViewGroup) order.findViewById(R.id.fileUrl)).getChildCount());
        assertEquals(1, ((ViewGroup) order.findViewById(R.id.fileUrlTwo)).getChildCount());

        // The notification open handler gets a pathology push carrying this order's id and starts
        // the order's details screen.
        new AppNotificationOpenHandler(orders).notificationOpened(notification(new JSONObject().put("push_type", "patho_push").put("order_id", String.valueOf(id))));
        Activity details = AppHost.launch(AppHost.nextStarted(2000));
        ViewGroup first = details.findViewById(R.id.fileUrl);
        assertTrue(AppHost.idleUntil(() -> first.getChildCount() > 0, 10000));
        // Here files 1 to 5, then 6 to 8.
        assertEquals(5, first.getChildCount());
        assertEquals(3, ((ViewGroup) details.findViewById(R.id.fileUrlTwo)).getChildCount());
    }

    @Test
    public void myOrdersPageCancelSwitchTabsAndOpenAFile() throws Exception {
        String file = prescription("Prescription, Dr. Thomas");
        placeOrder(new JSONArray(), new JSONArray().put(new JSONObject().put("record_id", "1").put("file_url", file)));
        // Ten test orders follow the prescription order, alternating test ids 1 and 2 through 1 +
        // i % 2, each with collection mode 2.
        for (int i = 0; i < 10; i++) {
            placeOrder(new JSONArray().put(new JSONObject().put("id", 1 + i % 2).put("mode_of_sample_collection", 2)), new JSONArray());
        }
        AppHost.runningTask(PathologyOrderViewActivity.class, 2);
        Activity orders = AppHost.launch(PathologyOrderViewActivity.class, null);
        RecyclerView list = orders.findViewById(R.id.recycleViewContainer);
        // The first page shows ten orders plus the load-more footer, so the adapter holds 11
        // items.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11, 10000));
        // Ten orders, the tenth shown above the load-more footer.
        list.scrollToPosition(9);
        AppHost.idleFor(100);
        // A total of 367.50 is 350.00 of tests plus 5% tax of 17.50.
        assertTrue(AppHost.texts(list.findViewHolderForAdapterPosition(9).itemView).contains("Total: 367.50"));
        // The prescription order, placed before the ten others, appears only after the footer
        // loads the next page.
        View footer = row(list, "Load more");
        footer.findViewById(R.id.footer_text).performClick();
        assertTrue(AppHost.idleUntil(() -> row(list, "Prescription Uploaded") != null, 10000));

        ((android.view.ViewGroup) row(list, "Prescription Uploaded").findViewById(R.id.fileUrl)).getChildAt(0).performClick();
        // Tapping the first file view sends a view intent with the file URL as its data.
        Intent view = AppHost.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());

        list.scrollToPosition(0);
        AppHost.idleFor(100);
        // Cancels the order at position 0. Its confirmation is a platform android.app.AlertDialog,
        // not the androidx one, which is why it is cast differently from the cart's dialog.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is polled because the cancel goes to the server before it shows.
        assertTrue(AppHost.idleUntil(() -> "Order cancelled successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(10 + 1, list.getAdapter().getItemCount());

        orders.findViewById(R.id.pathologyOrderViewPastTab).performClick();
        assertTrue(AppHost.idleUntil(() -> row(list, "Cancelled") != null, 10000));
        // In the past tab, a cancelled order's cancel control is invisible but keeps its space.
        assertEquals(View.INVISIBLE, row(list, "Cancelled").findViewById(R.id.cancel).getVisibility());
        orders.findViewById(R.id.pathologyOrderViewOngoingTab).performClick();
        // Going back to the ongoing tab reloads the list to 11 items.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 11, 10000));
    }

    @Test
    public void orderDetailsFromListAndNotification() throws Exception {
        String file = prescription("Prescription, Dr. Rao");
        int id = placeOrder(new JSONArray().put(new JSONObject().put("id", 1).put("mode_of_sample_collection", 2))
                .put(new JSONObject().put("id", 3).put("mode_of_sample_collection", 2)),
                new JSONArray().put(new JSONObject().put("record_id", "1").put("file_url", file)));
        // Moves the order along on the server with labProgress, so it shows as Report ready in the
        // past tab.
        backend.LabRoutes.labProgress(backend.BackendServer.ensureStarted(), id, 3);

        AppHost.runningTask(PathologyOrderViewActivity.class, 2);
        Activity orders = AppHost.launch(PathologyOrderViewActivity.class, null);
        orders.findViewById(R.id.pathologyOrderViewPastTab).performClick();
        RecyclerView list = orders.findViewById(R.id.recycleViewContainer);
        assertTrue(AppHost.idleUntil(() -> row(list, "Report ready") != null, 10000));
        // A final order can't be cancelled.
        assertEquals(View.INVISIBLE, row(list, "Report ready").findViewById(R.id.cancel).getVisibility());
        // Tapping the row starts the details screen with OrderId. The same screen is then reached
        // through a notification, and that intent is launched.
        row(list, "Report ready").findViewById(R.id.orderListLayout).performClick();
        Intent open = AppHost.nextStarted(2000);
        assertEquals(id, open.getIntExtra("OrderId", 0));

        new AppNotificationOpenHandler(orders).notificationOpened(notification(new JSONObject().put("push_type", "patho_push").put("order_id", String.valueOf(id))));
        Intent pushed = AppHost.nextStarted(2000);
        assertEquals(PathologyOrderDetailsActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals(id, pushed.getIntExtra("OrderId", 0));

        Activity details = AppHost.launch(pushed);
        TextView total = details.findViewById(R.id.pathoDetTotalAmt);
        // 997.50 is 950.00 of tests plus 5% tax of 47.50. The pending field shows the same amount
        // without the trailing zero.
        assertTrue(AppHost.idleUntil(() -> total.getText().toString().equals("997.50"), 10000));
        assertEquals("Number of tests: 2", ((TextView) details.findViewById(R.id.pathoDetNOTest)).getText().toString());
        assertEquals("997.5", ((TextView) details.findViewById(R.id.pathoDetPending)).getText().toString());
        assertTrue(AppHost.texts(details.findViewById(R.id.fileUrl)).contains("File 1"));

        RecyclerView tests = details.findViewById(R.id.pathoDetTestList);
        View lipid = row(tests, "Lipid Profile");
        assertTrue(AppHost.texts(lipid).contains("Report ready"));
        // Tapping a test's status row expands its sample list inside that row.
        lipid.findViewById(R.id.pathoDetTestStatusLayout).performClick();
        RecyclerView samples = lipid.findViewById(R.id.pathoTestSampleRecyclerView);
        assertTrue(AppHost.idleUntil(() -> row(samples, "Serum") != null, 2000));
        assertTrue(AppHost.texts(row(samples, "Serum")).contains("Collected"));

        RecyclerView reports = details.findViewById(R.id.pathoDetReportList);
        // Tapping a report row sends a view intent whose URL contains lab-reports/.
        row(reports, "Lipid Profile").findViewById(R.id.pathoDetReportStatusLayout).performClick();
        Intent report = AppHost.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertTrue(report.getDataString().contains("lab-reports/"));
    }

    // ------------------------------------------------------------------ helpers

    /** The test list as the order mode screen opens it, with its first centre's tests shown. */
    private PathologyLabTestListActivity openTestList() {
        PathologyLabTestListActivity tests = AppHost.launch(PathologyLabTestListActivity.class, null);
        RecyclerView rows = tests.findViewById(R.id.pathoLabTestRecyclerView);
        // Waits until the first centre's list has any item, so its rows can be bound before
        // callers search them.
        assertTrue(AppHost.idleUntil(() -> rows.getAdapter().getItemCount() > 0, 15000));
        return tests;
    }

    /** The cart screen after the tests (of the first centre) were added from the test list. */
    private PathologyCartActivity openCart(String... names) {
        // Each name must be a row in the first centre's list. The go-to-cart button then opens the
        // cart, which is followed as the next started activity.
        PathologyLabTestListActivity tests = openTestList();
        RecyclerView rows = tests.findViewById(R.id.pathoLabTestRecyclerView);
        for (String name : names) {
            row(rows, name).findViewById(R.id.pathoLabTestAddToCart).performClick();
        }
        tests.findViewById(R.id.pathoLabTestGoToCartBtn).performClick();
        return (PathologyCartActivity) AppHost.followNext(2000);
    }

    /**
     * Opens a test's place dialog from its cart row, checks the radio button with the given id and
     * submits. It then idles 100 ms so the stored mode is updated before the caller reads it.
     */
    private static void changePlace(RecyclerView cartRows, String test, int place) {
        row(cartRows, test).findViewById(R.id.pathoCartTestChangePlace).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(place)).setChecked(true);
        dialog.findViewById(R.id.pathoChangePlaceSubmit).performClick();
        AppHost.idleFor(100);
    }

    /** A prescription record of the patient, made as the record form makes one; its file's URL. */
    private static String prescription(String title) throws Exception {
        // The URL depends only on the title's length. "Prescription, Dr. Rao" has 21 characters
        // and gives prescription-21.png, so titles of equal length share a URL.
        String url = AppConfigClass.baseUrl + "files/img/prescription-" + title.length() + ".png";
        http("POST", "addNewRecord", new JSONObject()
                .put("record_data", new JSONObject().put("user_id", AppConfigClass.patientId).put("doctor_id", "0")
                        .put("patient_id", AppConfigClass.patientId).put("catid", "21"))
                .put("dietdata", new JSONArray()).put("metadata", new JSONObject().put("210", title).put("211", url)));
        return url;
    }

    /** An order placed as the summary (with tests) or the prescription screen (without) places it. */
    private static int placeOrder(JSONArray tests, JSONArray prescriptions) throws Exception {
        // centre_id is 1 when there are tests and 0 for a prescription-only order, and
        // has_attached_prescriptions is 1 only when files are given. The returned value is the
        // server's response.id.
        return http("POST", "placePathologyOrder", new JSONObject().put("client_id", 1).put("centre_id", tests.length() > 0 ? 1 : 0)
                .put("collection_address_id", "0").put("payment_amount", "0").put("payment_mode", "CC").put("tests", tests)
                .put("prescription", prescriptions).put("has_attached_prescriptions", prescriptions.length() > 0 ? 1 : 0))
                .getJSONObject("response").getInt("id");
    }

    private static int lastOrderId() throws Exception {
        // Reads the id of the only order on page 1 when one order is shown per page, filtered by
        // status 1,2.
        return http("GET", "getPathologyOrderView?per_page=1&page=1&status=1,2", null)
                .getJSONObject("response").getJSONArray("data").getJSONObject(0).getInt("id");
    }

    /**
     * Builds a OneSignal open result of type Opened whose payload's additionalData is the given
     * JSON. This is the object AppNotificationOpenHandler.notificationOpened receives.
     */
    private static com.onesignal.OSNotificationOpenResult notification(JSONObject data) {
        com.onesignal.OSNotificationOpenResult open = new com.onesignal.OSNotificationOpenResult();
        open.action = new com.onesignal.OSNotificationAction();
        open.action.type = com.onesignal.OSNotificationAction.ActionType.Opened;
        open.notification = new com.onesignal.OSNotification();
        open.notification.payload = new com.onesignal.OSNotificationPayload();
        open.notification.payload.additionalData = data;
        return open;
    }

    private static List<AppCartManager> cart() {
        // Reads the cart rows from the app's local database with a new manager on each call, so
        // each read sees what the screens last wrote.
        return new AppDatabaseManager(RuntimeEnvironment.getApplication()).getCartItem();
    }

    /** The row of a list that shows the text, scrolled into view; null if none does. */
    private static View row(RecyclerView list, String text) {
        // RecyclerView binds only rows near the visible area, so each position is scrolled to
        // before its texts are read. A row matches when one of its texts equals the string
        // exactly, and the first match is returned. With no adapter, the loop doesn't run and the
        // result is null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View item = scrollTo(list, i);
            if (item != null && AppHost.texts(item).contains(text)) {
                return item;
            }
        }
        return null;
    }

    /** The row at a position, scrolled into view; null if none came. */
    private static View scrollTo(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        // Scrolling lays out rows on the main looper, so the holder is polled for up to two
        // seconds.
        AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    /** The names that the list's test rows show, in order. */
    private static List<String> testNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = scrollTo(list, i).findViewById(R.id.pathoLabTestName);
            // Rows without a test name view, such as the page's placeholder entry, are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View homeRow(ListView list, String name) {
        // The home list is a ListView, so each row is built through the adapter's getView with no
        // recycled view instead of being scrolled to. Texts are trimmed and compared without
        // regard to case.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            for (String t : AppHost.texts(v)) {
                if (t.trim().equalsIgnoreCase(name)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A call to the backend stand-in as the app makes it, with the signed-in patient's token. */
    static JSONObject http(String method, String path, JSONObject body) throws Exception {
        // Every call sends App-Origin 1 and the current token as a Bearer header, so signIn must
        // set the token before calls that need a patient.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("App-Origin", "1");
        c.setRequestProperty("Authorization", "Bearer " + AppConfigClass.loginToken);
        // A body is written as UTF-8 JSON only when one is given; GET calls pass null.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Responses with status 400 or more are read from the error stream, so their JSON body is
        // still returned to the caller rather than raising an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
