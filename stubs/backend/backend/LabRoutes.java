package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.byId;
import static backend.BackendServer.fail;
import static backend.BackendServer.response;

/**
 * Backend stand-in routes of lab tests: the interface's lab client, its centres and tests (seed
 * "lab_centres", "lab_tests", "lab_samples"), home collection by pin code (seed "pincodes",
 * "cities"), sample collection addresses, tax, and the patient's lab orders. Tables owned here:
 * "lab_addresses" (id, patient_id, address_line_1, address_line_2, pincode_id) and "lab_orders"
 * (id, patient_id, client_id, centre_id, collection_address_id, status, created_at, tests: [{id,
 * name, mode_of_sample_collection}], prescriptions, has_attached_prescriptions, the totals of
 * {@link #totals}, total_payment_amount, payment_mode, reports: [{report_url, status, testNames}]).
 * An order's status is 1 placed, 2 sample collected (both ongoing), 3 report ready, 4 cancelled,
 * 5 rejected by the lab (past, final). A test's collection mode is 1 home, 2 premise, 3 satellite.
 */
public final class LabRoutes {

    private static final String[] STATUS = {"", "Order placed", "Sample collected", "Report ready", "Cancelled", "Rejected"};
    private static final String[] COLOUR = {"", "#F39C12", "#3498DB", "#2ECC71", "#E74C3C", "#7F8C8D"};
    private static final String[] MODE = {"", "Home", "Premise", "Satellite"};

    private LabRoutes() {
    }

