package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.fileUrl;
import static backend.BackendServer.response;
import static backend.BackendServer.text;

/**
 * Backend stand-in routes of the start path: interface, menu, home carousel, doctor detail,
 * version check, push ids and language; and sign-up, login, password reset, policies and the
 * shortcut preferences.
 *
 * Tables owned here: "patients" (id, fname, email, phone, dob, gender, blood_group, registervia,
 * lang_preference, salt, password_hash, player_id, shortcut_pref, shortcut_enabled) and
 * "push_players" (id, player_id, push_token, user_id).
 */
final class StartRoutes {

    private StartRoutes() {
    }

    static void register(BackendServer s) {
        s.route("getInterfaceData", r -> interfaceData(s, r));
        s.route("getDocDetail", r -> docDetail(s, r));
        s.route("getMenuData", r -> menuData(s, r));
        s.route("checkDoc", r -> checkDoc(s, r));
        s.route("imageSlider", r -> {
            JSONArray images = new JSONArray();
            JSONArray slider = s.seed.getJSONObject("interface").getJSONArray("slider");
            for (int i = 0; i < slider.length(); i++) {
                images.put(new JSONObject().put("id", i + 1).put("image_url", fileUrl(slider.getString(i))));
            }
            return response(images);
        });
        s.route("getShortcutPref", r -> {
            JSONObject p = r.patient();
            boolean shown = r.intParam("status", 1) != 0 && p.optInt("shortcut_enabled", 1) != 0;
            return response(shown ? shortcuts(s, p, r.lang()) : new JSONArray());
        });
        s.route("checkNewAppVersion", r -> {
            JSONObject itf = s.seed.getJSONObject("interface");
            int latest = itf.getJSONObject("latest_version").optInt(r.param("os", ""), 0);
            boolean newer = r.intParam("version", Integer.MAX_VALUE) < latest;
            return response(newer ? itf.getString("android_link") : null);
        });
        s.route("getPatientDetail", r -> new JSONObject().put("user", BackendServer.publicPatient(r.patient())));
        s.route("insertNotiPlayerId", r -> {
            String playerId = r.require("playerId");
            JSONObject signedIn = r.optPatient();
            JSONObject entry = player(s, playerId);
            entry.put("push_token", r.param("pushToken", ""));
            entry.put("user_id", signedIn != null ? signedIn.getInt("id") : r.intParam("userId", 0));
            return response(true);
        });
        s.route("logout", r -> {
            JSONObject p = r.patient();
            String playerId = r.param("player_id", "");
            String action = r.param("action", "");
            if (action.equals("login")) {
                if (!playerId.isEmpty()) {
                    p.put("player_id", playerId);
                    player(s, playerId).put("user_id", p.getInt("id"));
                }
            } else if (action.equals("logout")) {
                s.revokeToken(r.token());
                if (!playerId.isEmpty() && playerId.equals(p.optString("player_id"))) {
                    p.put("player_id", "");
                    player(s, playerId).put("user_id", 0);
                }
            } else {
                throw fail(400, "Unknown action: " + action);
            }
            return response(true);
        });
        s.route("changeLanguagePreferrence", r -> {
            JSONObject p = r.patient();
            JSONObject lang = language(s, r.intParam("lang_code", 0));
            if (lang == null) {
                throw fail(400, "Unknown language");
            }
            p.put("lang_preference", lang.getInt("id"));
            JSONObject itf = s.seed.getJSONObject("interface");
            JSONObject data = new JSONObject().put("id", itf.get("id")).put("name", text(itf.get("name"), lang.getString("code")));
            return response(new JSONObject().put("interface_data", data).put("lang_preference_obj", lang));
        });

        s.route("loginUrl", r -> {
            JSONObject p = s.findPatient(r.param("user"));
            if (p == null || !s.checkPassword(p, r.param("password"))) {
                throw fail(400, "Invalid phone number, email or password");
            }
            return new JSONObject().put("token", s.issueToken(p));
        });
        s.route("signUpCheckUser", r -> {
            String email = r.require("email");
            String phone = r.require("phone");
            return response(new JSONObject().put("email", s.findPatient(email) == null).put("phone", s.findPatient(phone) == null));
        });
        s.route("signUpOTP", r -> {
            String phone = checkNewUser(s, r);
            return new JSONObject().put("otpcode", s.newOtp("signup:" + phone));
        });
        s.route("signUp", r -> {
            String phone = checkNewUser(s, r);
            String name = r.require("name");
            String password = r.require("password");
            JSONObject p = new JSONObject();
            p.put("id", s.nextId("patients"));
            p.put("fname", name);
            p.put("email", r.require("email"));
            p.put("phone", phone);
            p.put("dob", "");
            p.put("gender", 0);
            p.put("blood_group", "");
            p.put("registervia", r.param("registervia", "apk"));
            p.put("lang_preference", 0);
            s.setPassword(p, password);
            s.table("patients").add(p);
            s.clearOtp("signup:" + phone);
            return new JSONObject().put("token", s.issueToken(p));
        });
        s.route("forgotPassOTP", r -> {
            String phone = r.require("phone");
            if (s.findPatient(phone) == null) {
                throw fail(400, "No account is registered with this phone number");
            }
            return response(new JSONObject().put("otpcode", s.newOtp("reset:" + phone)));
        });
        s.route("forgotPassUpdate", r -> {
            String phone = r.require("phone");
            JSONObject p = s.findPatient(phone);
            if (p == null) {
                throw fail(400, "No account is registered with this phone number");
            }
            if (s.pendingOtp("reset:" + phone) == null) {
                throw fail(400, "Request an OTP for this phone number first");
            }
            String password = r.require("password");
            if (!password.equals(r.param("cpassword"))) {
                throw fail(400, "The passwords do not match");
            }
            s.setPassword(p, password);
            s.clearOtp("reset:" + phone);
            return response("Your password has been updated");
        });
        s.route("getPolicy", r -> {
            JSONObject itf = s.seed.getJSONObject("interface");
            return response(new JSONObject()
                    .put("privacy_policy_url", itf.getString("privacy_policy_url"))
                    .put("terms_and_conditions_url", itf.getString("terms_and_conditions_url")));
        });
        s.route("getRecordCategoryTypes", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : s.seedList("record_categories")) {
                out.put(new JSONObject().put("category", c.getInt("id")).put("name", text(c.get("name"), r.lang())));
            }
            return response(out);
        });
        s.route("setShortcutPref", r -> {
            JSONObject p = r.patient();
            Object pref = r.json().opt("cat_pref");
            Set<Integer> ids = new LinkedHashSet<>();
            if (pref instanceof JSONArray) {
                JSONArray arr = (JSONArray) pref;
                for (int i = 0; i < arr.length(); i++) {
                    int id;
                    try {
                        id = Integer.parseInt(arr.getString(i).trim());
                    } catch (NumberFormatException e) {
                        throw fail(400, "Unknown record category: " + arr.get(i));
                    }
                    if (BackendServer.byId(s.seedList("record_categories"), id) == null) {
                        throw fail(400, "Unknown record category: " + id);
                    }
                    ids.add(id);
                }
            } else if (!(pref instanceof JSONObject)) {
                throw fail(400, "cat_pref is required");
            }
            p.put("shortcut_pref", new JSONArray(ids));
            return new JSONObject().put("success", true).put("response", shortcuts(s, p, r.lang()));
        });
        s.route("enableShortcutPref", r -> {
            JSONObject p = r.patient();
            int status = r.intParam("status", -1);
            if (status != 0 && status != 1) {
                throw fail(400, "status must be 0 or 1");
            }
            p.put("shortcut_enabled", status);
            return new JSONObject().put("success", true);
        });
        s.route("getArticleImage", r -> response(fileUrl(r.require("url"))));
    }

    /** The interface, with the language that the signed-in user (loggedin_user_id) chose, else its default. */
    private static JSONObject interfaceData(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject itf = s.seed.getJSONObject("interface");
        String id = r.param("interface_id", r.header("App-Origin"));
        if (!itf.getString("id").equals(id)) {
            throw fail(404, "No interface with id " + id);
        }
        JSONObject patient = s.patientById(r.intParam("loggedin_user_id", 0));
        int chosen = patient == null ? 0 : patient.optInt("lang_preference", 0);
        JSONObject lang = language(s, chosen != 0 ? chosen : itf.getInt("default_language"));
        JSONObject o = new JSONObject();
        o.put("id", itf.get("id"));
        o.put("interface_name", text(itf.get("name"), lang.getString("code")));
        o.put("logo_url", fileUrl(itf.getString("logo")));
        o.put("languages", itf.getJSONArray("languages"));
        o.put("lang_preference", lang.getInt("id"));
        o.put("lang_preference_obj", lang);
        o.put("patient_lang_preference", chosen);
        o.put("contact_preference", itf.getInt("contact_preference"));
        o.put("contact_details", new JSONObject().put("call_number", itf.getString("call_number")));
        o.put("android_link", itf.getString("android_link"));
        o.put("playstore_status", itf.getInt("playstore_status"));
        o.put("is_show_interface_image_as_display_pic", itf.getInt("is_show_interface_image_as_display_pic"));
        o.put("is_hide_coupon_section", itf.getInt("is_hide_coupon_section"));
        return response(new JSONArray().put(o));
    }

    static JSONObject language(BackendServer s, int id) throws Exception {
        return BackendServer.byId(BackendServer.list(s.seed.getJSONObject("interface").getJSONArray("languages")), id);
    }

    /** The doctor's public record as the doctor screens read it ("user" entries). */
    static JSONObject doctorUser(BackendServer s, JSONObject d, String lang) throws Exception {
        JSONObject u = new JSONObject();
        u.put("id", d.getInt("id"));
        u.put("user_id", d.getInt("id"));
        u.put("fname", d.getString("fname"));
        u.put("email", d.getString("email"));
        u.put("phone", d.getString("phone"));
        u.put("gender", d.getInt("gender"));
        u.put("exp", d.getString("exp"));
        u.put("image_v2", fileUrl(d.getString("image")));
        u.put("interface_category_id", d.getInt("interface_category_id"));
        u.put("languages", wrap(d.getJSONArray("languages"), "language"));
        u.put("qualifications", wrap(d.getJSONArray("qualifications"), "qualification"));
        u.put("focuses", wrap(d.getJSONArray("focuses"), "focus"));
        u.put("specializations", specializations(s, d.getJSONArray("specializations"), lang));
        return u;
    }

    private static JSONArray wrap(JSONArray values, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            out.put(new JSONObject().put(key, values.getString(i)));
        }
        return out;
    }

    static JSONArray specializations(BackendServer s, JSONArray ids, String lang) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject spec = BackendServer.byId(s.seedList("specializations"), ids.getInt(i));
            out.put(new JSONObject().put("specialization", text(spec.get("name"), lang)).put("category_id", spec.getInt("id")));
        }
        return out;
    }

    private static JSONObject docDetail(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject d = BackendServer.byId(s.seedList("doctors"), r.intParam("id", 0));
        if (d == null) {
            throw fail(404, "No specialist with id " + r.param("id"));
        }
        String lang = r.lang();
        JSONObject sv = d.getJSONObject("services");
        JSONObject res = new JSONObject();
        JSONArray service = new JSONArray();
        JSONArray videoSch = new JSONArray();
        JSONArray clinicSch = new JSONArray();
        JSONArray clinicProducts = new JSONArray();
        res.put("user", new JSONArray().put(doctorUser(s, d, lang)));
        JSONObject video = sv.optJSONObject("video");
        res.put("video_product", "");
        if (video != null) {
            service.put(1);
            res.put("video_product", product(video));
            videoSch.put(new JSONObject().put("advance_notice_in_mins", video.getInt("advance_notice_in_mins"))
                    .put("internal_supersaas_id", String.valueOf(video.getInt("schedule_id"))));
        }
        JSONObject chat = sv.optJSONObject("chat");
        res.put("chat_product", "");
        if (chat != null) {
            service.put(2);
            res.put("chat_product", product(chat).put("desc", text(chat.get("desc"), lang)));
        }
        JSONArray clinics = sv.optJSONArray("clinics");
        if (clinics != null && clinics.length() > 0) {
            service.put(3);
            for (JSONObject c : BackendServer.list(clinics)) {
                clinicProducts.put(product(c).put("name", c.getString("name")).put("prod_service", new JSONObject()
                        .put("alias", c.getString("alias")).put("address", c.getString("address")).put("service_id", 3)));
                clinicSch.put(new JSONObject().put("internal_supersaas_id", String.valueOf(c.getInt("schedule_id"))));
            }
        }
        JSONObject instant = sv.optJSONObject("instant_video");
        res.put("inst_video", instant == null ? "" : new JSONObject().put("id", instant.getInt("id"))
                .put("interfacePrice", String.valueOf(instant.get("price"))).put("mins_per_use", instant.getInt("mins_per_use")));
        res.put("service", service);
        res.put("videoSch", videoSch);
        res.put("clinicSch", clinicSch);
        res.put("clinic_products", clinicProducts);
        return response(res);
    }

    private static JSONObject product(JSONObject service) throws Exception {
        return new JSONObject().put("id", service.getInt("id")).put("dr_service_id", service.getInt("dr_service_id"))
                .put("interfacePrice", String.valueOf(service.get("price")));
    }

    private static JSONObject menuData(BackendServer s, BackendServer.Req r) throws Exception {
        String type = r.param("type", "patient");
        JSONArray out = new JSONArray();
        for (JSONObject m : s.seedList("menu")) {
            if (m.optString("type", "patient").equals(type)) {
                JSONObject menu = new JSONObject().put("id", m.getInt("id")).put("menu", text(m.get("menu"), r.lang()));
                out.put(new JSONObject().put("id", m.getInt("id")).put("interface_menu", menu));
            }
        }
        return new JSONObject().put("menuItem", out);
    }

    /** The interface's doctors (of one interface category when asked) and their specialities. */
    private static JSONObject checkDoc(BackendServer s, BackendServer.Req r) throws Exception {
        int category = r.intParam("interface_category_id", 0);
        JSONArray doctors = new JSONArray();
        Set<Integer> specIds = new LinkedHashSet<>();
        for (JSONObject d : s.seedList("doctors")) {
            if (category == 0 || d.getInt("interface_category_id") == category) {
                doctors.put(doctorUser(s, d, r.lang()));
                JSONArray specs = d.getJSONArray("specializations");
                for (int i = 0; i < specs.length(); i++) {
                    specIds.add(specs.getInt(i));
                }
            }
        }
        return response(new JSONObject().put("doctors", doctors)
                .put("spec", specializations(s, new JSONArray(specIds), r.lang())));
    }

    /** The patient's shortcut categories; until the patient saves a choice, the seed's default ones. */
    private static JSONArray shortcuts(BackendServer s, JSONObject p, String lang) throws Exception {
        List<Integer> ids = new ArrayList<>();
        JSONArray pref = p.optJSONArray("shortcut_pref");
        for (JSONObject c : s.seedList("record_categories")) {
            if (pref == null && c.optBoolean("default_shortcut")) {
                ids.add(c.getInt("id"));
            }
        }
        for (int i = 0; pref != null && i < pref.length(); i++) {
            ids.add(pref.getInt(i));
        }
        JSONArray out = new JSONArray();
        for (int id : ids) {
            JSONObject c = BackendServer.byId(s.seedList("record_categories"), id);
            out.put(new JSONObject().put("id", id).put("category", text(c.get("name"), lang)));
        }
        return out;
    }

    /** Checks a sign-up's phone and email: both given and neither registered. */
    private static String checkNewUser(BackendServer s, BackendServer.Req r) {
        String email = r.require("email");
        String phone = r.require("phone");
        if (s.findPatient(email) != null) {
            throw fail(400, "This email is already registered");
        }
        if (s.findPatient(phone) != null) {
            throw fail(400, "This phone number is already registered");
        }
        return phone;
    }

    private static JSONObject player(BackendServer s, String playerId) throws Exception {
        for (JSONObject e : s.table("push_players")) {
            if (e.getString("player_id").equals(playerId)) {
                return e;
            }
        }
        JSONObject e = new JSONObject().put("id", s.nextId("push_players")).put("player_id", playerId);
        s.table("push_players").add(e);
        return e;
    }
}
