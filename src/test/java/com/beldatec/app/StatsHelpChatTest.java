/*
 * Covers three screens of MainActivity: stats lines built from Kpi for the signed-in player and
 * the season table, help text in the selected language, and a chat message that reaches another
 * user. That message arrives as a notification whose tap opens the chat and marks it read.
 */
package com.beldatec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StatsHelpChatTest extends Harness {
    @Test public void statsShowWhatKpiGives() throws Exception {
        MainActivity a = home("97455550001", "1234");
        tap(a, "📊 Stats");
        Kpi k = Kpi.of(a.model, 1);
        Kpi.Lb ali = Kpi.table(a.model, Kpi.seasonStart(), System.currentTimeMillis()).get(0);
        String s = screen(a);
        // The expected lines are built from Kpi itself, so this checks how the screen presents
        // those values.
        assertTrue(s, s.contains("Ali · " + k.score + " · " + Kpi.tier(k.score)));
        assertTrue(s, s.contains("1. Ali · " + ali.pts + " · " + ali.pl + " · " + ali.w + "-" + ali.d + "-" + ali.l + " · " + ali.form + " · " + ali.mo));
        assertTrue(s.contains("MOTM 1 / " + k.motmGoal));
    }

    @Test public void helpInTheAppsLanguage() throws Exception {
        MainActivity a = home("97455550001", "1234");
        // Tr.lang is global state and is set back to English at the end.
        Tr.lang = "fr";
        tap(a, "❓ Help");
        assertTrue(screen(a).contains(Docs.MANUAL_FR));
        assertTrue(screen(a).contains(Docs.PRIVACY[0][1]) && screen(a).contains("Version " + Docs.VERSION));
        Tr.lang = "en";
    }

    @Test public void chatMessageNotifiesAndTheTapOpensTheChat() throws Exception {
        String sara = login("97455550002", "2345");
        api().rpcSync("bn_chat_send", new JSONObject().put("p_token", sara).put("p_group", 1).put("p_body", "Who brings the ball?"));
        String ali = login("97455550001", "1234");
        assertEquals(1, PollJob.pollAndNotify(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's saved intent launches a new MainActivity, as a tap would.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        await(() -> screen(a).contains("Who brings the ball?"));
        assertTrue(screen(a).contains("Sara · "));
        // Opening the chat left no unread messages for this user on the server.
        JSONObject sync = new JSONObject(api().rpcSync("bn_sync", new JSONObject().put("p_token", ali).put("p_group", 1)));
        assertEquals(0, sync.getInt("chat_unread"));
        type(a, "Message", "Me!");
        tap(a, "Send");
        await(() -> screen(a).contains("Me!"));
    }
}
