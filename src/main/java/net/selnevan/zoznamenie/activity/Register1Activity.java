/*
 * Runs the first registration step: the user picks their own sex, the sex they seek, an area and
 * an age. The selected keys are checked and passed to Register4Activity, and this screen closes.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.ChoiceItem;
import net.selnevan.zoznamenie.constants.UserConstants;

public class Register1Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.register1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the title and icon in the toolbar but no up arrow, so there is no home action to
        // handle.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.selnevan);

        // Create user
        setSpinnerValues(findViewById(R.id.spinner_area),
                UserConstants.get(getApplicationContext()).getSelectionArea(false));
        // Own sex starts on key 2 and sought sex on key 1; area and age keep the first choice of
        // their lists.
        setSpinnerValues(findViewById(R.id.spinner_sex0),
                UserConstants.get(getApplicationContext()).getSelectionSex0());
        // Find user

        UserConstants.setSpinnerValue(findViewById(R.id.spinner_sex0),
                UserConstants.get(this).getSelectionSex0(), 2L);
        setSpinnerValues(findViewById(R.id.spinner_sex1),
                UserConstants.get(getApplicationContext()).getSelectionSex1());
        UserConstants.setSpinnerValue(findViewById(R.id.spinner_sex1),
                UserConstants.get(this).getSelectionSex1(), 1L);
        // The age list is built with true, the same argument quick search uses for its age
        // spinners.
        setSpinnerValues(findViewById(R.id.spinner_age),
                UserConstants.get(getApplicationContext()).getSelectionAge(true));

        ((Button) findViewById(R.id.button_continue)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContinueClick();
                    }
                });

        AppCompatDelegate.getApplicationLocales();
    }

    /**
     * Casts the view and fills it with the given choices, with this activity as the spinner's
     * context.
     */
    private void setSpinnerValues(View view, List<ChoiceItem> choiceItems) {
        Spinner spinner = (Spinner) view;
        UserConstants.setSpinnerValues(spinner, this, choiceItems);
    }

    private void onContinueClick() {
        Spinner spinnerSex0 = (Spinner) findViewById(R.id.spinner_sex0);
        Spinner spinnerSex1 = (Spinner) findViewById(R.id.spinner_sex1);
        Spinner spinnerArea = (Spinner) findViewById(R.id.spinner_area);
        Spinner spinnerAge = (Spinner) findViewById(R.id.spinner_age);

        // An age key of 0 counts as no choice: the error is shown on the spinner's displayed item
        // view and the step goes no further.
        if (UserConstants.getSelectedKey(spinnerAge).equals(0L)) {
            ((TextView) spinnerAge.getChildAt(0)).setError(getApplicationContext().getResources().getString(
                        R.string.message_required_data));
            return;
        }

        Intent intent = new Intent(this, Register4Activity.class);

        // All four keys travel as Long extras under the names sex0, sex1, area and age.
        intent.putExtra("sex0", UserConstants.getSelectedKey(spinnerSex0));
        intent.putExtra("sex1", UserConstants.getSelectedKey(spinnerSex1));
        intent.putExtra("area", UserConstants.getSelectedKey(spinnerArea));
        intent.putExtra("age", UserConstants.getSelectedKey(spinnerAge));

        startActivity(intent);
        // Finishes so that the back button does not return to this step.
        finish();
    }
}
