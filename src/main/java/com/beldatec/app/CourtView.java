/*
 * Draws a perspective line-up graphic for two squads on a sport-specific court and, when editable,
 * lets the user drag players and swap teammates. Each player's spot is kept in pos as a 0..1 pair
 * inside that team's own half. randomize or fillMissing seed these spots from slots, and every
 * draw maps them through full and project into a 360×640 virtual canvas that onDraw scales to the
 * view width, with team A in the far half and team B in the near half. The intro animator drives
 * one shared time value that staggers the header, team bars, tokens and bottom bar. Touch input
 * goes back through unproject, and dispatchTouchEvent records the grabbed player's starting spot
 * before onTouchEvent uses it for swaps.
 */
package com.beldatec.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Renders a team-sheet court for any sport and (optionally) lets players be dragged to new spots. */
public class CourtView extends View {

    /**
     * Called after a drag ends, on both ACTION_UP and ACTION_CANCEL, once any swap has been
     * applied.
     */
    public interface OnChange { void changed(); }

    public static final int A_COLOR = 0xFF1565C0, B_COLOR = 0xFFEF6C00;

    /**
     * Holds the value returned by kind(), so the switch statements below only ever see these six
     * strings.
     */
    private final String sport;            // "volley" | "foot" | "hand" | "racket" | "basket" | "other"
    private final List<Long> teamA, teamB;
    private final Map<Long, String> names;
    private final float density;

    // normalized positions within each team's half: x,y in 0..1 per player id
    public final Map<Long, float[]> pos = new HashMap<>();
    /**
     * Id of the player being dragged, or -1; because the code tests dragging >= 0, a player with
     * an id below zero can never be picked up.
     */
    private long dragging = -1;
    private boolean editable;
    private OnChange onChange;
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Read by onDraw: title is upper-cased and cut to 300 virtual units under the heading,
     * badgeText is centred on the bottom bar once it is 60% filled, and footer is cut to 250 units
     * beside it and fades in with the bar.
     */
    public String title = "", footer = "", badgeText = "KICK-OFF";
    /**
     * Players in this list get a gold outline, a glow and a star badge on their token.
     */
    public List<Long> motm = new ArrayList<>();
    /**
     * Starting at 1 means a view that never calls intro draws everything in its settled state.
     */
    private float anim = 1f;               // entrance animation progress 0..1 (1 = settled)

    public CourtView(Context c, String sport, List<Long> a, List<Long> b, Map<Long, String> names) {
        super(c);
        // Only the normalized kind is stored, so for example "Beach Volleyball" becomes "volley"
        // for both slot layout and drawing.
        this.sport = kind(sport);
        this.teamA = a; this.teamB = b; this.names = names;
        density = c.getResources().getDisplayMetrics().density;
    }

    public void setEditable(boolean editable, OnChange cb) { this.editable = editable; this.onChange = cb; }

    /**
     * Matching is by substring in a fixed order and the first hit wins: "footvolley" maps to
     * volley because volley is tested before foot, and "handball" reaches hand only after the
     * racket names fail. Null or unmatched input gives "other".
     */
    public static String kind(String sport) {
        String s = sport == null ? "" : sport.toLowerCase();
        if (s.contains("volley")) return "volley";
        if (s.contains("basket")) return "basket";
        if (s.contains("foot") || s.contains("soccer") || s.contains("futsal")) return "foot";
        if (s.contains("padel") || s.contains("tennis") || s.contains("badminton")) return "racket";
        if (s.contains("hand")) return "hand";
        return "other";
    }

    /** Order-independent signature of both teams. */
    public static String sig(List<Long> a, List<Long> b) {
        // Sorting copies leaves the caller's lists untouched; the result looks like "[1, 2]|[3]",
        // so the same members in any order give the same string, while exchanging which team is A
        // and which is B gives a different one.
        List<Long> ca = new ArrayList<>(a), cb = new ArrayList<>(b);
        Collections.sort(ca); Collections.sort(cb);
        return ca + "|" + cb;
    }

    /** Assign formation slots to both squads in a seeded random order. */
    public void randomize(long seed) {
        // Clearing first drops every stored position, manual edits included; the shared Random
        // makes team B's shuffle depend on team A's, so the same seed and the same lists reproduce
        // the whole layout.
        pos.clear();
        Random r = new Random(seed);
        place(teamA, r);
        place(teamB, r);
    }
    private void place(List<Long> team, Random r) {
        // slots returns exactly team.size() entries, so slots.get(i) is in range for every
        // shuffled id.
        List<float[]> slots = slots(sport, team.size());
        List<Long> ids = new ArrayList<>(team);
        Collections.shuffle(ids, r);
        // Each player gets its own copy of the slot array, so positions in pos never share an
        // array with the formation list.
        for (int i = 0; i < ids.size(); i++) pos.put(ids.get(i), slots.get(i).clone());
    }
    /** Fill in positions for any player who has none. */
    public void fillMissing() {
        // Unlike randomize, existing positions are kept and only players without one are placed,
        // in team order, on the first free preset slots.
        for (List<Long> team : Arrays.asList(teamA, teamB)) {
            List<float[]> slots = slots(sport, team.size());
            int s = 0;
            for (Long id : team) {
                // The cursor s only moves forward and stops at the last slot; a newly placed
                // player makes its slot taken for the next one. When every slot is occupied the
                // last slot is reused, so two players can share it.
                if (!pos.containsKey(id)) {
                    while (s < slots.size() - 1 && taken(slots.get(s), team)) s++;
                    pos.put(id, slots.get(s).clone());
                }
            }
        }
    }
    /**
     * A slot counts as taken when a teammate sits within 0.05 of it on both axes; only this team
     * is checked because each team's coordinates are relative to its own half.
     */
    private boolean taken(float[] slot, List<Long> team) {
        for (Long id : team) {
            float[] p = pos.get(id);
            if (p != null && Math.abs(p[0] - slot[0]) < 0.05 && Math.abs(p[1] - slot[1]) < 0.05) return true;
        }
        return false;
    }

