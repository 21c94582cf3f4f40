/*
 * The register method binds each route name to a handler on the given server. The booking handlers
 * build a Product from the seeded doctors, check the requested start against the schedule and the
 * rows already in the appointments table, and store a new row. The payment routes later find that
 * row by patient and invoice number and mark it paid, cancelled or failed.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.response;
import static backend.BackendServer.text;

/**
 * Backend stand-in routes of doctors and booking: interface categories, doctor lists, free slots,
 * booking rules, coupons, bookings and their payment results, the patient's appointments (list,
 * cancel, reschedule, video session) and the instant video call.
 *
 * Tables owned here:
 * - "appointments": one row per booking (video, chat, clinic or instant): id, patient_id,
 *   doctor_id, product_id, service_id, saas_id (the schedule id, "" without one), kind
 *   ("video", "chat", "clinic", "instant"), start and end ("yyyy-MM-dd HH:mm:ss"), price,
 *   discount, net_amount, coupon, invoice_no, payment ("free", "at_clinic", "pending", "paid",
 *   "cancelled", "failed"), approval ("0"/"1"), cancel_reason and cancelled_by ("0" when not
 *   cancelled). A chat subscription is a row of kind "chat". Only free, paid and at-clinic rows
 *   are booked; a pending row holds its slot until its payment is reported cancelled or failed.
 * - "coupon_uses": code, patient_id (each coupon once per patient).
 * - "instant_calls": id, kookoo_id, doctor_id, patient_id, started (epoch ms), status: "0"
 *   ringing, "1" accepted by the doctor, "2" declined or not answered within a minute, "3"
 *   accepted by the patient, "4" rejected by the patient, "5" booked. The doctor answers from the
 *   doctor's app, which is not part of this project: nothing here sets "1" or "2" by the doctor.
 * - "payment_reports", "error_reports": the cancel/failure reports and failed booking data sent.
 *
 * An appointment is active while it is not cancelled and has not ended yet (so that a running
 * consultation can still be joined), past otherwise. Seed data: "booking" (rules, coupons,
 * payment gateways, external video links, request timeout, video key).
 */
final class DoctorRoutes {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DoctorRoutes() {
    }

    /** A doctor's bookable service: kind is video, chat, instant or clinic. */
    static final class Product {
        final JSONObject doctor;
        final JSONObject service;
        final String kind;

        Product(JSONObject doctor, JSONObject service, String kind) {
            this.doctor = doctor;
            this.service = service;
            this.kind = kind;
        }

        boolean slotted() {
            return kind.equals("video") || kind.equals("clinic");
        }
    }

