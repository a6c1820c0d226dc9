/*
 * Shows the bundled map.html in a WebView above a status line and Cancel / Use buttons. The page
 * reports a chosen spot through the bridge method `pin`, which stores the coordinates and name and
 * enables Use. Use returns RESULT_OK with "lat", "lng" and "name" extras, and Cancel returns
 * RESULT_CANCELED. A starting position from the launching intent is handed to the page in the URL
 * fragment.
 */
package com.beldatec.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/** WebView based map picker. The page reports the chosen spot back
 *  through a JS bridge ("Android".pin). */
public class MapActivity extends Activity {
    /**
     * Stay NaN until the page calls `pin`; Use stays disabled until then, so it cannot return
     * them.
     */
    private double lat = Double.NaN, lng = Double.NaN;
    private String name = "";
    private TextView info;
    private Button use;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("Pin the location");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        WebView web = new WebView(this);
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setUserAgentString(ws.getUserAgentString() + " Beenatna/5.4.1");
        web.setWebViewClient(new TourActivity.AssetsOnly());
        // Bridge methods are invoked off the UI thread, so the field and view updates are posted
        // with runOnUiThread.
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void pin(double la, double ln, String nm) {
                runOnUiThread(() -> {
                    lat = la; lng = ln;
                    // A null or empty name keeps the last non-empty name.
                    if (nm != null && !nm.isEmpty()) name = nm;
                    info.setText((name.isEmpty() ? "" : name + "\n")
                            + String.format(Locale.US, "%.5f, %.5f", la, ln));
                    use.setEnabled(true);
                    use.setAlpha(1f);
                });
            }
        }, "Android");

        Intent it = getIntent();
        double initLat = it.getDoubleExtra("lat", Double.NaN);
        double initLng = it.getDoubleExtra("lng", Double.NaN);
        String initName = it.getStringExtra("name");
        String hash = "";
        // The fragment is added only when both coordinates are present, e.g. 24.5, 46.7 and "Court
        // 1" give "#24.5,46.7,Court%201".
        if (!Double.isNaN(initLat) && !Double.isNaN(initLng))
            hash = "#" + initLat + "," + initLng + "," + Uri.encode(initName == null ? "" : initName);
        web.loadUrl("file:///android_asset/map.html" + hash);
        // Zero height with weight 1 lets the WebView fill the space left by the status line and
        // button bar.
        root.addView(web, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        info = new TextView(this);
        info.setPadding(24, 12, 24, 4);
        info.setTextSize(14);
        info.setTextColor(0xFF333333);
        info.setText("No place selected yet.");
        root.addView(info);

        LinearLayout bar = new LinearLayout(this);
        bar.setPadding(16, 4, 16, 16);
        bar.setGravity(Gravity.CENTER);
        Button cancel = btn("Cancel", 0xFF757575);
        cancel.setOnClickListener(v -> { setResult(RESULT_CANCELED); finish(); });
        use = btn("Use this place", 0xFF0B6E3B);
        use.setEnabled(false); use.setAlpha(0.5f);
        use.setOnClickListener(v -> {
            Intent out = new Intent();
            out.putExtra("lat", lat); out.putExtra("lng", lng);
            out.putExtra("name", name);
            setResult(RESULT_OK, out);
            finish();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, 130, 1));
        // Weight 2 makes Use twice as wide as Cancel; both are 130 px tall.
        bar.addView(use, new LinearLayout.LayoutParams(0, 130, 2));
        root.addView(bar);
        setContentView(root);
    }

    /**
     * Builds a button with white, non-capitalised text on a solid rounded background of the given
     * color.
     */
    private Button btn(String t, int color) {
        Button b = new Button(this);
        b.setText(t); b.setAllCaps(false);
        b.setTextColor(0xFFFFFFFF);
        GradientDrawable d = new GradientDrawable();
        d.setColor(color); d.setCornerRadius(20);
        b.setBackground(d);
        return b;
    }
}
