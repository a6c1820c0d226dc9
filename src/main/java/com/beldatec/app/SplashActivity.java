/*
 * Shows a full-screen launch screen, then forwards to MainActivity. The background depends on the
 * country code cached under "vs": drawn flag art for the codes FlagArt.drawn accepts, FlagArt's
 * gradient with an emoji flag for any other code, or the bundled artwork when no code is cached.
 * The title text sits over gradient scrims and fades in. go moves on after two seconds or on a
 * tap. When a crash report is stored under "last_crash", a dialog comes first and its buttons call
 * go; the gone flag keeps MainActivity from being started more than once.
 */
package com.beldatec.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SplashActivity extends Activity {
    /**
     * When true, go() does nothing. It is set either by the first go() call or before the crash
     * dialog, and the dialog's buttons clear it.
     */
    private boolean gone;

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        // A real splash - full-screen artwork, no window padding.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Views are built in code and stacked in this FrameLayout in order: background, scrims,
        // text block, then credit, with each later view drawn over the earlier ones.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF06331D);
        // The cached country code, so a returning player sees his country
        // immediately; without one it falls through to the artwork.
        String cc = getSharedPreferences("vs", MODE_PRIVATE).getString("cc", "");
        if (cc.isEmpty()) {
            // Fallback: the original artwork.
            ImageView bg = new ImageView(this);
            bg.setImageResource(R.drawable.splash_bg);
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The artwork fills the screen, and the
            // logo takes the full width with its own height, centred.
            root.addView(bg, new FrameLayout.LayoutParams(-1, -1));
            ImageView logo = new ImageView(this);
            logo.setImageResource(R.drawable.splash);
            logo.setAdjustViewBounds(true);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(logo, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        } else {
            // The country itself, drawn - not the emoji.
            FlagArt flag = new FlagArt(this, cc);
            // The flag starts fully transparent and fades in over 600 ms.
            flag.setAlpha(0f);
            flag.animate().alpha(1f).setDuration(600).start();
            root.addView(flag, new FrameLayout.LayoutParams(-1, -1));
            if (!FlagArt.drawn(cc)) {
                // The countries we don't draw yet keep the emoji flag.
                Countries.Country c = new Countries.Country(cc, "", "", 0);
                TextView emoji = new TextView(this);
                emoji.setText(c.flag());
                emoji.setTextSize(110);
                emoji.setGravity(Gravity.CENTER);
                root.addView(emoji, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
            }
        }

        // Contrast scrims so the text reads over any photo.
        View topShade = new View(this);
        topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xCC000000, 0x00000000}));
        // The scrims run from 0xCC black to transparent: 260 dp down from the top and 160 dp up
        // from the bottom.
        root.addView(topShade, new FrameLayout.LayoutParams(-1, dp(260), Gravity.TOP));
        View botShade = new View(this);
        botShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0xCC000000, 0x00000000}));
        root.addView(botShade, new FrameLayout.LayoutParams(-1, dp(160), Gravity.BOTTOM));

        // App name + tagline + credits.
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 56 dp top padding keeps the title clear of the status bar, because the layout flags
        // let content extend beneath it.
        box.setPadding(dp(20), dp(56), dp(20), 0);

        TextView title = new TextView(this);
        title.setText("Beenatna");
        title.setTextSize(52);
        title.setTextColor(0xFFFFFFFF);
        title.setTypeface(android.graphics.Typeface.create("sans-serif-black", android.graphics.Typeface.BOLD));
        title.setShadowLayer(12, 0, 4, 0xAA000000);
        title.setGravity(Gravity.CENTER);
        box.addView(title);

        TextView by = new TextView(this);
        by.setText("\u0628\u064A\u0646\u0627\u062A\u0646\u0627");
        by.setTextSize(24);
        by.setTextColor(0xFFFFE082);
        by.setGravity(Gravity.CENTER);
        by.setShadowLayer(8, 0, 2, 0xAA000000);
        box.addView(by);

        TextView tag = new TextView(this);
        tag.setText("Play together \u00B7 Split fair");
        tag.setTextSize(16);
        tag.setTextColor(0xFFFFFFFF);
        tag.setGravity(Gravity.CENTER);
        tag.setShadowLayer(8, 0, 2, 0xAA000000);
        tag.setPadding(0, dp(6), 0, 0);
        box.addView(tag);
        root.addView(box, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        TextView credit = new TextView(this);
        credit.setText("\u00A9 2026 Jordan Sample\nVersion 5.4.1");
        credit.setTextSize(12);
        credit.setTextColor(0xDDFFFFFF);
        credit.setGravity(Gravity.CENTER);
        credit.setPadding(0, 0, 0, dp(28));
        root.addView(credit, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

        // This 700 ms fade applies only to the text block; the credit line appears at once.
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(700);
        box.startAnimation(fade);

        // A tap anywhere skips the wait. If the timer fires later, gone makes that second call a
        // no-op.
        root.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { go(); }
        });
        setContentView(root);

        // A crash in the previous session is shown before the app continues;
        // nothing is sent without a conscious tap.
        String lastCrash = getSharedPreferences("beldatec", MODE_PRIVATE)
                .getString("last_crash", "");
        // With a report present, gone is set first so taps on the root cannot leave early. No
        // timer is posted, so only the dialog's buttons move on.
        if (!lastCrash.isEmpty()) {
            gone = true;
            showCrash(lastCrash);
        } else {
            // After two seconds, go() runs unless a tap already did.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() { go(); }
            }, 2000);
        }
    }

    /** The error-report dialog - the report is cleared once shown;
     *  nothing leaves the device without the user tapping send. */
    private void showCrash(final String report) {
        // The report is removed with a synchronous commit before the dialog shows, so it appears
        // only once even if the process dies while the dialog is open.
        getSharedPreferences("beldatec", MODE_PRIVATE).edit()
                .remove("last_crash").commit();
        TextView body = new TextView(this);
        body.setText(report);
        body.setTextSize(11);
        body.setTextIsSelectable(true);
        body.setPadding(dp(16), dp(8), dp(16), dp(8));
        ScrollView sv = new ScrollView(this);
        sv.addView(body);
        new android.app.AlertDialog.Builder(this)
                .setTitle("Beenatna closed unexpectedly")
                .setMessage(null)
                .setView(sv)
                .setPositiveButton("Send to developer", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface d, int w) {
                        Intent send = new Intent(
                                Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"developer@app.example"});
                        send.putExtra(Intent.EXTRA_SUBJECT,
                                "Beenatna error report");
                        send.putExtra(Intent.EXTRA_TEXT, report);
                        // Clearing the flag lets go() start MainActivity and finish the splash.
                        // The chooser is started after it, so it opens on top of MainActivity.
                        gone = false;
                        go();
                        // If no app can handle the chooser, the exception is ignored; MainActivity
                        // has already been started either way.
                        try { startActivity(Intent.createChooser(
                                send, "Send the error with\u2026")); }
                        catch (Exception ignored) {}
                    }
                })
                .setNegativeButton("Continue", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface d, int w) {
                        // Clearing gone is required here, because showCrash's caller set it and
                        // go() would otherwise return at once.
                        gone = false;
                        go();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void go() {
        if (gone) return;
        gone = true;
        Intent i = new Intent(this, MainActivity.class);
        // The extras and data URI of the launching intent are copied, so whatever MainActivity
        // reads from them survives the splash hop.
        if (getIntent().getExtras() != null) i.putExtras(getIntent().getExtras());
        if (getIntent().getData() != null) i.setData(getIntent().getData());
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // finish removes the splash from the back stack, so Back in MainActivity does not return
        // here.
        finish();
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel by adding 0.5 before truncating. For
     * example, 260 at density 2.625 gives 682.5 + 0.5 = 683.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density + 0.5f); }

    /** The country itself, drawn with no external resource.
     *  A country not drawn here gets the emoji flag instead. */
    static final class FlagArt extends View {
        final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        final String cc;
        FlagArt(Context c, String cc) { super(c); this.cc = cc; }

        /**
         * Must list exactly the codes with drawing branches in onDraw. A code missing here would
         * get the emoji stacked over its drawing, and an extra code would get neither drawing nor
         * emoji.
         */
        static boolean drawn(String cc) {
            return "QA".equals(cc) || "DZ".equals(cc) || "FR".equals(cc);
        }

        /**
         * Paints according to cc. For a code without a branch it paints nothing and instead sets a
         * gradient background on the view.
         */
        @Override protected void onDraw(Canvas cv) {
            // Shapes use w/360 as their unit so they scale with the view's width. On a 1080 px
            // wide view the unit is 3 px, so 20 units are 60 px.
            float w = getWidth(), h = getHeight();
            Path p = new Path();
            if ("QA".equals(cc)) {
                cv.drawColor(0xFF8A1538); // maroon field
                pt.setColor(0xFFFFFFFF);
                // the white nine-point seam
                p.moveTo(0, 0);
                p.lineTo(w * 0.28f, 0);
                // Traces nine teeth. For each ninth of the height the edge moves in to 20% of the
                // width at the half-step, then back to 28% at the next ninth, so i = 8 ends at y =
                // h.
                for (int i = 0; i < 9; i++) {
                    float y = h * i / 9f;
                    p.lineTo(w * 0.20f, y + h / 18f);
                    p.lineTo(w * 0.28f, y + h / 9f);
                }
                p.lineTo(0, h);
                p.close();
                cv.drawPath(p, pt);
                // skyline silhouette
                pt.setColor(0xD9FFFFFF);
                float base = h * 0.92f, k = w / 360f;
                float[][] s = {{120, 90}, {150, 120}, {222, 100}, {292, 70}, {318, 90}};
                // Each pair is an x position and a height in units, with heights stretched by 1.6
                // and drawn up from base; every rectangle is 20 units wide. With k = 3, {120, 90}
                // spans x 360 to 420 px and rises 432 px.
                for (float[] b : s) cv.drawRect(b[0]*k, base - b[1]*k*1.6f, (b[0]+20)*k, base, pt);
                p.reset();
                // A column between x 182 and 210 with a curved top whose control point sits 290
                // units above base.
                p.moveTo(182*k, base); p.lineTo(182*k, base-210*k);
                p.quadTo(196*k, base-290*k, 210*k, base-210*k); p.lineTo(210*k, base);
                p.close(); cv.drawPath(p, pt);
                // Fills the strip from base down to the bottom edge.
                cv.drawRect(0, base, w, h, pt);
            } else if ("DZ".equals(cc)) {
                pt.setColor(0xFF006233);
                cv.drawRect(0, 0, w/2f, h, pt);
                pt.setColor(0xFFFFFFFF);
                cv.drawRect(w/2f, 0, w, h, pt);
                // The crescent is a red circle with a white circle of radius 50 units drawn over
                // it, shifted 16 units right, which leaves a red sliver on the left.
                float cy = h*0.24f, r = 60*w/360f;
                pt.setColor(0xFFD21034); cv.drawCircle(w/2f, cy, r, pt);
                pt.setColor(0xFFFFFFFF); cv.drawCircle(w/2f+16*w/360f, cy, 50*w/360f, pt);
                pt.setColor(0xFFD21034); p.reset();
                // Ten vertices every 36 degrees, starting straight up and alternating between
                // radius 20 and 8 units, form a five-point star centred 30 units right of the
                // middle.
                for (int i = 0; i < 10; i++) {
                    double a = -Math.PI/2 + i*Math.PI/5, rr = (i%2==0?20:8)*w/360f;
                    float x = (float)(w/2f + 30*w/360f + rr*Math.cos(a));
                    float y = (float)(cy + rr*Math.sin(a));
                    if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
                }
                p.close(); cv.drawPath(p, pt);
                // The shared base line at 95% of the height.
                pt.setColor(0xFFE9E4D4); float base = h*0.95f, ty=h*0.5f;
                // Two wide triangles stand on base and lean inward, each with its apex 12 units
                // from the centre line.
                p.reset(); p.moveTo(w/2f, base); p.lineTo(w/2f-90*w/360f, base); p.lineTo(w/2f-12*w/360f, ty+30*w/360f); p.close(); cv.drawPath(p,pt);
                p.reset(); p.moveTo(w/2f, base); p.lineTo(w/2f+90*w/360f, base); p.lineTo(w/2f+12*w/360f, ty+30*w/360f); p.close(); cv.drawPath(p,pt);
                // A narrow triangle, 36 units wide, rises from base to mid-height in a darker
                // shade and is drawn last so it sits on top.
                p.reset(); p.moveTo(w/2f-18*w/360f, base); p.lineTo(w/2f+18*w/360f, base); p.lineTo(w/2f, ty); p.close();
                pt.setColor(0xFFD8D2BF); cv.drawPath(p,pt);
            } else if ("FR".equals(cc)) {
                pt.setColor(0xFF0055A4);
                cv.drawRect(0, 0, w/3f, h, pt);
                pt.setColor(0xFFFFFFFF);
                cv.drawRect(w/3f, 0, w*2f/3f, h, pt);
                pt.setColor(0xFFEF4135);
                cv.drawRect(w*2f/3f, 0, w, h, pt);
                // the Eiffel silhouette, over the bands
                pt.setColor(0xFF1D2B3A);
                // The silhouette spans from 35% to 95% of the height, and hh is that span.
                float sx = w/2f, bt = h*0.95f, tp = h*0.35f, hh = bt-tp;
                p.reset();
                p.moveTo(sx-4*w/360f, tp); p.lineTo(sx+4*w/360f, tp);
                p.lineTo(sx+22*w/360f, tp+hh*0.5f);
                p.lineTo(sx+70*w/360f, bt); p.lineTo(sx+40*w/360f, bt);
                // The quadratic curve cuts the arch between the inner leg points, with its control
                // point 72% of the way down the span.
                p.quadTo(sx, tp+hh*0.72f, sx-40*w/360f, bt);
                p.lineTo(sx-70*w/360f, bt); p.lineTo(sx-22*w/360f, tp+hh*0.5f);
                p.close(); cv.drawPath(p, pt);
            } else {
                // a country we don't draw yet: the app's own gradient
                setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0xFF0B3D2A, 0xFF06331D}));
            }
        }
    }
}
