package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.byId;
import static backend.BackendServer.fail;
import static backend.BackendServer.fileUrl;
import static backend.BackendServer.response;
import static backend.BackendServer.text;

/**
 * Backend stand-in routes of the profile: profile edits, the ID card, the password change, family
 * profiles (a guardian and the wards added under it, switched to with the guardian's password or
 * a ward's PIN), and the reminders made from the patient's tasks (record category 30, kept by
 * RecordRoutes in "records").
 *
 * Patients of the shared "patients" table get "guardian_id" and "relationship" when added as wards.
 * Tables owned here:
 * - "ward_pins": {id (the ward's patient id), pin (digits, without leading zeros)}.
 * - "reminders": {id, record_id, date "yyyy-MM-dd", time "HH:mm:ss", captured (0 not marked,
 *   1 done, 2 missed)}: one row per occurrence of a task that is due or shown as upcoming.
 */
final class ProfileRoutes {

    private static final List<String> BLOOD_GROUPS = Arrays.asList("O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-");
    private static final String TASK = "30";
    /** How far ahead repeating tasks show their occurrences as upcoming. */
    private static final int UPCOMING_DAYS = 7;
    private static final int UPCOMING_SHOWN = 20;
    private static final int PAST_SHOWN = 50;

    private ProfileRoutes() {
    }