    /** Default formation slots (0..1) for the team's own half. {0.5,0.95}=own goal, {0.5,0.05}=mid-net. */
    static List<float[]> slots(String sport, int n) {
        // For foot and hand, base stays null and the keeper plus row slots go straight into out;
        // the other named sports copy a fixed base, and "other" starts empty so every player ends
        // up in the grid below.
        List<float[]> out = new ArrayList<>();
        float[][] base = null;
        switch (sport) {
            case "volley": base = new float[][]{{.18f,.28f},{.5f,.28f},{.82f,.28f},{.82f,.74f},{.5f,.74f},{.18f,.74f}}; break;
            case "basket": base = new float[][]{{.5f,.25f},{.18f,.45f},{.82f,.45f},{.32f,.75f},{.68f,.75f}}; break;
            case "racket": base = new float[][]{{.30f,.35f},{.70f,.70f}}; break;
            case "foot": case "hand":
                out.add(new float[]{.5f,.93f});                       // goalkeeper
                // rows splits the n-1 outfield players into up to three lines from defence to
                // attack, and each branch sums to f: n=11 gives {4,3,3}, n=8 gives {4,3,0}, n=5
                // gives {2,1,1}, n=3 gives {2}. With n<=1 no rows are made and only the keeper
                // slot remains.
                int f = n - 1, rows[];
                if (f <= 0) rows = new int[]{};
                else if (f <= 4) rows = (f==4) ? new int[]{2,1,1} : new int[]{f};
                else if (f <= 6) rows = new int[]{3,2,Math.max(n-6,0)};
                else if (f <= 10) rows = new int[]{4,3,(n-8)};
                else rows = new int[]{4,4,(n-9)};
                // Line depths run from own goal outwards; each row spreads its players evenly at
                // x=(c+1)/(count+1), so four players sit at .2, .4, .6 and .8.
                float[] rowY = {.72f,.48f,.22f};
                for (int r = 0; r < rows.length; r++)
                    for (int c = 0; c < rows[r]; c++)
                        out.add(new float[]{(c + 1f) / (rows[r] + 1f), rowY[Math.min(r, 2)]});
                break;
        }
        if (base != null) for (float[] b : base) out.add(b);
        int have = out.size();
        if (have < n) {                                               // extra players beyond the preset slots go in a grid
            // The grid is roughly square and at most 4 columns wide: 5 extra players give
            // cols=ceil(sqrt 5)=3 and rowsN=2. Rows are centred in 0.20..0.85, and a short last
            // row is spread over its own count, so those 5 land as 3 at y≈0.36 and 2 at y≈0.69
            // with x=1/3 and 2/3.
            int missing = n - have, cols = Math.min(4, Math.max(1, (int) Math.ceil(Math.sqrt(missing)))),
                    rowsN = (int) Math.ceil(missing / (double) cols);
            for (int i = 0; i < missing; i++) {
                int ro = i / cols, co = i % cols;
                out.add(new float[]{(co + 1f) / (Math.min(cols, missing - ro * cols) + 1f), 0.20f + 0.65f * (ro + .5f) / rowsN});
            }
        }
        while (out.size() > n && n >= 0 && out.size() > 0) out.remove(out.size() - 1);
        // After the trim above, out holds exactly n slots for any n >= 0: surplus presets are
        // dropped from the end, so volley with 4 players keeps the first four and foot with n=0
        // drops even the keeper.
        return out;
    }

    /**
     * Scale from the 360-unit virtual width to real pixels, e.g. 1080 px gives 3; Math.max keeps
     * it above zero before layout, while the width is still 0.
     */
    private float k() { return Math.max(1, getWidth()) / VW; }

    /** Tokens "fly in" from their half over ~1.6s. */
    public void intro() {
        // Setting anim to 0 restarts the shared timeline so tokens and header start hidden; each
        // update's invalidate redraws with the new time.
        ValueAnimator v = ValueAnimator.ofFloat(0f, 1f);
        v.setDuration(1600);
        v.addUpdateListener(a -> { anim = (float) a.getAnimatedValue(); invalidate(); });
        anim = 0f; v.start();
    }

    /**
     * Height is always width × 640/360 whatever the height spec says, so the virtual canvas maps
     * onto the view without distortion.
     */
    @Override protected void onMeasure(int ws, int hs) {
        int w = MeasureSpec.getSize(ws);
        setMeasuredDimension(w, (int)(w * VH / VW));
    }

