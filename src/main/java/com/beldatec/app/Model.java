/*
 * Holds one sync response as plain public-field objects and derives lineup, money and stats views
 * from it. parse builds a Model from the JSON text in one pass: the me block, unread counts, the
 * group list, the current group, players, matches with their costs, attendance and RSVPs, cards,
 * the wallet and notices. Match methods answer per-match questions and prefer the server money
 * view on an Attendance when present, falling back to an equal split of costs over non-guest
 * payers via split. The Model-level stats loop over every match and reuse those per-match answers,
 * so they reflect only what the last parse loaded.
 */
package com.beldatec.app;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mirrors the sync JSON payload, parsed by hand with org.json.
 */
public class Model {

    // === Entities ============================================================
    public static class Group {
        /**
         * For entries built from the groups list, parse fills only id, name, activity, emoji,
         * admin, members, clubName and logoVer, so maxPlayers, color and currency keep their
         * defaults there.
         */
        public long id; public String name, activity, emoji; public boolean admin;
        public int members;
        public int maxPlayers;          // 0 = no club cap
        public String clubName = "", color = ""; public int logoVer;
        /**
         * Only the current group gets the QAR fallback in parse; groups built from the groups list
         * leave this null.
         */
        public String currency;         // currency code, defaults to QAR
    }
    public static class Player {
        public long id; public String name, phone, email, emoji; public int photoVer;
        public boolean registered, member, admin, guest;
        /**
         * Copied straight from the player's yellow and ban keys; nothing here derives them from
         * the cards list.
         */
        public int yellow; public boolean ban;   // club discipline
    }
    public static class Cost {
        /**
         * Required key: parse uses getLong, so a cost without an amount makes the whole parse
         * throw.
         */
        public long id; public String category, descr; public long amount; // minor units
    }
    /** A player's entry in a match lineup, with optional money view. */
    public static class Attendance {
        public long playerId; public boolean guest; public boolean sub; public long seq;
        public long amountPaid;
        /**
         * parse fills pending when the key is missing or null; only the exact string confirmed
         * counts as paid in the fallback checks.
         */
        public String status; // e.g. pending | confirmed
        public long reportedAt, confirmedAt;
        public boolean dropped;
        // Server-computed money view (set when the "money" object is present)
        public boolean hasMoney;
        /**
         * Filled only when hasMoney is true and otherwise left at 0, which is why share, due and
         * settled check hasMoney before reading them.
         */
        public long mShare, credit, debtIn, due, pendingCredit, balanceAfter;
        public boolean settled;
    }
    public static class Rsvp {
        /**
         * answer and team are empty strings when absent; answered compares answer exactly.
         */
        public long playerId; public String answer, team; public long seq, at;
    }
    public static class Match {
        public long id; public String title, court; public long when;
        /**
         * parse stores -1 when collector_id is missing or null.
         */
        public long collectorId;    // -1 = none
        public double lat = Double.NaN, lng = Double.NaN; // GPS pin (NaN = none)
        public List<Long> teamA = new ArrayList<>(), teamB = new ArrayList<>();
        public List<Long> banned = new ArrayList<>();
        /**
         * -1 means no score; winner needs both sides at 0 or more.
         */
        public int scoreA = -1, scoreB = -1;
        public List<Cost> costs = new ArrayList<>();
        public List<Attendance> attendance = new ArrayList<>();
        /**
         * parse overwrites selfEnrol with self_enrol, which defaults to false when the key is
         * absent.
         */
        public boolean selfEnrol = true; public List<Rsvp> rsvp = new ArrayList<>();
        public int closeH;
        public boolean lateDropPays;
        public int maxPlayers;       // squad cap (0 = none)
        public boolean teamsLocked;
        public boolean repeatWeekly;
        public long deadline;        // absolute RSVP deadline ms (0 = close at kickoff)
        public String locationName;
        public String mapUrl;

