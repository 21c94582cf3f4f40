package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.fail;
import static backend.BackendServer.fileUrl;
import static backend.BackendServer.response;
import static backend.BackendServer.text;

/**
 * Backend stand-in routes of the article library (seed "articles"; an external video's title
 * comes from seed "youtube_videos", the stand-in for the video site's snippet lookup) and of the
 * health metrics' history, read from RecordRoutes' table "records". Owns no table. Also
 * serves the library's seed files (docs/..., videos/...) as placeholders made here: a one-page PDF
 * showing the article's title, and a bare MP4 header for a video.
 */
final class HealthRoutes {

    private HealthRoutes() {
    }

    static void register(BackendServer s) {
        s.route("getArticleLibrary", r -> {
            r.patient();
            String lang = r.lang();
            String search = r.param("search", "").trim().toLowerCase(Locale.ROOT);
            int perPage = r.intParam("per_page", 10);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject a : s.seedList("articles")) {
                String haystack = (text(a.get("content_title"), lang) + " " + text(a.get("content_desc"), lang) + " "
                        + a.getString("user")).toLowerCase(Locale.ROOT);
                if (haystack.contains(search)) {
                    found.add(a);
                }
            }
            found.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
            JSONArray data = new JSONArray();
            for (JSONObject a : found.subList(0, Math.min(Math.max(perPage, 0), found.size()))) {
                data.put(article(a, lang));
            }
            return response(new JSONObject().put("getArticle", new JSONObject().put("data", data).put("total", found.size())));
        });
        s.route("getArticleContent", r -> {
            JSONObject a = BackendServer.byId(s.seedList("articles"), r.intParam("conId", 0));
            if (a == null) {
                throw fail(404, "No article with id " + r.param("conId"));
            }
            return response(article(a, r.lang()));
        });
        s.route("getYouTubeInfo", r -> {
            String id = r.param("id", "");
            JSONArray items = new JSONArray();
            for (JSONObject v : s.seedList("youtube_videos")) {
                if (v.getString("id").equals(id)) {
                    items.put(new JSONObject().put("id", id).put("snippet", new JSONObject().put("title", v.getString("title"))));
                }
            }
            return new JSONObject().put("items", items);
        });
        s.route("getHealthMetricDetails", r -> metricDetails(s, r));
    }

    /** An article as the list and the reader read it; "url" is where an uploaded video plays from. */
    private static JSONObject article(JSONObject a, String lang) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", a.getInt("id"));
        o.put("doctor_id", a.getInt("doctor_id"));
        o.put("user", a.getString("user"));
        o.put("content_title", text(a.get("content_title"), lang));
        o.put("content_desc", text(a.get("content_desc"), lang));
        o.put("content_type", a.getString("content_type"));
        o.put("source", a.getString("source"));
        o.put("header_img", a.getString("header_img"));
        o.put("content_value", text(a.get("content_value"), lang));
        o.put("content_path", a.getString("content_path"));
        o.put("url", a.getString("content_path").isEmpty() ? "" : fileUrl(a.getString("content_path")));
        o.put("duration", a.getString("duration"));
        o.put("updated_at", a.getString("updated_at"));
        return o;
    }

    /**
     * The signed-in patient's own records of one health metric (category 48 BMI, 49 BMR), newest
     * first, each with its values under their field ids, and the largest of the metric's values
     * (field 450 or 451) that the graph scales its bars to.
     */
    private static JSONObject metricDetails(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject p = r.patient();
        String category = String.valueOf(r.intParam("record_category_id", 0));
        String valueKey = category.equals("48") ? "450" : "451";
        JSONArray records = new JSONArray();
        double max = 0;
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject rec : s.table("records")) {
            if (rec.getInt("patient_id") == p.getInt("id") && rec.getInt("doctor_id") == 0 && rec.getString("catid").equals(category)) {
                mine.add(0, rec);
            }
        }
        for (JSONObject rec : mine) {
            JSONObject o = new JSONObject(rec.getJSONObject("values").toString());
            o.put("record_id", rec.getInt("id"));
            o.put("created_at", new JSONObject().put("date", rec.getString("created_at") + ".000000"));
            records.put(o);
            try {
                max = Math.max(max, Double.parseDouble(o.optString(valueKey)));
            } catch (NumberFormatException e) {
                // a record without this metric's value has no bar
            }
        }
        return response(new JSONObject().put("maxVal", max).put("records", records));
    }

    /** The placeholder for a file that a seed article names; 404 for any other path. */
    static BackendServer.Reply libraryFile(BackendServer s, String path) {
        for (JSONObject a : s.seedList("articles")) {
            if (path.equals(a.optString("content_path")) || path.equals(a.optString("content_value"))) {
                if (path.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                    return new BackendServer.Reply(200, "application/pdf", pdf(text(a.opt("content_title"), "en")));
                }
                // an ISO media "ftyp" box: the header of an MP4 file, with no tracks to play
                byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                return new BackendServer.Reply(200, "video/mp4", mp4);
            }
        }
        throw fail(404, "No such file: " + path);
    }

    /** A one-page PDF with the title as its only line. */
    static byte[] pdf(String title) {
        String line = title.replaceAll("[^\\x20-\\x7e]|[()\\\\]", "");
        String stream = "BT /F1 18 Tf 72 720 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