    // ── projection ──────────────────────────────────────────────────────
    private static final float VW = 360f, VH = 640f, COURT_TOP = 150f, COURT_BOTTOM = 560f, CENTER_X = 180f;
    /**
     * The court spans y 150..560 of the 640-unit canvas and widens from 220 units at its far (top)
     * edge to 330 at its near (bottom) edge.
     */
    private static final float WTOP = 220f, WBOT = 330f, PERSPECTIVE = 0.38f, COURT_DEPTH = COURT_BOTTOM - COURT_TOP;
    /**
     * foreshorten and unforeshorten are exact inverses (solving v=u(1+P)/(1+uP) for u) and both
     * keep 0 and 1 fixed; project uses unforeshorten, which squeezes the far half: world y 0.5
     * lands at 0.5/1.19≈0.42 of the depth.
     */
    private static float foreshorten(float u){ return u*(1f+PERSPECTIVE)/(1f+u*PERSPECTIVE); }
    private static float unforeshorten(float v){ return v/(1f+PERSPECTIVE-PERSPECTIVE*v); }
    /**
     * World x,y are 0..1 over the whole court with y=0 at the far end. Example: the midline y=0.5
     * goes to screen y 150+0.42×410≈322, where the court is 220+110×0.42≈266 units wide, so world
     * x=1 sits at 180+133≈313.
     */
    private static float[] project(float x, float y){                        // world -> screen
        float yy=unforeshorten(y);
        return new float[]{ CENTER_X+(x-0.5f)*(WTOP+(WBOT-WTOP)*yy), COURT_TOP+yy*COURT_DEPTH };
    }
    /**
     * Insets the team-local point so tokens stay inside the lines: x maps to 0.06..0.94 and y to
     * 0.045..0.46 away from the midline. Team A is mirrored into the far half, so its local y=0.95
     * (own goal) becomes world 0.5−0.439≈0.06 near the far end line, while team B's becomes ≈0.94.
     */
    private float[] full(long id, float[] p){                                 // 0..1 in side area -> whole court
        float x = 0.06f + p[0]*0.88f, y = 0.045f + p[1]*0.415f;
        return new float[]{x, teamA.contains(id) ? 0.5f - y : 0.5f + y};
    }
    /**
     * Team-local position straight to virtual screen units, shared by drawing, hit testing and
     * drop detection.
     */
    private float[] screen(long id, float[] p){ float[] w=full(id,p); return project(w[0],w[1]); }
    /**
     * Inverts screen(): divides out the view scale, clamps the depth fraction to the court, turns
     * it back into world y with foreshorten, and divides the x offset by the court width at that
     * same depth fraction, which is the width project used. The last step undoes full() and clamps
     * to 0..1, so a token dragged across the midline or outside the lines stops at its team's
     * boundary.
     */
    private float[] unproject(long id, float sx, float sy){
        sx/=k(); float v=Math.max(0,Math.min(1,(sy/k()-COURT_TOP)/COURT_DEPTH));
        float yy=foreshorten(v); float x=0.5f+(sx-CENTER_X)/(WTOP+(WBOT-WTOP)*v);
        float yw = teamA.contains(id) ? 0.5f-yy : yy-0.5f;
        return new float[]{ Math.max(0,Math.min(1,(x-0.06f)/0.88f)), Math.max(0,Math.min(1,(yw-0.045f)/0.415f)) };
    }
    /**
     * Picks the nearest token of either team in virtual units; starting bd at 900 means only a
     * token centre within 30 units of the touch can be hit, otherwise -1. Entries in pos for
     * players on neither team are skipped.
     */
    private long hit(float sx, float sy){
        sx/=k(); sy/=k(); long best=-1; float bd=900;
        for (Map.Entry<Long,float[]> e : pos.entrySet()) {
            if(!teamA.contains(e.getKey())&&!teamB.contains(e.getKey())) continue;
            float[] s=screen(e.getKey(),e.getValue());
            float d=(s[0]-sx)*(s[0]-sx)+(s[1]-sy)*(s[1]-sy);
            if(d<bd){bd=d;best=e.getKey();}
        }
        return best;
    }

    // ease-out for the entrance animation
    private static float ease(float t){ t=Math.max(0,Math.min(1,t)); return (float)(1+2.5*Math.pow(t-1,3)+1.5*Math.pow(t-1,2)); }

    /**
     * Projects every world-space point, so court lines follow the perspective; it draws with
     * whatever style p currently has.
     */
    private void polyline(Canvas g, float[][] pts, boolean close){
        path.reset();
        for (int i=0;i<pts.length;i++){ float[] s=project(pts[i][0],pts[i][1]); if(i==0)path.moveTo(s[0],s[1]); else path.lineTo(s[0],s[1]); }
        if(close)path.close();
        g.drawPath(path,p);
    }
    /**
     * Approximates an ellipse in world space with 28 segments and a y radius of r×0.62; angles
     * 0..π bulge toward larger y and π..2π toward smaller y, and projecting each point makes
     * circles flatten toward the far end.
     */
    private void arc(Canvas g, float cx, float cy, float r, double a0, double a1){
        int n=28; float[][] pts=new float[n+1][];
        for(int i=0;i<=n;i++){ double a=a0+(a1-a0)*i/n; pts[i]=new float[]{ (float)(cx+r*Math.cos(a)), (float)(cy+r*0.62*Math.sin(a)) }; }
        polyline(g,pts,false);
    }
    /**
     * Joins four already-projected screen points, shifted down by off; the court's drop shadow
     * uses off=8 under the same quad.
     */
    private void quad(Canvas g, float[] t0,float[] t1,float[] b1,float[] b0,float off){
        path.reset(); path.moveTo(t0[0],t0[1]+off); path.lineTo(t1[0],t1[1]+off); path.lineTo(b1[0],b1[1]+off); path.lineTo(b0[0],b0[1]+off); path.close(); g.drawPath(path,p);
    }
    /**
     * Shared scratch path reused by polyline, quad, the floodlight beams and drawBar; each resets
     * it first, so its contents last only until the next of those calls.
     */
    private final Path path = new Path();

