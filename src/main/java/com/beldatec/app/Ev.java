/*
 * Sorts activity names into eight families and keeps per-family tables for detail fields, result
 * fields and warm-up videos, all indexed by the family number that fam returns. The other readers
 * pull per-event data out of the shared static JSON object x, whose "ev", "res" and "warm" maps
 * are keyed by match id as a string and whose "wu" map is keyed by family name. Each reader
 * returns an empty object or zero when a level is missing, so callers can chain them without null
 * checks. The formatting helpers turn one user's result map into a " · "-joined line, and wStats
 * sums those maps over a Model's matches.
 */
package com.beldatec.app;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shared helpers for event activities, per-event JSON and details fields. */
final class Ev {
    /**
     * Root of all per-event data read here: "ev" and "res" hold per-match objects, "warm" holds
     * per-match arrays of user ids, and "wu" holds per-family link lists; any of them may be
     * missing.
     */
    static JSONObject x = new JSONObject();
    static long xGroup = -1;

    // ---------- activity families & details fields ----------
    static final String[] FAMS = {"team", "racket", "padel", "endurance", "swim",
            "outdoor", "travel", "table"};
    /**
     * Rows line up by index with FAMS, FIELDS, RES and WU, and fam returns an index into all of
     * them, so a new family needs a row at the same position in every array.
     */
    static final String[][] ACTS = {
            {"Volleyball", "Beach volleyball", "Football", "Futsal", "Basketball", "Handball"},
            {"Tennis", "Badminton", "Table tennis", "Squash", "Pickleball"},
            {"Padel"},
            {"Cycling", "Running", "Walking"},
            {"Swimming"},
            {"Hiking", "Camping", "Desert trip", "Expedition"},
            {"Group travel", "Umrah / Hajj"},
            {"Pétanque", "Babyfoot", "Billiards", "Dominoes", "Chess", "Cards"}
    };

    /** Returns the family index for an activity name, matching free text by keywords. */
    static int fam(String act) {
        // A null name is treated as empty, which matches no exact name or keyword and ends at
        // family 0.
        String a = act == null ? "" : act;
        for (int i = 0; i < ACTS.length; i++)
            for (String x : ACTS[i]) if (x.equals(a)) return i;
        String l = a.toLowerCase();
        // Keyword tests run in this order and the first hit wins, so "Padel tennis" gives 2
        // because padel is tested before tennis, while "Trail run trip" gives 3 because run is
        // tested before trip.
        if (l.matches(".*(cycl|run|walk|bike|velo|marath).*")) return 3;
        if (l.matches(".*(swim|nata).*")) return 4;
        if (l.matches(".*(hik|camp|trek|desert).*")) return 5;
        if (l.matches(".*(travel|trip|umrah|hajj|voyage).*")) return 6;
        if (l.matches(".*(chess|billiard|domino|card|petanque|pétanque|babyfoot).*")) return 7;
        if (l.contains("padel")) return 2;
        if (l.matches(".*(tennis|badminton|squash).*")) return 1;
        return 0; // team sports / unknown
    }
    // [key, label, type(s=select,t=text,n=number,u=url,a=textarea), options for s, else hint]
    static final String[][][] FIELDS = {
        {}, // team: no extras
        { // racket
            {"fmt", "Format", "s", "Doubles,Singles"},
            {"lvl", "Level (0–7)", "t", "e.g. 3–4"},
            {"booked", "Court booked", "s", "Yes,No"}
        },
        { // padel
            {"kind", "Type", "s", "Friendly,Competitive"},
            {"lvl", "Level range (0–7)", "t", "e.g. 2.5–3.5"},
            {"open", "Match", "s", "Open,Private"},
            {"booked", "Court booked", "s", "Yes,No"}
        },
        { // endurance
            {"sub", "Type", "s", "Road,MTB,Gravel,e-bike,Trail,Track"},
            {"route", "Route link (GPX / Strava)", "u", "https://…"},
            {"dist", "Distance (km)", "n", ""},
            {"elev", "Elevation (m)", "n", ""},
            {"pace", "Pace group", "s", "A (30+ km/h),B (25–30 km/h),C (social),All levels"},
            {"start", "Start point", "t", ""},
            {"cafe", "Café / breakfast stop", "t", ""},
            {"regroup", "Regroup points", "t", ""}
        },
        { // swim
            {"venue", "Venue", "s", "Pool 25 m,Pool 50 m,Open water,Sea,River,Lake"},
            {"dist", "Distance (m)", "n", ""},
            {"stroke", "Stroke", "s", "Freestyle,Breaststroke,Backstroke,Butterfly,Mixed"},
            {"temp", "Water temperature (°C)", "n", ""},
            {"buddy", "Safety buddy", "t", ""}
        },
        { // outdoor
            {"dist", "Target distance (km)", "n", ""},
            {"gain", "Height gain (m)", "n", ""},
            {"dur", "Duration", "t", "e.g. 5 h or 2 days"},
            {"meet", "Meeting point", "t", ""},
            {"transport", "Transport", "t", ""},
            {"gear", "Gear list", "a", "Water 2 L, hat, headlamp…"}
        },
        { // travel
            {"itin", "Itinerary by day", "a", "Day 1: …"},
            {"docs", "Documents checklist", "a", "Passport, visa, vaccines"},
            {"rooms", "Rooms", "t", ""},
            {"transport", "Flights / bus", "t", ""},
            {"deposit", "Deposit", "n", ""},
            {"inst", "Instalments", "t", "e.g. 3 × 1000"}
        },
        { // table
            {"fmt", "Format", "t", "e.g. Doublette, 8-ball, Belote"},
            {"to", "Score to win", "n", ""}
        }
    };