    static void register(BackendServer s) {
        s.route("updatePatientDetials", r -> {
            JSONObject p = r.patient();
            if (!String.valueOf(p.getInt("id")).equals(r.part(0))) {
                throw fail(403, "You can only update your own profile");
            }
            String fname = r.require("fname");
            String phone = r.require("phone");
            String email = r.require("email");
            for (String login : new String[]{phone, email}) {
                JSONObject other = s.findPatient(login);
                if (other != null && other.getInt("id") != p.getInt("id")) {
                    throw fail(400, login + " is already registered to another account");
                }
            }
            String dob = r.param("dob", "").trim();
            try {
                if (!dob.isEmpty()) {
                    LocalDate.parse(dob);
                }
            } catch (Exception e) {
                throw fail(400, "The date of birth must be given as yyyy-MM-dd");
            }
            int gender = r.intParam("gender", 0);
            String blood = r.param("blood_group", "");
            if (gender < 0 || gender > 2 || !(blood.isEmpty() || BLOOD_GROUPS.contains(blood))) {
                throw fail(400, "Unknown gender or blood group");
            }
            p.put("fname", fname).put("phone", phone).put("email", email).put("dob", dob).put("gender", gender).put("blood_group", blood);
            return response(1);
        });
        s.route("getIdCardDetails", r -> {
            JSONObject p = r.patient();
            if (r.intParam("patient_id", 0) != p.getInt("id")) {
                throw fail(403, "This is not your ID card");
            }
            JSONObject itf = s.seed.getJSONObject("interface");
            JSONObject lang = StartRoutes.language(s, p.optInt("lang_preference", 0));
            String code = lang == null ? "en" : lang.getString("code");
            JSONObject card = new JSONObject()
                    .put("general_id", String.format("%s-%06d", itf.getString("id"), p.getInt("id")))
                    .put("fname", p.optString("fname")).put("email", p.optString("email")).put("phone", p.optString("phone"))
                    .put("dob", p.optString("dob")).put("blood_group", p.optString("blood_group")).put("gender", p.optInt("gender"))
                    .put("image_v2", fileUrl(p.optString("image", "img/patient-" + p.getInt("id") + ".png")));
            JSONObject brand = new JSONObject().put("interface_name", text(itf.get("name"), code)).put("logo_url", fileUrl(itf.getString("logo")));
            return response(new JSONObject().put("patient", new JSONArray().put(card)).put("interface", new JSONArray().put(brand)));
        });
        s.route("changePassword", r -> {
            JSONObject p = r.patient();
            if (!s.checkPassword(p, r.param("oldpassword"))) {
                throw fail(400, "The old password does not match");
            }
            String password = r.param("password", "");
            if (password.length() < 6) {
                throw fail(400, "The new password needs at least 6 characters");
            }
            if (!password.equals(r.param("cpassword"))) {
                throw fail(400, "The passwords do not match");
            }
            s.setPassword(p, password);
            return response("Your password has been changed successfully");
        });

        s.route("getSwitchProfileList", r -> {
            JSONObject p = r.patient();
            int head = head(p);
            JSONArray wards = new JSONArray();
            for (JSONObject w : s.table("patients")) {
                if (w.optInt("guardian_id") == head && w.getInt("id") != p.getInt("id")) {
                    wards.put(new JSONObject().put("id", w.getInt("id")).put("fname", w.optString("fname")).put("relationship", w.optString("relationship")));
                }
            }
            // The guardian's own list has no guardian entry (an empty array); a ward's names its guardian.
            JSONObject g = head == p.getInt("id") ? null : s.patientById(head);
            Object guardian = g == null ? new JSONArray() : new JSONObject().put("id", g.getInt("id")).put("fname", g.optString("fname"));
            return response(new JSONObject().put("guardian", guardian).put("wards", wards));
        });
        s.route("switchProfile", r -> {
            JSONObject p = r.patient();
            JSONObject target = s.patientById(r.intParam("user_id", 0));
            if (target == null || target.getInt("id") == p.getInt("id") || head(target) != head(p)) {
                throw fail(400, "This profile is not in your family");
            }
            String secret = r.param("pin", "");
            if (target.getInt("id") == head(p)) {
                if (!s.checkPassword(target, secret)) {
                    throw fail(400, "Wrong password");
                }
            } else {
                JSONObject pin = byId(s.table("ward_pins"), target.getInt("id"));
                if (pin == null || !pin.getString("pin").equals(digits(secret))) {
                    throw fail(400, "Wrong PIN");
                }
            }
            s.revokeToken(r.token());
            return new JSONObject().put("token", s.issueToken(target));
        });
        s.route("addProfile", r -> {
            JSONObject p = r.patient();
            String name = r.param("name", "").trim();
            String phone = r.param("phone", "").trim();
            String email = r.param("email", "").trim();
            String relationship = r.param("relationship", "").trim();
            String pin = digits(r.param("pin", "").trim());
            if (name.isEmpty() || relationship.isEmpty()) {
                throw fail(422, "Name and relationship are required");
            }
            if (!phone.matches("[0-9]{10}")) {
                throw fail(422, "Enter a valid 10 digit phone number");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw fail(422, "Enter a valid email id");
            }
            if (pin == null) {
                throw fail(422, "The PIN must be 1 to 9 digits");
            }
            if (s.findPatient(phone) != null || s.findPatient(email) != null) {
                throw fail(422, "This phone number or email is already registered");
            }
            JSONObject w = new JSONObject();
            w.put("id", s.nextId("patients"));
            w.put("fname", name).put("email", email).put("phone", phone).put("dob", "").put("gender", 0).put("blood_group", "");
            w.put("registervia", "apk").put("lang_preference", 0);
            w.put("guardian_id", head(p)).put("relationship", relationship);
            s.table("patients").add(w);
            s.table("ward_pins").add(new JSONObject().put("id", w.getInt("id")).put("pin", pin));
            return response(new JSONObject().put("id", w.getInt("id")).put("fname", name).put("relationship", relationship));
        });

        s.route("getPastReminders", r -> {
            JSONObject p = r.patient();
            LocalDateTime now = LocalDateTime.now();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject rem : reminders(s, p, now)) {
                if (!at(rem).isAfter(now) && rem.getInt("captured") == 0) {
                    out.add(0, row(s, rem, r.lang()));
                }
            }
            return response(new JSONArray(out));
        });
        s.route("getUpcomingReminders", r -> {
            JSONObject p = r.patient();
            LocalDateTime now = LocalDateTime.now();
            JSONArray out = new JSONArray();
            for (JSONObject rem : reminders(s, p, now)) {
                if (at(rem).isAfter(now) && rem.getInt("captured") == 0) {
                    out.put(row(s, rem, r.lang()));
                }
            }
            return response(out);
        });
        s.route("getReminderSummary", r -> {
            JSONObject p = r.patient();
            LocalDateTime now = LocalDateTime.now();
            reminders(s, p, now);
            JSONArray out = new JSONArray();
            for (JSONObject task : tasks(s, p)) {
                int[] counts = new int[3];
                for (JSONObject rem : s.table("reminders")) {
                    if (rem.getInt("record_id") == task.getInt("id") && (rem.getInt("captured") != 0 || !at(rem).isAfter(now))) {
                        counts[rem.getInt("captured")]++;
                    }
                }
                JSONObject doctor = byId(s.seedList("doctors"), task.getInt("doctor_id"));
                out.put(new JSONObject().put("task", value(s, task, 1)).put("createbyname", doctor != null ? doctor.getString("fname") : p.optString("fname"))
                        .put("unAttended", counts[0]).put("notCompleted", counts[2]).put("completed", counts[1]).put("type", repeatText(s, task)));
            }
            return response(out);
        });
        s.route("updateReminder", r -> {
            JSONObject p = r.patient();
            int captured = r.intParam("captured", -1);
            if (captured != 1 && captured != 2) {
                throw fail(400, "captured must be 1 (done) or 2 (missed)");
            }
            JSONObject rem = byId(s.table("reminders"), r.intParam("aid", 0));
            if (rem == null || ownTask(s, p, rem.getInt("record_id")) == null) {
                throw fail(400, "Unknown reminder");
            }
            rem.put("captured", captured);
            return response(1);
        });
    }

    /** The family's head: the guardian of a ward, else the patient itself. */
    private static int head(JSONObject p) throws Exception {
        return p.optInt("guardian_id", 0) != 0 ? p.getInt("guardian_id") : p.getInt("id");
    }

    /** A PIN's digits without leading zeros (the app sends a ward's PIN as a number), or null. */
    private static String digits(String pin) {
        return pin != null && pin.matches("[0-9]{1,9}") ? String.valueOf(Integer.parseInt(pin)) : null;
    }

    // ---------------------------------------------------------------- reminders

    /** The patient's task records, oldest first. */
    private static List<JSONObject> tasks(BackendServer s, JSONObject p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : s.table("records")) {
            if (rec.getInt("patient_id") == p.getInt("id") && rec.getString("catid").equals(TASK)) {
                out.add(rec);
            }
        }
        return out;
    }

    private static JSONObject ownTask(BackendServer s, JSONObject p, int recordId) throws Exception {
        return byId(tasks(s, p), recordId);
    }

    /** The task form's field ids of a type, in form order (the parts of "Repeat" included). */
    private static List<String> fieldIds(BackendServer s, int type) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject f : s.seedList("record_categories")) {
            if (String.valueOf(f.getInt("id")).equals(TASK)) {
                for (JSONObject field : BackendServer.list(f.getJSONArray("fields"))) {
                    for (JSONObject part : field.has("parts") ? BackendServer.list(field.getJSONArray("parts")) : List.of(field)) {
                        if (part.optInt("type") == type) {
                            ids.add(String.valueOf(part.get("id")));
                        }
                    }
                }
            }
        }
        return ids;
    }

    /** The task's first value in a field of the type, or "". */
    private static String value(BackendServer s, JSONObject task, int type) throws Exception {
        for (String id : fieldIds(s, type)) {
            String v = task.getJSONObject("values").optString(id).trim();
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** The repeat unit that a dropdown of the task names, or null for a task done once ("One Time"). */
    private static ChronoUnit unit(BackendServer s, JSONObject task) throws Exception {
        ChronoUnit unit = null;
        for (String id : fieldIds(s, 4)) {
            String v = task.getJSONObject("values").optString(id).trim().toLowerCase(Locale.ROOT);
            if (v.equals("one time")) {
                return null;
            }
            ChronoUnit u = v.startsWith("minute") ? ChronoUnit.MINUTES : v.startsWith("hour") ? ChronoUnit.HOURS
                    : v.startsWith("da") ? ChronoUnit.DAYS : v.startsWith("week") ? ChronoUnit.WEEKS : v.startsWith("month") ? ChronoUnit.MONTHS : null;
            unit = unit == null ? u : unit;
        }
        return unit;
    }

    /** How many units lie between a repeating task's occurrences: its number field, at least 1. */
    private static int every(BackendServer s, JSONObject task) throws Exception {
        String v = value(s, task, 3);
        return v.matches("[0-9]{1,4}") && Integer.parseInt(v) > 0 ? Integer.parseInt(v) : 1;
    }

    private static String repeatText(BackendServer s, JSONObject task) throws Exception {
        ChronoUnit unit = unit(s, task);
        if (unit == null) {
            return "Once";
        }
        String name = unit.toString().toLowerCase(Locale.ROOT);
        int n = every(s, task);
        return "Every " + (n == 1 ? name.substring(0, name.length() - 1) : n + " " + name);
    }

    /** A date as the app sends it (dd-MM-yyyy) or as ISO; null when it is neither. */
    private static LocalDate date(String v) {
        for (String pattern : new String[]{"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try {
                return LocalDate.parse(v, DateTimeFormatter.ofPattern(pattern));
            } catch (Exception e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * The times at which the task is due, from its start date and time (its first date and time
     * fields), repeated until its end (the second ones), if any: the last PAST_SHOWN that are due
     * and the upcoming ones (up to UPCOMING_DAYS ahead, at least the next one, at most UPCOMING_SHOWN).
     */
    private static List<LocalDateTime> occurrences(BackendServer s, JSONObject task, LocalDateTime now) throws Exception {
        List<LocalDateTime> out = new ArrayList<>();
        List<String> dates = fieldIds(s, 8);
        List<String> times = fieldIds(s, 12);
        LocalDateTime start = at(task, dates, times, 0, LocalTime.of(9, 0));
        if (start == null) {
            return out;
        }
        LocalDateTime end = at(task, dates, times, 1, LocalTime.MAX);
        ChronoUnit unit = unit(s, task);
        int every = every(s, task);
        LocalDateTime t = start;
        if (unit != null && start.isBefore(now)) {
            t = start.plus(Math.max(0, unit.between(start, now) / every - PAST_SHOWN + 1) * every, unit);
        }
        LocalDateTime horizon = now.plusDays(UPCOMING_DAYS);
        int upcoming = 0;
        for (; (end == null || !t.isAfter(end)) && upcoming < UPCOMING_SHOWN; t = t.plus(every, unit)) {
            if (t.isAfter(now) && upcoming++ > 0 && t.isAfter(horizon)) {
                break;
            }
            out.add(t);
            if (unit == null) {
                break;
            }
        }
        return out;
    }

    /** The task's i-th date with the i-th time (or the given time); null without that date. */
    private static LocalDateTime at(JSONObject task, List<String> dates, List<String> times, int i, LocalTime time) throws Exception {
        JSONObject values = task.getJSONObject("values");
        LocalDate day = dates.size() > i ? date(values.optString(dates.get(i)).trim()) : null;
        try {
            time = LocalTime.parse(values.optString(times.size() > i ? times.get(i) : "").trim());
        } catch (Exception e) {
            // no time given
        }
        return day == null ? null : LocalDateTime.of(day, time);
    }

    /** The patient's reminders, in time order: every due occurrence of their tasks and the upcoming ones. */
    private static List<JSONObject> reminders(BackendServer s, JSONObject p, LocalDateTime now) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject task : tasks(s, p)) {
            for (LocalDateTime t : occurrences(s, task, now)) {
                String date = t.toLocalDate().toString();
                String time = t.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
                JSONObject rem = null;
                for (JSONObject row : s.table("reminders")) {
                    if (row.getInt("record_id") == task.getInt("id") && row.getString("date").equals(date) && row.getString("time").equals(time)) {
                        rem = row;
                    }
                }
                if (rem == null) {
                    rem = new JSONObject().put("id", s.nextId("reminders")).put("record_id", task.getInt("id"))
                            .put("date", date).put("time", time).put("captured", 0);
                    s.table("reminders").add(rem);
                }
                out.add(rem);
            }
        }
        out.sort(Comparator.comparing(rem -> rem.optString("date") + " " + rem.optString("time")));
        return out;
    }

    private static LocalDateTime at(JSONObject rem) throws Exception {
        return LocalDateTime.of(LocalDate.parse(rem.getString("date")), LocalTime.parse(rem.getString("time")));
    }

    private static JSONObject row(BackendServer s, JSONObject rem, String lang) throws Exception {
        JSONObject task = byId(s.table("records"), rem.getInt("record_id"));
        JSONObject category = byId(s.seedList("record_categories"), Integer.parseInt(TASK));
        return new JSONObject().put("id", rem.getInt("id")).put("reminder_msg", value(s, task, 1))
                .put("reminder_date", rem.getString("date")).put("reminder_time", rem.getString("time"))
                .put("record_category", text(category.get("name"), lang));
    }
}
