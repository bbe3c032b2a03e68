/*
 * Chooses the app language, preferring Slovak or Czech from the user's locale list. It derives the
 * default phone country and dial prefix from that choice, and builds a context configured for the
 * chosen locale.
 */
package net.selnevan.zoznamenie.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleManager {

    public static String getBestLanguageOrDefault() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The first sk or cs in preference order wins. For example, the list en, cs, sk
            // returns "cs".
            for (int i = 0; i < LocaleList.getDefault().size(); i++) {

                String language = LocaleList.getDefault().get(i).getLanguage().toLowerCase();
                if (language.equals("sk") || language.equals("cs")) {
                    return language;
                }
            }
        }

        // On API levels below 24, or when neither language is listed, the default locale's
        // language is returned without lowercasing.
        return Locale.getDefault().getLanguage();
    }


    public static String getBestPhoneCountryDefault() {
        // Any language other than cs, including English, gives SK.
        if ("cs".equals(getBestLanguageOrDefault())) {
            return "CZ";
        } else {
            return "SK";
        }
    }

    public static String getBestPhoneDefault() {
        if ("cs".equals(getBestLanguageOrDefault())) {
            return "+420";
        } else {
            return "+421";
        }
    }

    public static Context updateContext(Context context) {

        // This also changes the process-wide default Locale. The caller must use the returned
        // context, because the passed one keeps its old configuration.
        Locale newLocale = new Locale(getBestLanguageOrDefault());
        Locale.setDefault(newLocale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(newLocale);
        return context.createConfigurationContext(configuration);
    }
}
