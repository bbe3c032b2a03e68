/*
 * Lets the user pick the app language from a spinner of flags and names, and applies the choice
 * app-wide. Three parallel arrays share index positions: the language code, its displayed name and
 * its flag drawable. The spinner starts on the entry that matches the current language, and each
 * selection sets the application locales from the code at that position.
 */
package net.selnevan.zoznamenie.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;

import java.util.Arrays;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.utils.LanguageCustomAdapter;

public class LanguageActivity extends BaseActivity {

    /**
     * Index-aligned with countryNames and flags, so the spinner position picks the code.
     */
    String[] countryCodes = new String[] { "sk", "cs" };
    String[] countryNames = new String[] { "sloven\u010dina", "\u010de\u0161tina" };
    int[] flags = new int[] {
            R.drawable.flag_sk,
            R.drawable.flag_cz
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_activity);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupLanguageSpinner();
    }

    private void setupLanguageSpinner() {
        Spinner languageSpinner = findViewById(R.id.language_spinner);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.w("tele", "item is selected");

                // switch the application locale to the selected language
                LocaleListCompat appLocale = LocaleListCompat.forLanguageTags(countryCodes[position]);
                // Applies the language tag to the whole application through AppCompat.
                AppCompatDelegate.setApplicationLocales(appLocale);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        languageSpinner.setAdapter(new LanguageCustomAdapter(getApplicationContext(), flags, countryNames));

        String language = getResources().getConfiguration().locale.getLanguage();

        // A language that is not in the list, such as "en", gives -1 and falls back to position 0,
        // the first entry "sk".
        int spinnerPosition = Arrays.asList(countryCodes).indexOf(language);
        languageSpinner.setSelection(spinnerPosition == -1 ? 0 : spinnerPosition);
    }

}
