package com.beldatec.app;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The app's language and its texts from assets/i18n.txt (one line a text: English|French|Arabic). */
final class Tr {
    static String lang = "en";
    static final Map<String, String[]> table = new HashMap<>();

    /** en, fr or ar from the device language, and the table from the asset. */
    static void load(Context c) {
        String l = Locale.getDefault().getLanguage();
        lang = l.equals("fr") || l.equals("ar") ? l : "en";
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getAssets().open("i18n.txt"), StandardCharsets.UTF_8))) {
            for (String s; (s = r.readLine()) != null; ) {
                String[] f = s.split("\\|", -1);
                if (f.length == 3) table.put(f[0], f);
            }
        } catch (Exception ignored) {}
    }

    static String t(String text) {
        String[] f = table.get(text);
        String v = f == null ? null : f[lang.equals("fr") ? 1 : lang.equals("ar") ? 2 : 0];
        return v == null || v.isEmpty() ? text : v;
    }
}