    /**
     * Summarises a team's shape like "1-4-3-3": local y values are sorted from own goal outwards
     * and a new line starts whenever the next y is at least 0.14 from the previous one. The
     * default 11-a-side slots give .93, four at .72, three at .48 and three at .22, hence 1-4-3-3.
     * Because each y is compared with its neighbour, a steady spread can chain into one line;
     * players without a position count as y=0, and teams under two players just return their size.
     */
    private String formation(List<Long> team){
        List<Float> ys = new ArrayList<>();
        for (Long id: team){ float[]pp=pos.get(id); ys.add(pp==null?0f:pp[1]); }
        if (ys.size()<2) return String.valueOf(ys.size());
        Collections.sort(ys, Collections.reverseOrder());
        List<int[]> rows=new ArrayList<>(); float last=-9f;
        for (float y: ys){ if(rows.isEmpty()||Math.abs(last-y)>=0.14f) rows.add(new int[]{1}); else rows.get(rows.size()-1)[0]++; last=y; }
        StringBuilder sb=new StringBuilder();
        for (int[] r: rows) sb.append(sb.length()>0?"-":"").append(r[0]);
        return sb.toString();
    }
    /**
     * Takes the first letter of up to two whitespace-separated words, e.g. "ana maria lopez" gives
     * "AM"; a blank name gives "?".
     */
    private static String initials(String n){ StringBuilder s=new StringBuilder(); for(String t: String.valueOf(n).trim().split("\\s+")) if(!t.isEmpty()&&s.length()<2) s.append(Character.toUpperCase(t.charAt(0))); return s.length()==0?"?":s.toString(); }
    /**
     * Measures with p's current text size, so that must be set first; it drops two characters at a
     * time while too wide but stops at four, and appends an ellipsis only when something was cut.
     */
    private String fit(String s,float maxW){ String r=s; while(p.measureText(r)>maxW && r.length()>4) r=r.substring(0,r.length()-2); return r.equals(s)?s:r+"…"; }

