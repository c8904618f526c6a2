/*
 * Finds the event-forwarding implementation by class name and falls back to this do-nothing base
 * when it is absent, so callers can always invoke the hooks. onApplicationCreate loads the
 * properties asset into the public static map that GADCPreferences.setting reads as its fallback,
 * so it must run before those reads to have any effect. The instance is created once and kept for
 * the process.
 */
package com.quadania.mobileappsdk.datasdk.other;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Receiver of data SDK events and app lifecycle. The base does nothing with them; the
 * implementation found by getInstance (GADCAF, when that module is present) forwards them.
 */
public class IGADCBase {

    private static final String TAG = "IGADCBase";
    private static final String IMPL = "com.quadania.mobileappsdk.datasdk.af.GADCAF";
    /** The SDK settings asset, read by onApplicationCreate. */
    private static final String CONFIG_ASSET = "giant_sdk_config.properties";

    /** The settings (config.* keys) from the settings asset. */
    public static final Map<String, String> mInstanceConfigInfo = new HashMap<String, String>();

    private static IGADCBase instance;

    public static synchronized IGADCBase getInstance() {
        if (instance == null) {
            try {
                // Reflection keeps the implementation module optional; newInstance needs a public
                // no-argument constructor.
                instance = (IGADCBase) Class.forName(IMPL).newInstance();
            } catch (Exception e) {
                Log.i(TAG, "no implementation, events are not forwarded");
                instance = new IGADCBase();
            }
        }
        return instance;
    }

    public void onGAEvent(String eventType, String jsonData) {
    }

    /** Called from the application class: loads the settings asset into mInstanceConfigInfo. */
    public void onApplicationCreate(Application application) {
        loadConfig(application);
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    private static void loadConfig(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_ASSET);
            Properties p = new Properties();
            p.load(new java.io.InputStreamReader(in, "UTF-8"));
            in.close();
            for (String key : p.stringPropertyNames()) {
                // Values are trimmed, so trailing spaces in the asset do not reach settings.
                // Repeated loads overwrite keys but never remove any.
                mInstanceConfigInfo.put(key, p.getProperty(key).trim());
            }
        } catch (Exception e) {
            // A missing or unreadable asset is only logged, and the map stays as it was.
            Log.i(TAG, "settings asset not read: " + e.getMessage());
        }
    }
}
