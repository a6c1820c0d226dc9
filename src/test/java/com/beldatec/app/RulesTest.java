/*
 * Pins the pure rules behind the app with plain Robolectric tests that build Model objects from
 * JSON instead of going through the screens. They cover cent arithmetic and splitting, phone
 * numbers and countries, activity families and default titles, result formatting and workout
 * totals, KPI scores and the points table, and the court layout with drag swapping. Kpi.extra and
 * Ev.x are static JSON stores that some tests fill directly, so reset empties both after each test
 * to keep one test's data out of the next.
 */
package com.beldatec.app;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: money, phones, activity families, results, KPIs and the court. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * One day in milliseconds, used to place a match a day in the future and to size 30-day
     * months.
     */
    static final long DAY = 86400000L;

    @After public void reset() { Kpi.extra = new JSONObject(); Ev.x = new JSONObject(); }

    /**
     * Wraps the given match and card JSON in a fixed roster of three members with ids 1 to 3,
     * signed in as id 1.
     */
    static Model model(String json) throws Exception { return Model.parse("{\"me\":{\"id\":1},\"players\":[" +
            "{\"id\":1,\"name\":\"A\",\"member\":true},{\"id\":2,\"name\":\"B\",\"member\":true},{\"id\":3,\"name\":\"C\",\"member\":true}]," + json + "}"); }

    /**
     * A timestamp string for the given number of hours ago; multiplying by the long constant keeps
     * the product in long arithmetic.
     */
    static String ago(int hours) { return String.valueOf(System.currentTimeMillis() - hours * 3600000L); }

    @Test public void moneySplitsAndParses() {
        // 1001 cents over three players is 333 each with 2 left over; the remainder goes to the
        // lowest ids, giving 334, 334, 333, and the map iterates in ascending id order whatever
        // the input order.
        Map<Long, Long> s = Model.split(1001, Arrays.asList(3L, 1L, 2L));
        assertEquals(Arrays.asList(334L, 334L, 333L), new ArrayList<>(s.values()));
        assertEquals(Arrays.asList(1L, 2L, 3L), new ArrayList<>(s.keySet()));
        // Splitting over no players yields an empty map.
        assertTrue(Model.split(5, new ArrayList<>()).isEmpty());
        // money formats cents with two decimals and keeps the sign.
        assertEquals("-0.05", Model.money(-5));
        assertEquals("12.50", Model.money(1250));
        // parseMoney trims spaces, accepts a comma as the decimal separator and returns cents;
        // 0.005 becomes 1 cent, while 0.004, negatives and non-numbers all give -1.
        assertEquals(1250, Model.parseMoney(" 12,5 "));
        assertEquals(1, Model.parseMoney("0.005"));
        assertEquals(-1, Model.parseMoney("0.004"));
        assertEquals(-1, Model.parseMoney("-3"));
        assertEquals(-1, Model.parseMoney("abc"));
        // Spaces and dashes are stripped, and the local number comes back with the 974 prefix.
        assertEquals("97455551234", Model.normalizePhone("0055 55-1234"));
    }

    @Test public void dueSettledAndStateWithAndWithoutTheMoneyView() throws Exception {
        // Match 1 has 900 cents of cost, no latitude and no score; player 1 is confirmed, player 2
        // has no status and player 3 is a guest. Match 2 carries a per-player money view.
        Model m = model("\"matches\":[{\"id\":1,\"lat\":null,\"lng\":5,\"score_a\":null,\"costs\":[{\"id\":1,\"amount\":900}]," +
                "\"attendance\":[{\"player_id\":1,\"status\":\"confirmed\"},{\"player_id\":2},{\"player_id\":3,\"is_guest\":true}]}," +
                "{\"id\":2,\"costs\":[{\"id\":2,\"amount\":900}],\"attendance\":[{\"player_id\":1,\"money\":{\"share\":700,\"due\":0,\"settled\":true}}," +
                "{\"player_id\":2,\"status\":\"confirmed\",\"money\":{\"share\":200,\"due\":200}}]}]");
        Model.Match a = m.match(1), b = m.match(2);
        assertFalse(a.hasLocation());
        assertEquals(-1, a.scoreA);
        assertEquals(0, a.winner());
        // Without a money view, the 900 is split over the two non-guests: the confirmed player
        // owes 0, the other owes 450, and the guest owes nothing and counts as settled.
        assertEquals(0, a.due(1));
        assertEquals(450, a.due(2));
        assertEquals(0, a.due(3));
        assertTrue(a.settled(3) && !a.settled(2));
        // The state is -1 while a non-guest is still open, becomes 1 once everyone is confirmed,
        // and is 0 when the match has no costs.
        assertEquals(-1, a.paymentState());
        // When the money view is present, its share and due are used as given.
        assertEquals(700, b.share(1));
        assertEquals(200, b.due(2));
        assertFalse(b.settled(2));
        assertEquals(-1, b.paymentState());
        // Player 2's outstanding total sums both matches, 450 + 200 = 650, which also puts them
        // first among the debtors.
        assertEquals(650, m.outstanding(2));
        assertEquals(2L, m.debtors().get(0)[0]);
        a.attendance.get(1).status = "confirmed";
        assertEquals(1, a.paymentState());
        b.costs.clear();
        assertEquals(0, b.paymentState());
    }

    @Test public void countriesFitPrefixesAndFlags() {
        // fromNumber picks the country from the leading digits and falls back to Qatar when
        // nothing matches, as with 999.
        Countries.Country qa = Countries.qatar(), fr = Countries.fromNumber("33612345678");
        // full accepts a leading +, a 00 prefix or the bare country code; the short 97455512 is
        // taken as local and prefixed again, and seven digits give null.
        assertEquals("97455551234", Countries.full(qa, "+974 5555 1234"));
        assertEquals("97455551234", Countries.full(qa, "0097455551234"));
        assertEquals("97497455512", Countries.full(qa, "97455512"));
        assertNull(Countries.full(qa, "5555123"));
        // The French leading 0 is dropped before the country code is added.
        assertEquals("33612345678", Countries.full(fr, "06 12 34 56 78"));
        assertEquals("FR", fr.iso);
        assertEquals("AE", Countries.fromNumber("971501234567").iso);
        assertEquals("QA", Countries.fromNumber("999").iso);
        assertEquals("🇶🇦", qa.flag());
    }

    @Test public void activityFamiliesAndTitles() {
        // fam maps an activity name, ignoring case and also finding keywords inside longer names,
        // to a family number; null falls back to family 0.
        assertEquals(0, Ev.fam("Volleyball"));
        assertEquals(2, Ev.fam("Padel"));
        assertEquals(6, Ev.fam("Umrah / Hajj"));
        assertEquals(5, Ev.fam("desert trip"));
        assertEquals(2, Ev.fam("padel tennis"));
        assertEquals(3, Ev.fam("Night run"));
        assertEquals(0, Ev.fam(null));
        // defTitle derives the default event title from the activity, with different wording per
        // family.
        assertEquals("Tennis match", Ev.defTitle("Tennis"));
        assertEquals("Chess game", Ev.defTitle("Chess"));
        assertEquals("Group run", Ev.defTitle("Running"));
        assertEquals("Group trip", Ev.defTitle("Desert trip"));
        // allActs lists the given activity first and has no duplicates; an unknown name such as
        // Kite is still listed first.
        List<String> acts = Ev.allActs("Padel");
        assertEquals("Padel", acts.get(0));
        assertEquals(acts.size(), new java.util.HashSet<>(acts).size());
        assertEquals("Kite", Ev.allActs("Kite").get(0));
    }

    @Test public void resultsAndWorkoutTotals() throws Exception {
        JSONObject r = new JSONObject("{\"km\":20,\"min\":50,\"elev\":100,\"hr\":140,\"src\":\"health\"}");
        // fmtW joins distance, time, climb, the speed from 20 km in 50 min (24.0 km/h), heart rate
        // and source. fmtRes for family 3 prints whole kilometres without the arrow, family 0
        // prints nothing, and a No answer in family 5 shows as not reached.
        assertEquals("20.0 km · 50 min · 100 m ↑ · 24.0 km/h · ❤️ 140 bpm · ⌚ Health Connect", Ev.fmtW(r));
        assertEquals("20 km · 50 min · 100 m · 24.0 km/h · ❤️ 140 bpm · ⌚ Health Connect", Ev.fmtRes(3, r));
        assertEquals("✗ Not reached", Ev.fmtRes(5, new JSONObject("{\"ok\":\"No\"}")));
        assertEquals("", Ev.fmtRes(0, r));
        // isW treats a result with a src field as a workout and a plain yes/no answer as not one.
        assertTrue(Ev.isW(new JSONObject("{\"src\":\"x\"}")) && !Ev.isW(new JSONObject("{\"ok\":\"Yes\"}")));
        // Two matches lie in the past few hours and one tomorrow; player 1's results sit in Ev.x
        // under res, keyed by match id and then by player id.
        Model m = model("\"matches\":[{\"id\":1,\"when\":" + ago(2) + "},{\"id\":2,\"when\":" + ago(1) + "},{\"id\":3,\"when\":"
                + (System.currentTimeMillis() + DAY) + "}]");
        Ev.x = new JSONObject("{\"res\":{\"1\":{\"1\":{\"km\":10,\"min\":30,\"hr\":140}},\"2\":{\"1\":{\"km\":30,\"min\":90,\"hr\":160,\"maxhr\":180}}," +
                "\"3\":{\"1\":{\"km\":99}}}}");
        // Only past matches count, so tomorrow's 99 km is ignored: 2 workouts, 10 + 30 = 40 km, a
        // mean heart rate of (140 + 160) / 2 = 155, a peak of 180 from maxhr, and 30 as the
        // longest single distance.
        double[] s = Ev.wStats(m, 1, 0);
        assertEquals(2, s[0], 0);
        assertEquals(40, s[1], 0);
        assertEquals(155, s[5], 1e-9);
        assertEquals(180, s[6], 0);
        assertEquals(30, s[7], 0);
        // The third argument is a start time, and there are no past workouts from now on.
        assertEquals(0, Ev.wStats(m, 1, System.currentTimeMillis())[0], 0);
    }

    @Test public void kpiScoreRatesAndStandings() throws Exception {
        // Player 1 wins match 1 3–1 and loses match 2 0–2. Player 2 is unconfirmed on match 1's
        // cost, dropped out of match 2 and has three yellow cards, one tied to match 1.
        Model m = model("\"matches\":[" +
                "{\"id\":1,\"when\":" + ago(1) + ",\"team_a\":[1],\"team_b\":[2],\"score_a\":3,\"score_b\":1,\"costs\":[{\"id\":1,\"amount\":100}]," +
                "\"attendance\":[{\"player_id\":1,\"status\":\"confirmed\"},{\"player_id\":2},{\"player_id\":3}]}," +
                "{\"id\":2,\"when\":" + (System.currentTimeMillis() - 1000) + ",\"team_a\":[1],\"team_b\":[2],\"score_a\":0,\"score_b\":2," +
                "\"attendance\":[{\"player_id\":1},{\"player_id\":2,\"dropped\":true}]}]," +
                "\"cards\":[{\"id\":1,\"player_id\":2,\"match_id\":1,\"kind\":\"yellow\"},{\"id\":2,\"player_id\":2,\"kind\":\"yellow\"}," +
                "{\"id\":3,\"player_id\":2,\"kind\":\"yellow\"}]");
        // The extra KPI data marks player 3 as a no-show in match 1, gives player 1 one
        // man-of-the-match entry and sets the targets.
        Kpi.extra = new JSONObject("{\"noshow\":[[1,3]],\"motm\":{\"1\":{\"w\":[1]}},\"targets\":{\"motm\":1,\"pts\":{\"w\":5}}}");
        Kpi a = Kpi.of(m, 1), b = Kpi.of(m, 2), c = Kpi.of(m, 3);
        assertEquals(2, a.played);
        assertEquals(50, a.winP);
        // The monthly term is divided by the number of 30-day months since the season start, at
        // least 1.
        long months = (long) Math.ceil((double) (System.currentTimeMillis() - Kpi.seasonStart()) / (30L * DAY));
        // Player 1 played two and won one for 50 %, and the score adds the parts written here,
        // then rounds.
        assertEquals(Math.round(25 + 25 + 20 + 15 + 10.0 / Math.max(1, months) + 2.5), a.score);
        // Player 2 dropped one of two matches for 50 % reliability and paid nothing for 0 %, so
        // the score takes half of each 25-point part, 25 in all.
        assertEquals(50, b.relP);
        assertEquals(0, b.payP);
        assertEquals(Math.round(25 * 0.5 + 25 * 0.5), b.score);
        // Player 3 is in match 1's attendance, but the no-show entry leaves no match counted as
        // played.
        assertEquals(0, c.played);
        assertEquals(1, c.noShow);
        Model empty = model("\"matches\":[]");
        // With no matches, reliability and payment default to 100 % while the score stays 0.
        assertEquals(100, Kpi.of(empty, 1).relP);
        assertEquals(100, Kpi.of(empty, 1).payP);
        assertEquals(0, Kpi.of(empty, 1).score);
        Kpi.Lb la = Kpi.lb(m, 1, 0, Long.MAX_VALUE), lc = Kpi.lb(m, 3, 0, Long.MAX_VALUE);
        assertEquals("WL", la.form);
        // Player 1's table points are 2 × 1 + 5 + 2 = 9, with form W then L, oldest first.
        assertEquals(2 * 1 + 5 + 2, la.pts);
        assertEquals(0, lc.pl);
        assertEquals(1, lc.ns);
        // A no-show with nothing played costs a point, leaving player 3 at -1.
        assertEquals(-1, lc.pts);
        List<Kpi.Lb> t = Kpi.table(m, 0, Long.MAX_VALUE);
        // The table orders player 1, then player 3, then player 2.
        assertEquals(Arrays.asList(1L, 3L, 2L), Arrays.asList(t.get(0).pid, t.get(1).pid, t.get(2).pid));
        Kpi.Lb x = new Kpi.Lb(), y = new Kpi.Lb();
        // Points and wins are equal; x has two yellows, while y has one red and one match played.
        x.pts = y.pts = 3; x.w = y.w = 1; x.y = 2; y.r = 1; y.pl = 1;
        // lbTie stays positive whether or not y has the red card.
        assertTrue(Kpi.lbTie(x, y) > 0);
        y.r = 0;
        assertTrue(Kpi.lbTie(x, y) > 0);
        StringBuilder many = new StringBuilder("\"matches\":[");
        // Seven matches sit i hours ago; only the most recent (i = 1) is a loss.
        for (int i = 1; i <= 7; i++) many.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"when\":").append(ago(i))
                .append(",\"team_a\":[1],\"score_a\":").append(i == 1 ? 0 : 1).append(",\"score_b\":").append(i == 1 ? 1 : 0).append(",\"attendance\":[{\"player_id\":1}]}");
        // The form keeps only the five latest results, oldest first, so it ends in the latest L.
        assertEquals("WWWWL", Kpi.lb(model(many + "]"), 1, 0, Long.MAX_VALUE).form);
    }

    @Test public void courtSlotsKindsAndDragSwap() {
        // slots returns one normalised x, y position per player; for football, slot 0 is the
        // bottom centre (.5, .93).
        assertEquals(7, CourtView.slots("foot", 7).size());
        assertArrayEquals(new float[]{.5f, .93f}, CourtView.slots("foot", 7).get(0), 0);
        assertEquals(.22f, CourtView.slots("foot", 7).get(6)[1], 0);
        assertEquals(.22f, CourtView.slots("foot", 11).get(10)[1], 0);
        assertEquals(.48f, CourtView.slots("foot", 11).get(7)[1], 0);
        assertEquals(3, CourtView.slots("volley", 3).size());
        assertEquals(.28f, CourtView.slots("volley", 3).get(2)[1], 0);
        // For racket sports, seven players are laid out as a grid, with the third slot at x = .25.
        List<float[]> grid = CourtView.slots("racket", 7);
        assertEquals(7, grid.size());
        assertEquals(.25f, grid.get(2)[0], 1e-6);
        // Footvolley maps to the volley court rather than foot, and null gives other.
        assertEquals("volley", CourtView.kind("Footvolley"));
        assertEquals("foot", CourtView.kind("Futsal"));
        assertEquals("racket", CourtView.kind("Padel"));
        assertEquals("other", CourtView.kind(null));
        // sig sorts each team's ids and joins the two lists with a bar, so the same teams in any
        // order give the same signature.
        assertEquals("[1, 3]|[2]", CourtView.sig(Arrays.asList(3L, 1L), Arrays.asList(2L)));
        Map<Long, String> names = new HashMap<>();
        CourtView cv = new CourtView(RuntimeEnvironment.getApplication(), "volley", Arrays.asList(1L, 2L), Arrays.asList(3L), names);
        FrameLayout host = new FrameLayout(RuntimeEnvironment.getApplication());
        host.addView(cv);
        // A height spec of 0 is unspecified, and layout then fixes the view at 360 × 640 so
        // positions project to pixels.
        cv.measure(android.view.View.MeasureSpec.makeMeasureSpec(360, android.view.View.MeasureSpec.EXACTLY), 0);
        cv.layout(0, 0, 360, 640);
        cv.randomize(7);
        cv.setEditable(true, null);
        // The positions are cloned so that later changes to the stored arrays cannot alter the
        // expected values.
        float[] p1 = cv.pos.get(1L).clone(), p2 = cv.pos.get(2L).clone();
        float[] from = screenOf(cv, 1L), to = screenOf(cv, 2L);
        long t = SystemClock.uptimeMillis();
        // Dragging player 1 onto player 2 and releasing swaps their positions.
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to[0], to[1], 0));
        assertArrayEquals(p1, cv.pos.get(2L), 1e-6f);
        assertArrayEquals(p2, cv.pos.get(1L), 1e-6f);
        // With player 1's position gone, a tap at its old spot moves nobody, so player 2 stays
        // put.
        cv.pos.remove(1L);
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, from[0], from[1], 0));
        assertArrayEquals(p1, cv.pos.get(2L), 1e-6f);
    }

    /** Where the court draws a player, through its own projection. */
    static float[] screenOf(CourtView cv, long id) {
        try {
            // screen is private, so it is reached by reflection; any failure is rethrown unchecked
            // so the test fails.
            java.lang.reflect.Method m = CourtView.class.getDeclaredMethod("screen", long.class, float[].class);
            m.setAccessible(true);
            return (float[]) m.invoke(cv, id, cv.pos.get(id));
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
