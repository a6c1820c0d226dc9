/*
 * Polls a server outbox and turns each returned item into a system notification. schedule
 * registers one persisted periodic job and skips registration when a job with the same id is
 * already pending. The system then calls onStartJob, which runs pollAndNotify on a worker thread.
 * pollAndNotify reads the token, url and key from the "beldatec" preferences, calls the bn_poll
 * RPC and hands every array element to show. show creates the channel if needed and posts a
 * notification whose tap opens MainActivity with the group and match ids; cancel removes the job
 * by the same id.
 */
package com.beldatec.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server-driven notification engine.
 *
 * A periodic JobScheduler job calls bn_poll and posts each pending item
 * (new matches, payment reminders, confirmations, chat messages) as a system
 * notification. Tapping a notification opens the app.
 */
public class PollJob extends JobService {

    private static final int JOB_ID = 4201;
    public static final String CHANNEL = "beenatna_main";

    /**
     * Returns early when a job with JOB_ID is already pending, so repeated calls keep the existing
     * schedule instead of replacing it. The period is 15 * 60 * 1000 = 900000 ms, which is fifteen
     * minutes.
     */
    public static void schedule(Context c) {
        JobScheduler js = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) return;
        try {
            for (JobInfo p : js.getAllPendingJobs()) if (p.getId() == JOB_ID) return;
        } catch (Exception ignored) {}
        JobInfo ji = new JobInfo.Builder(JOB_ID, new ComponentName(c, PollJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(true)
                .build();
        // If scheduling with the network constraint throws, a second attempt drops that
        // requirement but keeps the same id, period and persistence. A failure of the second
        // attempt is swallowed, and then no job exists.
        try { js.schedule(ji); }
        catch (Exception e) {
            try { js.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(c, PollJob.class))
                    .setPeriodic(15 * 60 * 1000L).setPersisted(true).build()); }
            catch (Exception ignored) {}
        }
    }

    public static void cancel(Context c) {
        JobScheduler js = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) try { js.cancel(JOB_ID); } catch (Exception ignored) {}
    }

    /**
     * On API 26 and above a notification needs a channel. It is created only when missing, so the
     * settings of an existing channel are left as they are; below 26 nothing happens.
     */
    public static void ensureChannel(Context c) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;
            if (nm.getNotificationChannel(CHANNEL) == null) {
                NotificationChannel ch = new NotificationChannel(CHANNEL, "Matches & payments",
                        NotificationManager.IMPORTANCE_HIGH);
                ch.setDescription("New matches, payment reminders and confirmations");
                nm.createNotificationChannel(ch);
            }
        }
    }

    /** Pull the outbox over RPC and post every pending notification. */
    public static int pollAndNotify(Context c) {
        // Returns how many items the server sent. It returns 0 when no token is stored, when
        // api.configured() is false, or when any step throws. A throw partway through the loop can
        // leave earlier items already posted.
        SharedPreferences p = c.getSharedPreferences("beldatec", MODE_PRIVATE);
        String token = p.getString("token", "");
        if (token.isEmpty()) return 0;
        Api api = new Api();
        api.url = p.getString("url", "https://YOUR_PROJECT.supabase.co");
        api.key = p.getString("key", "YOUR_SUPABASE_PUBLISHABLE_KEY");
        if (!api.configured()) return 0;
        try {
            JSONObject body = new JSONObject();
            body.put("p_token", token);
            String out = api.rpcSync("bn_poll", body);
            JSONArray arr = new JSONArray(out);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject n = arr.getJSONObject(i);
                // The id is narrowed from long to int and serves as both the notification id and
                // the PendingIntent request code. optLong and optString give 0 and "" for absent
                // keys, and isNull turns a missing or JSON-null group_id or match_id into -1.
                show(c,
                        (int) n.optLong("id"),
                        n.optString("title"),
                        n.optString("body"),
                        n.isNull("group_id") ? -1 : n.optLong("group_id"),
                        n.isNull("match_id") ? -1 : n.optLong("match_id"),
                        n.optString("kind"));
            }
            return arr.length();
        } catch (Exception e) { return 0; }
    }

    /**
     * Overload without a kind: passing "" means the open_chat extra is never added.
     */
    public static void show(Context c, int id, String title, String body, long groupId, long matchId) {
        show(c, id, title, body, groupId, matchId, "");
    }

    public static void show(Context c, int id, String title, String body, long groupId, long matchId, String kind) {
        ensureChannel(c);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        Intent i = new Intent(c, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("group_id", groupId);
        i.putExtra("match_id", matchId);
        // A chat notification jumps straight into that group's chat window.
        if ("chat".equals(kind)) i.putExtra("open_chat", true);
        // Using the notification id as the request code gives each id its own PendingIntent, so
        // ids 5 and 6 keep separate extras. FLAG_UPDATE_CURRENT refreshes the extras only when the
        // same id is reused.
        PendingIntent pi = PendingIntent.getActivity(c, id, i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(c, CHANNEL)
                : new Notification.Builder(c);
        b.setSmallIcon(R.drawable.ic_notify)
         .setContentTitle(title)
         .setContentText(body)
         .setStyle(new Notification.BigTextStyle().bigText(body))
         .setAutoCancel(true)
         .setContentIntent(pi)
         .setColor(0xFF0B6E3B);
        // Below API 26 there is no channel importance, so a high priority and the default sound,
        // vibration and lights are set on each notification instead.
        if (Build.VERSION.SDK_INT < 26) b.setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL);
        // A SecurityException from notify, for example when notification permission is missing,
        // drops this notification silently.
        try { nm.notify(id, b.build()); } catch (SecurityException ignored) {}
    }

    /**
     * Returning true tells the system the work continues on the thread. jobFinished with false
     * requests no retry, and the periodic schedule carries on.
     */
    @Override public boolean onStartJob(final JobParameters params) {
        new Thread(() -> {
            pollAndNotify(getApplicationContext());
            jobFinished(params, false);
        }).start();
        return true;
    }
    /**
     * Returning true asks the system to reschedule the job when it is stopped before jobFinished
     * is called.
     */
    @Override public boolean onStopJob(JobParameters params) { return true; }
}
