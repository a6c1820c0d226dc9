/*
 * Drives the match detail screen of MainActivity through the Harness helpers: it signs in with a
 * phone and PIN, taps labelled views and reads the rendered text back with screen. Each test
 * checks one flow from end to end. The flows are dues, votes, score and cards with the warm-up
 * counter; a typed result and its derived speed; random teams that replace the model, plus a
 * shared team-sheet image; and a Health Connect import that runs only once permissions are
 * granted. The Health Connect records come from the static list in ShadowHealthConnect, so it is
 * cleared first.
 */
package com.beldatec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Length;
import android.net.Uri;

import com.beldatec.stubs.ShadowHealthConnect;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchDetailTest extends Harness {
    @Test public void sharesDuesCountsScoreCardsAndWarmUpOnce() throws Exception {
        MainActivity a = home("97455550001", "1234");
        // The detail screen opens when the test taps match 101's time, formatted by
        // MainActivity.when.
        tap(a, MainActivity.when(a.model.match(101).when));
        String s = screen(a);
        assertTrue(s, s.contains("Ali · 25.00 QAR · ✓") && s.contains("Sara · 25.00 QAR · due 25.00 QAR"));
        assertTrue(s.contains("Yes 2 · Maybe 1 · No 0") && s.contains("Score A 25 – 20 B · 🏆 Team A wins"));
        assertTrue(s.contains("🟨 Sara · late") && s.contains("▶ Dynamic warm-up for team sports"));
        // The button label carries the current count, so one tap should raise it from 1 to 2 and
        // record it for this match and the signed-in player.
        tap(a, "Warm-up done · 1");
        await(() -> screen(a).contains("✓ Warm-up done · 2"));
        assertTrue(Ev.warmDone(101, a.model.meId));
    }

    @Test public void resultEntryIsSavedAndShown() throws Exception {
        MainActivity a = home("97455550001", "1234");
        // Switching to group 2 is asynchronous, so the test waits for the model's group id before
        // it looks up match 201.
        a.sync(2, null);
        await(() -> a.model.group.id == 2);
        tap(a, MainActivity.when(a.model.match(201).when));
        assertTrue(screen(a).contains("Sara: 58.2 km · 130 min"));
        type(a, "Distance (km)", "42");
        type(a, "Time (min)", "90");
        tap(a, "Save my result");
        // 42 km in 90 min is 42 / 1.5 = 28.0 km/h, shown after the distance and time.
        await(() -> screen(a).contains("Ali: 42.0 km · 90 min · 28.0 km/h"));
    }

    @Test public void randomTeamsSavedAndSheetShared() throws Exception {
        MainActivity a = home("97455550001", "1234");
        a.detail(a.model.match(101));
        tap(a, "Team sheet");
        assertNotNull(find(a.getWindow().getDecorView(), "Random teams"));
        Model before = a.model;
        tap(a, "Random teams");
        // Randomizing replaces the Model object, so an identity check is enough to know the save
        // landed.
        await(() -> a.model != before);
        Model.Match m = a.model.match(101);
        assertEquals(4, m.teamA.size() + m.teamB.size());
        tap(a, "Share");
        // Share starts a chooser that wraps the send intent, carries a result sender and points
        // EXTRA_STREAM at the cached PNG served by ImageProvider.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ImageProvider.uri("teamsheet.png"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER));
        assertTrue(new File(a.getCacheDir(), "teamsheet.png").length() > 0);
    }

    /**
     * The Health Connect builders take a Metadata, so every record gets the same data origin
     * package.
     */
    static Metadata meta() { return new Metadata.Builder().setDataOrigin(new DataOrigin.Builder().setPackageName("com.watch").build()).build(); }

    @Test public void healthConnectWorkoutImported() throws Exception {
        // Times are whole seconds; the session ends an hour ago and lasts an hour, and a second
        // session starts 20 days before it.
        Instant end = Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).minusSeconds(3600), start = end.minusSeconds(3600), old = start.minusSeconds(20 * 86400);
        ShadowHealthConnect.records.clear();
        ShadowHealthConnect.records.addAll(Arrays.asList(
                new ExerciseSessionRecord.Builder(meta(), start, end, 33).setTitle("Evening run").build(),
                new ExerciseSessionRecord.Builder(meta(), old, old.plusSeconds(600), 33).build(),
                new DistanceRecord.Builder(meta(), start, end, Length.fromMeters(10000)).build(),
                new ElevationGainedRecord.Builder(meta(), start, end, Length.fromMeters(50)).build(),
                new HeartRateRecord.Builder(meta(), start, end, Arrays.asList(new HeartRateRecord.HeartRateSample(140, start.plusSeconds(60)),
                        new HeartRateRecord.HeartRateSample(150, start.plusSeconds(120)))).build()));
        MainActivity a = home("97455550001", "1234");
        a.detail(a.model.match(101));
        tap(a, "⌚ Import from Health Connect");
        // Without permissions, the first tap only requests them with HC_REQ and imports nothing.
        assertEquals(MainActivity.HC_REQ, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(screen(a).contains("⌚ Health Connect"));
        shadowOf(app).grantPermissions(Hc.PERMS);
        tap(a, "⌚ Import from Health Connect");
        // Only the recent session is offered; the 20-day-old one is left out of the picker.
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        shadowOf(dialog()).clickOnItem(0);
        // The summary merges the overlapping records: 10000 m in 60 min gives 10.0 km/h, with 50 m
        // of climb and a heart rate of 145, the mean of samples 140 and 150.
        await(() -> screen(a).contains("Ali: 10.0 km · 60 min · 50 m ↑ · 10.0 km/h · ❤️ 145 bpm · ⌚ Health Connect"));
    }
}
