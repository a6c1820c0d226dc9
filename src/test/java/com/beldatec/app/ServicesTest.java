/*
 * Checks the background and system-facing parts against the Harness's test server. It covers the
 * Api's RPC calls and their error messages, the poll job that turns server news into
 * notifications, the share receiver that reports the chosen app, the image content provider and
 * the Health Connect privacy activity. Polling is tested as two users: one creates data and the
 * other polls.
 */
package com.beldatec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ServicesTest extends Harness {
    @Test public void apiAnswersRefusesAndKnowsItsPlaceholders() throws Exception {
        // A valid phone and PIN return a body containing a token; a wrong PIN is thrown as an
        // exception carrying the server's message.
        assertTrue(api().rpcSync("bn_login", new JSONObject().put("p_phone", "97455550001").put("p_pin", "1234")).contains("token"));
        try { api().rpcSync("bn_login", new JSONObject().put("p_phone", "97455550001").put("p_pin", "0000")); fail(); }
        catch (Exception e) { assertEquals("Wrong PIN for this number", e.getMessage()); }
        // Changing the key on an otherwise working Api makes the call fail with the key message.
        Api bad = api();
        bad.key = "other";
        try { bad.rpcSync("bn_poll", new JSONObject()); fail(); }
        catch (Exception e) { assertEquals("Invalid API key", e.getMessage()); }
        // A freshly built Api reports not configured, while the Harness's api() does.
        assertFalse(new Api().configured());
        assertTrue(api().configured());
    }

    @Test public void pollPostsEachQueuedItemOnceAndTheJobIsScheduledOnce() throws Exception {
        String ali = login("97455550001", "1234");
        // The first user saves a match in group 1 and the second user then signs in, so the poll
        // runs as the second user and sees one new match.
        api().rpcSync("bn_save_match", new JSONObject().put("p_token", ali).put("p_group", 1).put("p_title", "Sunday volley")
                .put("p_when", System.currentTimeMillis()).put("p_players", new org.json.JSONArray()));
        login("97455550002", "2345");
        // The poll returns 1 here, matching the one notification posted.
        assertEquals(1, PollJob.pollAndNotify(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Doha Volley: new match", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sunday volley", n.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent carries the group and match ids, and open_chat is absent.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(1, i.getLongExtra("group_id", 0));
        assertTrue(i.getLongExtra("match_id", 0) > 0);
        assertFalse(i.hasExtra("open_chat"));
        // A second poll finds nothing new and posts nothing more, so each item is notified once.
        assertEquals(0, PollJob.pollAndNotify(app));
        assertEquals(1, shadowOf(nm).size());
        // Scheduling twice leaves a single pending job, with id 4201.
        PollJob.schedule(app);
        PollJob.schedule(app);
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, js.getAllPendingJobs().size());
        assertEquals(4201, js.getAllPendingJobs().get(0).getId());
    }

    @Test public void shareReceiverTracksTheChosenApp() throws Exception {
        login("97455550001", "1234");
        // Without a chosen component, this direct call leads to no usage post; only the broadcast
        // below yields the single post checked afterwards.
        new ShareReceiver().onReceive(app, new Intent().putExtra("detail", "teamsheet"));
        Intent picked = new Intent().putExtra("detail", "teamsheet")
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        app.sendBroadcast(picked.setClass(app, ShareReceiver.class));
        // The broadcast is delivered on the main looper and the usage post completes
        // asynchronously, hence the idle and the wait.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await(() -> !server.usage.isEmpty());
        JSONObject ev = server.usage.get(0).getJSONArray("p_events").getJSONObject(0);
        assertEquals(1, server.usage.size());
        assertEquals("share", ev.getString("kind"));
        assertEquals("teamsheet", ev.getString("detail"));
        assertEquals("com.whatsapp", ev.getString("target"));
    }

    @Test public void imageProviderServesCacheFilesAndPrivacyOpensTheLink() throws Exception {
        try (FileOutputStream o = new FileOutputStream(new File(app.getCacheDir(), "card.png"))) { o.write(new byte[]{1, 2, 3}); }
        Uri u = ImageProvider.uri("card.png");
        // The provider streams the cached file and answers a query with the name in column 0 and
        // the size in column 1.
        try (InputStream in = app.getContentResolver().openInputStream(u)) { assertEquals(3, in.readAllBytes().length); }
        try (Cursor c = app.getContentResolver().query(u, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("card.png", c.getString(0));
            assertEquals(3, c.getLong(1));
        }
        // The privacy activity starts a view intent and finishes itself at once.
        HealthPrivacyActivity h = Robolectric.buildActivity(HealthPrivacyActivity.class).setup().get();
        assertEquals(Intent.ACTION_VIEW, shadowOf(h).getNextStartedActivity().getAction());
        assertTrue(h.isFinishing());
    }
}
