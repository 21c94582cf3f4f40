package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static backend.BackendServer.byId;
import static backend.BackendServer.fail;
import static backend.BackendServer.response;

/**
 * Backend stand-in routes of medicine orders and delivery addresses: cities and served pin codes
 * (seed "cities", "pincodes"), the patient's addresses, and orders of a prescription record to one
 * of them. Tables owned here: "user_addresses" (id, patient_id, contact_person, contact_phone,
 * address, landmark, pincode, city_id, default "0"/"1") and "med_orders" (id, patient_id, order_id,
 * status, created_at, record_id, address_id, comments, address: the delivery address as placed).
 * An order's status is a number: 0, 1, 2, 5 and 6 are active, the others past (11: cancelled by the
 * patient, 8: delivered).
 */
final class MedicineRoutes {

    private static final List<Integer> ACTIVE = List.of(0, 1, 2, 5, 6);

    private MedicineRoutes() {
    }

    static void register(BackendServer s) {
        s.route("getCities", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : s.seedList("cities")) {
                out.put(new JSONObject().put("id", c.getInt("id")).put("city", c.getString("city")));
            }
            return response(out);
        });
        s.route("getPinCode", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : s.seedList("pincodes")) {
                out.put(new JSONObject().put("id", p.getInt("id")).put("pincode", p.getString("pincode")).put("city_id", p.getInt("city_id")));
            }
            return response(out);
        });
        s.route("pinCodeBaseCity", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : s.seedList("pincodes")) {
                if (p.getString("pincode").equals(r.param("pincode", "").trim())) {
                    out.put(new JSONObject().put("pincode_id", p.getInt("id")).put("pincode", p.getString("pincode"))
                            .put("city_id", p.getInt("city_id")).put("city", byId(s.seedList("cities"), p.getInt("city_id")).getString("city")));
                }
            }
            return response(out);
        });
        s.route("getSavedAddress", r -> {
            JSONObject p = r.patient();
            JSONArray out = new JSONArray();
            for (JSONObject a : s.table("user_addresses")) {
                if (a.getInt("patient_id") == p.getInt("id")) {
                    out.put(new JSONObject().put("user_address", a));
                }
            }
            return response(out);
        });
        s.route("addUserAddress", r -> {
            JSONObject p = r.patient();
            String pincode = r.require("pincode");
            JSONObject served = null;
            for (JSONObject pin : s.seedList("pincodes")) {
                if (pin.getString("pincode").equals(pincode) && pin.getInt("city_id") == r.intParam("city", 0)) {
                    served = pin;
                }
            }
            if (served == null) {
                throw fail(400, "We do not deliver to this pin code");
            }
            JSONObject a = new JSONObject();
            a.put("id", s.nextId("user_addresses"));
            a.put("patient_id", p.getInt("id"));
            a.put("contact_person", r.require("name"));
            a.put("contact_phone", r.require("phone"));
            a.put("address", r.require("address"));
            a.put("landmark", r.param("landmark", ""));
            a.put("pincode", pincode);
            a.put("city_id", served.getInt("city_id"));
            a.put("default", "0");
            s.table("user_addresses").add(a);
            if (r.intParam("default", 0) == 1) {
                makeDefault(s, p, a);
            }
            return response(new JSONObject().put("id", a.getInt("id")));
        });
        s.route("updateDefaultAddress", r -> {
            JSONObject p = r.patient();
            makeDefault(s, p, address(s, p, r.part(0)));
            return response(true);
        });
        s.route("updatePatientDetails", r -> {
            JSONObject a = address(s, r.patient(), r.param("addressId"));
            a.put("contact_person", r.require("name"));
            a.put("contact_phone", r.require("mobile"));
            return response(true);
        });

        s.route("placeMedOrder", r -> {
            JSONObject p = r.patient();
            JSONObject a = address(s, p, r.param("address_id"));
            String recordId = r.require("record_id");
            recordUrl(s, p, recordId);
            JSONObject o = new JSONObject();
            int id = s.nextId("med_orders");
            o.put("id", id);
            o.put("patient_id", p.getInt("id"));
            o.put("order_id", String.format("MO%05d", id));
            o.put("status", "0");
            o.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            o.put("record_id", recordId);
            o.put("address_id", String.valueOf(a.getInt("id")));
            o.put("comments", r.param("comments", ""));
            o.put("address", new JSONObject(a.toString()));
            s.table("med_orders").add(o);
            return response(new JSONObject().put("id", id));
        });
        s.route("getMedOrderList", r -> {
            JSONObject p = r.patient();
            boolean active = !"past".equals(r.param("status"));
            JSONArray out = new JSONArray();
            List<JSONObject> orders = s.table("med_orders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                JSONObject o = orders.get(i);
                if (o.getInt("patient_id") == p.getInt("id") && ACTIVE.contains(o.getInt("status")) == active) {
                    JSONObject row = new JSONObject(o.toString());
                    row.remove("address");
                    out.put(row);
                }
            }
            return response(new JSONObject().put("data", out));
        });
        s.route("getMedOrderDetail", r -> {
            JSONObject p = r.patient();
            JSONObject o = order(s, p, r.part(0));
            JSONObject detail = new JSONObject(o.toString());
            detail.put("attachment", new JSONObject().put("host", recordUrl(s, p, o.getString("record_id"))));
            return response(new JSONObject().put("order", detail));
        });
        s.route("cancelMedOrder", r -> {
            JSONObject o = order(s, r.patient(), r.part(0));
            if (!ACTIVE.contains(o.getInt("status"))) {
                throw fail(400, "Only an active order can be cancelled");
            }
            o.put("status", "11");
            return response(true);
        });
    }

    private static JSONObject address(BackendServer s, JSONObject p, String id) {
        JSONObject a = byId(s.table("user_addresses"), parse(id));
        if (a == null || a.optInt("patient_id") != p.optInt("id")) {
            throw fail(404, "No such address");
        }
        return a;
    }

    private static JSONObject order(BackendServer s, JSONObject p, String id) {
        JSONObject o = byId(s.table("med_orders"), parse(id));
        if (o == null || o.optInt("patient_id") != p.optInt("id")) {
            throw fail(404, "No such order");
        }
        return o;
    }

    private static void makeDefault(BackendServer s, JSONObject p, JSONObject chosen) throws Exception {
        for (JSONObject a : s.table("user_addresses")) {
            if (a.getInt("patient_id") == p.getInt("id")) {
                a.put("default", a == chosen ? "1" : "0");
            }
        }
    }

    /** The url of the patient's prescription record, which the order delivers against. */
    private static String recordUrl(BackendServer s, JSONObject p, String recordId) throws Exception {
        JSONObject record = byId(s.table("records"), parse(recordId));
        if (record == null || record.optInt("patient_id") != p.getInt("id")) {
            throw fail(400, "No such prescription record");
        }
        return record.getString("url");
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
