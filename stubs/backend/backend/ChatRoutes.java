package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.byId;
import static backend.BackendServer.fail;
import static backend.BackendServer.fileUrl;
import static backend.BackendServer.list;
import static backend.BackendServer.response;
import static backend.BackendServer.text;
import static backend.DoctorRoutes.STAMP;

/**
 * Backend stand-in routes of the chats with doctors and of the assistant.
 *
 * Chats: each free or paid chat subscription (a DoctorRoutes "appointments" row of kind "chat")
 * opens one chat, which lasts the chat service's "days" from the subscription's start and begins
 * with the doctor's greeting (seed "chats"). The doctor answers from the doctor's app, which is
 * not part of this project. Tables owned here:
 * - "chats": id, appointment_id, patient_id, doctor_id, session_id, token, expiry_time.
 * - "chat_messages": id, chat_id, sender_id, recipient_id, message, tstamp, read_by_recipient
 *   ("0"/"1"). A doctor's messages carry DOCTOR_USER + the doctor's id as user id: here patients
 *   and doctors are numbered apart, while the app tells its own messages by the patient's id.
 * - "chat_records": id, chat_id, record_id, added_on, added, shared, shared_on, shared_by,
 *   shared_with, added_with: records shared into a chat or added from it.
 *
 * Assistant (seed "assistant"): "query" answers the api.ai SDK with the resolved query and its
 * session; aiQueryLink finds the answer type and its parameters by the word rules of the seed and,
 * for a reading to save, keeps asking within the session until the reading is complete; aiRouter
 * does what the type asks, from the data that the other endpoints serve. Tables owned here:
 * - "ai_sessions": id, session_id, kind (a record_kinds name), values {field id: value}.
 * - "delay_intimations": id, patient_id, appointment_id, amount, unit.
 */
final class ChatRoutes {

