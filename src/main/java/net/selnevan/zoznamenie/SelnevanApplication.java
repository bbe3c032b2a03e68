package net.selnevan.zoznamenie;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDexApplication;
import androidx.work.WorkManager;

import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;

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
        // NotificationManagerUtils posts on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("selnevan_channel1", "Selnevan", NotificationManager.IMPORTANCE_LOW));
        }
        // On a phone the libraries' content providers do this; here none runs. WorkManager
        // needs a background executor: Room refuses the main thread. Robolectric creates an
        // Application per test in one process, and both singletons refuse a second setting.
        try {
            WorkManager.initialize(this, new androidx.work.Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        } catch (IllegalStateException e) {
            // already initialised in this process
        }
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            // already set in this process
        }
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
