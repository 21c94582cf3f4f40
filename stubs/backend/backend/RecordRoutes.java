package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.byId;
import static backend.BackendServer.fail;
import static backend.BackendServer.fileUrl;
import static backend.BackendServer.response;
import static backend.BackendServer.text;

/**
 * Backend stand-in routes of the health records: the overview with the patient's doctors, the
 * form structures of the seed's record_categories, records (create, upload, page, delete, share),
 * attachments, and what doctors shared: their records, consultation notes and encounters.
 *
 * Tables owned here (other areas may read them):
 * - "records": {id, patient_id, doctor_id (0 = made by the patient), catid (String),
 *   values {"<field id>": text}, url ("" or the uploaded file's URL), created_at
 *   "yyyy-MM-dd HH:mm:ss", shared_with [doctor ids], encounter_id, section ("observation",
 *   "treatment" or "")}.
 * - "consultation_notes": {id, patient_id, doctor_id, title, date, notes}.
 * - "record_encounters": {id, patient_id, doctor_id, encounter_mode, encounter_date_time,
 *   generated_pdfs, uploaded_written_notes, symptoms, investigation_results, diagnosis}.
 * What doctors shared comes from the seed's "encounters", "doctor_records" and
 * "consultation_notes", copied for each of their "doctor_ids" when a patient first reads records.
 */
final class RecordRoutes {

    private RecordRoutes() {
    }

