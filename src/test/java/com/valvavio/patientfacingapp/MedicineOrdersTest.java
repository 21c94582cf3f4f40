/*
 * Drives the medicine ordering screens under Robolectric against a live HTTP backend. Each test
 * signs up a fresh patient in setUp, seeds addresses, prescription records and orders through
 * direct JSON calls, then clicks through activities and checks list rows, started intents and what
 * the backend stored. The static token and patient id set in setUp are read by every later call,
 * so setUp must finish before any seeding. The address and record fields are filled lazily by
 * prescription() and reused by placeOrder(), which calls it first. Screens load data
 * asynchronously, so checks poll through AppHost.idleUntil and the row helper instead of reading
 * views at once.
 */
package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Medicine orders and delivery addresses, from the order list to a placed order. */
@RunWith(RobolectricTestRunner.class)
public class MedicineOrdersTest {

    /**
     * The saved address object returned by getSavedAddress; it stays null until prescription()
     * runs, and JUnit builds a new instance per test, so each test seeds its own.
     */
    private JSONObject address;
    /**
     * Holds the prescription record's id, as a string, and its image url, filled in together with
     * address.
     */
    private JSONObject record;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.runningTask(MainActivity.class, 2);
        // A phone number unique per run, so sign-up never meets an earlier user; a remainder of
        // 123456789 gives 7123456789, while a small remainder such as 42 gives the shorter 742.
        String phone = "7" + Math.abs(System.nanoTime() % 1000000000L);
        JSONObject user = new JSONObject().put("name", "Mira Shah").put("email", phone + "@mail.test").put("phone", phone).put("password", "secret12");
        // The token is static and survives from earlier tests, so it is cleared so that the first
        // sign-up call sends no earlier patient's token.
        AppConfigClass.loginToken = "";
        call("signUpOTP", user);
        // Every later call() sends this token as a bearer header, so it must be set before
        // fetching the patient's details.
        AppConfigClass.loginToken = call("signUp", user).getString("token");
        AppConfigClass.patientId = call("getPatientDetail", null).getJSONObject("user").getInt("id");
        // Stores the same id, phone, email and token in the app's local database, where the
        // screens under test find the signed-in patient.
        new AppDatabaseManager(RuntimeEnvironment.getApplication()).addPatient(new AppUserManager(AppConfigClass.patientId,
                "Mira Shah", phone, 0, phone + "@mail.test", "", "", AppConfigClass.loginToken));
    }

    @Test
    public void myOrdersShowDetailsRefreshAndCancel() throws Exception {
        // The order is placed before the screen opens, so its first load shows exactly one active
        // row.
        JSONObject order = placeOrder();
        MedicineOrderActivity a = AppHost.launch(MedicineOrderActivity.class, null);
        ListView list = a.findViewById(R.id.medOrderList);
        View row = row(list, 1);
        // The row's text joins the order-number label with the backend's order_id.
        assertTrue(AppHost.texts(row).contains(a.getString(R.string.order_no_text) + order.getString("order_id")));

        row.findViewById(R.id.medOrderListDetails).performClick();
        TextView status = a.findViewById(R.id.medOrderDetailStatus);
        NetworkImageView img = a.findViewById(R.id.medOrderDetailPrescImg);
        // The detail image URL is set only after the detail request returns, so it is polled;
        // imageUrl reads the URL the view was given.
        assertTrue(AppHost.idleUntil(() -> record.optString("url").equals(imageUrl(img)), 10000));
        assertEquals(a.getString(R.string.status_request_place), status.getText().toString());
        assertEquals("Mira Shah\n" + address.getString("contact_phone") + "\n" + address.getString("address"),
                ((TextView) a.findViewById(R.id.medOrderDetailAddress)).getText().toString());
        // Tapping the image opens a dialog whose larger image must load the same URL.
        img.performClick();
        NetworkImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
        assertEquals(imageUrl(img), imageUrl(big));
        ShadowDialog.getLatestDialog().dismiss();
        // Back from the detail view returns to the list layout rather than leaving the screen.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.medOrderListLayout).getVisibility());

        // This second order exists only on the backend until the list is refreshed.
        placeOrder();
        SwipeRefreshLayout refresh = a.findViewById(R.id.medOrderSwipeContainer);
        // The refresh listener is kept in a private field; calling onRefresh directly runs the
        // screen's reload without simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        row(list, 2);

        // Child 1 is the second row; its cancel asks for confirmation, answered with the positive
        // button.
        list.getChildAt(1).findViewById(R.id.medOrderListCancelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A cancelled order leaves the active list, dropping it from two rows to one.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        a.findViewById(R.id.medOrderPastTab).performClick();
        // The past tab lists the cancelled order with the cancelled-by-you status text.
        assertTrue(AppHost.texts(row(list, 1)).contains(a.getString(R.string.status_cancelled_by_you)));
    }

    @Test
    public void waysToOrderUploadPickOrRepeatAndCall() throws Exception {
        MedicineOrderWaysActivity ways = AppHost.launch(MedicineOrderWaysActivity.class, null);
        // The call text turns visible only after the screen's data arrives, so the tap below needs
        // it loaded.
        assertTrue(AppHost.idleUntil(() -> ways.findViewById(R.id.medORderWayCallText2).getVisibility() == View.VISIBLE, 10000));
        ways.findViewById(R.id.medOrderWayCallLayout).performClick();
        Intent dial = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100100", dial.getDataString());

        ways.findViewById(R.id.medOrderWayUploadLayout).performClick();
        // The upload way opens the selected-way screen, taken from the next started intent.
        MedicineOrderSelectedWayActivity upload = (MedicineOrderSelectedWayActivity) AppHost.followNext(1000);
        AppHost.idleFor(1000);
        upload.findViewById(R.id.medOrderSelectedUploadBtn).performClick();
        // The upload button starts a picker for a result; capturing it lets the test answer that
        // exact request.
        ShadowActivity.IntentForResult chooser = shadowOf(upload).getNextStartedActivityForResult();
        File png = new File(upload.getCacheDir(), "rx.png");
        // Writes a real 90 by 120 PNG into the cache, so the upload has an actual file to read.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's Uri as if the user had picked it.
        shadowOf(upload).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // selectedRecordId stays empty until the upload has created a record.
        assertTrue(AppHost.idleUntil(() -> !upload.selectedRecordId.isEmpty(), 10000));
        upload.findViewById(R.id.medOrderSelectedProceed).performClick();
        Intent toAddress = AppHost.nextStarted(1000);
        assertEquals(UserAddressActivity.class.getName(), toAddress.getComponent().getClassName());
        assertEquals(upload.selectedRecordId, toAddress.getStringExtra("RecordID"));
        // The record image handed on is served from the backend's own base URL.
        assertTrue(toAddress.getStringExtra("RecordImg").startsWith(AppConfigClass.baseUrl));

        ways.findViewById(R.id.medOrderWayExistingLayout).performClick();
        MedicineOrderSelectedWayActivity existing = (MedicineOrderSelectedWayActivity) AppHost.followNext(1000);
        View uploaded = row(existing.findViewById(R.id.medOrderSelectedList), 1);
        // The row texts are passed as the failure message, so a mismatch shows what the row held.
        assertTrue(AppHost.texts(uploaded).toString(), AppHost.texts(uploaded).contains("Prescription"));
        uploaded.performClick();
        existing.findViewById(R.id.medOrderSelectedProceed).performClick();
        // Picking the uploaded record here forwards the same record id as the upload path.
        assertEquals(upload.selectedRecordId, AppHost.nextStarted(1000).getStringExtra("RecordID"));

        JSONObject order = placeOrder();
        // The order goes through the cancel route first, and the repeat list is checked below to
        // show it.
        call("cancelMedOrder/" + order.getInt("id"), new JSONObject().put("status", 11));
        ways.findViewById(R.id.medOrderWayRepeatLayout).performClick();
        MedicineOrderSelectedWayActivity repeat = (MedicineOrderSelectedWayActivity) AppHost.followNext(1000);
        row(repeat.findViewById(R.id.medOrderSelectedList), 1).findViewById(R.id.medOrderListDetails).performClick();
        TextView orderNo = repeat.findViewById(R.id.medOrderSelectedDetailOrderNo);
        // The order number fills in only once the order detail has loaded.
        assertTrue(AppHost.idleUntil(() -> orderNo.getText().toString().endsWith(order.optString("order_id")), 10000));
        repeat.findViewById(R.id.medOrderSelectedProceed).performClick();
        Intent again = AppHost.nextStarted(1000);
        assertEquals(order.getString("id"), again.getStringExtra("OrderId"));
        // Repeating forwards both the order id and the id of that order's prescription.
        assertEquals(record.getString("id"), again.getStringExtra("RecordID"));
    }

    @Test
    public void repeatFromPastRowGoesToAddressWithTheOrdersPrescription() throws Exception {
        JSONObject order = placeOrder();
        call("cancelMedOrder/" + order.getInt("id"), new JSONObject().put("status", 11));
        MedicineOrderActivity a = AppHost.launch(MedicineOrderActivity.class, null);
        a.findViewById(R.id.medOrderPastTab).performClick();
        TextView repeat = row(a.findViewById(R.id.medOrderList), 1).findViewById(R.id.medOrderListTrackBtn);
        // In the past tab the row's track button is relabelled as repeat.
        assertEquals(a.getString(R.string.common_reapeat), repeat.getText().toString());
        repeat.performClick();

        UserAddressActivity addresses = (UserAddressActivity) AppHost.followNext(1000);
        // Waits for the one saved address to be listed before Proceed is tried.
        row(addresses.findViewById(R.id.userAddressList), 1);
        // Proceed hands on the order's prescription once its details have come in.
        Intent[] confirm = new Intent[1];
        // Proceed is clicked on each poll, because the order's prescription arrives
        // asynchronously; the one-element array lets the lambda hand out the last intent it saw.
        assertTrue(AppHost.idleUntil(() -> {
            addresses.findViewById(R.id.userAddressProceed).performClick();
            confirm[0] = AppHost.nextStarted(0);
            return record.optString("url").equals(confirm[0].getStringExtra("RecordImg"));
        }, 10000));
        // The confirm screen's extras use the key RecordId, unlike the RecordID key the address
        // screen receives.
        assertEquals(record.getString("id"), confirm[0].getStringExtra("RecordId"));
        assertEquals(address.getString("id"), confirm[0].getStringExtra("AddressId"));
    }

    @Test
    public void deliveryAddressAddPickAndMakeDefault() throws Exception {
        // The record extras pass through this screen unchanged and are checked on the confirm
        // intent at the end.
        UserAddressActivity a = AppHost.launch(UserAddressActivity.class, new Intent().putExtra("RecordID", "7").putExtra("RecordImg", ""));
        EditText name = a.findViewById(R.id.userAddressFormContactName);
        // With no saved address the form opens, its contact name prefilled from the patient.
        assertTrue(AppHost.idleUntil(() -> name.getText().toString().equals("Mira Shah"), 10000));
        Spinner city = a.findViewById(R.id.userAddressFormCity);
        // The city spinner holds three entries, the third being Pune.
        assertEquals(3, city.getAdapter().getCount());
        assertEquals("Pune", city.getAdapter().getItem(2));
        addAddress(a, "411001", "4 Fergusson College Road", true);
        ListView list = a.findViewById(R.id.userAddressList);
        // The only address is shown as both default and selected.
        assertTrue(AppHost.texts(row(list, 1)).containsAll(java.util.Arrays.asList(a.getString(R.string.common_default), a.getString(R.string.common_selected))));

        a.findViewById(R.id.userAddressAdd).performClick();
        addAddress(a, "400050", "9 Hill Road, Bandra West", true); // the default switch is still on: off
        View second = row(list, 2);
        // A row that is not the default offers the set-default action.
        assertTrue(AppHost.texts(second).contains(a.getString(R.string.set_default)));
        second.findViewById(R.id.userAddressSelect).performClick();
        second.findViewById(R.id.userAddressDefaultIcon).performClick();
        // Polls the backend until the newly chosen default is stored.
        assertTrue(AppHost.idleUntil(() -> savedDefault().contains("Bandra"), 10000));
        // Proceed forwards the selected address's text and the record id given at launch.
        a.findViewById(R.id.userAddressProceed).performClick();
        Intent confirm = AppHost.nextStarted(1000);
        assertEquals(MedicineOrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("9 Hill Road, Bandra West", confirm.getStringExtra("Address"));
        assertEquals("7", confirm.getStringExtra("RecordId"));
    }

    @Test
    public void confirmEditsContactAndPlacesTheOrder() throws Exception {
        // Seeds the address and record first, because the launch extras are built from them.
        prescription();
        MedicineOrderConfirmActivity a = AppHost.launch(MedicineOrderConfirmActivity.class, new Intent()
                .putExtra("RecordId", record.getString("id")).putExtra("AddressId", address.getString("id"))
                .putExtra("Address", address.getString("address")).putExtra("Name", "Mira Shah")
                .putExtra("Phone", address.getString("contact_phone")).putExtra("RecordImg", record.getString("url")));
        NetworkImageView preview = a.findViewById(R.id.medOrderConfirmAttachImg);
        assertTrue(AppHost.idleUntil(() -> record.optString("url").equals(imageUrl(preview)), 10000));

        // The pencil opens a dialog to edit the delivery contact name and phone.
        a.findViewById(R.id.editNamePhone).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.patientName)).setText("Ravi Shah");
        ((EditText) edit.findViewById(R.id.patientNumber)).setText("9812345670");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView name = a.findViewById(R.id.medOrderConfirmDeliveryName);
        // The edit takes effect only after the positive button, shown with the contact label
        // prefix.
        assertTrue(AppHost.idleUntil(() -> name.getText().toString().equals(a.getString(R.string.contact_name) + "Ravi Shah"), 10000));

        ((EditText) a.findViewById(R.id.medOrderConfirmAttachInstruct)).setText("Ring twice");
        a.findViewById(R.id.medOrderConfirmNow).performClick();
        // Placing the order leads on to the order list screen.
        Intent next = AppHost.nextStarted(10000);
        assertEquals(MedicineOrderActivity.class.getName(), next.getComponent().getClassName());
        // This test's fresh patient has placed just one order, so index 0 is the order placed
        // here.
        JSONObject placed = call("getMedOrderList?status=active", null).getJSONObject("response").getJSONArray("data").getJSONObject(0);
        assertEquals("Ring twice", placed.getString("comments"));
        JSONObject detail = call("getMedOrderDetail/" + placed.getInt("id"), null).getJSONObject("response").getJSONObject("order");
        // The edited contact name is saved with the order's address, not only shown on screen.
        assertEquals("Ravi Shah", detail.getJSONObject("address").getString("contact_person"));
        // Opening the started intent confirms the new order appears as the list's only row.
        row(((Activity) AppHost.launch(next)).findViewById(R.id.medOrderList), 1);
    }

    @Test
    public void addressFormRefusesUnservedPinAndShortAddress() {
        UserAddressActivity a = AppHost.launch(UserAddressActivity.class, new Intent().putExtra("RecordID", "7").putExtra("RecordImg", ""));
        // A patient with no saved address gets the form opened at once.
        assertTrue("no address yet opens the form", AppHost.idleUntil(() -> a.findViewById(R.id.userAddressForm).getVisibility() == View.VISIBLE, 10000));
        // This pin is not served: a notice is shown and the full-address field stays hidden.
        searchPin(a, "110001");
        assertTrue(((TextView) a.findViewById(R.id.noData)).getText().toString().contains("do not currently deliver"));
        assertEquals(View.GONE, a.findViewById(R.id.userAddressFormFullAdd).getVisibility());
        // A served pin reveals the field and fills in its city.
        searchPin(a, "400001");
        assertEquals("Mumbai", ((TextView) a.findViewById(R.id.cityValue)).getText().toString());
        ((EditText) a.findViewById(R.id.userAddressFormFullAdd)).setText("12 Main");
        // Save stays disabled while the full address is this short.
        assertFalse(a.findViewById(R.id.userAddressSave).isEnabled());
    }

    @Test
    public void cancelOfADeliveredOrderIsRefusedAndConfirmNeedsNoImage() throws Exception {
        JSONObject order = placeOrder();
        MedicineOrderActivity a = AppHost.launch(MedicineOrderActivity.class, null);
        View row = row(a.findViewById(R.id.medOrderList), 1);
        // Meanwhile the pharmacy delivers it (the stand-in has no pharmacy side: its row is set).
        backend.BackendServer.byId(backend.BackendServer.ensureStarted().table("med_orders"), order.getInt("id")).put("status", "8");
        row.findViewById(R.id.medOrderListCancelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend refuses the cancel, and the screen reports it through a toast.
        assertTrue(AppHost.idleUntil(() -> a.getString(R.string.could_not_cancel_order).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refused order stays in the active list.
        assertEquals(1, ((ListView) a.findViewById(R.id.medOrderList)).getAdapter().getCount());

        MedicineOrderConfirmActivity confirm = AppHost.launch(MedicineOrderConfirmActivity.class, new Intent()
                .putExtra("RecordId", record.getString("id")).putExtra("AddressId", address.getString("id")));
        // The confirm screen still builds without the name, phone, address text or image extras.
        assertNotNull(confirm.findViewById(R.id.medOrderConfirmNow));
    }

    // ---------------------------------------------------------------- helpers

    /** Fills and saves the add-address form, from the pin code search on. */
    private static void addAddress(UserAddressActivity a, String pin, String text, boolean toggleDefault) {
        // The search must fill the city and reveal the full-address field before text is entered.
        searchPin(a, pin);
        ((EditText) a.findViewById(R.id.userAddressFormFullAdd)).setText(text);
        // Each click flips the default switch, and the form keeps its state between adds, so a
        // second true call turns it off.
        if (toggleDefault) {
            a.findViewById(R.id.userAddressFormDefault).performClick();
        }
        a.findViewById(R.id.userAddressSave).performClick();
        // The form hides only after the save has gone through.
        assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.userAddressForm).getVisibility() == View.GONE, 10000));
    }

    private static void searchPin(UserAddressActivity a, String pin) {
        TextView search = a.findViewById(R.id.userFormPinCode);
        search.setText(pin);
        search.requestFocus();
        shadowOf(a).setCurrentFocus(search); // Robolectric reports focus only as set here
        a.findViewById(R.id.searchIcon).performClick();
        // Waits for the search's dialog to close, by which time the pin result is shown.
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** The URL that the image view was given to load. */
    private static String imageUrl(NetworkImageView view) {
        try {
            // Reads the image view's private URL field by reflection.
            Field url = NetworkImageView.class.getDeclaredField("mUrl");
            url.setAccessible(true);
            return (String) url.get(view);
        } catch (ReflectiveOperationException e) {
            // Wraps reflection errors as assertion failures, so the test fails rather than needing
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The list's n-th row once the list shows n rows. */
    private static View row(ListView list, int n) {
        // Both the adapter count and the child count must equal n, so the rows are laid out as
        // well as loaded; a list with more rows than n fails.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n, 10000));
        // Returns the last of the n laid-out children, at index n minus 1.
        return list.getChildAt(n - 1);
    }

    private static String savedDefault() {
        try {
            // Returns the address text of the first saved entry whose default flag is 1, or an
            // empty string if none is.
            JSONArray saved = call("getSavedAddress", null).getJSONArray("response");
            for (int i = 0; i < saved.length(); i++) {
                JSONObject a = saved.getJSONObject(i).getJSONObject("user_address");
                if (a.getString("default").equals("1")) {
                    return a.getString("address");
                }
            }
            return "";
        } catch (Exception e) {
            // Turns network or JSON errors into assertion failures, so the polling lambda can call
            // this.
            throw new AssertionError(e);
        }
    }

    /** A default address and a prescription record, made as the app's screens make them. */
    private void prescription() throws Exception {
        // The guard makes the address and record only once per test, whatever order the helpers
        // run in.
        if (address == null) {
            int id = call("addUserAddress", new JSONObject().put("name", "Mira Shah").put("phone", "9800000001").put("pincode", "400001")
                    .put("address", "12 Marine Drive, Churchgate").put("landmark", "").put("default", 1).put("city", 1)).getJSONObject("response").getInt("id");
            // The fresh patient has only this one address, and the check proves index 0 is the one
            // just added.
            address = call("getSavedAddress", null).getJSONArray("response").getJSONObject(0).getJSONObject("user_address");
            assertEquals(id, address.getInt("id"));
            // The record's image metadata points at the backend-served prescription image, which
            // record.url holds too.
            int recordId = call("addNewRecord", new JSONObject().put("record_data", new JSONObject().put("user_id", AppConfigClass.patientId)
                    .put("doctor_id", "0").put("patient_id", AppConfigClass.patientId).put("catid", "21")).put("dietdata", new JSONArray())
                    .put("metadata", new JSONObject().put("211", backend.BackendServer.fileUrl("img/prescription.png")))).getJSONObject("response").getInt("id");
            // The id is stored as a string because the screens pass it in string extras.
            record = new JSONObject().put("id", String.valueOf(recordId)).put("url", backend.BackendServer.fileUrl("img/prescription.png"));
        }
    }

    /** An order of the prescription to the address, placed as the confirm screen does. */
    private JSONObject placeOrder() throws Exception {
        prescription();
        // The returned id is then used to fetch the full order, which includes its order_id.
        int id = call("placeMedOrder", new JSONObject().put("record_id", record.getString("id")).put("address_id", address.getString("id"))
                .put("comments", "")).getJSONObject("response").getInt("id");
        return call("getMedOrderDetail/" + id, null).getJSONObject("response").getJSONObject("order");
    }

    /** A call to the backend stand-in as the signed-in app makes it (GET without a body). */
    private static JSONObject call(String route, JSONObject body) throws Exception {
        // The route is appended to the base URL, so it may carry a path id or a query string.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfigClass.baseUrl + route).openConnection();
        c.setRequestProperty("App-Origin", new AppConfigClass().appOrigin);
        c.setRequestProperty("Authorization", "Bearer " + AppConfigClass.loginToken);
        c.setRequestProperty("Content-Type", "application/json");
        // Only a body sets doOutput, which turns the request into a POST; a null body leaves it a
        // GET.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as JSON; getInputStream throws on error statuses, which fails the
        // test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
