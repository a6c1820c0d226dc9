package com.beldatec.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldatec.stubs.SupabaseStub;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stand-in server on 127.0.0.1 from stubs/seed.json, the app pointed at it, and view helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected SupabaseStub server;
    protected Application app;

    @Before public void up() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SupabaseStub("test-key", Paths.get("stubs/seed.json"));
        app.getSharedPreferences("beldatec", 0).edit().putString("url", server.url()).putString("key", "test-key").commit();
    }

    @After public void down() { server.stop(); }

    protected Api api() {
        Api a = new Api();
        a.url = server.url();
        a.key = "test-key";
        return a;
    }

    /** bn_login straight to the stand-in; the token goes into the prefs as the sign-in form would put it. */
    protected String login(String phone, String pin) throws Exception {
        String token = new JSONObject(api().rpcSync("bn_login", new JSONObject().put("p_phone", phone).put("p_pin", pin)
                .put("p_name", "x"))).getString("token");
        app.getSharedPreferences("beldatec", 0).edit().putString("token", token).commit();
        return token;
    }

    /** Signed in as phone, MainActivity started and synced to its home. */
    protected MainActivity home(String phone, String pin) throws Exception {
        login(phone, pin);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        await(() -> a.model != null);
        return a;
    }

    protected static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out; last message: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            try { Thread.sleep(5); } catch (InterruptedException ignored) {}
        }
    }

    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    protected static String screen(MainActivity a) { return texts(a.getWindow().getDecorView()); }

    protected static <T extends View> T find(View v, String prefix) { return find(v, prefix, TextView.class); }

    /** The first view of that type whose text or hint starts with prefix (a clickable one for View.class). */
    protected static <T extends View> T find(View v, String prefix, Class<?> type) {
        if (v instanceof TextView && (type == View.class ? v.isClickable() : type.isInstance(v)) && (((TextView) v).getText().toString().startsWith(prefix)
                || String.valueOf(((TextView) v).getHint()).startsWith(prefix))) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), prefix, type);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the view whose text starts with prefix, on the activity's screen or else in the open dialog. */
    protected static void tap(MainActivity a, String prefix) {
        View v = find(a.getWindow().getDecorView(), prefix, View.class);
        if (v == null) v = find(dialog().getWindow().getDecorView(), prefix, View.class);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field whose hint starts with hint, on the screen or else in the open dialog. */
    protected static void type(MainActivity a, String hint, String text) {
        TextView v = find(a.getWindow().getDecorView(), hint, android.widget.EditText.class);
        ((TextView) (v != null ? v : find(dialog().getWindow().getDecorView(), hint, android.widget.EditText.class))).setText(text);
    }

    protected static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestDialog(); }
}
