/*
 * Runs four Robolectric scenarios against the local server Harness starts: the server and sign-in
 * forms with their errors, a notification tap into a match plus the crash handler, creating a
 * group and a refused edit by a non-admin, and the match form with activity-specific fields, subs,
 * a map pin and cost checks. Each test either drives the forms with Harness helpers or signs in
 * directly through home, then waits on the model or on screen text because syncs finish
 * asynchronously.
 */
package com.beldatec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends Harness {
    MainActivity launch(Intent i) { return Robolectric.buildActivity(MainActivity.class, i).setup().get(); }

    @Test public void serverFormThenSignInThenHome() {
        // Harness.up stored the server url and key; clearing them makes this launch start on the
        // server settings form.
        app.getSharedPreferences("beldatec", 0).edit().clear().commit();
        MainActivity a = launch(new Intent(app, MainActivity.class));
        type(a, "Server URL", server.url());
        type(a, "Key", "test-key");
        tap(a, "Save");
        type(a, "Mobile number", "5555");
        tap(a, "Sign in");
        // Four digits are rejected on the form, so no token is stored.
        assertTrue(screen(a).contains("does not fit Qatar"));
        assertEquals("", a.prefs.getString("token", ""));
        type(a, "Mobile number", "5555 0001");
        type(a, "PIN", "9999");
        tap(a, "Sign in");
        await(() -> screen(a).contains("Wrong PIN"));
        type(a, "PIN", "1234");
        tap(a, "Sign in");
        await(() -> a.model != null);
        assertFalse(a.prefs.getString("token", "").isEmpty());
        // A successful sign-in caches the country code QA in the separate vs prefs.
        assertEquals("QA", app.getSharedPreferences("vs", 0).getString("cc", ""));
        String s = screen(a);
        // The group header shows emoji and name with the club on the next line; the next assertion
        // checks that the matches are listed in order.
        assertTrue(s, s.contains("🏐 Doha Volley\nCorniche Club"));
        assertTrue(s.indexOf("Friday volley") < s.indexOf("Padel night"));
        // The time rows of matches 101 and 102 must carry these two different text colours.
        assertEquals(0xFFC62828, ((android.widget.TextView) find(a.getWindow().getDecorView(), MainActivity.when(a.model.match(101).when))).getCurrentTextColor());
        assertEquals(0xFF2E7D32, ((android.widget.TextView) find(a.getWindow().getDecorView(), MainActivity.when(a.model.match(102).when))).getCurrentTextColor());
        assertTrue(s.contains("🏆") && s.contains("Kouhh\nSara · 25.00 QAR"));
    }

    @Test public void notificationTapOpensTheMatchAndACrashIsKept() throws Exception {
        login("97455550001", "1234");
        // Notification id 9 is the one fetched below; tapping it must open match 101's detail,
        // recognised by Lineup.
        PollJob.show(app, 9, "New match", "Friday volley", 1, 101);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        MainActivity a = launch(shadowOf(n.contentIntent).getSavedIntent());
        await(() -> screen(a).contains("Lineup"));
        assertTrue(screen(a).contains("Friday volley"));
        // MainActivity set the default uncaught-exception handler at launch; calling it directly
        // stores the report under last_crash without ending the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(app.getSharedPreferences("beldatec", 0).getString("last_crash", "").contains("IllegalStateException: boom"));
    }

    @Test public void createAGroupAndAnEditRefusedToANonAdmin() throws Exception {
        MainActivity a = home("97455550001", "1234");
        tap(a, "🏐 Doha Volley");
        // Row 2 opens the new-group form, and the player who saves it is admin of the new group.
        shadowOf(dialog()).clickOnItem(2);
        type(a, "Group name", "Padel Pals");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> a.model.group.name.equals("Padel Pals"));
        assertTrue(a.model.admin() && screen(a).contains("Padel Pals") && screen(a).contains("+ New match"));
        MainActivity b = home("97455550002", "2345");
        assertFalse(b.model.admin());
        // The dialog is opened directly on player b's group so that Save reaches the admin check,
        // which refuses it.
        b.groupDialog(b.model.group);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen(b).contains("Only a group admin"));
    }

    @Test public void matchFormWithFamilyFieldsSubsPinAndCost() throws Exception {
        MainActivity a = home("97455550001", "1234");
        tap(a, "+ New match");
        // The activity Spinner is the fifth child of the layout that holds the Court field.
        Spinner act = (Spinner) ((android.view.ViewGroup) find(dialog().getWindow().getDecorView(), "Court").getParent()).getChildAt(4);
        act.setSelection(Ev.allActs("Volleyball").indexOf("Padel"));
        // Choosing Padel changes the form's fields, such as Level range, so the test waits for
        // them.
        await(() -> texts(dialog().getWindow().getDecorView()).contains("Level range"));
        type(a, "e.g. 2.5", "3");
        type(a, "Max players", "2");
        type(a, "Cost", "abc");
        // Max players is 2 and three players are ticked, so one becomes a sub, checked at the end.
        for (String p : new String[]{"Omar", "Ali", "Sara"}) ((CheckBox) find(dialog().getWindow().getDecorView(), p)).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog stays open on a bad cost, so the same form is reused below.
        assertTrue(screen(a).contains("Invalid cost") && dialog().isShowing());
        tap(a, "📍 Pin on map");
        Intent mi = shadowOf(a).getNextStartedActivityForResult().intent;
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mi).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        java.lang.reflect.Method pin = bridge.getClass().getMethod("pin", double.class, double.class, String.class);
        pin.setAccessible(true);
        pin.invoke(bridge, 25.3, 51.5, "Corniche");
        // True means the WebView does not load that outside address itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/map"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View use = find(map.getWindow().getDecorView(), "Use this place");
        assertTrue(use.isEnabled());
        use.performClick();
        shadowOf(a).receiveResult(mi, android.app.Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("Corniche", ((EditText) find(dialog().getWindow().getDecorView(), "Location name")).getText().toString());
        // Coordinates are shown to five decimals: 25.3 becomes 25.30000.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("📍 25.30000, 51.50000"));
        type(a, "Cost", "30");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> a.model.matches.size() == 3);
        Model.Match m = a.model.matches.get(2);
        // No title was typed, so the saved match gets the default Padel match.
        assertEquals("Padel match", m.title);
        // The level and the Friendly kind are kept in Ev.details by match id, not on Match.
        assertEquals("3", Ev.details(m.id).optString("lvl"));
        assertEquals("Friendly", Ev.details(m.id).optString("kind"));
        assertEquals(Long.valueOf(1000), m.shares().get(3L));
        assertEquals(java.util.Arrays.asList(2L), m.subs());
        assertEquals(25.3, m.lat, 1e-9);
    }
}
