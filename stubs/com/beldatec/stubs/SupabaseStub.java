// Stand-in for the Supabase project (a server that can't be had here): see the class comment below.
package com.beldatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's Supabase project: an HTTP server on 127.0.0.1 that answers the RPC calls
 * (POST /rest/v1/rpc/{name}) that the README lists. Every call needs the key as
 * apikey and bearer, and a known p_token (but bn_login); errors are 4xx with {"message"}. State lives
 * in memory and can start from a JSON file of players, groups (with their "extra" and "x"), matches
 * and cards.
 */
public class SupabaseStub {
    public final String key;
    public final HttpServer http;
    final Map<Long, JSONObject> players = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), matches = new LinkedHashMap<>();
    final List<JSONObject> cards = new ArrayList<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, JSONArray> chat = new HashMap<>(), queue = new HashMap<>(), tours = new HashMap<>();
    final Map<String, Integer> unread = new HashMap<>();
    /** Every bn_track call, with the caller's id. */
    public final List<JSONObject> usage = new ArrayList<>();
    long seq = 1000;

    /** A 4xx answer with the server's message. */
    static class Refused extends Exception {
        final int code;
        Refused(int code, String msg) { super(msg); this.code = code; }
    }

    /** Starts on a free port of 127.0.0.1, with the state in seed (may be null). */
    public SupabaseStub(String key, Path seed) throws Exception {
        this.key = key;
        if (seed != null) load(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/rest/v1/rpc/", this::serve);
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    void load(JSONObject s) throws Exception {
        for (JSONObject o : list(s.optJSONArray("players"))) players.put(o.getLong("id"), o);
        for (JSONObject o : list(s.optJSONArray("groups"))) groups.put(o.getLong("id"), o);
        // A match may give "days" from now instead of "when", so seeded data stays in the current season.
        for (JSONObject o : list(s.optJSONArray("matches")))
            matches.put(o.getLong("id"), o.has("when") ? o : o.put("when", System.currentTimeMillis() + o.getLong("days") * 86400000L));
        cards.addAll(list(s.optJSONArray("cards")));
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static boolean has(JSONArray a, long v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optLong(i) == v) return true;
        return false;
    }

    void serve(HttpExchange ex) {
        int code = 200;
        String out;
        try {
            // Both headers must hold the key itself, whereas a real Supabase project also accepts
            // a signed-in user's JWT as the bearer next to the apikey.
            if (!key.equals(ex.getRequestHeaders().getFirst("apikey"))
                    || !("Bearer " + key).equals(ex.getRequestHeaders().getFirst("Authorization")))
                throw new Refused(401, "Invalid API key");
            String name = ex.getRequestURI().getPath().substring("/rest/v1/rpc/".length());
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(bo); }
            String text = bo.toString("UTF-8");
            out = call(name, new JSONObject(text.isEmpty() ? "{}" : text)).toString();
        } catch (Refused e) {
            code = e.code;
            // Error bodies carry only a message field, while PostgREST errors also carry code,
            // details and hint.
            out = "{\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            code = 400;
            out = "{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        try {
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        } catch (Exception ignored) {}
    }

    JSONObject group(long gid, long me, boolean admin) throws Refused {
        JSONObject g = groups.get(gid);
        if (g == null) throw new Refused(404, "No such group");
        if (!has(g.optJSONArray("members"), me)) throw new Refused(403, "You are not a member of this group");
        if (admin && !has(g.optJSONArray("admins"), me)) throw new Refused(403, "Only a group admin can do this");
        return g;
    }

    JSONObject match(long mid, long me, boolean admin) throws Exception {
        JSONObject m = matches.get(mid);
        if (m == null) throw new Refused(404, "No such match");
        group(m.getLong("group_id"), me, admin);
        return m;
    }

    /** The group's "x" map, and its sub-map for key, made on first use. */
    JSONObject x(long gid, String key) throws Exception {
        JSONObject g = groups.get(gid);
        if (!g.has("x")) g.put("x", new JSONObject());
        JSONObject x = g.getJSONObject("x");
        if (!x.has(key)) x.put(key, new JSONObject());
        return x.getJSONObject(key);
    }

    void notify(JSONObject g, long from, String kind, String title, String body, Object matchId) throws Exception {
        JSONArray members = g.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            long p = members.getLong(i);
            if (p == from) continue;
            queue.computeIfAbsent(p, k -> new JSONArray()).put(new JSONObject().put("id", ++seq).put("title", title)
                    .put("body", body).put("group_id", g.getLong("id")).put("match_id", matchId).put("kind", kind));
        }
    }

    synchronized Object call(String name, JSONObject b) throws Exception {
        if (name.equals("bn_login")) return login(b);
        Long me = tokens.get(b.optString("p_token"));
        if (me == null) throw new Refused(401, "Invalid or expired session, please sign in again");
        switch (name) {
            case "bn_sync": return sync(me, b.optLong("p_group"));
            case "bn_save_group": {
                long gid = b.optLong("p_group");
                JSONObject g = gid == 0 ? new JSONObject().put("id", gid = ++seq).put("members", new JSONArray().put(me))
                        .put("admins", new JSONArray().put(me)) : group(gid, me, true);
                g.put("name", b.optString("p_name")).put("activity", b.optString("p_activity")).put("emoji", b.optString("p_emoji"))
                        .put("max_players", b.optInt("p_max_players")).put("currency", b.optString("p_currency"))
                        .put("club_name", b.optString("p_club_name"));
                groups.put(gid, g);
                return new JSONObject().put("id", gid);
            }
            case "bn_save_match": return saveMatch(me, b);
            case "bn_save_teams": {
                JSONObject m = match(b.getLong("p_match"), me, true);
                m.put("team_a", b.getJSONArray("p_team_a")).put("team_b", b.getJSONArray("p_team_b"));
                return new JSONObject().put("id", m.getLong("id"));
            }
            case "bn_save_result": {
                JSONObject m = match(b.getLong("p_match"), me, false);
                JSONObject res = x(m.getLong("group_id"), "res");
                String mid = String.valueOf(m.getLong("id"));
                if (!res.has(mid)) res.put(mid, new JSONObject());
                res.getJSONObject(mid).put(String.valueOf(me), b.getJSONObject("p_result"));
                return new JSONObject().put("id", m.getLong("id"));
            }
            case "bn_warm": {
                JSONObject m = match(b.getLong("p_match"), me, false);
                JSONObject warm = x(m.getLong("group_id"), "warm");
                String mid = String.valueOf(m.getLong("id"));
                if (!warm.has(mid)) warm.put(mid, new JSONArray());
                if (!has(warm.getJSONArray(mid), me)) warm.getJSONArray(mid).put(me);
                return new JSONObject().put("n", warm.getJSONArray(mid).length());
            }
            case "bn_chat": {
                long gid = b.getLong("p_group");
                group(gid, me, false);
                unread.remove(gid + ":" + me);
                return chat.getOrDefault(gid, new JSONArray());
            }
            case "bn_chat_send": {
                long gid = b.getLong("p_group");
                JSONObject g = group(gid, me, false);
                String body = b.getString("p_body");
                long id = ++seq;
                chat.computeIfAbsent(gid, k -> new JSONArray()).put(new JSONObject().put("id", id).put("player_id", me)
                        .put("name", players.get(me).optString("name")).put("body", body).put("at", System.currentTimeMillis()));
                JSONArray members = g.getJSONArray("members");
                for (int i = 0; i < members.length(); i++)
                    if (members.getLong(i) != me) unread.merge(gid + ":" + members.getLong(i), 1, Integer::sum);
                notify(g, me, "chat", g.optString("name") + " · " + players.get(me).optString("name"), body, JSONObject.NULL);
                return new JSONObject().put("id", id);
            }
            case "bn_poll": {
                JSONArray q = queue.getOrDefault(me, new JSONArray());
                queue.remove(me);
                return q;
            }
            case "bn_track": {
                usage.add(new JSONObject(b.toString()).put("player_id", me).put("at", System.currentTimeMillis()));
                return new JSONObject().put("ok", true);
            }
            case "bn_tournaments": {
                long gid = b.getLong("p_group");
                group(gid, me, false);
                return tours.getOrDefault(gid, new JSONArray());
            }
            case "bn_tournament_save": {
                long gid = b.getLong("p_group");
                group(gid, me, false);
                String n = b.optString("p_name").trim();
                if (n.isEmpty()) throw new Refused(400, "A tournament needs a name");
                long id = ++seq;
                tours.computeIfAbsent(gid, k -> new JSONArray()).put(new JSONObject().put("id", id).put("name", n)
                        .put("at", System.currentTimeMillis()));
                return new JSONObject().put("id", id);
            }
            default: throw new Refused(404, "Unknown function " + name);
        }
    }

    JSONObject login(JSONObject b) throws Exception {
        String phone = b.optString("p_phone"), pin = b.optString("p_pin");
        JSONObject p = null;
        for (JSONObject o : players.values()) if (o.optString("phone").equals(phone)) p = o;
        if (p == null) {
            if (!pin.matches("[0-9]{4,8}")) throw new Refused(400, "The PIN must have 4 to 8 digits");
            if (b.optString("p_name").trim().isEmpty()) throw new Refused(400, "Enter your name to register");
            p = new JSONObject().put("id", ++seq).put("phone", phone).put("name", b.optString("p_name").trim()).put("pin", pin);
            players.put(p.getLong("id"), p);
        } else if (!p.optString("pin").equals(pin)) throw new Refused(403, "Wrong PIN for this number");
        String token = UUID.randomUUID().toString();
        tokens.put(token, p.getLong("id"));
        return new JSONObject().put("token", token).put("id", p.getLong("id"));
    }

    JSONObject sync(long me, long gid) throws Exception {
        JSONObject p = players.get(me), out = new JSONObject();
        out.put("api", 1).put("me", new JSONObject().put("id", me).put("name", p.optString("name")).put("phone", p.optString("phone")));
        JSONArray gs = new JSONArray();
        for (JSONObject g : groups.values()) {
            if (!has(g.optJSONArray("members"), me)) continue;
            if (gid == 0) gid = g.getLong("id");
            gs.put(new JSONObject().put("id", g.getLong("id")).put("name", g.optString("name")).put("activity", g.optString("activity"))
                    .put("emoji", g.optString("emoji")).put("is_admin", has(g.optJSONArray("admins"), me))
                    .put("members", g.getJSONArray("members").length()).put("club_name", g.optString("club_name")));
        }
        out.put("groups", gs);
        if (gid == 0) return out.put("group", JSONObject.NULL);
        JSONObject g = group(gid, me, false);
        out.put("group", new JSONObject().put("id", gid).put("name", g.optString("name")).put("activity", g.optString("activity"))
                .put("emoji", g.optString("emoji")).put("max_players", g.optInt("max_players")).put("currency", g.optString("currency"))
                .put("is_admin", has(g.optJSONArray("admins"), me)).put("club_name", g.optString("club_name")));
        JSONArray ps = new JSONArray(), ms = new JSONArray(), cs = new JSONArray();
        JSONArray members = g.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = players.get(members.getLong(i));
            ps.put(new JSONObject().put("id", m.getLong("id")).put("name", m.optString("name")).put("phone", m.optString("phone"))
                    .put("registered", true).put("member", true).put("is_admin", has(g.optJSONArray("admins"), m.getLong("id"))));
        }
        for (JSONObject m : matches.values()) if (m.getLong("group_id") == gid) ms.put(m);
        for (JSONObject c : cards) {
            JSONObject m = matches.get(c.optLong("match_id"));
            if (m != null && m.getLong("group_id") == gid) cs.put(c);
        }
        return out.put("players", ps).put("matches", ms).put("cards", cs).put("chat_unread", unread.getOrDefault(gid + ":" + me, 0))
                .put("extra", g.optJSONObject("extra") == null ? new JSONObject() : g.getJSONObject("extra"))
                .put("x", g.optJSONObject("x") == null ? new JSONObject() : g.getJSONObject("x"));
    }

    JSONObject saveMatch(long me, JSONObject b) throws Exception {
        long gid = b.getLong("p_group"), mid = b.optLong("p_match");
        JSONObject g = group(gid, me, true);
        JSONObject m = mid == 0 ? new JSONObject().put("id", mid = ++seq).put("group_id", gid) : match(mid, me, true);
        if (m.getLong("group_id") != gid) throw new Refused(400, "The match is not in this group");
        int max = b.optInt("p_max_players");
        m.put("title", b.optString("p_title")).put("court", b.optString("p_court")).put("when", b.optLong("p_when"))
                .put("max_players", max).put("location_name", b.optString("p_location_name")).put("map_url", b.optString("p_map_url"))
                .put("lat", b.opt("p_lat") == null ? JSONObject.NULL : b.get("p_lat"))
                .put("lng", b.opt("p_lng") == null ? JSONObject.NULL : b.get("p_lng"));
        Map<Long, JSONObject> old = new HashMap<>();
        for (JSONObject a : list(m.optJSONArray("attendance"))) old.put(a.getLong("player_id"), a);
        JSONArray att = new JSONArray(), ids = b.optJSONArray("p_players");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject a = old.containsKey(ids.getLong(i)) ? old.get(ids.getLong(i))
                    : new JSONObject().put("player_id", ids.getLong(i)).put("status", "pending");
            att.put(a.put("seq", i + 1).put("is_sub", max > 0 && i >= max));
        }
        m.put("attendance", att);
        JSONArray costs = new JSONArray();
        if (b.optLong("p_cost") > 0)
            costs.put(new JSONObject().put("id", mid).put("category", "court").put("descr", b.optString("p_title")).put("amount", b.getLong("p_cost")));
        m.put("costs", costs);
        x(gid, "ev").put(String.valueOf(mid), new JSONObject().put("a", b.optString("p_activity"))
                .put("d", b.optJSONObject("p_details") == null ? new JSONObject() : b.getJSONObject("p_details")));
        if (!matches.containsKey(mid))
            notify(g, me, "match", g.optString("name") + ": new match", b.optString("p_title"), mid);
        matches.put(mid, m);
        return new JSONObject().put("id", mid);
    }
}
