/*
 * Handles the broadcast a share chooser sends after the user picks a target, and reports that
 * choice as one "share" event to the bn_track RPC. The chosen app's label and the "detail" extra
 * are read on the main thread. goAsync then keeps the broadcast alive while a background thread
 * reads the token, url and key from preferences and sends the event.
 */
package com.beldatec.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the component the user actually picked in the system share sheet
 * and records WHICH app was used. Lands in the tracking log
 * (kind=share, detail=code, target=the chosen app).
 */
public class ShareReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        ComponentName sel = intent.getParcelableExtra(
                Intent.EXTRA_CHOSEN_COMPONENT);
        if (sel == null) return; // not from our chooser
        final String code = intent.getStringExtra("detail");
        String pkg = sel.getPackageName();
        // The package name stays as the label whenever the app info cannot be read.
        String label = pkg;
        try {
            PackageManager pm = context.getPackageManager();
            label = pm.getApplicationLabel(pm.getApplicationInfo(sel.getPackageName(), 0)).toString();
        } catch (Exception ignored) {}
        final String who = label;
        final Context ctx = context.getApplicationContext();
        // goAsync lets the work outlive onReceive. pr.finish in the finally block runs on every
        // path, including the early return when no token is stored.
        final PendingResult pr = goAsync();
        new Thread(() -> {
            try {
                SharedPreferences p = ctx.getSharedPreferences("beldatec", Context.MODE_PRIVATE);
                String token = p.getString("token", "");
                if (token.isEmpty()) return;
                Api api = new Api();
                api.url = p.getString("url", "https://YOUR_PROJECT.supabase.co");
                api.key = p.getString("key", "YOUR_SUPABASE_PUBLISHABLE_KEY");
                JSONObject ev = new JSONObject();
                ev.put("kind", "share");
                ev.put("detail", code == null ? "" : code);
                ev.put("target", who);
                JSONObject body = new JSONObject();
                body.put("p_token", token);
                // Seconds and opens are sent as zero alongside the single event, and a null detail
                // is sent as "".
                body.put("p_seconds", 0);
                body.put("p_opens", 0);
                body.put("p_platform", "android");
                body.put("p_events", new JSONArray().put(ev));
                api.rpcSync("bn_track", body);
            } catch (Exception ignored) {
            } finally {
                pr.finish();
            }
        }).start();
    }
}
