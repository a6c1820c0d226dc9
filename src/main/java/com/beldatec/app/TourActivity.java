package com.beldatec.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The Tournaments module - a native shell around assets/tour.html, exposing
 * a small bridge to the page as window.BNA.
 */
public class TourActivity extends Activity {

    private WebView web;
    private final Api api = new Api();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        // Url and key come from preferences, falling back to Api.URL0 and Api.KEY0.
        api.url = getSharedPreferences("beldatec", MODE_PRIVATE).getString("url", Api.URL0);
        api.key = getSharedPreferences("beldatec", MODE_PRIVATE).getString("key", Api.KEY0);
        setTitle("\uD83C\uDFC6 Tournaments");
        web = new WebView(this);
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        web.setWebViewClient(new AssetsOnly());

        // Token and ctx are captured once from the launching intent and are null when the extras
        // are absent.
        final String token = getIntent().getStringExtra("token");
        final String ctx = getIntent().getStringExtra("ctx");
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface public String ctx() { return ctx; }
            @JavascriptInterface public String lang() { return Tr.lang; }
            @JavascriptInterface public String i18n() {
                // Reads the whole asset in 8 KB chunks and decodes it as UTF-8; any failure hands
                // the page "".
                try (InputStream in = getAssets().open("i18n.txt")) {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    byte[] b = new byte[8192]; int n;
                    while ((n = in.read(b)) > 0) bo.write(b, 0, n);
                    return bo.toString("UTF-8");
                } catch (Exception e) { return ""; }
            }
            @JavascriptInterface public void toast(final String m) {
                // Bridge methods run on a WebView background thread, so UI work is posted to the
                // UI thread.
                runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(TourActivity.this,
                            Tr.t(m),
                            Toast.LENGTH_SHORT).show();
                }});
            }
            @JavascriptInterface public void back() {
                runOnUiThread(new Runnable() { public void run() { finish(); } });
            }
            /** Async RPC -> window.BN_CB(id, ok, json). */
            @JavascriptInterface public void rpc(String rpc, String body, final int id) {
                try {
                    JSONObject j = new JSONObject(body);
                    // The native token is added after parsing, so it overwrites any p_token the
                    // page supplied.
                    j.put("p_token", token);
                    api.rpc(rpc, j, new Api.Callback() {
                        @Override public void ok(String b) { reply(id, true, b); }
                        @Override public void fail(String e) { reply(id, false, e); }
                    });
                } catch (Exception e) { reply(id, false, String.valueOf(e.getMessage())); }
            }
            @JavascriptInterface public void shareImage(String b64, String caption) {
                try {
                    // Every share writes the same cache file, overwriting the previous image.
                    File f = new File(getCacheDir(), "tournament.png");
                    try (FileOutputStream fo = new FileOutputStream(f)) {
                        fo.write(Base64.decode(b64, Base64.DEFAULT));
                    }
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setType("image/png");
                    it.putExtra(Intent.EXTRA_STREAM, ImageProvider.uri("tournament.png"));
                    it.putExtra(Intent.EXTRA_TEXT, caption);
                    // The read grant lets the receiving app open the stream URI.
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    runOnUiThread(new Runnable() { public void run() {
                        startActivity(Intent.createChooser(it, "Share tournament card"));
                    }});
                } catch (Exception e) { toast("Could not share the image"); }
            }
        }, "BNA");

        web.loadUrl("file:///android_asset/tour.html");
        setContentView(web);
    }

    /** Keeps only the bundled pages in a WebView that holds a bridge; a link to anywhere else opens in the browser. */
    static final class AssetsOnly extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView v, String url) {
            // Returning false lets the WebView load bundled pages itself. Any other URL goes to
            // ACTION_VIEW and is blocked in the WebView by returning true, and when no app handles
            // it nothing happens.
            if (url.startsWith("file:///android_asset/")) return false;
            try { v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))); } catch (Exception ignored) {}
            return true;
        }
    }

    private void reply(final int id, final boolean ok, final String body) {
        // JSONObject.quote yields a quoted, escaped string literal. For example, id 7, ok true and
        // body {"a":1} become BN_CB(7,true,"{\"a\":1}"), and a null body is sent as "".
        final String js = "BN_CB(" + id + "," + ok + "," + JSONObject.quote(body == null ? "" : body) + ")";
        runOnUiThread(new Runnable() { public void run() {
            web.evaluateJavascript(js, null);
        }});
    }

    @Override public void onBackPressed() {
        // Inside a module modal, close the modal - not the whole screen.
        web.evaluateJavascript(
            "(document.getElementById('tmodal')||{}).id",
            new android.webkit.ValueCallback<String>() {
                // evaluateJavascript returns the result JSON-encoded, so the id arrives wrapped in
                // quotes; hence contains rather than equals. When no element exists, the result is
                // the string "null" and the activity finishes.
                public void onReceiveValue(String id) {
                    if (id != null && id.contains("tmodal"))
                        web.evaluateJavascript("document.getElementById('tmodal').remove()", null);
                    else finish();
                }
            });
    }
}
