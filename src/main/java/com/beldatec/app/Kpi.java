/*
 * Computes a player's season KPIs and a points table from the Model's matches and cards, with
 * settings read from the static JSON object `extra` (targets, no-shows, MOTM winners, seniority
 * dates and guest data). `of` walks the current quarter's past matches to count invitations,
 * attendance, payments, results and cards, then turns them into percentages and a weighted 0–100
 * score, and `ranking` sorts members by that score. `lb` and `table` build per-player points for
 * any time window, and `lbTie` orders them. Every helper reads `extra`, so it has to hold the
 * current group's data before any of them is called.
 */
package com.beldatec.app;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** KPI + standings engine. All math isolated here. */
final class Kpi {
    /**
     * Counters filled by `of`: payOk counts settled payable matches out of payN, and the fields
     * ending in P hold rounded percentages.
     */
    int invited, enrolled, played, dropped, noShow, motm, scored, wins, fair, yellow;
    int payOk, payN, payP, winP, attP, relP, score, motmGoal;

    /**
     * Shared by all static helpers, so replacing it changes the result of every later call.
     */
    static JSONObject extra = new JSONObject();
    static long extraGroup = -1, extraAt = 0;

    /** targets are stored in extra */
    static int t(String k, int fb) {
        // Falls back to fb when there is no "targets" object or no such key, e.g.
        // {"targets":{"att":80}} gives tAtt() 80 while tRel() stays 95.
        JSONObject tg = extra.optJSONObject("targets");
        return tg != null ? tg.optInt(k, fb) : fb;
    }
    static int tAtt()    { return t("att", 75); }
    static int tRel()    { return t("rel", 95); }
    static int tMotm()   { return t("motm", 1); }
    static int tYellow() { return t("yellow", 0); }
    static int tPay()    { return t("pay", 100); }

    /**
     * Start of the current calendar quarter in the default time zone: month index 7 gives 7/3*3 =
     * 6, so the first of that month at midnight.
     */
    static long seasonStart() {
        Calendar c = Calendar.getInstance();
        int q = c.get(Calendar.MONTH) / 3 * 3;
        c.set(c.get(Calendar.YEAR), q, 1, 0, 0, 0);
        // The six-argument set leaves the millisecond field untouched, so it is zeroed here.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Month index 7 gives "Q3 " followed by the current year.
     */
    static String seasonName() {
        Calendar c = Calendar.getInstance();
        return "Q" + (c.get(Calendar.MONTH) / 3 + 1) + " " + c.get(Calendar.YEAR);
    }

    /** no-show overlay is stored in extra */
    static boolean isNoShow(long mid, long pid) {
        // Entries are [matchId, playerId] pairs, scanned linearly; entries that are not arrays are
        // skipped.
        JSONArray a = extra.optJSONArray("noshow");
        if (a == null) return false;
        for (int i = 0; i < a.length(); i++) {
            JSONArray it = a.optJSONArray(i);
            if (it != null && it.optLong(0) == mid && it.optLong(1) == pid) return true;
        }
        return false;
    }

    /** MOTM set: extra["motm"][matchId] = {"w":[...]} */
    static JSONObject motmOf(long mid) {
        JSONObject m = extra.optJSONObject("motm");
        return m == null ? null : m.optJSONObject(String.valueOf(mid));
    }
    /**
     * Empty when the match has no MOTM entry; non-numeric ids become 0.
     */
    static List<Long> motmWinners(long mid) {
        List<Long> out = new ArrayList<>();
        JSONObject o = motmOf(mid);
        if (o == null) return out;
        JSONArray a = o.optJSONArray("w");
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optLong(i));
        return out;
    }

