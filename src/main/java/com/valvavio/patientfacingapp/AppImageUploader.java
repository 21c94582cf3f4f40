/*
 * Builds a whole multipart body in memory and hands it to Volley, which sends it to the URL given
 * at construction. getBody writes every text part from getParams first, then every file part from
 * getByteData. Each part opens with the shared boundary, and a final delimiter closes the body.
 * getBodyContentType announces the same boundary so the server can split the parts. Any response
 * Volley delivers as a success is passed unparsed to the listener.
 */
package com.valvavio.patientfacingapp;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request that posts multipart/form-data: getParams() become text parts and getByteData()
 * file parts. The listener gets the raw response.
 */
public class AppImageUploader extends Request<NetworkResponse> {
    /**
     * Fixed when the request is made, so getBodyContentType and getBody always use the same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public AppImageUploader(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts to send, by form field name. Subclasses override it; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // With params {a=b} and no files, the body is "--" and the boundary, CRLF, the
                    // name="a" header, a blank line, "b", CRLF, and then the closing line of "--",
                    // the boundary and "--".
                    writeText(body, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // Every file part is labelled application/octet-stream whatever its file name;
                    // the CRLF after the bytes ends the part before the next boundary.
                    writeText(body, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n");
                    body.write(part.getContent());
                    writeText(body, "\r\n");
                }
            }
            writeText(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // On an IOException the body keeps the bytes written so far and is still returned.
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Volley calls this only for responses it counts as successful; the cache entry comes from
        // the response headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name and bytes.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