    static final int DOCTOR_USER = 100000;
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d+)?");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private ChatRoutes() {
    }

    static void register(BackendServer s) {
        s.route("getActiveChats", r -> chatList(s, r, true));
        s.route("getPastChats", r -> chatList(s, r, false));
        s.route("getChatData", r -> {
            JSONObject p = r.patient();
            JSONObject c = chat(s, p, r.param("chat_id"), r.lang());
            JSONArray msgs = new JSONArray();
            for (JSONObject m : s.table("chat_messages")) {
                if (m.getInt("chat_id") == c.getInt("id")) {
                    if (m.getInt("recipient_id") == p.getInt("id")) {
                        m.put("read_by_recipient", "1");
                    }
                    msgs.put(m);
                }
            }
            JSONObject res = new JSONObject().put("chatMsgs", msgs).put("otherUser", doctorUser(s, c));
            if (active(c)) {
                res.put("token", c.getString("token")).put("chatSession", c.getString("session_id"))
                        .put("apiKey", s.seed.getJSONObject("chats").getString("opentok_api_key"));
            }
            return response(res);
        });
        s.route("sendChatMsg", r -> {
            JSONObject p = r.patient();
            JSONObject c = chat(s, p, r.param("chat_id"), r.lang());
            if (!active(c)) {
                throw fail(400, "This chat has ended");
            }
            String message = r.param("message", "").trim();
            if (message.isEmpty()) {
                throw fail(400, "The message is empty");
            }
            return response(message(s, c, p.getInt("id"), DOCTOR_USER + c.getInt("doctor_id"), message, LocalDateTime.now()));
        });
        s.route("shareChatRecords", r -> {
            JSONObject p = r.patient();
            JSONObject c = chat(s, p, r.param("chat_id"), r.lang());
            JSONArray ids = r.json().optJSONArray("record_id");
            if (ids == null || ids.length() == 0) {
                throw fail(400, "Select at least one record");
            }
            int doctor = r.intParam("shared_with", 0);
            if (DoctorRoutes.doctor(s, doctor) == null) {
                throw fail(400, "Unknown doctor");
            }
            for (int i = 0; i < ids.length(); i++) {
                JSONArray with = ownRecord(s, p, ids.getString(i)).getJSONArray("shared_with");
                if (!DoctorRoutes.contains(with, doctor)) {
                    with.put(doctor);
                }
                chatRecord(s, r, c, ids.getString(i));
            }
            return response("success");
        });
        s.route("saveChatRecords", r -> {
            JSONObject p = r.patient();
            JSONObject c = chat(s, p, r.param("chat_id"), r.lang());
            ownRecord(s, p, r.param("record_id"));
            chatRecord(s, r, c, r.param("record_id"));
            return response("yes");
        });

        s.route("aiHelp", r -> response(text(assistant(s).get("help"), r.lang())));
        // The "query" route answers every non-empty query with empty parameters, no contexts,
        // empty speech and a fixed score of 1, and it keeps no session state. In the api.ai
        // service, by contrast, the query is matched to an intent, its parameters and contexts are
        // filled, and the score reports the match confidence.
        s.route("query", r -> {
            JSONArray q = r.json().optJSONArray("query");
            String query = q == null ? "" : q.optString(0).trim();
            if (query.isEmpty()) {
                return new JSONObject().put("sessionId", r.param("sessionId", ""))
                        .put("status", new JSONObject().put("code", 400).put("errorType", "bad_request").put("errorDetails", "The query is empty"));
            }
            return answer(r, query, new JSONObject(), "", new JSONArray());
        });
        s.route("aiQueryLink", r -> queryLink(s, r));
        s.route("aiRouter", r -> router(s, r));
    }

    // ---------------------------------------------------------------- chats

    private static boolean active(JSONObject chat) throws Exception {
        return DoctorRoutes.stamp(chat.getString("expiry_time")).isAfter(LocalDateTime.now());
    }

    /** The patient's chats, oldest first; a chat subscription without its chat yet opens one. */
    private static List<JSONObject> chats(BackendServer s, JSONObject p, String lang) throws Exception {
        for (JSONObject a : s.table("appointments")) {
            if (a.getInt("patient_id") == p.getInt("id") && a.getString("kind").equals("chat") && a.getString("payment").matches("free|paid")
                    && a.getString("cancel_reason").equals("0") && find(s.table("chats"), "appointment_id", a.getInt("id")) == null) {
                JSONObject d = DoctorRoutes.doctor(s, a.getInt("doctor_id"));
                LocalDateTime start = DoctorRoutes.stamp(a.getString("start"));
                int days = DoctorRoutes.product(s, a.getString("product_id")).service.optInt("days", 1);
                JSONObject c = new JSONObject().put("id", s.nextId("chats")).put("appointment_id", a.getInt("id"))
                        .put("patient_id", p.getInt("id")).put("doctor_id", d.getInt("id"))
                        .put("token", BackendServer.hex(s.randomBytes(16))).put("expiry_time", STAMP.format(start.plusDays(days)));
                s.table("chats").add(c.put("session_id", "chat-session-" + c.getInt("id")));
                String greeting = String.format(text(s.seed.getJSONObject("chats").get("greeting"), lang), d.getString("fname"));
                message(s, c, DOCTOR_USER + d.getInt("id"), p.getInt("id"), greeting, start);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.table("chats")) {
            if (c.getInt("patient_id") == p.getInt("id")) {
                out.add(c);
            }
        }
        return out;
    }

    private static JSONObject chat(BackendServer s, JSONObject p, String id, String lang) throws Exception {
        for (JSONObject c : chats(s, p, lang)) {
            if (String.valueOf(c.getInt("id")).equals(id == null ? "" : id.trim())) {
                return c;
            }
        }
        throw fail(400, "No such chat");
    }

    private static JSONObject chatList(BackendServer s, BackendServer.Req r, boolean active) throws Exception {
        List<JSONObject> chats = chats(s, r.patient(), r.lang());
        JSONArray out = new JSONArray();
        for (int i = chats.size() - 1; i >= 0; i--) {
            JSONObject c = chats.get(i);
            if (active(c) == active) {
                JSONObject last = null;
                for (JSONObject m : s.table("chat_messages")) {
                    last = m.getInt("chat_id") == c.getInt("id") ? m : last;
                }
                out.put(new JSONObject().put("chat_id", c.getInt("id")).put("chat_users", doctorUser(s, c))
                        .put("chat_session", new JSONObject().put("session_id", c.getString("session_id")).put("expiry_time", c.getString("expiry_time")))
                        .put("msg", last == null ? JSONObject.NULL : last));
            }
        }
        return response(new JSONObject().put("participants", out));
    }

    private static JSONObject doctorUser(BackendServer s, JSONObject chat) throws Exception {
        JSONObject d = DoctorRoutes.doctor(s, chat.getInt("doctor_id"));
        return new JSONObject().put("id", d.getInt("id")).put("fname", d.getString("fname")).put("image_v2", fileUrl(d.getString("image")));
    }

    private static JSONObject message(BackendServer s, JSONObject chat, int from, int to, String text, LocalDateTime at) throws Exception {
        JSONObject m = new JSONObject().put("id", s.nextId("chat_messages")).put("chat_id", chat.getInt("id")).put("sender_id", from)
                .put("recipient_id", to).put("message", text).put("tstamp", STAMP.format(at)).put("read_by_recipient", "0");
        s.table("chat_messages").add(m);
        return m;
    }

    /** A record of the patient (own or from a doctor); 400 when it is not theirs. */
    private static JSONObject ownRecord(BackendServer s, JSONObject p, String id) throws Exception {
        JSONObject rec = byId(s.table("records"), DoctorRoutes.parseInt(id));
        if (rec == null || rec.getInt("patient_id") != p.getInt("id")) {
            throw fail(400, "No such record: " + id);
        }
        return rec;
    }

    private static void chatRecord(BackendServer s, BackendServer.Req r, JSONObject chat, String recordId) throws Exception {
        JSONObject row = new JSONObject().put("id", s.nextId("chat_records")).put("chat_id", chat.getInt("id"))
                .put("record_id", DoctorRoutes.parseInt(recordId));
        for (String k : new String[]{"added_on", "added", "shared", "shared_on", "shared_by", "shared_with", "added_with"}) {
            row.put(k, r.param(k, ""));
        }
        s.table("chat_records").add(row);
    }

    static JSONObject find(List<JSONObject> rows, String key, Object value) {
        for (JSONObject row : rows) {
            if (String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- assistant: understanding

    private static JSONObject assistant(BackendServer s) throws Exception {
        return s.seed.getJSONObject("assistant");
    }

    /** The words of a text in lower case. */
    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    private static boolean any(List<String> words, JSONArray of) {
        for (int i = 0; i < of.length(); i++) {
            if (words.contains(of.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** A reply as the SDK and the app read it: the result with its parameters, contexts and speech. */
    private static JSONObject answer(BackendServer.Req r, String query, JSONObject params, String speech, JSONArray contexts) throws Exception {
        return new JSONObject().put("id", UUID.randomUUID().toString()).put("lang", r.lang()).put("sessionId", r.param("sessionId", ""))
                .put("result", new JSONObject().put("source", "agent").put("resolvedQuery", query).put("action", params.optString("type"))
                        .put("parameters", params).put("contexts", contexts).put("fulfillment", new JSONObject().put("speech", speech)).put("score", 1))
                .put("status", new JSONObject().put("code", 200).put("errorType", "success"));
    }

    private static JSONObject queryLink(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject ai = assistant(s);
        String query = r.param("query", "").trim();
        String sid = r.require("sessionId");
        List<String> words = words(query);
        JSONObject params = new JSONObject();
        JSONObject pending = find(s.table("ai_sessions"), "session_id", sid);
        if (pending != null) {
            s.table("ai_sessions").remove(pending);
            if (any(words, ai.getJSONArray("cancel_words"))) {
                return answer(r, query, params, "Okay, nothing was saved.", new JSONArray());
            }
            return recordInsert(s, r, query, find(list(ai.getJSONArray("record_kinds")), "name", pending.getString("kind")), pending.getJSONObject("values"));
        }
        JSONObject kind = null;
        for (JSONObject k : list(ai.getJSONArray("record_kinds"))) {
            kind = kind == null && any(words, k.getJSONArray("words")) ? k : kind;
        }
        JSONObject category = kind == null ? null : byId(s.seedList("record_categories"), kind.getInt("category"));
        for (JSONObject c : s.seedList("record_categories")) {
            category = category == null && words.containsAll(words(text(c.get("name"), "en"))) ? c : category;
        }
        if (category != null && any(words, ai.getJSONArray("show_words"))) {
            String name = kind != null ? kind.getString("name") : text(category.get("name"), "en").toLowerCase(Locale.ROOT);
            params.put("type", "record_get").put("category", category.getInt("id"));
            return answer(r, query, params, "Here are your " + name + " records", new JSONArray());
        }
        if (kind != null) {
            return recordInsert(s, r, query, kind, new JSONObject());
        }
        for (JSONObject intent : list(ai.getJSONArray("intents"))) {
            if (!any(words, intent.getJSONArray("words"))) {
                continue;
            }
            params.put("type", intent.getString("type"));
            if (intent.getString("type").equals("delay_intimation")) {
                params.put("Delay", "late").put("appointment", "").put("intimate", "").put("appointments-type", "").put("duration", duration(ai, words));
            } else if (intent.getString("type").equals("consult_create")) {
                params.put("doctor", "").put("specialization", "");
                for (JSONObject d : s.seedList("doctors")) {
                    for (String w : words(d.getString("fname"))) {
                        if (w.length() > 2 && words.contains(w)) {
                            params.put("doctor", String.valueOf(d.getInt("id")));
                        }
                    }
                }
                for (JSONObject sp : s.seedList("specializations")) {
                    if (words.containsAll(words(text(sp.get("name"), "en")))) {
                        params.put("specialization", String.valueOf(sp.getInt("id")));
                    }
                }
            }
            return answer(r, query, params, text(intent.get("speech"), r.lang()), new JSONArray());
        }
        return answer(r, query, params, text(ai.get("fallback"), r.lang()), new JSONArray());
    }

    /** A delay "<number> <unit word>" of the text as {amount, unit}, or "" when it names none. */
    private static Object duration(JSONObject ai, List<String> words) throws Exception {
        JSONObject units = ai.getJSONObject("units");
        for (int i = 0; i + 1 < words.size(); i++) {
            for (Iterator<String> it = units.keys(); it.hasNext() && words.get(i).matches("\\d+"); ) {
                String unit = it.next();
                if (any(words.subList(i + 1, i + 2), units.getJSONArray(unit))) {
                    return new JSONObject().put("amount", Integer.parseInt(words.get(i))).put("unit", unit);
                }
            }
        }
        return "";
    }

    /** Fills the kind's values from the text; asks for the first one missing, else lets the app proceed. */
    private static JSONObject recordInsert(BackendServer s, BackendServer.Req r, String query, JSONObject kind, JSONObject values) throws Exception {
        Matcher number = NUMBER.matcher(query);
        List<String> words = words(query);
        JSONObject missing = null;
        for (JSONObject v : list(kind.getJSONArray("values"))) {
            String field = v.getString("field");
            if (!values.has(field) && v.optBoolean("number") && number.find()) {
                values.put(field, number.group());
            }
            for (String w : words) {
                if (!values.has(field) && v.has("choices") && v.getJSONObject("choices").has(w)) {
                    values.put(field, v.getJSONObject("choices").getString(w));
                }
            }
            missing = missing == null && !values.has(field) ? v : missing;
        }
        JSONObject params = new JSONObject().put("type", "record_insert").put("category", kind.getInt("category")).put("values", values);
        if (missing != null) {
            s.table("ai_sessions").add(new JSONObject().put("id", s.nextId("ai_sessions")).put("session_id", r.require("sessionId"))
                    .put("kind", kind.getString("name")).put("values", values));
            JSONArray contexts = new JSONArray().put(new JSONObject().put("name", "record_insert-followup").put("lifespan", 2).put("parameters", values));
            return answer(r, query, params, missing.getString("ask"), contexts);
        }
        return answer(r, query, params.put("Proceed", "yes"), "Saving your " + kind.getString("name") + " reading.", new JSONArray());
    }

    // ---------------------------------------------------------------- assistant: actions

    private static JSONObject speech(Object value) throws Exception {
        return new JSONObject().put("speech", value);
    }

    private static JSONObject router(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject p = r.patient();
        JSONObject result = r.json().optJSONObject("result");
        JSONObject params = result == null || result.optJSONObject("parameters") == null ? new JSONObject() : result.getJSONObject("parameters");
        switch (params.optString("type")) {
            case "record_get":
                return speech(recordGet(s, p, params.optInt("category"), r.lang()));
            case "record_insert":
                return speech(saveRecord(s, p, params, r.lang()));
            case "consult_create":
                return speech(consult(s, params, r.lang()));
            case "order_medicines":
                return speech(orderMedicines(s, p));
            case "delay_intimation":
                return speech(delay(s, p, params));
            default:
                return speech("");
        }
    }

    /** The category's fields that a row shows: all but uploads and the task's repeat parts. */
    private static List<JSONObject> shownFields(JSONObject category) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : list(category.getJSONArray("fields"))) {
            if (!f.has("parts") && f.optInt("type") != 5) {
                out.add(f);
            }
        }
        return out;
    }

    private static JSONObject category(BackendServer s, int id) {
        JSONObject c = byId(s.seedList("record_categories"), id);
        if (c == null) {
            throw fail(400, "Unknown record category");
        }
        return c;
    }

    /** The patient's own records of the category, newest first, with their first three fields. */
    private static Object recordGet(BackendServer s, JSONObject p, int categoryId, String lang) throws Exception {
        JSONObject c = category(s, categoryId);
        List<JSONObject> fields = shownFields(c);
        JSONObject pref = new JSONObject();
        String[] slots = {"primary", "secondary", "tertiary"};
        for (int i = 0; i < Math.min(3, fields.size()); i++) {
            pref.put(slots[i] + "_key", fields.get(i).getString("id")).put(slots[i] + "_field", fields.get(i).getString("field"));
        }
        JSONArray records = new JSONArray();
        List<JSONObject> all = s.table("records");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject rec = all.get(i);
            if (rec.getInt("patient_id") == p.getInt("id") && rec.getInt("doctor_id") == 0 && rec.getString("catid").equals(String.valueOf(categoryId))) {
                JSONObject row = new JSONObject().put("record_id", String.valueOf(rec.getInt("id")));
                for (JSONObject f : fields) {
                    row.put(f.getString("id"), rec.getJSONObject("values").optString(f.getString("id")));
                }
                records.put(row);
            }
        }
        if (records.length() == 0) {
            return "You have no " + text(c.get("name"), lang) + " records yet.";
        }
        return new JSONObject().put("patient_view_pref", pref).put("records", records);
    }

    private static String saveRecord(BackendServer s, JSONObject p, JSONObject params, String lang) throws Exception {
        JSONObject c = category(s, params.optInt("category"));
        JSONObject values = params.optJSONObject("values");
        if (!params.has("Proceed") || values == null || values.length() == 0) {
            throw fail(400, "The record is not complete yet");
        }
        StringBuilder saved = new StringBuilder();
        for (JSONObject f : shownFields(c)) {
            if (f.getInt("type") == 8 && !values.has(f.getString("id"))) {
                values.put(f.getString("id"), LocalDate.now().format(DAY));
            }
            if (values.has(f.getString("id"))) {
                saved.append(saved.length() == 0 ? "" : ", ").append(f.getString("field")).append(' ').append(values.getString(f.getString("id")));
            }
        }
        RecordRoutes.newRecord(s, p.getInt("id"), 0, c.getInt("id"), values);
        return "Saved to " + text(c.get("name"), lang) + ": " + saved + ".";
    }

    /** Several doctors to pick from, or one doctor's services with their first free slots. */
    private static JSONObject consult(BackendServer s, JSONObject params, String lang) throws Exception {
        List<JSONObject> doctors = new ArrayList<>();
        int chosen = DoctorRoutes.parseInt(params.optString("selected_doctor", params.optString("doctor")));
        for (JSONObject d : s.seedList("doctors")) {
            int spec = DoctorRoutes.parseInt(params.optString("specialization"));
            if (chosen != 0 ? d.getInt("id") == chosen : spec == 0 || DoctorRoutes.contains(d.getJSONArray("specializations"), spec)) {
                doctors.add(d);
            }
        }
        JSONArray data = new JSONArray();
        if (doctors.size() > 1) {
            for (JSONObject d : doctors) {
                data.put(new JSONObject().put("doctor_id", d.getInt("id")).put("user", StartRoutes.doctorUser(s, d, lang)));
            }
            return new JSONObject().put("dr_count", doctors.size()).put("data", data);
        }
        for (DoctorRoutes.Product prod : DoctorRoutes.products(s)) {
            if (doctors.isEmpty() || prod.doctor.getInt("id") != doctors.get(0).getInt("id")) {
                continue;
            }
            JSONObject sv = prod.service;
            int serviceId = prod.kind.equals("video") ? 1 : prod.kind.equals("chat") ? 2 : prod.kind.equals("clinic") ? 3 : 4;
            String name = prod.kind.equals("instant") ? "Instant Video" : prod.kind.substring(0, 1).toUpperCase(Locale.ROOT) + prod.kind.substring(1);
            JSONObject o = new JSONObject().put("id", sv.getInt("id")).put("dr_service_id", sv.optInt("dr_service_id")).put("price", sv.getInt("price"))
                    .put("name", name).put("status", "1").put("desc", sv.has("desc") ? text(sv.get("desc"), lang) : "")
                    .put("mins_per_use", prod.slotted() ? DoctorRoutes.slotMinutes(prod) : sv.optInt("mins_per_use"))
                    .put("prod_service", new JSONObject().put("service_id", serviceId).put("alias", sv.optString("alias", name)));
            if (prod.slotted()) {
                JSONArray free = DoctorRoutes.freeSlots(s, prod, LocalDateTime.now(), 0);
                o.put("status", free.length() > 0 ? "1" : "0").put("slots", new JSONObject().put("slots", free));
            }
            data.put(o);
        }
        return new JSONObject().put("dr_count", doctors.size()).put("data", data);
    }

    /** The prescriptions (newest first), the default delivery address and the last medicine order. */
    private static JSONObject orderMedicines(BackendServer s, JSONObject p) throws Exception {
        JSONObject c = category(s, assistant(s).getInt("prescription_category"));
        String title = null;
        String date = null;
        for (JSONObject f : shownFields(c)) {
            title = title == null && f.getInt("type") != 8 ? f.getString("id") : title;
            date = date == null && f.getInt("type") == 8 ? f.getString("id") : date;
        }
        JSONObject out = new JSONObject();
        JSONArray records = new JSONArray();
        List<JSONObject> all = s.table("records");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject rec = all.get(i);
            if (rec.getInt("patient_id") == p.getInt("id") && rec.getString("catid").equals(String.valueOf(c.getInt("id")))) {
                JSONObject d = DoctorRoutes.doctor(s, rec.getInt("doctor_id"));
                String day = rec.getJSONObject("values").optString(date == null ? "" : date);
                // "218" is the key that the app reads a prescription's date from.
                records.put(new JSONObject().put(title, rec.getJSONObject("values").optString(title)).put("218", day.isEmpty() ? rec.getString("created_at").substring(0, 10) : day)
                        .put("doctor_name", d == null ? "" : d.getString("fname")).put("record_id", String.valueOf(rec.getInt("id"))).put("url", rec.getString("url")));
            }
        }
        if (records.length() > 0) {
            out.put("prescriptions", new JSONObject().put("records", records).put("patient_view_pref", new JSONObject()
                    .put("primary_key", title).put("primary_field", "Prescription").put("secondary_key", "doctor_name").put("secondary_field", "Doctor")));
        }
        JSONObject address = null;
        JSONObject order = null;
        for (JSONObject a : s.table("user_addresses")) {
            address = a.getInt("patient_id") == p.getInt("id") && (address == null || a.getString("default").equals("1")) ? a : address;
        }
        for (JSONObject o : s.table("med_orders")) {
            order = o.getInt("patient_id") == p.getInt("id") ? o : order;
        }
        if (address != null) {
            out.put("all_address", new JSONObject().put("id", address.getInt("id")).put("address", address.getString("address")).put("user_address", address));
        }
        if (order != null) {
            JSONObject placed = order.getJSONObject("address");
            out.put("order", new JSONObject().put("order_id", order.getString("order_id")).put("created_at", order.getString("created_at"))
                    .put("status", order.getString("status")).put("record_id", order.getString("record_id")).put("address_id", order.getString("address_id")));
            out.put("address", new JSONObject().put("address", placed.getString("address")).put("user_address", placed));
        }
        return out;
    }

    /**
     * The appointments that a delay touches: those starting within the seed's window. Without an
     * intimation it lists them with their ids; with "inform" it tells their doctors.
     */
    private static Object delay(BackendServer s, JSONObject p, JSONObject params) throws Exception {
        if (!(params.opt("duration") instanceof JSONObject)) {
            return "Please tell me how late you will be, for example: I will be 15 minutes late.";
        }
        JSONObject duration = params.getJSONObject("duration");
        String late = duration.optInt("amount") + " " + duration.optString("unit");
        int hours = assistant(s).getInt("delay_window_hours");
        LocalDateTime now = LocalDateTime.now();
        List<JSONObject> affected = new ArrayList<>();
        for (JSONObject a : s.table("appointments")) {
            LocalDateTime start = DoctorRoutes.stamp(a.getString("start"));
            if (a.getInt("patient_id") == p.getInt("id") && !a.getString("kind").equals("chat") && a.getString("cancel_reason").equals("0")
                    && a.getString("payment").matches("free|at_clinic|paid") && start.isAfter(now) && start.isBefore(now.plusHours(hours))) {
                affected.add(a);
            }
        }
        affected.sort((x, y) -> x.optString("start").compareTo(y.optString("start")));
        StringBuilder which = new StringBuilder();
        JSONArray ids = new JSONArray();
        for (JSONObject a : affected) {
            LocalDateTime start = DoctorRoutes.stamp(a.getString("start"));
            which.append(which.length() == 0 ? "" : ", ").append(a.getString("kind")).append(" consultation with ")
                    .append(DoctorRoutes.doctor(s, a.getInt("doctor_id")).getString("fname"))
                    .append(" at ").append(start.toLocalTime()).append(" on ").append(start.format(DAY));
            ids.put(a.getInt("id"));
        }
        String none = "You have no appointments in the next " + hours + " hours.";
        if (params.optString("intimate").equals("inform")) {
            for (JSONObject a : affected) {
                s.table("delay_intimations").add(new JSONObject().put("id", s.nextId("delay_intimations")).put("patient_id", p.getInt("id"))
                        .put("appointment_id", a.getInt("id")).put("amount", duration.optInt("amount")).put("unit", duration.optString("unit")));
            }
            return affected.isEmpty() ? none : "Your doctor has been told that you will be " + late + " late for your " + which + ".";
        }
        String desp = affected.isEmpty() ? none
                : "You will be " + late + " late for your " + which + ". Shall I inform the doctor, or cancel the appointment?";
        return new JSONObject().put("desp", desp).put("status", affected.isEmpty() ? "1" : "0").put("apptIds", ids)
                .put("delay", duration.optInt("amount")).put("unit", duration.optString("unit"));
    }
}