    /** Result fields per family (recorded after an event): {key, label, unit}, where unit "c"
     *  marks a yes/no check. null = none. */
    static final String[][][] RES = {
        null, null, null,
        { // endurance
            {"km", "Distance", "km"}, {"min", "Time", "min"}, {"elev", "Elevation", "m"}
        },
        { // swim
            {"m", "Distance", "m"}, {"min", "Time", "min"}
        },
        { // outdoor
            {"ok", "Targets reached", "c"}
        },
        null, null
    };

    /** Suggested dynamic-warm-up videos per family: {label, YouTube search query}.
     *  Search URLs are built in warmLinks. */
    static final String[][][] WU = {
        {
            {"Dynamic warm-up for team sports", "dynamic warm up team sports"},
            {"Shoulder warm-up", "volleyball shoulder warm up"},
            {"Knee & ankle prep", "knee ankle injury prevention warm up"}
        },
        {
            {"Racket sport warm-up", "tennis padel warm up routine"},
            {"Shoulder & wrist", "tennis shoulder wrist warm up"},
            {"Footwork drill", "padel footwork warm up"}
        },
        {
            {"Racket sport warm-up", "tennis padel warm up routine"},
            {"Shoulder & wrist", "tennis shoulder wrist warm up"},
            {"Footwork drill", "padel footwork warm up"}
        },
        {
            {"Cycling mobility", "cycling mobility warm up"},
            {"Running dynamic drills", "running dynamic warm up drills"},
            {"Hip & hamstring mobility", "hip hamstring mobility routine"}
        },
        {
            {"Dryland warm-up", "swimming dryland warm up"},
            {"Shoulder mobility", "swimmer shoulder mobility"}
        },
        {
            {"Hiking stretches", "hiking warm up stretches"},
            {"Ankle & knee prep", "ankle knee warm up hiking"}
        },
        {{"Stretching for travel days", "stretching routine for travel"}},
        {{"Neck & back stretch", "neck back stretch routine"}}
    };

    /**
     * Exact built-in names map to a noun; anything else falls back on its family, so "Chess" gives
     * "game" and "Padel" or a free-text "Trail run" gives "match".
     */
    static String word(String act) {
        switch (act == null ? "" : act) {
            case "Running": return "run";
            case "Cycling": return "ride";
            case "Swimming": return "swim";
            case "Hiking": return "hike";
            case "Camping": return "camp";
            case "Expedition": return "expedition";
            case "Walking": return "walk";
            case "Desert trip": case "Umrah / Hajj": case "Group travel": return "trip";
        }
        return fam(act) == 7 ? "game" : "match";
    }

    /**
     * Match and game words keep the activity name, and the rest become a group title: "Padel"
     * gives "Padel match", "Running" gives "Group run" and "Umrah / Hajj" gives "Group trip".
     */
    static String defTitle(String act) {
        String w = word(act);
        return (w.equals("match") || w.equals("game")) ? (act + " " + w) : ("Group " + w);
    }

    /** The current activity followed by all built-in activity names, without duplicates. */
    static List<String> allActs(String cur) {
        // Insertion order puts cur first, and the set drops a built-in name equal to cur, so
        // "Padel" appears only once, at the front.
        LinkedHashSet<String> s = new LinkedHashSet<>();
        s.add(cur);
        for (String[] f : ACTS) for (String x : f) s.add(x);
        return new ArrayList<>(s);
    }

