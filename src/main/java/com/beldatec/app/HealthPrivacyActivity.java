package com.beldatec.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Opens the privacy policy's health-data section in the browser, then closes. */
public class HealthPrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // With no app to open the link, the exception is dropped. The activity closes either way.
        try { startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://privacy.example/privacy.html#health"))); }
        catch (Exception ignored) {}
        finish();
    }
}