    static void register(BackendServer s) {
        s.route("interfaceCategory", r -> {
            JSONArray doctors = new JSONArray();
            for (JSONObject d : s.seedList("doctors")) {
                doctors.put(StartRoutes.doctorUser(s, d, r.lang()));
            }
            return response(new JSONObject().put("interfaceCategories", new JSONArray(s.seed.getJSONArray("interface_categories").toString()))
                    .put("doctors", doctors));
        });
        s.route("getDocList", r -> docList(s, r));
        s.route("getFreeSlots", r -> {
            Product prod = schedule(s, r.param("doctor_id", ""), r.require("id"));
            if (prod == null) {
                throw fail(404, "No schedule with id " + r.param("id"));
            }
            return response(new JSONObject().put("slots", new JSONArray().put(freeSlots(s, prod, stamp(r.param("from", "")), 0))));
        });
        s.route("getRules", r -> rules(s, r));
        s.route("getRequestTimeout", r -> response(new JSONArray().put(new JSONObject()
                .put("timeout_value", booking(s).getInt("request_timeout_ms")))));
        s.route("applyCoupon", r -> {
            JSONObject p = r.patient();
            Product prod = product(s, r.require("prodId"));
            if (prod == null) {
                throw fail(400, "Unknown service");
            }
            return response(couponValue(s, p, r.require("couponCode"), prod));
        });
        s.route("bookAppointment", r -> book(s, r, false));
        s.route("bookClinicAppointment", r -> book(s, r, true));
        s.route("paymentSuccess", r -> {
            JSONObject p = r.patient();
            JSONObject request = r.json().optJSONObject("requestData");
            JSONObject a = pending(s, p, request == null ? null : request.optString("invoice_no"), "pending");
            JSONObject data = r.json().optJSONObject("dataReceived");
            JSONObject result = data == null ? new JSONObject() : data.has("result") ? data.getJSONObject("result") : data;
            if (!result.optString("status").equalsIgnoreCase("success") || !result.optString("txnid").equals(a.getString("invoice_no"))) {
                throw fail(400, "The payment did not succeed");
            }
            a.put("payment", "paid");
            useCoupon(s, a);
            return response("success");
        });
        s.route("paymentCancel", r -> paymentEnded(s, r, "cancelled"));
        s.route("paymentFailure", r -> paymentEnded(s, r, "failed"));
        s.route("sendErrorEmail", r -> {
            s.table("error_reports").add(new JSONObject().put("id", s.nextId("error_reports")).put("data", r.json()));
            return response("success");
        });

        s.route("getAppointmentList", r -> appointmentList(s, r));
        s.route("cancelAppointment", r -> {
            JSONObject p = r.patient();
            JSONObject a = ownAppointment(s, p, r.intParam("appId", 0));
            if (!a.getString("cancel_reason").equals("0")) {
                throw fail(400, "This appointment is already cancelled");
            }
            if (!stamp(a.getString("start")).isAfter(LocalDateTime.now())) {
                throw fail(400, "A past appointment cannot be cancelled");
            }
            a.put("cancel_reason", r.param("cancel", "5")).put("cancelled_by", String.valueOf(p.getInt("id")));
            return response("success");
        });
        s.route("rescheduleAppointment", r -> {
            JSONObject p = r.patient();
            JSONObject a = ownAppointment(s, p, r.intParam("appId", 0));
            if (!a.getString("cancel_reason").equals("0") || !stamp(a.getString("start")).isAfter(LocalDateTime.now())) {
                throw fail(400, "Only an upcoming appointment can be rescheduled");
            }
            Product prod = product(s, a.getString("product_id"));
            if (!prod.slotted() || !a.getString("saas_id").equals(r.param("supId"))) {
                throw fail(400, "This appointment cannot be moved to that slot");
            }
            LocalDateTime start = stamp(r.require("startSlot"));
            checkFreeSlot(s, prod, start, a.getInt("id"));
            a.put("start", STAMP.format(start)).put("end", STAMP.format(start.plusMinutes(slotMinutes(prod))));
            return response(new JSONObject().put("id", a.getInt("id")).put("start", a.getString("start")));
        });
        s.route("getVideoSession", r -> {
            JSONObject p = r.patient();
            JSONObject a = ownAppointment(s, p, parseInt(r.part(0)));
            if (!(a.getString("kind").equals("video") || a.getString("kind").equals("instant")) || !a.getString("cancel_reason").equals("0")) {
                throw fail(400, "This appointment has no video consultation");
            }
            if (!a.has("session_token")) {
                a.put("session_token", BackendServer.hex(s.randomBytes(16)));
            }
            return response(new JSONObject().put("api_key", booking(s).getString("video_api_key"))
                    .put("session_id", "session-" + a.getInt("id")).put("token", a.getString("session_token"))
                    .put("doctor_name", doctor(s, a.getInt("doctor_id")).getString("fname")));
        });

        s.route("instantVideoCheckDocAvailability", r -> {
            JSONObject d = doctor(s, r.intParam("id", 0));
            boolean available = d != null && d.getJSONObject("services").has("instant_video") && busyCall(s, d.getInt("id")) == null;
            return response(new JSONObject().put("status", available ? 1 : 0));
        });
        s.route("instantVDocResponse", r -> {
            JSONObject p = r.patient();
            JSONObject d = doctor(s, r.intParam("doctorId", 0));
            if (d == null || !d.getJSONObject("services").has("instant_video")) {
                throw fail(400, "This specialist offers no instant video consultation");
            }
            if (busyCall(s, d.getInt("id")) != null) {
                throw fail(400, "The specialist is on another call");
            }
            int id = s.nextId("instant_calls");
            JSONObject call = new JSONObject().put("id", id).put("kookoo_id", "KK" + (100000 + id)).put("doctor_id", d.getInt("id"))
                    .put("patient_id", p.getInt("id")).put("started", System.currentTimeMillis()).put("status", "0");
            s.table("instant_calls").add(call);
            return response(call.getString("kookoo_id"));
        });
        s.route("instantVKookooValue", r -> response(call(s, r.require("kookooId")).getString("status")));
        s.route("instantVSendKookoValue", r -> {
            JSONObject p = r.patient();
            JSONObject call = call(s, r.require("kookooId"));
            if (call.getInt("patient_id") != p.getInt("id")) {
                throw fail(404, "No such call");
            }
            String action = r.part(0) == null ? "" : r.part(0);
            if (action.equals("accept-by-patient") && call.getString("status").equals("1")) {
                call.put("status", "3");
            } else if (action.equals("reject-by-patient") && call.getString("status").matches("[01]")) {
                call.put("status", "4");
            } else {
                throw fail(400, "The call cannot be " + action.replace("-by-patient", "ed") + " now");
            }
            return response("1");
        });
    }