    static void register(BackendServer s) {
        s.route("getRecordOverview", r -> {
            JSONObject p = r.patient();
            JSONArray counts = new JSONArray();
            for (JSONObject c : s.seedList("record_categories")) {
                int n = own(s, p, String.valueOf(c.getInt("id"))).size();
                if (n > 0) {
                    counts.put(new JSONObject().put("id", c.getInt("id")).put("category", text(c.get("name"), r.lang())).put("count", n));
                }
            }
            JSONArray doctors = new JSONArray();
            for (int id : doctorsOf(s, p)) {
                doctors.put(new JSONObject().put("id", id).put("fname", doctorName(s, id)));
            }
            return response(new JSONObject().put("recordCount", counts).put("doctrs", doctors));
        });
        s.route("getRecordFormStructure", r -> formStructure(s, r));
        s.route("addNewRecord", r -> {
            JSONObject p = r.patient();
            JSONObject data = r.json().optJSONObject("record_data");
            JSONObject meta = r.json().optJSONObject("metadata");
            JSONObject c = data == null ? null : byId(s.seedList("record_categories"), data.optInt("catid"));
            if (c == null) {
                throw fail(400, "Unknown record category");
            }
            if (meta == null || meta.length() == 0) {
                throw fail(400, "The record has no values");
            }
            JSONObject rec = newRecord(s, p.getInt("id"), 0, c.getInt("id"), meta);
            for (JSONObject f : fields(c)) {
                if (f.optInt("type") == 5 && !meta.optString(f.optString("id")).isEmpty()) {
                    rec.put("url", meta.optString(f.optString("id")));
                }
            }
            return response(new JSONObject().put("id", rec.getInt("id")));
        });
        s.route("uploadRecordImage", r -> {
            r.patient();
            BackendServer.Upload file = r.file("file");
            if (file == null || file.data.length == 0) {
                throw fail(400, "No file was sent");
            }
            if (!isImageOrPdf(file.data)) {
                throw fail(400, "Only an image or a PDF file can be uploaded");
            }
            return response(new JSONObject().put("url", s.storeUpload(r.param("path", "records/"), file.fileName, file.data)));
        });
        s.route("getSingleRecordData", r -> singleRecordData(s, r));
        s.route("getConsultantData", r -> {
            JSONObject p = r.patient();
            ensureHistory(s, p);
            List<JSONObject> notes = new ArrayList<>();
            for (JSONObject n : s.table("consultation_notes")) {
                if (n.getInt("patient_id") == p.getInt("id") && n.getInt("doctor_id") == r.intParam("doctor_id", -1)) {
                    notes.add(0, n);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject n : notes.subList(0, Math.min(notes.size(), r.intParam("per_page", 10)))) {
                data.put(n);
            }
            return response(new JSONObject().put("existing_notes", new JSONObject().put("data", data).put("total", notes.size())));
        });
        s.route("deleteRecordCategory", r -> {
            JSONObject p = r.patient();
            List<JSONObject> gone = new ArrayList<>();
            for (String catid : ids(r)) {
                gone.addAll(own(s, p, catid));
            }
            s.table("records").removeAll(gone);
            return response("1");
        });
        s.route("deleteRecord", r -> {
            JSONObject p = r.patient();
            List<JSONObject> gone = ownRecords(s, p, ids(r));
            s.table("records").removeAll(gone);
            return response("1");
        });
        s.route("shareRecordCategory", r -> {
            JSONObject p = r.patient();
            int doc = doctor(s, r);
            for (String catid : ids(r)) {
                for (JSONObject rec : own(s, p, catid)) {
                    share(rec, doc);
                }
            }
            return response("success");
        });
        s.route("shareRecord", r -> {
            JSONObject p = r.patient();
            int doc = doctor(s, r);
            for (JSONObject rec : ownRecords(s, p, ids(r))) {
                share(rec, doc);
            }
            return response("success");
        });
        s.route("getAttachment", r -> {
            r.patient();
            String url = r.param("url", "").trim();
            if (url.isEmpty()) {
                throw fail(400, "There is no attachment");
            }
            return response(fileUrl(url));
        });
        s.route("getSharedRecordOverview", r -> {
            JSONObject p = r.patient();
            ensureHistory(s, p);
            JSONArray out = new JSONArray();
            for (int id : doctorsOf(s, p)) {
                int n = 0;
                for (JSONObject rec : s.table("records")) {
                    n += rec.getInt("patient_id") == p.getInt("id") && rec.getInt("doctor_id") == id ? 1 : 0;
                }
                if (n > 0) {
                    out.put(new JSONObject().put("id", id).put("fname", doctorName(s, id)).put("record_count", n));
                }
            }
            return response(out);
        });
        s.route("getSharedDocRecordList", r -> {
            JSONObject p = r.patient();
            ensureHistory(s, p);
            int doc = r.intParam("doctorId", -1);
            JSONArray out = new JSONArray();
            for (JSONObject c : s.seedList("record_categories")) {
                int n = byDoctor(s, p, doc, String.valueOf(c.getInt("id"))).size();
                if (n > 0) {
                    out.put(new JSONObject().put("category", c.getInt("id")).put("name", text(c.get("name"), r.lang())).put("count", n));
                }
            }
            int notes = 0;
            for (JSONObject n : s.table("consultation_notes")) {
                notes += n.getInt("patient_id") == p.getInt("id") && n.getInt("doctor_id") == doc ? 1 : 0;
            }
            if (notes > 0) {
                out.put(new JSONObject().put("category", "cn").put("name", "Consultation Notes").put("count", notes));
            }
            return response(out);
        });
        s.route("getEncounterDocList", r -> {
            JSONObject p = r.patient();
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (JSONObject e : encounters(s, p, -1, 0)) {
                counts.merge(e.getInt("doctor_id"), 1, Integer::sum);
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
                out.put(new JSONObject().put("encounter_count", c.getValue())
                        .put("doctor_info", new JSONObject().put("id", c.getKey()).put("fname", doctorName(s, c.getKey()))));
            }
            return response(out);
        });
        s.route("getEncounterList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject e : encounters(s, r.patient(), r.intParam("doctor_id", -1), 0)) {
                out.put(new JSONObject().put("encounter_info", new JSONObject().put("id", e.getInt("id"))
                        .put("encounter_mode", e.getString("encounter_mode")).put("encounter_date_time", e.getString("encounter_date_time"))));
            }
            return response(out);
        });
        s.route("getAllEncounterHistory", r -> history(s, r, encounters(s, r.patient(), r.intParam("doctor_id", -1), r.intParam("encounter_id", -1))));
        s.route("getEncounterData", r -> {
            int id = r.intParam("encounter_id", -1);
            return history(s, r, encounters(s, r.patient(), -1, id == 0 ? -1 : id));
        });
        s.route("getEvaluationData", r -> {
            JSONObject p = r.patient();
            List<JSONObject> es = encounters(s, p, r.intParam("doctor_id", -1), r.intParam("encounter_id", -1));
            JSONArray symptoms = collect(es, "symptoms");
            JSONArray invest = collect(es, "investigation_results");
            JSONArray diag = collect(es, "diagnosis");
            int observations = sectionRecords(s, p, es, "observation").size();
            return response(new JSONObject()
                    .put("symptoms_count", symptoms.length()).put("observations_count", observations)
                    .put("investigation_results_count", invest.length()).put("diagnosis_count", diag.length())
                    .put("symptoms", symptoms).put("investigation_results", invest).put("diagnosis", diag));
        });
        s.route("getObservationData", r -> section(s, r, "observation"));
        s.route("getTreatmentData", r -> section(s, r, "treatment"));
    }

    // ---------------------------------------------------------------- forms

    /** The category's fields; the task form's "repeat" entry has "parts" instead of a type. */
    private static List<JSONObject> fields(JSONObject category) {
        return BackendServer.list(category.optJSONArray("fields"));
    }

    private static JSONObject formStructure(BackendServer s, BackendServer.Req r) throws Exception {
        r.patient();
        JSONObject c = byId(s.seedList("record_categories"), r.intParam("record_category_id", -1));
        if (c == null) {
            throw fail(400, "Unknown record category");
        }
        String visibility = r.param("visibility", "patient_create_visible");
        List<JSONObject> out = new ArrayList<>();
        boolean task = false;
        for (JSONObject f : fields(c)) {
            if (!f.optBoolean(visibility, true)) {
                continue;
            }
            JSONObject o = new JSONObject().put("id", f.get("id")).put("field", f.getString("field"));
            JSONArray types = new JSONArray();
            if (f.has("parts")) {
                // The repeat entry: each part is its own field; dropdown values sit at index 1.
                task = true;
                String values = "";
                for (JSONObject part : BackendServer.list(f.getJSONArray("parts"))) {
                    types.put(new JSONObject().put("id", part.getInt("id")).put("type", part.getInt("type")).put("is_mandatory", part.optInt("mandatory")));
                    values = part.optString("values", values);
                }
                o.put("field_values", new JSONArray().put("").put(values));
            } else {
                types.put(new JSONObject().put("type", f.getInt("type")).put("is_mandatory", f.optInt("mandatory")));
                o.put("field_values", new JSONArray().put(f.optString("values")));
            }
            out.add(o.put("field_type", types).put("default_value", f.optString("default")));
        }
        if (!task) {
            return response(new JSONArray(out));
        }
        // The task form comes as an object keyed "0", "1", ...
        JSONObject keyed = new JSONObject();
        for (int i = 0; i < out.size(); i++) {
            keyed.put(String.valueOf(i), out.get(i));
        }
        return response(keyed);
    }

    // ---------------------------------------------------------------- records

    static JSONObject newRecord(BackendServer s, int patient, int doctor, int catid, JSONObject values) throws Exception {
        JSONObject rec = new JSONObject();
        rec.put("id", s.nextId("records"));
        rec.put("patient_id", patient);
        rec.put("doctor_id", doctor);
        rec.put("catid", String.valueOf(catid));
        rec.put("values", new JSONObject(values.toString()));
        rec.put("url", "");
        rec.put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
        rec.put("shared_with", new JSONArray());
        rec.put("encounter_id", 0);
        rec.put("section", "");
        s.table("records").add(rec);
        return rec;
    }

    /** The patient's own records of a category. */
    private static List<JSONObject> own(BackendServer s, JSONObject p, String catid) throws Exception {
        return byDoctor(s, p, 0, catid);
    }

    private static List<JSONObject> byDoctor(BackendServer s, JSONObject p, int doctor, String catid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : s.table("records")) {
            if (rec.getInt("patient_id") == p.getInt("id") && rec.getInt("doctor_id") == doctor && rec.getString("catid").equals(catid)) {
                out.add(rec);
            }
        }
        return out;
    }

    /** The request's "ids" array, as texts. */
    private static List<String> ids(BackendServer.Req r) throws Exception {
        JSONArray arr = r.json().optJSONArray("ids");
        if (arr == null || arr.length() == 0) {
            throw fail(400, "Select at least one record");
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.getString(i).trim());
        }
        return out;
    }

    /** The patient's own records with the given ids; 400 when one is not theirs. */
    private static List<JSONObject> ownRecords(BackendServer s, JSONObject p, List<String> ids) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) {
            JSONObject rec = null;
            try {
                rec = byId(s.table("records"), Integer.parseInt(id));
            } catch (NumberFormatException e) {
                // unknown below
            }
            if (rec == null || rec.getInt("patient_id") != p.getInt("id") || rec.getInt("doctor_id") != 0) {
                throw fail(400, "No such record: " + id);
            }
            out.add(rec);
        }
        return out;
    }

    private static int doctor(BackendServer s, BackendServer.Req r) {
        int id = r.intParam("docId", -1);
        if (byId(s.seedList("doctors"), id) == null) {
            throw fail(400, "Unknown doctor");
        }
        return id;
    }

    private static void share(JSONObject rec, int doctor) throws Exception {
        JSONArray with = rec.getJSONArray("shared_with");
        for (int i = 0; i < with.length(); i++) {
            if (with.getInt(i) == doctor) {
                return;
            }
        }
        with.put(doctor);
    }

    static boolean isImageOrPdf(byte[] d) {
        return startsWith(d, 0x89, 'P', 'N', 'G') || startsWith(d, 0xFF, 0xD8, 0xFF) || startsWith(d, '%', 'P', 'D', 'F');
    }

    private static boolean startsWith(byte[] d, int... head) {
        if (d.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            if ((d[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * One page of a category's records. doctorId is the patient's own id for their own records
     * (the app sends its signed-in user), else the doctor whose records are read.
     */
    private static JSONObject singleRecordData(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject p = r.patient();
        ensureHistory(s, p);
        JSONObject c = byId(s.seedList("record_categories"), r.intParam("catid", -1));
        if (c == null) {
            throw fail(400, "Unknown record category");
        }
        int doc = r.intParam("doctorId", p.getInt("id"));
        List<JSONObject> all = byDoctor(s, p, doc == p.getInt("id") ? 0 : doc, String.valueOf(c.getInt("id")));
        String visibility = r.param("visibility", "patient_view_visible");
        JSONObject dictionary = new JSONObject();
        JSONObject firstDate = null;
        JSONObject upload = null;
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject f : fields(c)) {
            if (!f.optBoolean(visibility, true)) {
                continue;
            }
            List<JSONObject> parts = f.has("parts") ? BackendServer.list(f.getJSONArray("parts")) : List.of(f);
            for (JSONObject part : parts) {
                dictionary.put(String.valueOf(part.get("id")), f.getString("field"));
            }
            if (f.has("parts")) {
                continue;
            }
            shown.add(f);
            if (f.getInt("type") == 8 && firstDate == null) {
                firstDate = f;
            }
            if (f.getInt("type") == 5 && upload == null) {
                upload = f;
            }
        }
        // The view preferences: the first field, then the attachment (or the second field), then
        // the first date.
        JSONObject pref = new JSONObject();
        pref.put("primary_field", shown.get(0).getString("field")).put("primary_key", shown.get(0).getString("id"));
        if (upload != null) {
            pref.put("secondary_field", "Attachment").put("secondary_key", "attachment");
        } else if (shown.size() > 1) {
            pref.put("secondary_field", shown.get(1).getString("field")).put("secondary_key", shown.get(1).getString("id"));
        }
        if (firstDate != null && firstDate != shown.get(0)) {
            pref.put("tertiary_field", firstDate.getString("field")).put("tertiary_key", firstDate.getString("id"));
        }
        int perPage = Math.max(1, r.intParam("per_page", 10));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray records = new JSONArray();
        for (int i = all.size() - 1 - (page - 1) * perPage, n = 0; i >= 0 && n < perPage; i--, n++) {
            JSONObject rec = all.get(i);
            JSONObject o = new JSONObject();
            Iterator<String> keys = dictionary.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                o.put(k, rec.getJSONObject("values").optString(k, ""));
            }
            o.put("record_id", String.valueOf(rec.getInt("id")));
            o.put("url", rec.getString("url"));
            o.put("attachment", rec.getString("url").isEmpty() ? "no" : "yes");
            o.put("doctor_id", String.valueOf(rec.getInt("doctor_id")));
            o.put("doctor_type", rec.getInt("doctor_id") == 0 ? "" : "internal");
            o.put("created_at", rec.getString("created_at"));
            o.put("shared_with", rec.getJSONArray("shared_with"));
            records.put(o);
        }
        return response(new JSONObject().put("records", records).put("field-dictionary", dictionary)
                .put(r.param("pref", "patient_view_pref"), pref).put("total", all.size()));
    }

    // ---------------------------------------------------------------- doctors and encounters

    private static String doctorName(BackendServer s, int id) {
        JSONObject d = byId(s.seedList("doctors"), id);
        return d == null ? "" : d.optString("fname");
    }

    /**
     * The patient's doctors: those with encounters, records or notes for the patient, and those
     * of the patient's appointments and chats.
     */
    private static List<Integer> doctorsOf(BackendServer s, JSONObject p) throws Exception {
        ensureHistory(s, p);
        List<Integer> out = new ArrayList<>();
        for (String table : new String[]{"record_encounters", "records", "consultation_notes", "appointments", "chats"}) {
            for (JSONObject row : s.table(table)) {
                int doc = row.optInt("doctor_id");
                if (row.optInt("patient_id") == p.getInt("id") && doc != 0 && !out.contains(doc) && byId(s.seedList("doctors"), doc) != null) {
                    out.add(doc);
                }
            }
        }
        out.sort(null);
        return out;
    }

    /** Copies the seed's shared history into the patient's tables, once per patient. */
    private static void ensureHistory(BackendServer s, JSONObject p) throws Exception {
        int pid = p.getInt("id");
        if (byId(s.table("record_history_seeded"), pid) != null) {
            return;
        }
        s.table("record_history_seeded").add(new JSONObject().put("id", pid));
        Map<String, Integer> encounterIds = new LinkedHashMap<>();
        for (JSONObject t : s.seedList("encounters")) {
            for (int i = 0; i < t.getJSONArray("doctor_ids").length(); i++) {
                int doc = t.getJSONArray("doctor_ids").getInt(i);
                JSONObject e = new JSONObject(t.toString());
                e.remove("doctor_ids");
                e.put("id", s.nextId("record_encounters")).put("patient_id", pid).put("doctor_id", doc);
                s.table("record_encounters").add(e);
                encounterIds.put(t.getInt("id") + "/" + doc, e.getInt("id"));
            }
        }
        for (JSONObject t : s.seedList("doctor_records")) {
            for (int i = 0; i < t.getJSONArray("doctor_ids").length(); i++) {
                int doc = t.getJSONArray("doctor_ids").getInt(i);
                JSONObject rec = newRecord(s, pid, doc, t.getInt("catid"), t.getJSONObject("values"));
                rec.put("url", t.has("url") ? fileUrl(t.getString("url")) : "");
                rec.put("encounter_id", encounterIds.getOrDefault(t.optInt("encounter") + "/" + doc, 0));
                rec.put("section", t.optString("section"));
            }
        }
        for (JSONObject t : s.seedList("consultation_notes")) {
            for (int i = 0; i < t.getJSONArray("doctor_ids").length(); i++) {
                JSONObject n = new JSONObject(t.toString());
                n.remove("doctor_ids");
                n.put("id", s.nextId("consultation_notes")).put("patient_id", pid).put("doctor_id", t.getJSONArray("doctor_ids").getInt(i));
                s.table("consultation_notes").add(n);
            }
        }
    }

    /**
     * The patient's encounters, newest first: of one doctor (-1: any) and one encounter (0: all;
     * an id that is not theirs gives none).
     */
    private static List<JSONObject> encounters(BackendServer s, JSONObject p, int doctor, int encounter) throws Exception {
        ensureHistory(s, p);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : s.table("record_encounters")) {
            if (e.getInt("patient_id") == p.getInt("id") && (doctor == -1 || e.getInt("doctor_id") == doctor)
                    && (encounter == 0 || e.getInt("id") == encounter)) {
                out.add(0, e);
            }
        }
        return out;
    }

    private static JSONArray collect(List<JSONObject> es, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject e : es) {
            JSONArray items = e.optJSONArray(key);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                for (String k : new String[]{"url", "file_url"}) {
                    if (!item.optString(k).isEmpty()) {
                        item.put(k, fileUrl(item.getString(k)));
                    }
                }
                out.put(item);
            }
        }
        return out;
    }

    private static List<JSONObject> sectionRecords(BackendServer s, JSONObject p, List<JSONObject> es, String section) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : es) {
            for (JSONObject rec : s.table("records")) {
                if (rec.getInt("patient_id") == p.getInt("id") && rec.optInt("encounter_id") == e.getInt("id") && rec.optString("section").equals(section)) {
                    out.add(rec);
                }
            }
        }
        return out;
    }

    private static JSONObject history(BackendServer s, BackendServer.Req r, List<JSONObject> es) throws Exception {
        JSONObject p = r.patient();
        JSONArray pdfs = collect(es, "generated_pdfs");
        JSONArray notes = collect(es, "uploaded_written_notes");
        int evaluation = collect(es, "symptoms").length() + collect(es, "investigation_results").length()
                + collect(es, "diagnosis").length() + sectionRecords(s, p, es, "observation").size();
        return response(new JSONObject()
                .put("generated_pdfs_count", pdfs.length()).put("uploaded_written_notes_count", notes.length())
                .put("evaluation_count", evaluation).put("treatment_plan_count", sectionRecords(s, p, es, "treatment").size())
                .put("generated_pdfs", pdfs).put("uploaded_written_notes", notes));
    }

    /** Observations or treatment of the chosen encounters: their records grouped by category. */
    private static JSONObject section(BackendServer s, BackendServer.Req r, String section) throws Exception {
        JSONObject p = r.patient();
        List<JSONObject> recs = sectionRecords(s, p, encounters(s, p, r.intParam("doctor_id", -1), r.intParam("encounter_id", -1)), section);
        JSONArray out = new JSONArray();
        for (JSONObject c : s.seedList("record_categories")) {
            JSONArray records = new JSONArray();
            for (JSONObject rec : recs) {
                if (rec.getString("catid").equals(String.valueOf(c.getInt("id")))) {
                    records.put(new JSONObject().put("id", rec.getInt("id")).put("values", rec.getJSONObject("values")));
                }
            }
            if (records.length() > 0) {
                out.put(new JSONObject().put("record_categories", new JSONObject().put("id", c.getInt("id")).put("category", text(c.get("name"), r.lang())))
                        .put("records", records));
            }
        }
        return response(new JSONObject().put("categories", out));
    }
}
