/*
 * Reads exercise data from the Health Connect framework API, which exists from API level 34, and
 * gates every platform call on that level. sessions lists the last 14 days of exercise sessions,
 * and totals then gathers distance, elevation gain and average heart rate for one chosen Session
 * window. Both report back through callbacks on the activity's main executor. On older releases
 * they answer at once with an error message or zeros.
 */
package com.beldatec.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.ExerciseSessionType;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.units.Length;
import android.os.Build;
import android.os.OutcomeReceiver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** Android Health Connect access (API 34+). Platform calls are only made when supported(). */
final class Hc {
    /**
     * Level 34 is Android 14, where HealthConnectManager is part of the platform.
     */
    static boolean supported() { return Build.VERSION.SDK_INT >= 34; }

    static boolean granted(Activity a) {
        // Only PERMS[0], the exercise permission, is checked. Distance, elevation or heart-rate
        // data may still be refused, and totals then leaves those slots at 0.
        return supported() && a.checkSelfPermission(PERMS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    static final String[] PERMS = {
        "android.permission.health.READ_EXERCISE",
        "android.permission.health.READ_DISTANCE",
        "android.permission.health.READ_ELEVATION_GAINED",
        "android.permission.health.READ_HEART_RATE"
    };

    /**
     * start and end are epoch milliseconds; app is the package that wrote the record, or "" when
     * it cannot be read.
     */
    static final class Session {
        long start, end;
        String title, type, app;
    }

    /** Maps a platform exercise type code to a short display name. */
    static String typeName(int t) {
        // The level is checked again so the type constants are never touched on older releases.
        // Types that are not listed, including the treadmill-free variants not named here, give
        // "Workout".
        if (Build.VERSION.SDK_INT < 34) return "Workout";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_RUNNING || t == ExerciseSessionType.EXERCISE_SESSION_TYPE_RUNNING_TREADMILL) return "Run";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_BIKING || t == ExerciseSessionType.EXERCISE_SESSION_TYPE_BIKING_STATIONARY) return "Ride";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_WALKING) return "Walk";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_HIKING) return "Hike";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_SWIMMING_POOL || t == ExerciseSessionType.EXERCISE_SESSION_TYPE_SWIMMING_OPEN_WATER) return "Swim";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_VOLLEYBALL) return "Volleyball";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_BASKETBALL) return "Basketball";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_SOCCER) return "Football";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_TENNIS) return "Tennis";
        if (t == ExerciseSessionType.EXERCISE_SESSION_TYPE_BADMINTON) return "Badminton";
        return "Workout";
    }

    /** Last 14 days of exercise sessions, newest first (callback runs on the main thread). */
    static void sessions(Activity a, Consumer<List<Session>> ok, Consumer<String> err) {
        // These error paths call err synchronously, before any asynchronous work starts.
        if (!supported()) { err.accept("Needs Android 14 or newer"); return; }
        HealthConnectManager mgr = a.getSystemService(HealthConnectManager.class);
        Executor ex = a.getMainExecutor();
        if (mgr == null) { err.accept("Health Connect is not available on this phone"); return; }
        // 14 days is 14 * 24 * 3600 = 1,209,600 seconds back from now.
        Instant end = Instant.now(), start = end.minusSeconds(14 * 24 * 3600);
        // A single page of at most 100 records is read, newest first, so older sessions beyond the
        // first 100 are not returned.
        mgr.readRecords(new ReadRecordsRequestUsingFilters.Builder<>(ExerciseSessionRecord.class)
                .setTimeRangeFilter(new TimeInstantRangeFilter.Builder()
                        .setStartTime(start).setEndTime(end).build())
                .setPageSize(100).setAscending(false).build(),
            ex, new OutcomeReceiver<ReadRecordsResponse<ExerciseSessionRecord>, HealthConnectException>() {
                @Override public void onResult(ReadRecordsResponse<ExerciseSessionRecord> resp) {
                    List<Session> out = new ArrayList<>();
                    for (ExerciseSessionRecord r : resp.getRecords()) {
                        Session s = new Session();
                        s.start = r.getStartTime().toEpochMilli();
                        s.end = r.getEndTime().toEpochMilli();
                        s.title = r.getTitle() == null ? "" : r.getTitle().toString();
                        s.type = typeName(r.getExerciseType());
                        // Any failure reading the data origin leaves app empty instead of dropping
                        // the session.
                        try { s.app = r.getMetadata().getDataOrigin().getPackageName(); }
                        catch (Exception e) { s.app = ""; }
                        out.add(s);
                    }
                    // The list is sorted by start time, newest first, on the device, so the order
                    // holds whatever order the platform returns.
                    out.sort((x, y) -> Long.compare(y.start, x.start));
                    ok.accept(out);
                }
                @Override public void onError(HealthConnectException e) {
                    err.accept(e.getMessage() == null ? "Health Connect error" : e.getMessage());
                }
            });
    }

    /** Totals recorded during a session window: double[]{km, m elev, avg HR bpm (0 = none)}. */
    static void totals(Activity a, Session s, Consumer<double[]> done) {
        // Without platform support, done gets all zeros at once.
        if (!supported()) { done.accept(new double[]{0, 0, 0}); return; }
        HealthConnectManager mgr = a.getSystemService(HealthConnectManager.class);
        Executor ex = a.getMainExecutor();
        TimeInstantRangeFilter f = new TimeInstantRangeFilter.Builder()
                .setStartTime(Instant.ofEpochMilli(s.start))
                .setEndTime(Instant.ofEpochMilli(s.end)).build();
        // The three aggregate requests run independently and each fills only its own slot of out.
        double[] out = new double[3];
        int[] pending = {3};
        // The counter drops on every success and every error, so done fires once, after all three
        // have answered, in any order. All callbacks run on the main executor, so the counter is
        // not touched from two threads.
        Runnable fin = () -> { if (--pending[0] == 0) done.accept(out); };
        mgr.aggregate(new AggregateRecordsRequest.Builder<Length>(f)
                .addAggregationType(DistanceRecord.DISTANCE_TOTAL).build(), ex,
            new OutcomeReceiver<AggregateRecordsResponse<Length>, HealthConnectException>() {
                @Override public void onResult(AggregateRecordsResponse<Length> r) {
                    Length d = r.get(DistanceRecord.DISTANCE_TOTAL);
                    // Meters become kilometres: 5230 m gives 5.23.
                    if (d != null) out[0] = d.getInMeters() / 1000.0;
                    fin.run();
                }
                // A failed request leaves its slot at 0 but still counts down, so done is still
                // called.
                @Override public void onError(HealthConnectException e) { fin.run(); }
            });
        mgr.aggregate(new AggregateRecordsRequest.Builder<Length>(f)
                .addAggregationType(ElevationGainedRecord.ELEVATION_GAINED_TOTAL).build(), ex,
            new OutcomeReceiver<AggregateRecordsResponse<Length>, HealthConnectException>() {
                @Override public void onResult(AggregateRecordsResponse<Length> r) {
                    Length d = r.get(ElevationGainedRecord.ELEVATION_GAINED_TOTAL);
                    if (d != null) out[1] = d.getInMeters();
                    fin.run();
                }
                @Override public void onError(HealthConnectException e) { fin.run(); }
            });
        mgr.aggregate(new AggregateRecordsRequest.Builder<Long>(f)
                .addAggregationType(HeartRateRecord.BPM_AVG).build(), ex,
            new OutcomeReceiver<AggregateRecordsResponse<Long>, HealthConnectException>() {
                @Override public void onResult(AggregateRecordsResponse<Long> r) {
                    Long bpm = r.get(HeartRateRecord.BPM_AVG);
                    if (bpm != null) out[2] = bpm;
                    fin.run();
                }
                @Override public void onError(HealthConnectException e) { fin.run(); }
            });
    }
}