    // ── draw ────────────────────────────────────────────────────────────
    @Override protected void onDraw(Canvas g){
        // Everything below is drawn in 360×640 virtual units; this save and the restore at the end
        // must stay paired.
        float f=k(); g.save(); g.scale(f,f);
        // a drives every staged reveal: header fade 0–300 ms, HUD slide 0–500, tokens from 450,
        // bottom bar 1100–1500.
        final float a = anim*1600;                         // ms into intro
        // p is shared by every draw step, so reset clears text, shader and alpha state left by the
        // previous frame.
        p.reset(); p.setAntiAlias(true);

        // ── background: dark violet gradient ──
        p.setShader(new LinearGradient(0,0,0,VH,
            new int[]{0xFF2A0E5C,0xFF140A38,0xFF07061A},new float[]{0,.45f,1},Shader.TileMode.CLAMP));
        g.drawRect(0,0,VW,VH,p); p.setShader(null);

        // ambient glow orbs
        for (float[] o: new float[][]{{40,120},{320,120},{180,40}}){
            // Each orb is a full-canvas rect filled with a radial gradient that fades to
            // transparent 230 units from its centre.
            p.setShader(new RadialGradient(o[0],o[1],230,0x47A06EFF,0x00A06EFF,Shader.TileMode.CLAMP));
            g.drawRect(0,0,VW,VH,p);
        }
        p.setShader(null);
        // floodlight beams
        p.setColor(0x12ffffff);
        // Five slanted translucent quads start 95 units apart at x -60, 35, 130, 225 and 320 and
        // widen toward the bottom.
        for(int i=0;i<5;i++){ float bx=i*95-60; path.reset(); path.moveTo(bx,0); path.lineTo(bx+26,0); path.lineTo(bx+160,VH); path.lineTo(bx+120,VH); path.close(); g.drawPath(path,p); }

        // ── the court ──
        int[] grass = "volley".equals(sport) ? new int[]{0xFF2A6FD6,0xFFE98B3A}
                    : "basket".equals(sport) ? new int[]{0xFFB86B2E,0xFF8A4A1C}
                    : "racket".equals(sport) ? new int[]{0xFF2F7FD0,0xFF2563A8}
                    : "hand".equals(sport)   ? new int[]{0xFF2C6DC4,0xFF1F539A}
                    :                          new int[]{0xFF2F9E44,0xFF237A35};
        // The surface extends past the 0..1 lines: 7% beyond each side, 4% past the far end and 3%
        // past the near end.
        float[] ml=project(-0.07f,-0.04f), mr=project(1.07f,-0.04f), br=project(1.07f,1.03f), bl=project(-0.07f,1.03f);
        // The same quad dropped 8 units in translucent black acts as the court's shadow before the
        // gradient covers its top.
        p.setColor(0x59000000); quad(g,ml,mr,br,bl,8);
        p.setShader(new LinearGradient(0,COURT_TOP,0,COURT_BOTTOM,grass[1],grass[0],Shader.TileMode.CLAMP));
        quad(g,ml,mr,br,bl,0); p.setShader(null);

        // grass stripes (football)
        if ("foot".equals(sport)) {
            p.setColor(0x0fffffff);
            // Fills every other tenth of the depth, r = 0, 2, 4, 6, 8, as faint lighter bands.
            for (int r=0;r<10;r+=2){ float y0=r/10f,y1=(r+1)/10f; quad(g,project(0,y0),project(1,y0),project(1,y1),project(0,y1),0); }
        }
        // depth vignette
        p.setShader(new RadialGradient(CENTER_X,375.5f,260,0x29ffffff,0x00ffffff,Shader.TileMode.CLAMP));
        // Radial glow centred at virtual y 375.5, below the middle of the court band, drawn over
        // the court with 20 units of margin.
        g.drawRect(0,COURT_TOP-20,VW,COURT_BOTTOM+20,p); p.setShader(null);

        // ── white markings ──
        p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(2f); p.setColor(0xebffffff);
        // The soft white shadow layer glows around every line until clearShadowLayer below.
        p.setShadowLayer(6,0,0,0x99ffffff);
        polyline(g,new float[][]{{0,0},{1,0},{1,1},{0,1}},true);
        switch (sport) {
            case "volley":
                polyline(g,new float[][]{{0,1f/3},{1,1f/3}},false);
                polyline(g,new float[][]{{0,2f/3},{1,2f/3}},false);
                break;
            case "basket":
                polyline(g,new float[][]{{0,.5f},{1,.5f}},false);
                arc(g,.5f,.5f,.15f,0,2*Math.PI);
                for (int side=0;side<=1;side++){
                    // side 0 is the far end line (y=0) and side 1 the near one; dir points into
                    // the court, and the angle ranges make each arc bulge toward the centre.
                    float ey=side, dir=side==1?-1:1;
                    polyline(g,new float[][]{{.33f,ey},{.33f,ey+dir*.19f},{.67f,ey+dir*.19f},{.67f,ey}},false);
                    arc(g,.5f,ey+dir*.19f,.17f,side==1?Math.PI:0,side==1?2*Math.PI:Math.PI);
                    arc(g,.5f,ey,.45f,side==1?Math.PI:0,side==1?2*Math.PI:Math.PI);
                }
                break;
            case "hand": case "foot":
                polyline(g,new float[][]{{0,.5f},{1,.5f}},false);
                arc(g,.5f,.5f,.17f,0,2*Math.PI);
                for (int side=0;side<=1;side++){
                    float ey=side, dir=side==1?-1:1;
                    if("foot".equals(sport)){
                        polyline(g,new float[][]{{.2f,ey},{.2f,ey+dir*.15f},{.8f,ey+dir*.15f},{.8f,ey}},false);
                        polyline(g,new float[][]{{.36f,ey},{.36f,ey+dir*.06f},{.64f,ey+dir*.06f},{.64f,ey}},false);
                        arc(g,.5f,ey+dir*.15f,.10f,side==1?Math.PI:0,side==1?2*Math.PI:Math.PI);
                    } else {
                        arc(g,.5f,ey,.36f,side==1?Math.PI:0,side==1?2*Math.PI:Math.PI);
                        // Only the outer dashed arc gets the dash effect; clearing it straight
                        // after keeps later lines solid.
                        p.setPathEffect(new DashPathEffect(new float[]{6,5},0));
                        arc(g,.5f,ey,.48f,side==1?Math.PI:0,side==1?2*Math.PI:Math.PI);
                        p.setPathEffect(null);
                    }
                }
                break;
            case "racket":
                polyline(g,new float[][]{{0,.2f},{1,.2f}},false);
                polyline(g,new float[][]{{0,.8f},{1,.8f}},false);
                polyline(g,new float[][]{{.5f,.2f},{.5f,.8f}},false);
                break;
            default:
                polyline(g,new float[][]{{0,.5f},{1,.5f}},false);
                arc(g,.5f,.5f,.13f,0,2*Math.PI);
        }
        // Back to fill with no glow for the net, HUD and tokens.
        p.clearShadowLayer(); p.setStyle(Paint.Style.FILL);

        // ── net ──
        if ("volley".equals(sport) || "racket".equals(sport)) {
            // The net sits at world y 0.5, slightly wider than the court; its mesh lines, top band
            // and posts are placed by fixed offsets above that screen point so the net stands up
            // from the floor.
            float[] nl=project(-0.08f,.5f), nr=project(1.08f,.5f);
            p.setColor(0x59000000); g.drawRect(nl[0],nl[1]-1,nr[0],nl[1]+4,p);
            p.setColor(0x8cffffff); p.setStrokeWidth(1f);
            for(int i=0;i<4;i++) g.drawLine(nl[0],nl[1]-22+i*6,nr[0],nr[1]-22+i*6,p);
            p.setColor(0xFFFFFFFF);
            g.drawRect(nl[0],nl[1]-25,nr[0],nl[1]-21,p);          // top band
            g.drawRect(nl[0]-2,nl[1]-26,nl[0]+1,nl[1]+2,p);        // net posts
            g.drawRect(nr[0]-1,nr[1]-26,nr[0]+2,nr[1]+2,p);
        }

        // ── HUD ──
        final float ea = ease(a/500f);        // ease-out for HUD reveals
        // broadcast header
        p.setTextAlign(Paint.Align.CENTER); p.setFakeBoldText(true);
        // Header alpha ramps from 0 to 255 over the first 300 ms; tvHead reads this alpha and
        // applies it to each part it draws.
        p.setColor(0xFFFFD54F); p.setTextSize(10); p.setAlpha((int)(Math.min(1,a/300f)*255));
        tvHead(g,p); p.setAlpha(255);

        p.setTextAlign(Paint.Align.CENTER); p.setFakeBoldText(true);
        p.setTextSize(30); p.setTextSkewX(-0.22f); p.setColor(0xFFFFFFFF);
        p.setShadowLayer(14,0,0,0xe6a06eff);
        // The heading drops into place from 30 units above as ea goes 0→1; ease overshoots past 1
        // midway (ease(0.5)=1.0625), so it dips about 2 units below before settling.
        g.drawText("LINE-UP",CENTER_X,54-(1-ea)*30,p);
        p.clearShadowLayer(); p.setTextSkewX(0);

        p.setTextSize(12); p.setColor(0xccffffff);
        g.drawText(fit(title.toUpperCase(),300),CENTER_X,72,p);

        // Each bar's subtitle carries the live formation string, so it follows players as they are
        // dragged.
        drawBar(g,true ,new int[]{0xFF3D8BFF,0xFF0D47A1},"TEAM A",teamA.size(),formation(teamA),ea);
        drawBar(g,false,new int[]{0xFFFFA040,0xFFD84315},"TEAM B",teamB.size(),formation(teamB),ea);

        // VS chip
        p.setAlpha((int)(Math.min(1,ea)*255));
        // Alpha is set after setColor because setColor replaces it; clamping guards against the
        // ease overshoot above 1.
        p.setColor(0xFF0B0820); p.setAlpha((int)(Math.max(0,Math.min(1,ea))*255)); g.drawCircle(CENTER_X,103,17,p);
        p.setStyle(Paint.Style.STROKE); p.setColor(0xFFFFD54F); g.drawCircle(CENTER_X,103,17,p);
        p.setStyle(Paint.Style.FILL); p.setTextSize(13); p.setTextSkewX(-0.22f); g.drawText("VS",CENTER_X,108,p); p.setTextSkewX(0); p.setAlpha(255);

        // ── tokens (drawn far->near so near ones overlap) ──
        List<Object[]> order = new ArrayList<>();
        int ti=0;
        // ti numbers tokens in team order, A before B, and fixes each token's start delay; players
        // without a position are skipped.
        for (Long id: teamA){ float[]pp=pos.get(id); if(pp==null)continue; order.add(new Object[]{id,new int[]{0xFF3D8BFF,0xFF0D47A1},screen(id,pp),ti++}); }
        for (Long id: teamB){ float[]pp=pos.get(id); if(pp==null)continue; order.add(new Object[]{id,new int[]{0xFFFFA040,0xFFD84315},screen(id,pp),ti++}); }
        // Sorting by screen y paints far tokens first so nearer ones overlap them, and gives far
        // labels first choice of place.
        Collections.sort(order,(x,y)-> Float.compare(((float[])x[2])[1],((float[])y[2])[1]));
        // label slots placed so far (collision avoidance)
        List<RectF> placed = new ArrayList<>();
        for (Object[] o: order) {
            long id=(Long)o[0]; int[] grad=(int[])o[1]; float[] sc=(float[])o[2]; int i=(Integer)o[3];
            // While a drag is active every token is shown fully; otherwise token i starts at
            // 450+70i ms and eases in over 520 ms, e.g. i=3 moves from 660 to 1180 ms.
            float e = dragging>=0 ? 1f : ease((a-450-i*70)/520f);
            if (e<=0) continue;
            // depth is 0 at the far edge and 1 at the near edge, so the radius grows from 12 to 19
            // units.
            float depth=(sc[1]-COURT_TOP)/COURT_DEPTH, sz=12+7*depth;
            // Team A tokens fly down from y -40 above the canvas and team B tokens up from 680
            // below it; x is already final.
            float bx=teamA.contains(id)?-40:680;
            float x=sc[0], y=bx+(sc[1]-bx)*e;
            boolean sel=id==dragging, star=motm.contains(id);
            // Alpha is full once e passes about 0.71 and stays capped while ease overshoots.
            int al=(int)(Math.min(1,e*1.4f)*255);

            // shadow
            p.setColor(0x66000000); p.setAlpha(al*0x66/255);
            // The shadow keeps its 0x66 opacity scaled by al, because setAlpha replaces the alpha
            // from setColor; the oval sits just under the ball.
            g.drawOval(new RectF(x-1.05f*sz,y+.9f*sz-.38f*sz,x+1.05f*sz,y+.9f*sz+.38f*sz),p);
            // glow
            if(star||sel){ p.setShadowLayer(16,0,0,0xffffd54f); }
            // ball
            p.setShader(new RadialGradient(x-.4f*sz,y-.5f*sz,sz*1.4f,sel?0xFFFFF3B0:grad[0],sel?0xFFFFB300:grad[1],Shader.TileMode.CLAMP));
            // The radial gradient is lit from the upper left; a dragged token swaps its team
            // colours for gold.
            p.setAlpha(al); g.drawCircle(x,y,sz,p); p.setShader(null);
            p.clearShadowLayer();
            p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(star?3:2); p.setColor(star?0xFFFFD54F:0xFFFFFFFF); p.setAlpha(al);
            g.drawCircle(x,y,sz,p); p.setStyle(Paint.Style.FILL);
            // initials
            String nm= names.get(id)==null? "?" : names.get(id);
            p.setTextAlign(Paint.Align.CENTER); p.setTextSize(Math.round(.78f*sz));
            p.setColor(sel?0xFF2A1A00:0xFFFFFFFF); p.setAlpha(al);
            g.drawText(initials(nm),x,y+.28f*sz,p);
            // MOTM star badge
            if (star){ p.setColor(0xFFFFD54F); p.setAlpha(al); p.setTextSize(Math.round(.9f*sz)); g.drawText("★", x+.85f*sz, y-.55f*sz, p); }
            // name tag with collision avoidance + edge clamp
            String tag = nm.trim().split("\\s+")[0].toUpperCase();
            // Tags use only the first word, and a word longer than nine characters keeps eight
            // plus an ellipsis.
            if (tag.length()>9) tag=tag.substring(0,8)+"…";
            // Tokens in the near half get slightly larger tag text and boxes; the box is the text
            // width plus 14 units of padding.
            p.setTextSize(depth>.5f?10:9); float tw=p.measureText(tag)+14, th=depth>.5f?15:14;
            RectF tagR; float tx = x-tw/2, ty = y+sz+3;
            tagR=new RectF(tx,ty,tx+tw,ty+th);
            // Placement tries below the token, then above it, then to its right at the lower row;
            // the last choice is kept even if it still overlaps.
            if (overlaps(placed,tagR)){ tagR.offsetTo(tagR.left, y-sz-th-3); if (overlaps(placed,tagR)) tagR.offsetTo(x+sz+2, ty); }
            // Clamping only moves the tag sideways to stay 2 units from each canvas edge, and
            // happens after the overlap checks.
            tagR.offsetTo(Math.max(2,Math.min(VW-tw-2,tagR.left)), tagR.top);
            placed.add(tagR);
            // Same alpha scaling as the shadow: the backdrop keeps its 0xDB opacity relative to
            // the token's fade.
            p.setColor(0xDB08061C); p.setAlpha(al*0xdb/255);
            g.drawRoundRect(tagR,4,4,p);
            p.setColor(grad[0]); p.setAlpha(al);
            g.drawRect(tagR.left,tagR.top+2,tagR.left+3,tagR.bottom-2,p);
            p.setColor(0xFFFFFFFF); p.setAlpha(al); p.setTextAlign(Paint.Align.LEFT);
            g.drawText(tag,tagR.left+8,tagR.bottom-4,p);
        }
        p.setAlpha(255);

        // KICK-OFF bar — fills left-to-right after tokens settle
        float bp = Math.min(1,Math.max(0,(a-1100)/400f));
        // bp runs 0→1 between 1100 and 1500 ms; the gold fill grows from 4 to 96 units wide, the
        // badge text appears past 60%, and the footer fades in with it.
        p.setColor(0x8c000000); g.drawRect(0,584,VW,618,p);
        p.setColor(0xFFFFD54F); g.drawRect(0,584,4+92*bp,618,p);
        p.setTextAlign(Paint.Align.CENTER); p.setTextSize(12); p.setTextSkewX(-0.22f); p.setColor(0xFF1A0B3D);
        // 46+2 centres the badge text on the 96-unit full bar.
        if(bp>.6f) g.drawText(badgeText,46+2,605,p);
        p.setTextSkewX(0); p.setTextAlign(Paint.Align.LEFT); p.setTextSize(11); p.setColor(0xFFFFFFFF); p.setAlpha((int)(bp*255));
        g.drawText(fit(footer,250),104,605,p); p.setAlpha(255);

        // footer line
        p.setTextAlign(Paint.Align.CENTER); p.setTextSize(8); p.setColor(0x73FFFFFF);
        g.drawText("SIDELINE.EXAMPLE",CENTER_X,632,p);
        // Pairs with the save at the top so the scale does not leak into later drawing.
        g.restore();
    }