        public Rsvp rsvpOf(long id) {
            // Linear scan; the first RSVP for the id is returned, or null when the player has
            // none.
            for (Rsvp r : rsvp) if (r.playerId == id) return r; return null;
        }
        public List<Long> answered(String a) {
            List<Long> out = new ArrayList<>();
            // Keeps RSVP list order; a null a throws NullPointerException because equals is called
            // on it.
            for (Rsvp r : rsvp) if (a.equals(r.answer)) out.add(r.playerId); return out;
        }
        /** auto-split target = ceil(max_players / 2); 0 = no cap */
        public int teamCap() { return maxPlayers > 0 ? (maxPlayers + 1) / 2 : 0; }
        /** lineup minus subs and drops = team allocation order */
        public List<Long> active() {
            // Example: attendance [1, 2 as sub, 3 dropped, 4] gives [1, 4]. The list is rebuilt on
            // every call, so teamCount builds it once and then scans it.
            List<Long> out = new ArrayList<>();
            for (Attendance a : attendance)
                if (!a.sub && !a.dropped) out.add(a.playerId);
            return out;
        }
        public int teamCount(List<Long> team) {
            // Counts only active players listed in team, so a team member who became a sub or
            // dropped no longer counts.
            int n = 0; for (long id : active()) if (team.contains(id)) n++; return n;
        }
        /** true while a player could still RSVP: self-enrol on and deadline not passed */
        public boolean enrolOpen() {
            // When deadline is 0 the cutoff falls back to kickoff time when. Example: a deadline
            // already past gives false even though kickoff is still ahead; with selfEnrol off the
            // result is always false.
            return selfEnrol && System.currentTimeMillis()
                    < (deadline > 0 ? deadline : when);
        }
        /** true if any attendance carries the server money view */
        public boolean hasMoney() {
            // One attendance carrying a money object is enough to switch paymentState to the
            // server's settled flags for the whole match.
            for (Attendance a : attendance) if (a.hasMoney) return true; return false;
        }
        public boolean hasLocation() {
            // parse sets both coordinates only when neither is null, so a missing or null one
            // leaves both NaN.
            return !Double.isNaN(lat) && !Double.isNaN(lng);
        }
        /**
         * Sums cost amounts in minor units; an empty cost list gives 0, which paymentState reads
         * as no pot.
         */
        public long total() { long t = 0; for (Cost c : costs) t += c.amount; return t; }
        public Attendance att(long id) {
            // First entry for the id, or null when the player is not in the lineup; share, due and
            // settled rely on that null.
            for (Attendance a : attendance) if (a.playerId == id) return a; return null;
        }
        public List<Long> payers() {
            List<Long> out = new ArrayList<>();
            // Only the guest flag is checked, so subs and dropped entries stay in and the fallback
            // split includes them.
            for (Attendance a : attendance) if (!a.guest) out.add(a.playerId);
            return out;
        }
        public List<Long> mainPlayers() {
            List<Long> out = new ArrayList<>();
            // Only the sub flag is checked, so dropped entries are included here.
            for (Attendance a : attendance) if (!a.sub) out.add(a.playerId);
            return out;
        }
        public List<Long> subs() {
            List<Long> out = new ArrayList<>();
            for (Attendance a : attendance) if (a.sub) out.add(a.playerId);
            return out;
        }
        /** equal split over non-guest payers — fallback when no money view */
        public Map<Long, Long> shares() { return Model.split(total(), payers()); }
        /** the player's own charge for this match */
        public long share(long id) {
            Attendance a = att(id);
            // Money view wins and the server's mShare is returned as is.
            if (a != null && a.hasMoney) return a.mShare;
            // Otherwise the equal split is recomputed over all payers; an id absent from it, such
            // as a guest or someone not in the lineup, gets 0. Example: total 1000 over payers 3,
            // 5, 7 gives 334 to id 3 and 333 to the others.
            Long s = shares().get(id); return s == null ? 0 : s;
        }
        /** settlement still owed on the share (money view when present) */
        public long due(long id) {
            Attendance a = att(id);
            // Order matters: absent and guest entries owe nothing before the money view is
            // consulted, so a guest's server due is never returned.
            if (a == null || a.guest) return 0;
            if (a.hasMoney) return a.due;
            // In the fallback a confirmed status clears the whole share; any other status owes the
            // full share.
            return "confirmed".equals(a.status) ? 0 : share(id);
        }
        /** has the player's money for this match fully landed? */
        public boolean settled(long id) {
            Attendance a = att(id);
            // Mirrors due: absent and guest entries count as settled, the money view's flag comes
            // next, and otherwise only a confirmed status settles.
            if (a == null || a.guest) return true;
            if (a.hasMoney) return a.settled;
            return "confirmed".equals(a.status);
        }
        public int confirmedCount() {
            // paymentState's fallback compares this count with the number of payers, and both skip
            // guests.
            int n = 0;
            for (Attendance a : attendance)
                if (!a.guest && "confirmed".equals(a.status)) n++;
            return n;
        }
        /** pot settlement state: 0 no pot, 1 settled, -1 still collecting money */
        public int paymentState() {
            // No pot when costs sum to 0 or every entry is a guest. Example fallback: 4 payers
            // with 3 confirmed gives -1; all 4 confirmed gives 1.
            if (total() == 0 || payers().isEmpty()) return 0;
            if (hasMoney()) {
                // A single unsettled non-guest keeps the match collecting, including entries
                // without a money object, whose settled flag stays false.
                for (Attendance a : attendance)
                    if (!a.guest && !a.settled) return -1;
                return 1;
            }
            return confirmedCount() == payers().size() ? 1 : -1;
        }
        /** sum of unsettled shares this match */
        public long outstanding() {
            // Adds due for each non-guest, so money-view entries contribute the server's due and
            // others their unconfirmed share.
            long t = 0; for (Attendance a : attendance)
                if (!a.guest) t += due(a.playerId); return t;
        }
        public int winner() {
            // A missing score on either side or a draw gives 0; otherwise 1 for team A and 2 for
            // team B. Example: 3-1 gives 1, 2-2 gives 0.
            if (scoreA < 0 || scoreB < 0 || scoreA == scoreB) return 0;
            return scoreA > scoreB ? 1 : 2;
        }
        /** +1 win, -1 loss, 0 none/no result */
        public int result(long id) {
            int w = winner(); if (w == 0) return 0;
            // teamA is checked first, so an id in both lists takes team A's result; an id in
            // neither gets 0.
            if (teamA.contains(id)) return w == 1 ? 1 : -1;
            if (teamB.contains(id)) return w == 2 ? 1 : -1;
            return 0;
        }
    }

