package net.selnevan.zoznamenie;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import net.selnevan.zoznamenie.utils.LocaleManager;

/**
 * Every context this application hands out is first passed through LocaleManager, so resources
 * resolve in its locale.
 */
public class SelnevanApplication extends MultiDexApplication {

    public static String WEB_URL = "https://dating-app.example";
    public static String PREFERENCES_NAME = "selnevan";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.updateContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies LocaleManager's locale after configuration changes.
        LocaleManager.updateContext(this);
    }
}