    private static boolean overlaps(List<RectF> placed, RectF r){
        for(RectF o: placed) if (RectF.intersects(o,r)) return true;
        return false;
    }

    /**
     * Slides the banner by (1-e)×200 units, home from the left and away from the right, and
     * extends its top edge 10 units toward the centre; save and restore confine the translate to
     * this bar.
     */
    private void drawBar(Canvas g, boolean home, int[] grad, String name, int n, String form, float e){
        g.save();
        float slide = (1f-e)*(home? -200 : 200);
        g.translate(slide,0);
        float x=home?10:202, w=148;
        // For both bars the gradient runs from the dark colour at the outer edge to the light
        // colour at the centre edge.
        p.setShader(new LinearGradient(x,0,x+w,0, grad[home?1:0], grad[home?0:1], Shader.TileMode.CLAMP));
        path.reset(); float y0=86, h=34;
        if(home){ path.moveTo(x,y0); path.lineTo(x+w+10,y0); } else { path.moveTo(x-10,y0); path.lineTo(x+w,y0); }
        path.lineTo(x+w,y0+h); path.lineTo(x,y0+h); path.close();
        g.drawPath(path,p); p.setShader(null);
        p.setColor(0xFFFFFFFF); p.setTextAlign(home?Paint.Align.LEFT:Paint.Align.RIGHT);
        p.setTextSize(15); p.setTextSkewX(-0.22f);
        g.drawText(name, home? x+10 : x+w-10, 102,p); p.setTextSkewX(0);
        p.setTextSize(9); p.setAlpha(230);
        g.drawText(n+" PLAYERS · "+form, home? x+10 : x+w-10, 114,p); p.setAlpha(255);
        g.restore();
    }