    public static class Card {
        /**
         * matchId is -1 when the card has no match; cardCount matches kind exactly.
         */
        public long id, playerId, matchId; public String kind, note; public long at;
    }
    /** Per-player carried balances, cash held and transfers. */
    public static class Wallet {
        public List<Balance> balances = new ArrayList<>();
        public List<Cash> cash = new ArrayList<>();
        public List<Transfer> transfers = new ArrayList<>();
        public List<Topup> pendingTopups = new ArrayList<>();
        /**
         * Read from carry_debt by parse; no method here uses it.
         */
        public boolean carryDebt;

        public Balance of(long id) {
            // First Balance for the id, or null when the player has no entry.
            for (Balance b : balances) if (b.playerId == id) return b;
            return null;
        }
        /**
         * A player without a Balance entry reads as 0.
         */
        public long balance(long id) { Balance b = of(id); return b == null ? 0 : b.balance; }
        public long totalCredit() { long t = 0; for (Balance b : balances) if (b.balance > 0) t += b.balance; return t; }
        /**
         * Debt is negated so both totals are non-negative. Example: balances 500, -300 and -200
         * give credit 500 and debt 500.
         */
        public long totalDebt() { long t = 0; for (Balance b : balances) if (b.balance < 0) t -= b.balance; return t; }
    }
    public static class Balance { public long playerId, balance, toPay, pendingCredit; }
    public static class Cash { public long collectorId, amount; }
    public static class Transfer { public long from, to, amount; }
    public static class Topup {
        public long id, playerId, amount; public String note; public long at;
    }
    /** In-app notice; groupId/matchId are -1 when absent. */
    public static class Notice {
        /**
         * parse fills -1 when group_id or match_id is missing or null.
         */
        public long id, groupId, matchId; public String kind, title, body;
        public long at;
    }

    // === Model fields ========================================================
    public int api;
    /**
     * meId comes from the required id key; the string fields are empty when absent.
     */
    public long meId; public String meName = "", mePhone = "", meEmail = ""; // phone digits, e164-minus-+
    public String meEmoji = ""; public int mePhotoVer;
    public int chatUnread;
    /**
     * Keys are parsed from the JSON object's keys; non-numeric ones are skipped during parse.
     */
    public Map<Long, Integer> matchUnread = new LinkedHashMap<>(); // per-match unread counts
    /**
     * Example: chatUnread 2 with match counts 3 and 1 gives 6.
     */
    public int unreadTotal() { int t = chatUnread; for (int n : matchUnread.values()) t += n; return t; }
    /**
     * group is null when the JSON group is null or absent; admin and currency then fall back.
     */
    public Group group; public boolean meIsOwner;
    public List<Group> groups = new ArrayList<>();
    public List<Player> players = new ArrayList<>();
    public List<Match> matches = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    /**
     * wallet stays null when the JSON has no wallet object, so callers check it first.
     */
    public Wallet wallet; public List<Notice> notices = new ArrayList<>();

