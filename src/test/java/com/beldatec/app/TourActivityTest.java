/*
 * Tests TourActivity's JavaScript bridge, registered on its WebView as BNA, by calling the
 * bridge's methods directly through reflection. RPC replies come back as evaluated BN_CB(id, ok,
 * payload) calls. The bridge also shares images through ImageProvider, shows translated toasts,
 * keeps the local page in the WebView while handing other links out, and closes the activity on
 * back.
 */
package com.beldatec.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TourActivityTest extends Harness {
    Object bna;
    WebView web;

    /**
     * Invokes the first public method with the given name, so overloads are not told apart.
     */
    Object call(String name, Object... args) throws Exception {
        for (Method m : bna.getClass().getMethods()) if (m.getName().equals(name)) { m.setAccessible(true); return m.invoke(bna, args); }
        throw new NoSuchMethodException(name);
    }

    @Test public void bridgeReachesTheServerSharesTranslatesAndGoesBack() throws Exception {
        String token = login("97455550001", "1234");
        TourActivity t = Robolectric.buildActivity(TourActivity.class, new Intent(app, TourActivity.class).putExtra("token", token)
                .putExtra("ctx", "{\"group_id\":1,\"group_name\":\"Doha Volley\"}")).setup().get();
        web = (WebView) ((android.view.ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
        bna = shadowOf(web).getJavascriptInterface("BNA");
        assertTrue(((String) call("ctx")).contains("Doha Volley"));
        call("rpc", "bn_tournament_save", "{\"p_group\":1,\"p_name\":\"Winter Cup\"}", 1);
        // A valid call answers asynchronously, so the test waits for the callback with its id and
        // ok set to true.
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("BN_CB(1,true,"));
        call("rpc", "bn_tournaments", "{\"p_group\":1}", 2);
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("BN_CB(2,true,\"[{"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Winter Cup"));
        // Malformed JSON fails at once with ok set to false, so no wait is needed.
        call("rpc", "bn_tournaments", "not json", 3);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("BN_CB(3,false,"));
        // The Base64 image is decoded into tournament.png, 3 bytes, and offered through a chooser.
        call("shareImage", Base64.encodeToString(new byte[]{9, 8, 7}, Base64.DEFAULT), "Winter Cup");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(t).getNextStartedActivity().getAction());
        try (InputStream in = app.getContentResolver().openInputStream(ImageProvider.uri("tournament.png"))) { assertEquals(3, in.readAllBytes().length); }
        // Translations are loaded before switching to French so the toast text can be looked up.
        Tr.load(app);
        Tr.lang = "fr";
        call("toast", "Tournament saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tournoi enregistré", ShadowToast.getTextOfLatestToast());
        Tr.lang = "en";
        // The local asset page stays in the WebView, while an outside link is handled by starting
        // a view intent.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/tour.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/cup"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(t).getNextStartedActivity().getAction());
        call("back");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.isFinishing());
    }
}
