/*
 * Sends an HTTP request and parses the whole reply as a JSON array. makePOSTRequest sends a JSON
 * object as the body. makeHttpRequest URL-encodes a string map, either as a form body for POST or
 * as a query string for other methods. Both hand off to request, which opens the connection,
 * writes any body, reads the response in 4 KB chunks and parses it. No state is kept between
 * calls, and I/O and parse errors go to the caller.
 */
package com.solnovik.birlawhiteclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JSONParser {

    /**
     * The object's toString text becomes the body.
     */
    public JSONArray makePOSTRequest(String url, JSONObject params) throws IOException, JSONException {
        return request(url, "POST", "application/json", params.toString());
    }

    public JSONArray makeHttpRequest(String url, String method, HashMap<String, String> params) throws IOException, JSONException {
        // Pairs are joined by '&' with both sides UTF-8 percent-encoded, in the HashMap's
        // unspecified order; {a: "x y"} gives "a=x+y".
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Only the exact uppercase "POST" sends the pairs as a form body; any other method appends
        // them after '?' and sends no body, and an empty map leaves the URL unchanged.
        if (method.equals("POST")) {
            return request(url, method, "application/x-www-form-urlencoded", query.toString());
        }
        return request(query.length() > 0 ? url + "?" + query : url, method, null, null);
    }

    private JSONArray request(String url, String method, String contentType, String body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Timeouts are 15 s to connect and 30 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Output is enabled only when there is a body, and the UTF-8 charset is appended to
            // the given content type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // For an error status such as 404 or 500 this throws IOException, so an error reply is
            // never parsed.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The reply must be a JSON array at its top level; an object or an empty reply throws
            // JSONException.
            return new JSONArray(reply.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