    public boolean admin() { return group != null && group.admin; }
    /**
     * Falls back to QAR only when there is no current group; parse already replaces an empty
     * currency on the current group with QAR.
     */
    public String currency() { return group == null ? "QAR" : group.currency; }
    public Player player(long id) { for (Player p : players) if (p.id == id) return p; return null; }
    public Match match(long id) { for (Match m : matches) if (m.id == id) return m; return null; }
    /**
     * Returns (removed) for ids not in players, such as a lineup or card entry whose player is no
     * longer listed.
     */
    public String name(long id) { Player p = player(id); return p == null ? "(removed)" : p.name; }
    public List<Player> members() {
        List<Player> out = new ArrayList<>();
        for (Player p : players) if (p.member) out.add(p); return out;
    }

    // === Stats (recomputed client-side from synced data) =====================
    public long outstanding(long playerId) {
        // Sums Match.due over every match; matches where the player is not in the lineup add 0.
        long t = 0; for (Match m : matches) t += m.due(playerId); return t;
    }
    /** confirmed-paid total */
    public long paidConfirmed(long id) {
        long t = 0;
        for (Match m : matches) {
            Attendance a = m.att(id);
            // Adds the share, not amountPaid, for each confirmed non-guest entry, so with a money
            // view this counts the server's mShare.
            if (a != null && !a.guest && "confirmed".equals(a.status)) t += m.share(id);
        }
        return t;
    }
    public int played(long id) {
        // now is read once, then every match with an attendance entry for the id, subs and dropped
        // included, counts if its kickoff is not in the future.
        int n = 0; long now = System.currentTimeMillis();
        for (Match m : matches) if (m.att(id) != null && m.when <= now) n++; return n;
    }
    public int wins(long id) {
        int n = 0;
        // The attendance check comes first, so team lists alone never count a win for someone
        // outside the lineup.
        for (Match m : matches) if (m.att(id) != null && m.result(id) > 0) n++;
        return n;
    }
    public int cardCount(long id, String kind) {
        // kind.equals is called on the argument, so a null kind throws; a card with an empty kind
        // matches only an empty kind.
        int n = 0; for (Card c : cards) if (c.playerId == id && kind.equals(c.kind)) n++; return n;
    }
    public List<Card> cardsFor(long matchId) {
        List<Card> out = new ArrayList<>();
        // Cards without a match hold -1, so they show up only when -1 is passed.
        for (Card c : cards) if (c.matchId == matchId) out.add(c);
        return out;
    }
    /** Players owing something → [id, owe], biggest debt first */
    public List<long[]> debtors() {
        List<long[]> out = new ArrayList<>();
        for (Player p : players) {
            long owe = outstanding(p.id);
            // Only positive totals are kept; players who owe nothing are left out.
            if (owe > 0) out.add(new long[]{p.id, owe});
        }
        // Descending by amount; Collections.sort is stable, so equal debts keep players-list
        // order. Example: 500, 1200, 500 become 1200, 500, 500.
        Collections.sort(out, (a, b) -> Long.compare(b[1], a[1]));
        return out;
    }

    // === Pure helpers ========================================================
    /** Equal split, leftover cents distributed deterministically (sorted ids). */
    public static Map<Long, Long> split(long total, List<Long> payerIds) {
        // Sorts a copy, leaving the caller's list untouched, so leftover units go to the smallest
        // ids whatever the lineup order.
        List<Long> ids = new ArrayList<>(payerIds); Collections.sort(ids);
        Map<Long, Long> out = new LinkedHashMap<>();
        // Empty payers return an empty map before any division by zero.
        int n = ids.size(); if (n == 0) return out;
        // Example: total 1000 over ids 7, 3, 5 gives base 333 and rem 1, so id 3 gets 334 and ids
        // 5 and 7 get 333; the shares sum back to 1000.
        long base = total / n, rem = total % n;
        for (int i = 0; i < n; i++) out.put(ids.get(i), base + (i < rem ? 1 : 0));
        return out;
    }