    /** full KPIs for one player for the CURRENT season */
    static Kpi of(Model m, long pid) {
        Kpi k = new Kpi();
        long ss = seasonStart();
        long now = System.currentTimeMillis();
        // joined becomes the earliest match with an attendance record, so matches before the
        // player's first appearance are not counted as invitations.
        long joined = now;
        for (Model.Match ms : m.matches)
            if (ms.att(pid) != null && ms.when < joined) joined = ms.when;

        for (Model.Match ms : m.matches) {
            // Only matches between the season start and now count; future matches are skipped.
            if (ms.when > now || ms.when < ss) continue;
            if (ms.when >= joined) k.invited++;
            Model.Attendance a = ms.att(pid);
            if (a == null) continue;
            k.enrolled++;
            boolean ns = isNoShow(ms.id, pid);
            // Each enrolled match lands in exactly one of dropped, noShow or played, with dropped
            // taking precedence over a no-show.
            if (a.dropped) k.dropped++;
            else if (ns) k.noShow++;
            else k.played++;
            // Payment is tracked only for non-guest attendances in matches with a positive total.
            if (!a.guest && ms.total() > 0) {
                k.payN++;
                if (ms.settled(pid)) k.payOk++;
            }
            // A negative score means the result is not entered, so only matches with both scores
            // that the player actually played count toward the win rate.
            if (!a.dropped && !ns && ms.scoreA >= 0 && ms.scoreB >= 0) {
                k.scored++;
                if (ms.result(pid) > 0) k.wins++;
            }
            if (motmWinners(ms.id).contains(pid)) k.motm++;
        }
        for (Model.Card c : m.cards) {
            if (c.playerId != pid) continue;
            Model.Match cm = m.match(c.matchId);
            // Cards whose match cannot be found are still counted.
            if (cm != null && cm.when < ss) continue;
            if ("fair".equals(c.kind)) k.fair++; else if ("yellow".equals(c.kind)) k.yellow++;
        }
        int miss = k.noShow + k.dropped;
        // Example: invited 8, played 6, enrolled 7, one no-show gives attP 75 and relP round(100 ×
        // 6/7) = 86; empty denominators give 0 for attendance and wins but 100 for reliability and
        // payment.
        k.attP            = k.invited > 0 ? Math.round(100f * k.played / k.invited) : 0;
        k.relP            = k.enrolled > 0 ? Math.round(100f * (1f - (float) miss / k.enrolled)) : 100;
        k.payP            = k.payN > 0 ? Math.round(100f * k.payOk / k.payN) : 100;
        k.winP            = k.scored > 0 ? Math.round(100f * k.wins / k.scored) : 0;
        // Number of 30-day periods since the season start, rounded up and at least 1; 40 days in
        // with a MOTM target of 1 gives a goal of 2.
        long months = (long) Math.ceil((double) (now - ss) / (30L * 24 * 3600000));
        k.motmGoal        = Math.max(1, tMotm() * (int) Math.max(1, months));
        // Each yellow costs 0.5 and each fair-play card adds 0.1, clamped to [0,1], so two yellows
        // already give 0.
        double discipline = Math.max(0, Math.min(1, 1.0 - 0.5 * k.yellow + 0.1 * k.fair));
        // Weights sum to 100; e.g. attP 75, relP 86, discipline 1, payP 100, one MOTM of goal 2,
        // winP 50 gives 18.75+21.5+20+15+5+2.5 = 82.75, rounded to 83.
        k.score = (k.invited + k.enrolled) == 0 ? 0 : (int) Math.round(
                25.0 * Math.min(1, k.attP / 100.0)
                + 25.0 * k.relP / 100.0
                + 20.0 * discipline
                + 15.0 * k.payP / 100.0
                + 10.0 * Math.min(1, (double) k.motm / k.motmGoal)
                +  5.0 * k.winP / 100.0);
        return k;
    }

