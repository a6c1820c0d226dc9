/*
 * Plays one long session as a single test, each step relying on what the one before left behind: a
 * cleared phone with four seeded Health Connect records, then server settings, sign-in, a new
 * group, a new match pinned on the map, a match with warm-up and an imported workout, the team
 * sheet and its share, stats, help, tournaments through a web page bridge, a chat message from a
 * second player reached through a notification, and a crash report at the next launch. After each
 * save it waits for MainActivity to hold a new Model object, and the shot helpers number and write
 * each screen.
 */
package com.beldatec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Length;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.beldatec.stubs.ShadowHealthConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app as a phone launches it, under Robolectric, against the Supabase stand-in
 * (stubs/, seeded from stubs/seed.json) on 127.0.0.1, and the Health Connect stand-in. From the
 * launcher's SplashActivity it goes through every screen as a player would tap it, and writes a PNG
 * and the visible texts of each screen to target/start/ (the texts are printed too).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class Start extends Harness {
    /**
     * Relative to the process working directory; mkdirs runs on every shot, so the first one
     * creates it.
     */
    final File out = new File("target/start");
    /**
     * Incremented before use, so the first file is 01-splash and the names sort in capture order.
     */
    int n;

    /**
     * Idles first so posted work has run, then draws the whole window of the given view, so
     * passing a field inside a dialog still captures the full dialog.
     */
    void shot(String name, View v) throws Exception {
        idle();
        v = v.getRootView();
        out.mkdirs();
        // With n at 2 and name sign-in this yields 03-sign-in, used for both the .png and the
        // .txt.
        String file = String.format("%02d-%s", ++n, name);
        // A view that was never laid out has width or height 0, which Bitmap.createBitmap rejects;
        // Math.max gives a 1x1 image instead.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File(out, file + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        String t = texts(v);
        Files.write(new File(out, file + ".txt").toPath(), t.getBytes(StandardCharsets.UTF_8));
        System.out.println("==== " + file + " ====\n" + t);
    }

    void shot(String name, Activity a) throws Exception { shot(name, a.getWindow().getDecorView()); }

    void shot(String name, Dialog d) throws Exception { shot(name, d.getWindow().getDecorView()); }

    /**
     * Advances the looper clock by 800 ms and runs what falls due, unlike Harness.await, which
     * only runs what is already due; delayed posts need this.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); }

    /**
     * Casts to the platform AlertDialog, so a dialog of another type throws ClassCastException.
     */
    static void ok(Dialog d) { ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }

    MainActivity main(Intent i) { return Robolectric.buildActivity(MainActivity.class, i).setup().get(); }

    static Object bridge(WebView w, String name) { return shadowOf(w).getJavascriptInterface(name); }

    /**
     * Invokes the first public method with that name whatever its overloads, and does nothing if
     * none matches; setAccessible lets the call through when the bridge's own class is not public.
     */
    static void js(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods())
            if (m.getName().equals(name)) { m.setAccessible(true); m.invoke(bridge, args); return; }
    }

    @Test public void run() throws Exception {
        // A fresh phone: no server settings, no token, no cached country.
        app.getSharedPreferences("beldatec", 0).edit().clear().commit();
        // end is two hours ago to the second and start is 2700 s earlier, a 45-minute session.
        Instant end = Instant.now().truncatedTo(ChronoUnit.SECONDS).minusSeconds(7200), start = end.minusSeconds(2700);
        Metadata meta = new Metadata.Builder().build();
        // These are the sessions the import dialog lists later: a run of 8400 m with 35 m of climb
        // and one 148 bpm sample a minute in.
        ShadowHealthConnect.records.addAll(Arrays.asList(
                new ExerciseSessionRecord.Builder(meta, start, end, android.health.connect.datatypes.ExerciseSessionType.EXERCISE_SESSION_TYPE_RUNNING).setTitle("Corniche run").build(),
                new DistanceRecord.Builder(meta, start, end, Length.fromMeters(8400)).build(),
                new ElevationGainedRecord.Builder(meta, start, end, Length.fromMeters(35)).build(),
                new HeartRateRecord.Builder(meta, start, end, Arrays.asList(new HeartRateRecord.HeartRateSample(148, start.plusSeconds(60)))).build()));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class)).setup().get();
        shot("splash", splash);
        // Two more seconds of looper time so any delayed hand-off from the splash has run before
        // its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Because the prefs were cleared, the launched MainActivity opens on the server settings
        // form.
        MainActivity a = main(shadowOf(splash).getNextStartedActivity());
        shot("server-settings", a);
        type(a, "Server URL", server.url());
        type(a, "Key", server.key);
        tap(a, "Save");
        shot("sign-in", a);
        type(a, "Mobile number", "5555 0001");
        type(a, "Your name", "Ali");
        type(a, "PIN", "1234");
        tap(a, "Sign in");
        // Sign-in answers asynchronously; model stays null until the first sync has finished.
        await(() -> a.model != null);
        shot("home", a);

        // The header text is the emoji, one space, then the group name; tapping it opens a list
        // dialog.
        tap(a, a.model.group.emoji + " " + a.model.group.name);
        shot("group-menu", ShadowAlertDialog.getLatestDialog());
        // Index groups.size() is the row after one row per group, the one that opens the new-group
        // form.
        shadowOf(dialog()).clickOnItem(a.model.groups.size());
        type(a, "Group name", "Padel Pals");
        ((Spinner) ((ViewGroup) find(dialog().getWindow().getDecorView(), "Group name").getParent()).getChildAt(0))
                .setSelection(Ev.allActs("Volleyball").indexOf("Padel"));
        type(a, "Emoji", "🎾");
        shot("group-form", dialog());
        // Saving replaces the Model object, so waiting for a changed reference waits for the sync
        // after the save; the same pattern repeats below.
        Model before = a.model;
        ok(dialog());
        await(() -> a.model != before);
        shot("home-new-group", a);

        tap(a, "+ New match");
        type(a, "Title", "Thursday padel");
        type(a, "Court", "Court 2");
        type(a, "Cost", "24");
        type(a, "Location name", "Aspire padel");
        ((CheckBox) find(dialog().getWindow().getDecorView(), "Ali")).performClick();
        shot("match-form", dialog());
        tap(a, "📍 Pin on map");
        // The pin button starts the map for a result; its intent is kept so the result can be
        // matched back to it.
        Intent mi = shadowOf(a).getNextStartedActivityForResult().intent;
        // The map is built from that intent, then its Android bridge gets pin(lat, lng, name) as
        // the page would send it.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mi).setup().get();
        js(bridge((WebView) ((ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0), "Android"),
                "pin", 25.2637, 51.4481, "Aspire padel");
        shot("map", map);
        find(map.getWindow().getDecorView(), "Use this place").performClick();
        // Hands the map's result intent back to MainActivity as an OK result, which is how the
        // form receives the pin.
        shadowOf(a).receiveResult(mi, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        shot("match-form-pinned", dialog());
        Model before2 = a.model;
        ok(dialog());
        await(() -> a.model != before2);
        shot("home-new-match", a);

        tap(a, a.model.group.emoji + " " + a.model.group.name);
        // Row 0 switches back to the first group; the wait also needs Matches on screen because
        // the switch syncs asynchronously.
        shadowOf(dialog()).clickOnItem(0);
        await(() -> a.model.group.id == 1 && screen(a).contains("Matches"));
        // Match rows are found by their time text, formatted by MainActivity.when exactly as the
        // row shows it.
        tap(a, MainActivity.when(a.model.match(101).when));
        shot("match-detail", a);
        Model before3 = a.model;
        tap(a, "Warm-up done");
        await(() -> a.model != before3);
        shot("match-warm-up-done", a);
        tap(a, "⌚ Import from Health Connect");
        shadowOf(app).grantPermissions(Hc.PERMS);
        // Called by hand because no permission dialog runs here; new int[4] holds four zeros, and
        // 0 is PackageManager.PERMISSION_GRANTED, so each entry reads as granted.
        a.onRequestPermissionsResult(MainActivity.HC_REQ, Hc.PERMS, new int[4]);
        idle();
        shot("health-connect-sessions", dialog());
        Model before4 = a.model;
        // Row 0 is the seeded run.
        shadowOf(dialog()).clickOnItem(0);
        await(() -> a.model != before4);
        shot("match-workout-imported", a);

        tap(a, "Team sheet");
        shot("team-sheet", a);
        Model before5 = a.model;
        tap(a, "Random teams");
        await(() -> a.model != before5);
        shot("team-sheet-random", a);
        tap(a, "Share");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Sending the chooser's result IntentSender with EXTRA_CHOSEN_COMPONENT acts as if the
        // user picked that app, which is when the share gets reported to the server.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender.class);
        picked.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new android.content.ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")), null, null);
        idle();
        // The report is a network call, so the test waits until the server has logged usage.
        await(() -> !server.usage.isEmpty());
        System.out.println("==== share tracked with bn_track ====\n" + server.usage);
        // Reading through the content URI shows the provider serves the picture that was shared.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(ImageProvider.uri("teamsheet.png"))) {
            System.out.println("==== the shared picture, read back through " + ImageProvider.uri("teamsheet.png") + ": " + in.readAllBytes().length + " bytes");
        }

        a.onBackPressed();
        tap(a, "📊 Stats");
        shot("stats", a);
        a.onBackPressed();
        tap(a, "❓ Help");
        shot("help", a);
        a.onBackPressed();

        tap(a, "🏆 Tournaments");
        Intent ti = shadowOf(a).getNextStartedActivity();
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, ti).setup().get();
        WebView web = (WebView) ((ViewGroup) tour.findViewById(android.R.id.content)).getChildAt(0);
        Object bna = bridge(web, "BNA");
        // The last argument is the callback id; the answer comes back as evaluated JavaScript
        // beginning BN_CB(1, which the wait checks, and the list call uses 2 so the two replies
        // can be told apart.
        js(bna, "rpc", "bn_tournament_save", "{\"p_group\":1,\"p_name\":\"Winter Cup\"}", 1);
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("BN_CB(1"));
        js(bna, "rpc", "bn_tournaments", "{\"p_group\":1}", 2);
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("BN_CB(2"));
        System.out.println("==== tournaments (the page gets) ====\n" + shadowOf(web).getLastEvaluatedJavascript());
        js(bna, "back");
        idle();

        // A second player signs in directly over the API and posts in group 1, so the chat message
        // comes from someone other than the signed-in player.
        String sara = new JSONObject(api().rpcSync("bn_login", new JSONObject().put("p_phone", "97455550002").put("p_pin", "2345")))
                .getString("token");
        api().rpcSync("bn_chat_send", new JSONObject().put("p_token", sara).put("p_group", 1).put("p_body", "Who brings the ball on Friday?"));
        // Polling runs on the test thread and returns how many notifications it posted.
        System.out.println("==== PollJob posted " + PollJob.pollAndNotify(app) + " notification(s) ====");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification no : shadowOf(nm).getAllNotifications())
            System.out.println(no.extras.getString(Notification.EXTRA_TITLE) + " · " + no.extras.getString(Notification.EXTRA_TEXT));
        // Takes the last posted notification as the chat one; its saved content intent relaunches
        // MainActivity on that chat.
        Notification chat = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        MainActivity c = main(shadowOf(chat.contentIntent).getSavedIntent());
        await(() -> screen(c).contains("Who brings the ball"));
        shot("chat-from-notification", c);
        type(c, "Message", "I will!");
        tap(c, "Send");
        await(() -> screen(c).contains("I will!"));
        shot("chat-sent", c);

        // A plain second launch, now with prefs holding the server settings and the token from the
        // sign-in above; it idles 700 ms, less than the 2 s given the first launch.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shot("splash-player-country", again);
        // A crash: the handler MainActivity installed keeps the report, and the next launch shows it first.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        // Launching after the crash shows the stored report in a dialog; its negative button
        // continues, and the activity the splash then starts is opened and captured.
        SplashActivity after = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot("splash-crash-report", dialog());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        shot("after-continue", main(shadowOf(after).getNextStartedActivity()));
        System.out.println("Screens written to " + out.getAbsolutePath());
    }
}