    /**
     * When the match has no entry, a fresh empty object is returned that is not attached to x.
     * Changes to it are kept only when the entry already existed.
     */
    static JSONObject ev(long matchId) {
        JSONObject ev = x.optJSONObject("ev");
        JSONObject o = ev == null ? null : ev.optJSONObject(String.valueOf(matchId));
        return o == null ? new JSONObject() : o;
    }
    static String act(long matchId, String def) {
        String a = ev(matchId).optString("a", "");
        // An empty value and the text "null" both fall back to def.
        return (a.isEmpty() || a.equals("null")) ? def : a;
    }
    static JSONObject details(long matchId) {
        JSONObject d = ev(matchId).optJSONObject("d");
        return d == null ? new JSONObject() : d;
    }
    /**
     * Per-match results are themselves keyed by user id as a string, as wStats reads them.
     */
    static JSONObject results(long matchId) {
        JSONObject res = x.optJSONObject("res");
        JSONObject r = res == null ? null : res.optJSONObject(String.valueOf(matchId));
        return r == null ? new JSONObject() : r;
    }
    static boolean warmDone(long matchId, long userId) {
        JSONObject w = x.optJSONObject("warm");
        JSONArray a = w == null ? null : w.optJSONArray(String.valueOf(matchId));
        // The check scans the match's array in a straight line; entries that are not numbers read
        // as 0.
        if (a != null) for (int i = 0; i < a.length(); i++)
            if (a.optLong(i) == userId) return true;
        return false;
    }

    static int warmN(long matchId) {
        JSONObject w = x.optJSONObject("warm");
        JSONArray a = w == null ? null : w.optJSONArray(String.valueOf(matchId));
        // Counts the array entries as they are, so a user id listed twice counts twice.
        return a == null ? 0 : a.length();
    }
    static int warmCount(long userId) {
        JSONObject w = x.optJSONObject("warm");
        if (w == null) return 0;
        int n = 0;
        Iterator<String> it = w.keys();
        while (it.hasNext()) {
            JSONArray a = w.optJSONArray(it.next());
            // The break counts each match at most once per user: with {"5":[7,7],"6":[7]}, user 7
            // gets 2.
            if (a != null) for (int i = 0; i < a.length(); i++)
                if (a.optLong(i) == userId) { n++; break; }
        }
        return n;
    }

    /** {label, url} pairs — links from the "wu" map if any, else YouTube searches built from WU. */
    static List<String[]> warmLinks(int fam) {
        List<String[]> out = new ArrayList<>();
        JSONObject wu = x.optJSONObject("wu");
        JSONArray a = wu == null ? null : wu.optJSONArray(FAMS[fam]);
        if (a != null && a.length() > 0) {
            for (int i = 0; i < a.length(); i++) {
                JSONArray l = a.optJSONArray(i);
                // Entries that are not arrays are skipped, and a missing label or url becomes an
                // empty string.
                if (l != null) out.add(new String[]{l.optString(0), l.optString(1)});
            }
            return out;
        }
        for (String[] w : WU[fam])
            out.add(new String[]{w[0], "https://www.youtube.com/results?search_query=" + Uri.encode(w[1])});
        return out;
    }

    /** True if the result map carries workout data (distance, time, heart rate or a source). */
    static boolean isW(JSONObject r) {
        // A null map gives false, so wStats skips users with no result for a match. A map carrying
        // only "src" or "strava" still counts as a workout.
        return r != null && (r.optDouble("km", 0) > 0 || r.optDouble("min", 0) > 0
                || r.optInt("hr", 0) > 0 || r.has("src") || r.has("strava"));
    }