    /** consecutive appearances (most recent first, no miss) */
    static int streak(Model m, long pid) {
        // Counts back from the newest past match of any season and stops at the first one the
        // player missed, dropped or no-showed.
        List<Model.Match> ms = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Model.Match x : m.matches) if (x.when <= now) ms.add(x);
        ms.sort((a, b) -> Long.compare(b.when, a.when));
        int s = 0;
        for (Model.Match x : ms) {
            Model.Attendance a = x.att(pid);
            if (a == null || a.dropped || isNoShow(x.id, pid)) break;
            s++;
        }
        return s;
    }

    static String tier(int score) {
        return score >= 85 ? "🏆 Legend" : score >= 70 ? "⭐ Star"
             : score >= 50 ? "💪 Regular" : "🌱 Rookie";
    }

    /** ranking: [pid, kpi], sorted by score */
    static List<Object[]> ranking(Model m) {
        // Rows are {player id, Kpi} for non-guest members enrolled at least once this season;
        // equal scores are ordered by more matches played.
        List<Object[]> rows = new ArrayList<>();
        for (Model.Player p : m.members()) {
            if (p.guest) continue;
            Kpi k = of(m, p.id);
            if (k.enrolled > 0) rows.add(new Object[]{p.id, k});
        }
        rows.sort((a, b) -> {
            Kpi ka = (Kpi) a[1], kb = (Kpi) b[1];
            return ka.score != kb.score ? kb.score - ka.score : kb.played - ka.played;
        });
        return rows;
    }

    // ════════════════════════════════════════════════════════════════════
    // 🏅 STANDINGS — point system
    // extra.targets.pts = {p,w,m,y,r,n} overrides defaults; seniority from
    // extra.since[pid].
    // ════════════════════════════════════════════════════════════════════
    static int pt(String key, int fb) {
        // Reads targets.pts[key]; the defaults used in `lb` are p 1, w 2, m 2, y −1, r −2, n −1.
        JSONObject tg = extra.optJSONObject("targets");
        JSONObject tp = tg == null ? null : tg.optJSONObject("pts");
        return tp != null ? tp.optInt(key, fb) : fb;
    }

    static final class Lb {
        long pid; int pl, w, d, l, mo, fair, y, r, ns;
        int senM, pts, wp, rel, rank, mv;
        String form = "", sen = "—", tier = "Rookie";
    }

    /**
     * Window bounds are inclusive; dropped attendances are ignored entirely and no-shows only
     * raise ns.
     */
    static Lb lb(Model m, long pid, long from, long to) {
        Lb s = new Lb(); s.pid = pid;
        List<Model.Match> ms = new ArrayList<>();
        for (Model.Match x : m.matches) if (x.when <= to && x.when >= from) ms.add(x);
        ms.sort((a, b) -> Long.compare(b.when, a.when));   // newest first (for form)
        StringBuilder form = new StringBuilder();
        for (Model.Match x : ms) {
            Model.Attendance a = x.att(pid);
            if (a == null || a.dropped) continue;
            if (isNoShow(x.id, pid)) { s.ns++; continue; }
            s.pl++;
            if (motmWinners(x.id).contains(pid)) s.mo++;
            // A result counts only when both scores are entered and the player is on teamA or
            // teamB.
            if (x.scoreA >= 0 && x.scoreB >= 0 && (x.teamA.contains(pid) || x.teamB.contains(pid))) {
                char r = x.scoreA == x.scoreB ? 'D' : (x.result(pid) > 0 ? 'W' : 'L');
                if (r == 'W') s.w++; else if (r == 'D') s.d++; else s.l++;
                // Matches run newest first and each result is inserted at the front, so the five
                // newest appear oldest-left: newest-to-oldest W, L, D yields "DLW".
                if (form.length() < 5) form.insert(0, r); // oldest → left, newest → right
            }
        }
        for (Model.Card c : m.cards) {
            if (c.playerId != pid) continue;
            // Cards with no match id or an unknown match are counted whatever the window.
            Model.Match cm = c.matchId > 0 ? m.match(c.matchId) : null;
            if (cm != null && (cm.when < from || cm.when > to)) continue;
            if ("fair".equals(c.kind)) s.fair++;
            else if ("yellow".equals(c.kind)) s.y++;
            else if ("red".equals(c.kind)) s.r++;
        }
        // Draws count in the denominator, so 2 W, 1 D, 1 L gives 50.
        s.wp = (s.w + s.d + s.l) > 0
                ? Math.round(100f * s.w / (s.w + s.d + s.l)) : 0;
        s.form = form.toString();
        // Example: 5 played, 3 wins, 1 MOTM, 1 yellow, 1 no-show gives 5+6+2−1−1 = 11.
        s.pts = s.pl * pt("p", 1) + s.w * pt("w", 2)
                + s.mo * pt("m", 2) + s.y * pt("y", -1)
                + s.r * pt("r", -2) + s.ns * pt("n", -1);
        // seniority from extra.since
        long base = 0;
        JSONObject since = extra.optJSONObject("since");
        if (since != null) base = since.optLong(String.valueOf(pid), 0);
        if (base > 0) {
            // Elapsed milliseconds are divided by 2.630016E9 and truncated; senM 14 gives "1y 2m"
            // and tier Regular. Without a since entry, sen stays "—" and tier stays Rookie.
            s.senM = (int) Math.max(0, (System.currentTimeMillis() - base) / 2.630016E9);
            s.sen = (s.senM >= 12 ? s.senM / 12 + "y " : "") + (s.senM % 12) + "m";
            s.tier = s.senM >= 36 ? "Legend" : s.senM >= 18 ? "Veteran"
                   : s.senM >= 6 ? "Regular" : "Rookie";
        }
        return s;
    }

    /** tie-break: points → wins → MOTM → (fewer cards) → appearances */
    static int lbTie(Lb a, Lb b) {
        if (a.pts != b.pts) return b.pts - a.pts;
        if (a.w != b.w) return b.w - a.w;
        if (a.mo != b.mo) return b.mo - a.mo;
        // A red weighs twice a yellow, and fewer cards rank higher.
        int ca = a.y + 2 * a.r, cb = b.y + 2 * b.r;
        if (ca != cb) return ca - cb;
        return b.pl - a.pl;
    }

    /**
     * Includes non-guest members who played or had a no-show in the window, ordered by `lbTie`.
     */
    static List<Lb> table(Model m, long from, long to) {
        List<Lb> out = new ArrayList<>();
        for (Model.Player p : m.members()) {
            if (p.guest) continue;
            Lb s = lb(m, p.id, from, to);
            if (s.pl + s.ns > 0) out.add(s); // everyone who played or had a no-show
        }
        out.sort(Kpi::lbTie);
        return out;
    }

    // ════════════════════════════════════════════════════════════════════
    // 👤 GUESTS
    // extra.guests["gid"] = {"split":bool,"sp":{"mid":sponsor,...}}
    // ════════════════════════════════════════════════════════════════════
    static JSONObject gInfo(long gid) {
        JSONObject g = extra.optJSONObject("guests");
        return g == null ? null : g.optJSONObject(String.valueOf(gid));
    }
    static boolean guestSplit(long gid) {
        // False when the guest has no entry.
        JSONObject gi = gInfo(gid); return gi != null && gi.optBoolean("split");
    }
    static long sponsorOf(long gid, long mid) {
        // Yields 0 when the guest, its "sp" object or the match key is absent.
        JSONObject gi = gInfo(gid);
        JSONObject sp = gi == null ? null : gi.optJSONObject("sp");
        return sp != null ? sp.optLong(String.valueOf(mid), 0) : 0;
    }
}
