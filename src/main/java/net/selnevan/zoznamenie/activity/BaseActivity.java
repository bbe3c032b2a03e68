/*
 * Base for the app's screens. attachBaseContext passes the context through LocaleManager before
 * the activity uses it, onCreate sets the title from the activity's manifest label, and the
 * toolbar's home button closes the screen.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import net.selnevan.zoznamenie.utils.LocaleManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityInfo ai = null;
        try {
            ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A labelRes of 0 means the manifest gives no string resource as the label, so the default
        // title is kept.
        if(ai.labelRes>0) {
            setTitle(ai.labelRes);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleManager.updateContext(context));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