    /** Extra workout metrics as " · "-joined chips (excludes type/km/min/elev, handled by callers). */
    static String wExtra(JSONObject r) {
        List<String> b = new ArrayList<>();
        // Each chip appears only when its value is positive, and max HR is shown only beside a
        // positive average HR.
        if (r.optInt("hr", 0) > 0) b.add("❤️ " + r.optInt("hr") + " bpm"
                + (r.optInt("maxhr", 0) > 0 ? " (max " + r.optInt("maxhr") + ")" : ""));
        if (r.optDouble("maxspd", 0) > 0) b.add("max " + r.optDouble("maxspd") + " km/h");
        if (r.optInt("kcal", 0) > 0) b.add("🔥 " + r.optInt("kcal") + " kcal");
        if (r.optInt("cad", 0) > 0) b.add(r.optInt("cad") + " cadence");
        if (r.optInt("watts", 0) > 0) b.add(r.optInt("watts") + " W");
        if (r.optInt("prs", 0) > 0) b.add("🏅 " + r.optInt("prs") + " PR");
        if (r.optInt("ach", 0) > 0) b.add("🏆 " + r.optInt("ach") + " achievements");
        // Without "src", the mere presence of a "strava" key selects the Strava label; any other
        // source value adds no chip.
        String s = r.optString("src", r.has("strava") ? "strava" : "");
        if (s.equals("strava")) b.add("🟠 Strava");
        else if (s.equals("health")) b.add("⌚ Health Connect");
        return String.join(" · ", b);
    }

    /** Human workout line: type, km, min, elevation, average speed and extra metrics. */
    static String fmtW(JSONObject r) {
        List<String> b = new ArrayList<>();
        double km = r.optDouble("km", 0), min = r.optDouble("min", 0);
        if (!r.optString("type").isEmpty()) b.add(r.optString("type"));
        if (km > 0) b.add(km + " km");
        if (min > 0) b.add((int) min + " min");
        if (r.optInt("elev", 0) > 0) b.add(r.optInt("elev") + " m ↑");
        if (km > 0 && min > 0) b.add(String.format(Locale.US, "%.1f km/h", km / (min / 60.0)));
        String x = wExtra(r);
        if (!x.isEmpty()) b.add(x);
        return String.join(" · ", b);
    }

    // ---------- aggregate a user's workouts since a timestamp (0 = all time) ----------
    // stats: 0 sessions, 1 km, 2 min, 3 elevation, 4 kcal, 5 avg HR, 6 max HR, 7 longest km,
    //        8 top speed, 9 PRs
    static double[] wStats(Model m, long uid, long since) {
        double[] s = new double[10];
        long now = System.currentTimeMillis();
        double hrMinutes = 0, hrSum = 0;
        for (Model.Match mt : m.matches) {
            if (mt.when < since || mt.when > now) continue;
            JSONObject r = results(mt.id).optJSONObject(String.valueOf(uid));
            if (!isW(r)) continue;
            double km = r.optDouble("km", 0), min = r.optDouble("min", 0);
            // Every map that passes isW counts as a session, even one with only a source and no km
            // or minutes.
            s[0]++;
            s[1] += km;
            s[2] += min;
            s[3] += r.optDouble("elev", 0);
            s[4] += r.optDouble("kcal", 0);
            s[9] += r.optInt("prs", 0);
            if (r.optInt("hr", 0) > 0 && min > 0) { hrSum += r.optInt("hr") * min; hrMinutes += min; }
            // The maximums start from 0 in the new array, so negative values never raise them.
            s[6] = Math.max(s[6], r.optInt("maxhr", 0));
            s[7] = Math.max(s[7], km);
            if (km > 0 && min > 0) s[8] = Math.max(s[8], km / (min / 60.0));
        }
        s[5] = hrMinutes > 0 ? hrSum / hrMinutes : 0;
        return s;
    }

    // ---------- result helpers ----------
    static String fmtRes(int fam, JSONObject r) {
        String[][] f = RES[fam];
        if (f == null || r == null) return "";
        StringBuilder b = new StringBuilder();
        for (String[] x : f) {
            String v = r.optString(x[0], "");
            if (v.isEmpty() || v.equals("null")) continue;
            if (b.length() > 0) b.append(" · ");
            // The check unit shows reached only for "Yes" or "true"; any other non-empty value
            // shows not reached.
            b.append(x[2].equals("c") ? (v.equals("Yes") || v.equals("true") ? "✓ Targets reached" : "✗ Not reached")
                    : v + " " + x[2]);
        }
        double km = r.optDouble("km", 0), min = r.optDouble("min", 0);
        // Speed is added from km and min whenever both are positive, using the same formula as
        // fmtW.
        if (km > 0 && min > 0) b.append(String.format(Locale.US, " · %.1f km/h", km / (min / 60.0)));
        String extra = wExtra(r);
        if (!extra.isEmpty()) b.append(b.length() > 0 ? " · " : "").append(extra);
        return b.toString();
    }

    /** True for all families except endurance, swim, outdoor and travel. */
    static boolean teamFam(int fam) { return fam != 3 && fam != 4 && fam != 5 && fam != 6; }

}