    // ── touch ───────────────────────────────────────────────────────────
    @Override public boolean onTouchEvent(MotionEvent e){
        // When not editable nothing is consumed, so touches pass on to the parent.
        if(!editable) return false;
        switch(e.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                dragging=hit(e.getX(),e.getY());
                // Claiming the gesture stops a scrolling parent from taking over the drag; a miss
                // returns false, so the rest of that gesture is not delivered here.
                if(dragging>=0){ getParent().requestDisallowInterceptTouchEvent(true); invalidate(); return true; }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Each move rewrites the player's position from the finger, clamped to its own
                // half by unproject.
                if(dragging>=0){ pos.put(dragging, unproject(dragging,e.getX(),e.getY())); invalidate(); }
                return true;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                if(dragging>=0){
                    // dragging is cleared first so the redraw shows the token unselected and on
                    // its staged timing again.
                    long id=dragging; dragging=-1;
                    // swap with a teammate you drop on
                    float[] dsc = screen(id,pos.get(id));
                    for (Long o: (teamA.contains(id)?teamA:teamB)) {
                        if(o==id||pos.get(o)==null) continue;
                        float[] osc=screen(o,pos.get(o));
                        if (Math.hypot(osc[0]-dsc[0],osc[1]-dsc[1])<22){
                            float[] b=pos.get(o);
                            pos.put(o,startOf(id)); pos.put(id,b); break;
                        }
                    }
                    // lastStart only applies to the gesture that set it.
                    lastStart=null; invalidate();
                    // ACTION_CANCEL runs this same path, so a cancelled drag keeps its last
                    // position and still notifies.
                    if(onChange!=null) onChange.changed();
                    return true;
                }
                return true;
            default: return super.onTouchEvent(e);
        }
    }
    /**
     * lastStart is the grabbed player's position captured at ACTION_DOWN; without it startOf falls
     * back to the current position.
     */
    private float[] lastStart; private float[] startOf(long id){ return lastStart==null? pos.get(id) : lastStart; }
    /**
     * Runs before onTouchEvent for each event, so on ACTION_DOWN it copies the touched player's
     * position before any move replaces it; clone gives a separate array.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent e){
        if(editable && e.getActionMasked()==MotionEvent.ACTION_DOWN){
            long id=hit(e.getX(),e.getY()); lastStart = id>=0? pos.get(id).clone() : null;
        }
        return super.dispatchTouchEvent(e);
    }

    /** Off-screen bitmap of the current court. */
    public Bitmap snapshot(){
        // The bitmap matches the view's current size, at least 1×1, and shows whatever animation
        // state is current.
        Bitmap b=Bitmap.createBitmap(Math.max(1,getWidth()),Math.max(1,getHeight()),Bitmap.Config.ARGB_8888);
        draw(new Canvas(b)); return b;
    }

