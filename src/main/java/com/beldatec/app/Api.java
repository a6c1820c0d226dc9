package com.beldatec.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Supabase RPC over HTTP: POST {url}/rest/v1/rpc/{name} with the key as apikey and bearer. */
public class Api {
    static final String URL0 = "https://YOUR_PROJECT.supabase.co", KEY0 = "YOUR_SUPABASE_PUBLISHABLE_KEY";
    public String url = URL0, key = KEY0;

    public interface Callback { void ok(String body); void fail(String error); }

    /** false while url or key is still empty or the placeholder. */
    public boolean configured() {
        return url != null && key != null && !url.isEmpty() && !key.isEmpty()
                && !url.equals(URL0) && !key.equals(KEY0);
    }

    /** Blocking call: the response body, or an exception carrying the server's message. */
    public String rpcSync(String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.replaceAll("/+$", "") + "/rest/v1/rpc/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setConnectTimeout(15000); c.setReadTimeout(30000);
        c.setRequestProperty("apikey", key);
        c.setRequestProperty("Authorization", "Bearer " + key);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        int code = c.getResponseCode();
        String out = read(code >= 400 ? c.getErrorStream() : c.getInputStream());
        if (code >= 400) {
            String msg = out;
            try { msg = new JSONObject(out).optString("message", out); } catch (Exception ignored) {}
            throw new Exception(msg.isEmpty() ? "HTTP " + code : msg);
        }
        return out;
    }

    /** rpcSync on a worker thread; the callback runs on that thread. */
    public void rpc(String name, JSONObject body, Callback cb) {
        new Thread(() -> {
            String out;
            try { out = rpcSync(name, body); }
            catch (Exception e) { cb.fail(String.valueOf(e.getMessage())); return; }
            cb.ok(out);
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        try (InputStream i = in) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[8192]; int n;
            while ((n = i.read(b)) > 0) bo.write(b, 0, n);
            return bo.toString("UTF-8");
        }
    }
}