    static void register(BackendServer s) {
        s.route("getClientId", r -> response(new JSONObject().put("client_id", clientId(s))));
        s.route("getPathologyClientCenters", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : s.seedList("lab_centres")) {
                if (c.getInt("client_id") == r.intParam("client_id", 0)) {
                    out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("address", c.getString("address")));
                }
            }
            return response(out);
        });
        s.route("getPathologyLabTests", r -> {
            int centre = r.intParam("centre_id", 0);
            String search = r.param("search", "").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject t : s.seedList("lab_tests")) {
                boolean atCentre = centre == 0 || contains(t.getJSONArray("centres"), centre);
                if (atCentre && (t.getString("name") + " " + t.getString("description")).toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(t);
                }
            }
            int perPage = Math.max(1, r.intParam("per_page", 10));
            int page = Math.max(1, r.intParam("page", 1));
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                data.put(test(s, found.get(i)));
            }
            return response(new JSONObject().put("data", data).put("total", found.size()).put("current_page", page).put("per_page", perPage));
        });
        s.route("checkHomeCollectionAvailability", r -> {
            JSONObject centre = byId(s.seedList("lab_centres"), r.intParam("centre_id", 0));
            JSONObject pin = null;
            for (JSONObject p : s.seedList("pincodes")) {
                if (p.getString("pincode").equals(r.param("pincode", "").trim())) {
                    pin = p;
                }
            }
            if (centre == null || pin == null) {
                return response(new JSONObject().put("message", "Home collection is not available for this pin code"));
            }
            boolean served = contains(centre.getJSONArray("pincodes"), pin.getInt("id"));
            JSONArray tests = new JSONArray();
            JSONArray ids = r.json().optJSONArray("test_id");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject t = labTest(s, ids.getInt(i));
                tests.put(new JSONObject().put("id", ids.getInt(i)).put("status", served && offers(t, 1)));
            }
            return response(new JSONObject().put("pincode", pincode(s, pin)).put("tests", tests));
        });
        s.route("getPatientSampleAddress", r -> {
            JSONObject p = r.patient();
            JSONArray out = new JSONArray();
            for (JSONObject a : s.table("lab_addresses")) {
                if (a.getInt("patient_id") == p.getInt("id")) {
                    JSONObject pin = byId(s.seedList("pincodes"), a.getInt("pincode_id"));
                    out.put(new JSONObject(a.toString()).put("userinfo", new JSONObject().put("fname", p.getString("fname")).put("phone", p.getString("phone")))
                            .put("pincodeinfo", new JSONObject().put("id", pin.getInt("id")).put("pincode", pin.getString("pincode"))));
                }
            }
            return response(out);
        });
        s.route("addPathologyNewAddress", r -> {
            JSONObject p = r.patient();
            String line1 = r.require("address_line_1");
            if (byId(s.seedList("pincodes"), r.intParam("pincode_id", 0)) == null) {
                throw fail(400, "Unknown pin code");
            }
            JSONObject a = new JSONObject().put("id", s.nextId("lab_addresses")).put("patient_id", p.getInt("id"))
                    .put("address_line_1", line1).put("address_line_2", r.param("address_line_2", "")).put("pincode_id", r.intParam("pincode_id", 0));
            s.table("lab_addresses").add(a);
            return response(new JSONObject().put("id", a.getInt("id")));
        });
        s.route("getPathologyTaxData", r -> {
            JSONObject total = totals(s, r.json().optJSONArray("tests"));
            double homeCharge = total.getDouble("home_collection_charge");
            return response(new JSONObject().put("total", total)
                    .put("additionalInfo", homeCharge > 0 ? "Includes a home collection charge of Rs. " + money(homeCharge) : ""));
        });
        s.route("placePathologyOrder", r -> placeOrder(s, r));
        s.route("getPathologyOrderView", r -> {
            JSONObject p = r.patient();
            List<Integer> wanted = new ArrayList<>();
            for (String st : r.param("status", "").split(",")) {
                wanted.add(Integer.parseInt(st.trim()));
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject o : s.table("lab_orders")) {
                if (o.getInt("patient_id") == p.getInt("id") && wanted.contains(o.getInt("status"))) {
                    found.add(0, o);
                }
            }
            int perPage = Math.max(1, r.intParam("per_page", 10));
            int page = Math.max(1, r.intParam("page", 1));
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                JSONObject o = found.get(i);
                double remaining = o.getDouble("original_rate_post_tax") - o.getDouble("total_payment_amount");
                data.put(new JSONObject().put("id", o.getInt("id")).put("created_at", o.getString("created_at"))
                        .put("tests", o.getJSONArray("tests")).put("status_details", status(o.getInt("status")))
                        .put("fileurl", o.getJSONArray("prescriptions")).put("order_type", o.getJSONArray("tests").length() > 0 ? 1 : 0)
                        .put("final_rate_post_tax", o.getString("final_rate_post_tax")).put("payment_remaining", money(remaining))
                        .put("payment_status", remaining <= 0 ? 3 : o.getDouble("total_payment_amount") > 0 ? 2 : 1)
                        .put("reportsCount", String.valueOf(o.getJSONArray("reports").length())));
            }
            return response(new JSONObject().put("total", found.size()).put("data", data));
        });
        s.route("getPathologyOrderViewCancel", r -> {
            JSONObject o = order(s, r);
            if (status(o.getInt("status")).getInt("is_end_state") == 1) {
                throw fail(400, "This order can no longer be cancelled");
            }
            o.put("status", 4);
            return response(true);
        });
        s.route("getPathoOrderDetails", r -> {
            JSONObject o = order(s, r);
            JSONArray tests = new JSONArray();
            for (JSONObject t : BackendServer.list(o.getJSONArray("tests"))) {
                JSONObject seed = labTest(s, t.getInt("id"));
                JSONArray samples = new JSONArray();
                for (JSONObject sample : BackendServer.list(test(s, seed).getJSONArray("samples"))) {
                    samples.put(sample.put("status", o.getInt("status") == 1 ? "Pending collection"
                            : o.getInt("status") < 4 ? "Collected" : STATUS[o.getInt("status")]));
                }
                tests.put(new JSONObject().put("id", t.getInt("id")).put("name", seed.getString("name")).put("status", o.getInt("status"))
                        .put("status_details", status(o.getInt("status"))).put("pre_test_instructions", seed.getString("pre_test_instructions"))
                        .put("samples", samples));
            }
            JSONObject out = new JSONObject(o.toString()).put("tests", tests);
            out.remove("patient_id");
            return response(out);
        });
    }

    /**
     * The lab's own work on an order, done by its staff on the real server (no app endpoint): moves
     * it to the status and, at 3 (report ready), files one report per test.
     */
    public static void labProgress(BackendServer s, int orderId, int status) throws Exception {
        JSONObject o = byId(s.table("lab_orders"), orderId);
        o.put("status", status);
        for (int i = 0; status == 3 && i < o.getJSONArray("tests").length(); i++) {
            String name = o.getJSONArray("tests").getJSONObject(i).getString("name");
            String url = s.storeUpload("lab-reports", "order-" + orderId + "-" + (i + 1) + ".pdf",
                    ("Lab report, order " + orderId + ": " + name).getBytes(StandardCharsets.UTF_8));
            o.getJSONArray("reports").put(new JSONObject().put("report_url", url).put("status", "Ready").put("testNames", name));
        }
    }

    private static int clientId(BackendServer s) throws Exception {
        return s.seed.getJSONObject("interface").getInt("lab_client_id");
    }

    private static boolean contains(JSONArray array, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject labTest(BackendServer s, int id) {
        JSONObject t = byId(s.seedList("lab_tests"), id);
        if (t == null) {
            throw fail(400, "Unknown test: " + id);
        }
        return t;
    }

    private static boolean offers(JSONObject test, int mode) throws Exception {
        return mode > 0 && mode < MODE.length && contains(test.getJSONArray("collections"), MODE[mode]);
    }

    /** A test as the app reads it, with its places as text and its samples. */
    private static JSONObject test(BackendServer s, JSONObject t) throws Exception {
        JSONArray samples = new JSONArray();
        for (int i = 0; i < t.getJSONArray("samples").length(); i++) {
            samples.put(new JSONObject().put("sample", byId(s.seedList("lab_samples"), t.getJSONArray("samples").getInt(i))));
        }
        return new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("type", t.getString("type"))
                .put("description", t.getString("description")).put("rate", t.get("rate")).put("pre_test_instructions", t.getString("pre_test_instructions"))
                .put("collectionsString", t.getJSONArray("collections").join(", ").replace("\"", "")).put("samples", samples);
    }

    private static JSONObject pincode(BackendServer s, JSONObject pin) throws Exception {
        JSONObject city = byId(s.seedList("cities"), pin.getInt("city_id"));
        return new JSONObject().put("id", pin.getInt("id")).put("pincode", pin.getString("pincode"))
                .put("citymaster", new JSONObject().put("id", city.getInt("id")).put("city", city.getString("city")).put("state", city.getJSONObject("state")));
    }

    private static JSONObject status(int status) throws Exception {
        return new JSONObject().put("id", status).put("name", STATUS[status]).put("is_end_state", status >= 3 ? 1 : 0).put("color_code", COLOUR[status]);
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** The totals of tests [{id, mode_of_sample_collection}]: rates, home collection charges and each test's tax. */
    static JSONObject totals(BackendServer s, JSONArray tests) throws Exception {
        double rates = 0;
        double home = 0;
        double tax = 0;
        for (int i = 0; tests != null && i < tests.length(); i++) {
            JSONObject t = labTest(s, tests.getJSONObject(i).getInt("id"));
            int mode = tests.getJSONObject(i).optInt("mode_of_sample_collection");
            if (!offers(t, mode)) {
                throw fail(400, t.getString("name") + " can't be collected at: " + (mode > 0 && mode < MODE.length ? MODE[mode] : mode));
            }
            double charge = mode == 1 ? t.getDouble("sample_charge") : 0;
            rates += t.getDouble("rate");
            home += charge;
            tax += (t.getDouble("rate") + charge) * t.getDouble("tax_percent") / 100;
        }
        return new JSONObject().put("original_rate_pre_tax", money(rates + home)).put("final_rate_pre_tax", money(rates + home))
                .put("discount", money(0)).put("home_collection_charge", money(home)).put("final_tax", money(tax))
                .put("final_rate_post_tax", money(rates + home + tax)).put("original_rate_post_tax", money(rates + home + tax));
    }

    private static JSONObject placeOrder(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject p = r.patient();
        JSONObject body = r.json();
        if (body.optInt("client_id") != clientId(s)) {
            throw fail(400, "Unknown lab client");
        }
        JSONArray tests = body.optJSONArray("tests") == null ? new JSONArray() : body.getJSONArray("tests");
        JSONArray prescriptions = body.optJSONArray("prescription") == null ? new JSONArray() : body.getJSONArray("prescription");
        if (tests.length() == 0 && prescriptions.length() == 0) {
            throw fail(400, "Add a test or a prescription to the order");
        }
        JSONObject order = totals(s, tests);
        JSONArray ordered = new JSONArray();
        int addressId = body.optInt("collection_address_id");
        for (JSONObject t : BackendServer.list(tests)) {
            JSONObject seed = labTest(s, t.getInt("id"));
            if (!contains(seed.getJSONArray("centres"), body.optInt("centre_id"))) {
                throw fail(400, seed.getString("name") + " is not offered at this centre");
            }
            if (t.getInt("mode_of_sample_collection") == 1) {
                JSONObject a = byId(s.table("lab_addresses"), addressId);
                JSONObject centre = byId(s.seedList("lab_centres"), body.optInt("centre_id"));
                if (a == null || a.getInt("patient_id") != p.getInt("id") || !contains(centre.getJSONArray("pincodes"), a.getInt("pincode_id"))) {
                    throw fail(400, "Choose a collection address that the centre serves");
                }
            }
            ordered.put(new JSONObject().put("id", seed.getInt("id")).put("name", seed.getString("name"))
                    .put("mode_of_sample_collection", t.getInt("mode_of_sample_collection")));
        }
        order.put("id", s.nextId("lab_orders")).put("patient_id", p.getInt("id")).put("client_id", clientId(s))
                .put("centre_id", body.optInt("centre_id")).put("collection_address_id", addressId).put("status", 1)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()))
                .put("tests", ordered).put("prescriptions", prescriptions).put("has_attached_prescriptions", prescriptions.length() > 0 ? 1 : 0)
                .put("total_payment_amount", money(Double.parseDouble(body.optString("payment_amount", "0"))))
                .put("payment_mode", body.optString("payment_mode")).put("reports", new JSONArray());
        s.table("lab_orders").add(order);
        return response(new JSONObject().put("id", order.getInt("id")));
    }

    /** The signed-in patient's order named by the path's id, else 404. */
    private static JSONObject order(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject p = r.patient();
        JSONObject o = byId(s.table("lab_orders"), r.part(0) == null ? 0 : Integer.parseInt(r.part(0)));
        if (o == null || o.getInt("patient_id") != p.getInt("id")) {
            throw fail(404, "No such lab order");
        }
        return o;
    }
}
