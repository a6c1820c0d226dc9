/*
 * Starts SplashActivity with a saved country code and a match id extra, then checks what it draws
 * and where it goes next. The country decides between a drawn flag, an emoji and the default
 * image. After two seconds it passes its extras on to MainActivity and finishes, unless a saved
 * crash report is pending; in that case a dialog waits for the user, and the report is cleared as
 * soon as it is read.
 */
package com.beldatec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends Harness {
    SplashActivity splash(String cc) {
        // commit writes synchronously, so the code is stored before the activity is built.
        app.getSharedPreferences("vs", 0).edit().putString("cc", cc).commit();
        return Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("match_id", 7L)).setup().get();
    }

    /**
     * The splash layout's root, the first child of the content frame.
     */
    ViewGroup root(SplashActivity s) { return (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0); }

    @Test public void drawnFlagEmojiOrArtwork() {
        ViewGroup qa = root(splash("QA"));
        // Qatar gets a drawn flag with no emoji text beside it, Japan gets the emoji in a
        // TextView, and an empty code falls back to an ImageView.
        assertTrue(qa.getChildAt(0) instanceof SplashActivity.FlagArt);
        assertFalse(qa.getChildAt(1) instanceof TextView);
        ViewGroup jp = root(splash("JP"));
        assertEquals("🇯🇵", ((TextView) jp.getChildAt(1)).getText().toString());
        ViewGroup none = root(splash(""));
        assertTrue(none.getChildAt(0) instanceof ImageView);
    }

    @Test public void goesToMainWithTheLaunchExtrasAfterTwoSeconds() {
        SplashActivity s = splash("");
        assertNull(shadowOf(s).getNextStartedActivity());
        // Nothing starts until the main looper has run two seconds of delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, next.getLongExtra("match_id", -1));
        assertTrue(s.isFinishing());
    }

    @Test public void lastCrashIsShownOnceThenContinue() {
        app.getSharedPreferences("beldatec", 0).edit().putString("last_crash", "java.lang.RuntimeException: boom").commit();
        SplashActivity s = splash("");
        // The crash text is removed when it is shown, so it appears only once.
        assertEquals("", app.getSharedPreferences("beldatec", 0).getString("last_crash", ""));
        // Even after three seconds, the dialog holds back navigation until a button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(s).getNextStartedActivity());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void sendOpensTheChooserAboveMain() {
        app.getSharedPreferences("beldatec", 0).edit().putString("last_crash", "java.lang.RuntimeException: boom").commit();
        SplashActivity s = splash("");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The send button starts a chooser and then MainActivity, in that order.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