    /** minor units → "12.50" */
    public static String money(long minor) {
        long abs = Math.abs(minor);
        // Example: -1250 gives -12.50 and 5 gives 0.05; Locale.US keeps the padded digits ASCII.
        return (minor < 0 ? "-" : "") + (abs / 100) + "." + String.format(Locale.US, "%02d", abs % 100);
    }

    /** "12.50" → 1250, -1 on bad/non-positive input */
    public static long parseMoney(String text) {
        try {
            // A comma is accepted as the decimal separator. Example: 12,505 becomes 12.505, rounds
            // half-up to 12.51 and returns 1251.
            BigDecimal d = new BigDecimal(text.trim().replace(',', '.'))
                    .setScale(2, RoundingMode.HALF_UP);
            // Zero and negative amounts are rejected with -1, so callers can treat -1 as the only
            // failure value.
            if (d.signum() <= 0) return -1;
            // longValueExact throws when the value does not fit a long; that, null text and
            // unparsable text all land in the catch and give -1.
            return d.movePointRight(2).longValueExact();
        } catch (Exception e) { return -1; }
    }

    /** Digits only; 8-digit local numbers get the 974 prefix */
    public static String normalizePhone(String raw) {
        // Null input gives an empty string rather than throwing.
        if (raw == null) return "";
        String d = raw.replaceAll("[^0-9]", "");
        // A leading 00 is dropped before the length test, so 00 followed by eight digits also gets
        // the prefix.
        if (d.startsWith("00")) d = d.substring(2);
        // Example: (1234) 5678 strips to 12345678, eight digits, and becomes 97412345678; other
        // lengths pass through unchanged.
        if (d.length() == 8) d = "974" + d;
        return d;
    }

    public static String prettyPhone(String digits) {
        // Null or empty gives an empty string; otherwise a plus sign is put in front with no
        // grouping.
        return (digits == null || digits.isEmpty()) ? "" : "+" + digits;
    }