    /** Broadcast-style header: live dot, wordmark and a row of small app icons. */
    private void tvHead(Canvas g, Paint t) {
        // a is the header fade alpha set by onDraw; each part sets its colour and then reapplies
        // a, since setColor replaces the alpha.
        int a = t.getAlpha();
        // header backdrop
        t.setStyle(Paint.Style.FILL); t.setColor(0x59000000); t.setAlpha(a*89/255);
        // The backdrop keeps its 0x59 opacity scaled by the fade.
        g.drawRoundRect(new RectF(10,8,350,30),11,11,t);
        // live dot
        t.setAlpha(a); t.setColor(0xFFE53935);
        t.setAlpha(a); g.drawCircle(24,19,5,t);
        // wordmark
        t.setTextAlign(Paint.Align.LEFT); t.setTextSize(13); t.setTextSkewX(-0.22f); t.setFakeBoldText(true);
        t.setColor(0xFFFFFFFF); t.setAlpha(a); g.drawText("SIDELINE",34,24,t);
        // The suffix starts where the measured wordmark ends, in the same bold skewed size.
        float w1 = t.measureText("SIDELINE");
        t.setColor(0xFFFFD54F); t.setAlpha(a); g.drawText("-TV", 34+w1, 24, t);
        t.setTextSkewX(0);
        // play icon
        t.setColor(0xFFFF0000); t.setAlpha(a); g.drawRoundRect(new RectF(242,11,260,27),4,4,t);
        Path play=new Path(); play.moveTo(249,15); play.lineTo(255,19); play.lineTo(249,23); play.close();
        t.setColor(0xFFFFFFFF); t.setAlpha(a); g.drawPath(play,t);
        // music icon
        t.setColor(0xFF111111); t.setAlpha(a); g.drawRoundRect(new RectF(266,11,284,27),4,4,t);
        t.setTextAlign(Paint.Align.CENTER); t.setTextSize(12);
        // Two offset coloured copies under a white one give the note a split-colour edge.
        t.setColor(0xFF25F4EE); t.setAlpha(a); g.drawText("♪",275-1,24,t);
        t.setColor(0xFFFE2C55); t.setAlpha(a); g.drawText("♪",275+1,24,t);
        t.setColor(0xFFFFFFFF); t.setAlpha(a); g.drawText("♪",275,23,t);
        // camera icon
        t.setShader(new LinearGradient(290,27,308,11,new int[]{0xFFFEDA75,0xFFD62976,0xFF4F5BD5},null,Shader.TileMode.CLAMP));
        g.drawRoundRect(new RectF(290,11,308,27),4,4,t); t.setShader(null); t.setStyle(Paint.Style.STROKE);
        t.setStrokeWidth(1.6f); t.setColor(0xFFFFFFFF); t.setAlpha(a);
        g.drawRoundRect(new RectF(293.5f,13.5f,304.5f,24.5f),3,3,t); g.drawCircle(299,19,2.6f,t);
        t.setStyle(Paint.Style.FILL); g.drawCircle(302.3f,16,0.9f,t);
        // TV icon
        t.setColor(0xFF3D8BFF); t.setAlpha(a); g.drawRoundRect(new RectF(314,11,332,27),4,4,t);
        t.setStyle(Paint.Style.STROKE); t.setStrokeWidth(1.5f); t.setColor(0xFFFFFFFF); t.setAlpha(a);
        g.drawRect(317,15,329,23,t); g.drawLine(320,11,323,15,t); g.drawLine(323,15,326,11,t);
        // Leaves t in fill style with stroke width 1 for the caller.
        t.setStyle(Paint.Style.FILL); t.setStrokeWidth(1);
    }

}