    static JSONObject booking(BackendServer s) {
        return s.seed.optJSONObject("booking");
    }

    static JSONObject doctor(BackendServer s, int id) {
        return BackendServer.byId(s.seedList("doctors"), id);
    }

    static boolean contains(JSONArray ids, int id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    static LocalDateTime stamp(String value) {
        try {
            return LocalDateTime.parse(value.trim(), STAMP);
        } catch (DateTimeParseException | NullPointerException e) {
            throw fail(400, "Invalid date and time: " + value);
        }
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Product> products(BackendServer s) throws Exception {
        List<Product> out = new ArrayList<>();
        for (JSONObject d : s.seedList("doctors")) {
            JSONObject sv = d.getJSONObject("services");
            if (sv.has("video")) {
                out.add(new Product(d, sv.getJSONObject("video"), "video"));
            }
            if (sv.has("chat")) {
                out.add(new Product(d, sv.getJSONObject("chat"), "chat"));
            }
            if (sv.has("instant_video")) {
                out.add(new Product(d, sv.getJSONObject("instant_video"), "instant"));
            }
            for (JSONObject c : BackendServer.list(sv.optJSONArray("clinics"))) {
                out.add(new Product(d, c, "clinic"));
            }
        }
        return out;
    }

    static Product product(BackendServer s, String prodId) throws Exception {
        for (Product p : products(s)) {
            if (String.valueOf(p.service.getInt("id")).equals(prodId == null ? "" : prodId.trim())) {
                return p;
            }
        }
        return null;
    }

    /** The slotted service with this schedule id, of the given doctor when one is named. */
    static Product schedule(BackendServer s, String doctorId, String scheduleId) throws Exception {
        for (Product p : products(s)) {
            if (p.slotted() && String.valueOf(p.service.getInt("schedule_id")).equals(scheduleId)
                    && (doctorId.isEmpty() || String.valueOf(p.doctor.getInt("id")).equals(doctorId))) {
                return p;
            }
        }
        return null;
    }

    static int slotMinutes(Product prod) throws Exception {
        return prod.service.getJSONObject("slots").getInt("minutes");
    }

    /** The first moment a slot of this service may start: now plus its advance notice. */
    static LocalDateTime earliest(Product prod) {
        return LocalDateTime.now().plusMinutes(prod.service.optInt("advance_notice_in_mins", 0));
    }

    /** The slot starts of the service's schedule on one day. */
    static List<LocalDateTime> daySlots(Product prod, LocalDate day) throws Exception {
        List<LocalDateTime> out = new ArrayList<>();
        JSONObject slots = prod.service.getJSONObject("slots");
        JSONArray days = slots.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            if (days.getInt(i) == day.getDayOfWeek().getValue()) {
                LocalDateTime t = day.atTime(LocalTime.parse(slots.getString("from")));
                LocalDateTime to = day.atTime(LocalTime.parse(slots.getString("to")));
                for (; !t.plusMinutes(slots.getInt("minutes")).isAfter(to); t = t.plusMinutes(slots.getInt("minutes"))) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Whether a booking other than exceptId holds this slot. */
    static boolean taken(BackendServer s, Product prod, LocalDateTime start, int exceptId) throws Exception {
        for (JSONObject a : s.table("appointments")) {
            if (a.getInt("id") != exceptId && a.getString("saas_id").equals(String.valueOf(prod.service.getInt("schedule_id")))
                    && a.getString("start").equals(STAMP.format(start)) && holdsSlot(a)) {
                return true;
            }
        }
        return false;
    }

    static boolean holdsSlot(JSONObject a) {
        return a.optString("cancel_reason").equals("0") && a.optString("payment").matches("free|at_clinic|pending|paid");
    }

    /** The free slots of the first day from {@code from} on (within 60 days) that has any. */
    static JSONArray freeSlots(BackendServer s, Product prod, LocalDateTime from, int exceptId) throws Exception {
        LocalDateTime earliest = from.isAfter(earliest(prod)) ? from : earliest(prod);
        for (LocalDate day = earliest.toLocalDate(); day.isBefore(earliest.toLocalDate().plusDays(60)); day = day.plusDays(1)) {
            JSONArray out = new JSONArray();
            for (LocalDateTime t : daySlots(prod, day)) {
                if (!t.isBefore(earliest) && !taken(s, prod, t, exceptId)) {
                    out.put(new JSONObject().put("start", STAMP.format(t)).put("finish", STAMP.format(t.plusMinutes(slotMinutes(prod))))
                            .put("sdate", day.toString()));
                }
            }
            if (out.length() > 0) {
                return out;
            }
        }
        return new JSONArray();
    }

    static void checkFreeSlot(BackendServer s, Product prod, LocalDateTime start, int exceptId) throws Exception {
        if (start.isBefore(earliest(prod)) || !daySlots(prod, start.toLocalDate()).contains(start)) {
            throw fail(400, "There is no slot at " + STAMP.format(start));
        }
        if (taken(s, prod, start, exceptId)) {
            throw fail(400, "The slot at " + STAMP.format(start) + " is no longer free");
        }
    }

    private static JSONObject docList(BackendServer s, BackendServer.Req r) throws Exception {
        int spec = r.intParam("id", 0);
        int category = r.intParam("interface_category_id", 0);
        JSONArray users = new JSONArray();
        JSONArray services = new JSONArray();
        for (JSONObject d : s.seedList("doctors")) {
            if (!contains(d.getJSONArray("specializations"), spec) || (category != 0 && d.getInt("interface_category_id") != category)) {
                continue;
            }
            JSONObject sv = d.getJSONObject("services");
            JSONArray serv = new JSONArray();
            for (Product p : products(s)) {
                String mode = p.kind.equals("video") ? "Video" : p.kind.equals("chat") ? "Chat" : p.kind.equals("clinic") ? "Clinic" : null;
                if (p.doctor.getInt("id") == d.getInt("id") && mode != null) {
                    serv.put(new JSONObject().put("mode", mode).put("interfaceDocPrice", String.valueOf(p.service.get("price"))));
                }
            }
            users.put(StartRoutes.doctorUser(s, d, r.lang()).put("serv", serv));
            services.put(new JSONObject().put("Video", sv.has("video") ? "1" : "0").put("Chat", sv.has("chat") ? "1" : "0")
                    .put("Clinic", sv.optJSONArray("clinics") != null && sv.getJSONArray("clinics").length() > 0 ? "1" : "0"));
        }
        return response(new JSONObject().put("user", users).put("services", services));
    }

    /** The rule text of a mode (1 video, 2 chat, 3 clinic, 4 instant) and type (1 how it works, 2 cancellation, 3 reschedule). */
    private static JSONObject rules(BackendServer s, BackendServer.Req r) throws Exception {
        int mode = r.intParam("mode", 0);
        int type = r.intParam("rule_type", 0);
        JSONObject found = null;
        for (JSONObject rule : BackendServer.list(booking(s).getJSONArray("rules"))) {
            if (rule.getInt("rule_type") == type && (rule.getInt("mode") == mode || (rule.getInt("mode") == 0 && found == null))) {
                found = rule;
            }
        }
        if (found == null) {
            throw fail(404, "No rules for mode " + mode + " and type " + type);
        }
        JSONArray policy = new JSONArray();
        for (int i = 0; found.has("cancel_policy") && i < found.getJSONArray("cancel_policy").length(); i++) {
            policy.put(text(found.getJSONArray("cancel_policy").get(i), r.lang()));
        }
        return response(new JSONObject().put("0", new JSONObject().put("rule_description", text(found.get("description"), r.lang())))
                .put("canclePolicy", policy));
    }

    /**
     * The coupon's answer as the confirmation screen reads it: the discount (at most the price),
     * 0 unknown, 2 expired, 3 not for this service, 4 already used by the patient, 5 used up.
     */
    static int couponValue(BackendServer s, JSONObject patient, String code, Product prod) throws Exception {
        JSONObject coupon = null;
        for (JSONObject c : BackendServer.list(booking(s).getJSONArray("coupons"))) {
            if (c.getString("code").equalsIgnoreCase(code.trim())) {
                coupon = c;
            }
        }
        if (coupon == null) {
            return 0;
        }
        if (LocalDate.parse(coupon.getString("expires")).isBefore(LocalDate.now())) {
            return 2;
        }
        JSONArray only = coupon.getJSONArray("products");
        if (only.length() > 0 && !contains(only, prod.service.getInt("id"))) {
            return 3;
        }
        for (JSONObject use : s.table("coupon_uses")) {
            if (use.getString("code").equals(coupon.getString("code")) && use.getInt("patient_id") == patient.getInt("id")) {
                return 4;
            }
        }
        if (coupon.getInt("uses") >= coupon.getInt("max_uses")) {
            return 5;
        }
        return Math.min(coupon.getInt("amount"), prod.service.getInt("price"));
    }

    private static void useCoupon(BackendServer s, JSONObject a) throws Exception {
        if (a.getString("coupon").isEmpty()) {
            return;
        }
        for (JSONObject c : BackendServer.list(booking(s).getJSONArray("coupons"))) {
            if (c.getString("code").equalsIgnoreCase(a.getString("coupon"))) {
                c.put("uses", c.getInt("uses") + 1);
                s.table("coupon_uses").add(new JSONObject().put("code", c.getString("code")).put("patient_id", a.getInt("patient_id")));
            }
        }
    }

    /** bookAppointment (video, chat, instant) and bookClinicAppointment: a free or at-clinic booking, or one pending payment. */
    private static JSONObject book(BackendServer s, BackendServer.Req r, boolean clinic) throws Exception {
        JSONObject p = r.patient();
        Product prod = product(s, r.require("prodId"));
        if (prod == null) {
            throw fail(400, "Unknown service");
        }
        if (clinic != prod.kind.equals("clinic")) {
            throw fail(400, clinic ? "This service is not a clinic visit" : "A clinic visit is booked as a clinic appointment");
        }
        LocalDateTime start = stamp(r.require("startSlot"));
        LocalDateTime end = start;
        String saasId = "";
        if (prod.slotted()) {
            saasId = String.valueOf(prod.service.getInt("schedule_id"));
            // The assistant's service rows book without a supId: the service's own schedule.
            if (!saasId.equals(r.param("supId", saasId))) {
                throw fail(400, "The slot does not belong to this service");
            }
            checkFreeSlot(s, prod, start, 0);
            end = start.plusMinutes(slotMinutes(prod));
        } else if (prod.kind.equals("instant")) {
            JSONObject call = null;
            for (JSONObject c : s.table("instant_calls")) {
                if (c.getInt("patient_id") == p.getInt("id") && c.getInt("doctor_id") == prod.doctor.getInt("id") && c.getString("status").equals("3")) {
                    call = c;
                }
            }
            if (call == null) {
                throw fail(400, "The specialist has not accepted an instant call");
            }
            call.put("status", "5");
            end = start.plusMinutes(prod.service.getInt("mins_per_use"));
        }
        String code = r.param("ccode", "0").trim();
        int discount = 0;
        if (!code.equals("0")) {
            discount = couponValue(s, p, code, prod);
            if (discount <= 0 || (discount >= 2 && discount <= 5)) {
                throw fail(400, "The coupon " + code + " cannot be used");
            }
        }
        int price = prod.service.getInt("price");
        int net = Math.max(0, price - discount);
        int id = s.nextId("appointments");
        JSONObject a = new JSONObject().put("id", id).put("patient_id", p.getInt("id")).put("doctor_id", prod.doctor.getInt("id"))
                .put("product_id", prod.service.getInt("id")).put("service_id", r.param("servId", "")).put("saas_id", saasId)
                .put("kind", prod.kind).put("start", STAMP.format(start)).put("end", STAMP.format(end))
                .put("price", price).put("discount", discount).put("net_amount", net).put("coupon", code.equals("0") ? "" : code)
                .put("invoice_no", r.param("invoice_no", "")).put("payment", clinic ? "at_clinic" : net == 0 ? "free" : "pending")
                .put("approval", clinic ? "1" : "0").put("cancel_reason", "0").put("cancelled_by", "0");
        s.table("appointments").add(a);
        if (!a.getString("payment").equals("pending")) {
            useCoupon(s, a);
            return response("success");
        }
        JSONObject gateway = null;
        for (JSONObject g : BackendServer.list(booking(s).getJSONArray("payment_gateways"))) {
            if (gateway == null || contains(g.getJSONArray("doctors"), prod.doctor.getInt("id"))) {
                gateway = g;
            }
        }
        a.put("gateway_id", gateway.getInt("id"));
        return response(new JSONObject().put("orderId", String.valueOf(id)).put("paymentGateway", new JSONObject()
                .put("id", gateway.getInt("id")).put("gateway_id", gateway.getString("gateway_id")).put("key", gateway.getString("key"))
                .put("salt", gateway.getString("salt")).put("merchant_id", gateway.getString("merchant_id"))));
    }

    /** The patient's booking of this invoice whose payment is in one of the states (a pattern, e.g. "pending"). */
    private static JSONObject pending(BackendServer s, JSONObject patient, String invoice, String states) throws Exception {
        for (JSONObject a : s.table("appointments")) {
            if (a.getInt("patient_id") == patient.getInt("id") && a.getString("payment").matches(states)
                    && !a.getString("invoice_no").isEmpty() && a.getString("invoice_no").equals(invoice)) {
                return a;
            }
        }
        throw fail(400, "No booking is waiting for this payment");
    }

    /**
     * paymentCancel and paymentFailure: the booking stays unpaid and its slot is freed. The app reports an unpaid
     * PayUmoney result as a failure, which also ends a booking that a cancel ended first.
     */
    private static JSONObject paymentEnded(BackendServer s, BackendServer.Req r, String outcome) throws Exception {
        JSONObject p = r.patient();
        JSONObject data = r.json().optJSONObject("dataReceived");
        JSONObject result = data == null ? new JSONObject() : data.has("result") ? data.getJSONObject("result") : data;
        s.table("payment_reports").add(new JSONObject().put("id", s.nextId("payment_reports")).put("outcome", outcome)
                .put("patient_id", p.getInt("id")).put("data", data == null ? JSONObject.NULL : data));
        pending(s, p, result.optString("txnid"), outcome.equals("failed") ? "pending|cancelled" : "pending").put("payment", outcome);
        return response("success");
    }

    private static JSONObject ownAppointment(BackendServer s, JSONObject patient, int id) throws Exception {
        JSONObject a = BackendServer.byId(s.table("appointments"), id);
        if (a == null || a.getInt("patient_id") != patient.getInt("id") || a.getString("kind").equals("chat") || !a.getString("payment").matches("free|at_clinic|paid")) {
            throw fail(404, "No appointment with id " + id);
        }
        return a;
    }

    private static JSONObject appointmentList(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject p = r.patient();
        boolean past = r.param("status", "active").equals("past");
        LocalDateTime now = LocalDateTime.now();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : s.table("appointments")) {
            if (a.getInt("patient_id") != p.getInt("id") || a.getString("kind").equals("chat") || !a.getString("payment").matches("free|at_clinic|paid")) {
                continue;
            }
            boolean ended = !a.getString("cancel_reason").equals("0") || !stamp(a.getString("end")).isAfter(now);
            if (ended == past) {
                rows.add(a);
            }
        }
        rows.sort((x, y) -> past ? y.optString("start").compareTo(x.optString("start")) : x.optString("start").compareTo(y.optString("start")));
        JSONArray data = new JSONArray();
        for (JSONObject a : rows) {
            Product prod = product(s, a.getString("product_id"));
            boolean clinic = prod.kind.equals("clinic");
            JSONObject external = null;
            for (JSONObject e : BackendServer.list(booking(s).getJSONArray("external_video"))) {
                if (e.getInt("doctor_id") == a.getInt("doctor_id")) {
                    external = e;
                }
            }
            data.put(new JSONObject().put("id", a.getInt("id")).put("doctor_id", a.getInt("doctor_id"))
                    .put("doctor_name", prod.doctor.getString("fname")).put("saas_id", a.getString("saas_id"))
                    .put("product_id", a.getInt("product_id")).put("type", clinic ? "Clinic Visit" : "Video Consult")
                    .put("type_text", clinic ? prod.service.getString("alias") : prod.kind.equals("instant") ? "Instant video consultation" : "")
                    .put("start", a.getString("start")).put("address", clinic ? prod.service.getString("address") : "")
                    .put("approval", a.getString("approval")).put("cancel_reason", a.getString("cancel_reason"))
                    .put("cancelled_by", a.getString("cancelled_by"))
                    .put("video_tool", external == null || clinic ? "1" : String.valueOf(external.getInt("video_tool")))
                    .put("join_external_video_url", external == null || clinic ? "" : external.getString("url"))
                    .put("join_video_click", external == null || clinic ? "0" : "1"));
        }
        return response(new JSONObject().put("data", data));
    }

    private static JSONObject call(BackendServer s, String kookooId) throws Exception {
        for (JSONObject c : s.table("instant_calls")) {
            if (c.getString("kookoo_id").equals(kookooId)) {
                if (c.getString("status").equals("0") && System.currentTimeMillis() - c.getLong("started") > 60000) {
                    c.put("status", "2");
                }
                return c;
            }
        }
        throw fail(404, "No such call");
    }

    /** The doctor's instant call that is ringing or accepted and not yet over, or null. */
    private static JSONObject busyCall(BackendServer s, int doctorId) throws Exception {
        for (JSONObject c : s.table("instant_calls")) {
            long age = System.currentTimeMillis() - c.getLong("started");
            if (c.getInt("doctor_id") == doctorId && ((c.getString("status").equals("0") && age <= 60000)
                    || (c.getString("status").matches("[135]") && age <= doctor(s, doctorId).getJSONObject("services")
                    .getJSONObject("instant_video").getInt("mins_per_use") * 60000L))) {
                return c;
            }
        }
        return null;
    }
}