    // === Parsing =============================================================
    private static List<Long> ids(JSONArray a) throws JSONException {
        List<Long> out = new ArrayList<>();
        // A null array gives an empty list; getLong throws on elements that are not numbers.
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.getLong(i));
        return out;
    }

    private static String str(JSONObject o, String k) {
        // A missing key and JSON null both give an empty string; other non-string values come back
        // as their text.
        return o.isNull(k) ? "" : o.optString(k, "");
    }

    /** missing or explicit JSON null yields the fallback */
    private static long lng(JSONObject o, String k, long dflt) {
        return o.isNull(k) ? dflt : o.optLong(k, dflt);
    }

    public static Model parse(String jsonText) throws JSONException {
        // Malformed text throws JSONException out of parse, so the caller never receives a
        // half-filled model.
        JSONObject root = new JSONObject(jsonText);
        Model m = new Model();

        // me and its id are required: getJSONObject and getLong throw if either is missing.
        JSONObject me = root.getJSONObject("me");
        m.meId = me.getLong("id"); m.meName = str(me, "name"); m.mePhone = str(me, "phone");
        m.meEmail = str(me, "email"); m.meEmoji = str(me, "emoji");
        m.mePhotoVer = me.optInt("photo_ver");
        m.meIsOwner = me.optBoolean("is_owner");
        m.chatUnread = root.optInt("chat_unread");
        JSONObject um = root.optJSONObject("match_unread");
        if (um != null) for (Iterator<String> it = um.keys(); it.hasNext(); ) {
            String k = it.next();
            // A key that is not a number is skipped instead of failing the parse.
            try { m.matchUnread.put(Long.parseLong(k), um.optInt(k)); }
            catch (Exception ignored) {}
        }

        JSONArray gs = root.optJSONArray("groups");
        if (gs != null) for (int i = 0; i < gs.length(); i++) {
            JSONObject g = gs.getJSONObject(i);
            Group gr = new Group();
            gr.id = g.getLong("id"); gr.name = str(g, "name"); gr.activity = str(g, "activity");
            gr.emoji = str(g, "emoji"); gr.admin = g.optBoolean("is_admin"); gr.members = g.optInt("members");
            gr.clubName = str(g, "club_name"); gr.logoVer = g.optInt("logo_ver");
            m.groups.add(gr);
        }

        // isNull is also true for a missing key, so group stays null in both cases.
        if (!root.isNull("group")) {
            JSONObject g = root.getJSONObject("group");
            Group gr = new Group();
            gr.id = g.getLong("id"); gr.name = str(g, "name"); gr.activity = str(g, "activity");
            gr.emoji = str(g, "emoji");
            gr.maxPlayers = g.optInt("max_players");
            gr.currency = str(g, "currency");
            gr.admin = g.optBoolean("is_admin");
            // Applied after reading so that both a missing and an empty currency end up as QAR.
            if (gr.currency.isEmpty()) gr.currency = "QAR";
            gr.clubName = str(g, "club_name"); gr.color = str(g, "color"); gr.logoVer = g.optInt("logo_ver");
            m.group = gr;
        }

        JSONArray ps = root.optJSONArray("players");
        if (ps != null) for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            Player pl = new Player();
            pl.id = p.getLong("id"); pl.name = str(p, "name"); pl.phone = str(p, "phone");
            pl.email = str(p, "email"); pl.emoji = str(p, "emoji"); pl.photoVer = p.optInt("photo_ver");
            pl.registered = p.optBoolean("registered"); pl.member = p.optBoolean("member");
            pl.admin = p.optBoolean("is_admin"); pl.guest = p.optBoolean("is_guest");
            pl.yellow = p.optInt("yellow"); pl.ban = p.optBoolean("ban");
            m.players.add(pl);
        }

        JSONArray ms = root.optJSONArray("matches");
        if (ms != null) for (int i = 0; i < ms.length(); i++) {
            JSONObject o = ms.getJSONObject(i);
            Match match = new Match();
            match.id = o.getLong("id"); match.title = str(o, "title"); match.court = str(o, "court");
            // when defaults to 0 when absent.
            match.when = o.optLong("when");
            match.collectorId = lng(o, "collector_id", -1L);
            match.teamA = ids(o.optJSONArray("team_a")); match.teamB = ids(o.optJSONArray("team_b"));
            match.banned = ids(o.optJSONArray("banned"));
            // Null, missing or non-numeric scores all become -1, the no-result marker winner
            // checks.
            match.scoreA = o.isNull("score_a") ? -1 : o.optInt("score_a", -1);
            match.scoreB = o.isNull("score_b") ? -1 : o.optInt("score_b", -1);
            match.locationName = str(o, "location_name");
            match.mapUrl = str(o, "map_url");
            // Both coordinates must be non-null; otherwise both keep their NaN defaults.
            if (!o.isNull("lat") && !o.isNull("lng")) { // coords may be null
                match.lat = o.optDouble("lat"); match.lng = o.optDouble("lng");
            }
            match.maxPlayers = o.optInt("max_players");

            JSONArray costs = o.optJSONArray("costs");
            if (costs != null) for (int j = 0; j < costs.length(); j++) {
                JSONObject c = costs.getJSONObject(j);
                Cost cost = new Cost();
                cost.id = c.getLong("id"); cost.category = str(c, "category"); cost.descr = str(c, "descr");
                cost.amount = c.getLong("amount");
                match.costs.add(cost);
            }

            JSONArray att = o.optJSONArray("attendance");
            if (att != null) for (int j = 0; j < att.length(); j++) {
                JSONObject a = att.getJSONObject(j);
                Attendance at = new Attendance();
                at.playerId = a.getLong("player_id"); at.guest = a.optBoolean("is_guest");
                at.sub = a.optBoolean("is_sub");
                at.seq = a.optLong("seq"); at.amountPaid = a.optLong("amount_paid");
                // Defaults to pending, the status that due and settled treat as unpaid.
                at.status = a.optString("status", "pending");
                at.reportedAt = lng(a, "reported_at", 0L); at.confirmedAt = lng(a, "confirmed_at", 0L);
                at.dropped = a.optBoolean("dropped");
                // Money view, when the server sends one
                JSONObject mv = a.optJSONObject("money");
                // The presence of the object alone sets hasMoney; fields missing inside it read as
                // 0 or false.
                if (mv != null) {
                    at.hasMoney = true;
                    at.mShare = mv.optLong("share"); at.credit = mv.optLong("credit");
                    at.debtIn = mv.optLong("debt_in"); at.due = mv.optLong("due");
                    at.settled = mv.optBoolean("settled"); at.pendingCredit = mv.optLong("pending_credit");
                    at.balanceAfter = mv.optLong("balance");
                }
                match.attendance.add(at);
            }

            // Absent self_enrol means closed here, overriding the field's true default.
            match.selfEnrol = o.optBoolean("self_enrol", false);
            match.closeH = o.optInt("close_h");
            match.lateDropPays = o.optBoolean("late_drop_pays");
            match.teamsLocked = o.optBoolean("teams_locked");
            match.repeatWeekly = o.optBoolean("repeat_weekly");
            // 0 for missing or null, which makes enrolOpen close at kickoff.
            match.deadline = lng(o, "deadline", 0L);
            JSONArray rsvp = o.optJSONArray("rsvp");
            if (rsvp != null) for (int j = 0; j < rsvp.length(); j++) {
                JSONObject r = rsvp.getJSONObject(j);
                Rsvp rv = new Rsvp();
                rv.playerId = r.getLong("player_id"); rv.answer = str(r, "answer");
                rv.team = str(r, "team"); rv.seq = r.optLong("seq"); rv.at = r.optLong("at");
                match.rsvp.add(rv);
            }
            m.matches.add(match);
        }

        JSONArray cs = root.optJSONArray("cards");
        if (cs != null) for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            Card card = new Card();
            card.id = c.getLong("id"); card.playerId = c.getLong("player_id");
            // Cards without a match get -1, the value cardsFor compares against.
            card.matchId = lng(c, "match_id", -1L);
            card.kind = str(c, "kind"); card.note = str(c, "note"); card.at = c.optLong("at");
            m.cards.add(card);
        }

        // api is 0 when absent.
        m.api = root.optInt("api");
        JSONObject wl = root.optJSONObject("wallet");
        // Without a wallet object m.wallet stays null rather than becoming an empty Wallet.
        if (wl != null) {
            Wallet w = new Wallet();
            w.carryDebt = wl.optBoolean("carry_debt");
            JSONArray bal = wl.optJSONArray("balances");
            if (bal != null) for (int j = 0; j < bal.length(); j++) {
                JSONObject b = bal.getJSONObject(j);
                Balance bb = new Balance();
                bb.playerId = b.getLong("player_id"); bb.balance = b.optLong("balance");
                bb.toPay = b.optLong("to_pay"); bb.pendingCredit = b.optLong("pending_credit");
                w.balances.add(bb);
            }
            JSONArray cash = wl.optJSONArray("cash");
            if (cash != null) for (int j = 0; j < cash.length(); j++) {
                JSONObject c = cash.getJSONObject(j);
                Cash ch = new Cash();
                ch.collectorId = c.getLong("collector_id"); ch.amount = c.optLong("amount");
                w.cash.add(ch);
            }
            JSONArray tf = wl.optJSONArray("transfers");
            if (tf != null) for (int j = 0; j < tf.length(); j++) {
                JSONObject t = tf.getJSONObject(j);
                Transfer tr = new Transfer();
                tr.from = t.getLong("from"); tr.to = t.getLong("to"); tr.amount = t.optLong("amount");
                w.transfers.add(tr);
            }
            JSONArray tp = wl.optJSONArray("pending_topups");
            if (tp != null) for (int j = 0; j < tp.length(); j++) {
                JSONObject t = tp.getJSONObject(j);
                Topup tu = new Topup();
                tu.id = t.getLong("id"); tu.playerId = t.getLong("player_id");
                tu.amount = t.optLong("amount"); tu.note = str(t, "note"); tu.at = t.optLong("at");
                w.pendingTopups.add(tu);
            }
            m.wallet = w;
        }
        JSONArray ns = root.optJSONArray("notifications");
        if (ns != null) for (int j = 0; j < ns.length(); j++) {
            JSONObject o = ns.getJSONObject(j);
            Notice n = new Notice();
            n.id = o.getLong("id"); n.kind = str(o, "kind"); n.title = str(o, "title");
            n.body = str(o, "body");
            // Missing or null ids become -1, matching the Notice convention.
            n.groupId = lng(o, "group_id", -1L); n.matchId = lng(o, "match_id", -1L);
            n.at = o.optLong("at");
            m.notices.add(n);
        }
        // Lists keep the JSON order, which active and the first-match lookups depend on.
        return m;
    }
}
