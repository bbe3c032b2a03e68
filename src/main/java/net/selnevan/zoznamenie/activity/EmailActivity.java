/*
 * Shows the signed-in person's email address and newsletter preference, and lets them enter a new
 * address and save both. On creation, doCheckStatus resets the views to display mode and asks the
 * server for the login status. The reply fills in the address, picks a verification message and
 * sets the newsletter checkbox, or it switches to the edit form when no address exists. The field
 * email_address carries the address from that reply to doChangeEmail, which sends it with the
 * preference and closes the screen when the server reports no error.
 */
package net.selnevan.zoznamenie.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.BasicResponse;
import net.selnevan.zoznamenie.network.representation.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailActivity extends BaseActivity {

    /**
     * Last address shown or typed. doChangeEmail resets it to null and refills it only when the
     * edit field is visible, so a save made from display mode sends null as the address.
     */
    private String email_address = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        doCheckStatus();
    }

    void doCheckStatus() {
        // Resets every panel to display mode first, so the reply handler only has to reveal what
        // applies.
        findViewById(R.id.edit_email).setVisibility(View.GONE);
        findViewById(R.id.message_email_empty).setVisibility(View.GONE);
        findViewById(R.id.message_email_unverified).setVisibility(View.GONE);
        findViewById(R.id.message_email_verified_procedure).setVisibility(View.GONE);
        findViewById(R.id.email_display).setVisibility(View.VISIBLE);
        final Call<LoginResponse> call = NetworkUtils.getApiService(getApplicationContext()).loginStatus("json");

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A successful reply that has no person is treated like a network failure and only
                // shows the error toast.
                if (response.isSuccessful() && response.body().getPerson() != null) {
                    if (response.body().getPerson().getEmail_address() != null) {
                        // this will PREFILL your text fields with data
                        email_address = response.body().getPerson().getEmail_address();
                        ((TextView) findViewById(R.id.text_email_view)).setText(response.body().getPerson().getEmail_address());
                    } else {
                        // if there is no email address, let's display change interface
                        displayEmailChange();
                    }
                    // An unverified account gets one of two messages: the empty-address one when
                    // the address is null or "", otherwise the unverified one. A verified account
                    // gets neither, because both stay hidden from the reset above.
                    if (!Boolean.TRUE.equals(response.body().getPerson().getVerified())) {
                        if (response.body().getPerson().getEmail_address()==null || response.body().getPerson().getEmail_address().isEmpty()) {
                            findViewById(R.id.message_email_empty).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.message_email_unverified).setVisibility(View.VISIBLE);
                        }
                    }

                    Integer email_notifications = response.body().getPerson().getEmail_notifications();

                    // A value of 1 or below means no newsletters, while null or 2 and up leave the
                    // box ticked. This mirrors the save path, which sends 2 for ticked and 1 for
                    // unticked, so after saving unticked the reply holds 1 and the box shows
                    // empty.
                    if (email_notifications != null && email_notifications <= 1) {
                        ((CheckBox) findViewById(R.id.checkbox_send_email)).setChecked(false);
                    } else {
                        ((CheckBox) findViewById(R.id.checkbox_send_email)).setChecked(true);
                    }
                } else {
                    Toast errtoast = Toast.makeText(getBaseContext(),
                            getResources().getText(R.string.message_network_failed_exception),
                            Toast.LENGTH_LONG); errtoast.show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast errtoast = Toast.makeText(getBaseContext(),
                        getResources().getText(R.string.message_network_failed_exception),
                        Toast.LENGTH_LONG); errtoast.show();
            }
        });
    }

    /**
     * Validates the typed address when the edit form is open, then sends the address and
     * newsletter flag and waits for the server. It returns early, with no network call, if
     * validation fails.
     */
    public void doChangeEmail() {
        // we need to check if user entered email or not
        // first check if the email area is visible
        // which means user wants to digress from initially chosen address
        email_address = null;

        if (findViewById(R.id.edit_email).getVisibility() == View.VISIBLE) {
            // we need to read email address into email_address variable
            final EditText edit_email = findViewById(R.id.edit_email);

            email_address = edit_email.getText().toString();

            if (email_address.equals("") || !email_address.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
                edit_email.setError(getResources().getText(R.string.incorrect_email_address));
                return;
            }
        }

        Boolean send_newsletters = ((CheckBox) findViewById(R.id.checkbox_send_email)).isChecked();

        // The progress bar shown here is hidden again in both callbacks. The checkbox maps to 2
        // when ticked and 1 when not.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Call<BasicResponse> call = NetworkUtils.getApiService(getApplicationContext()).emailChange(email_address, send_newsletters?2:1, Constants.STOKEN, "json");

        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // Hides the progress bar before any branch, so it never keeps spinning after a
                // reply.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A server-side error text is shown as it is and keeps the screen open for
                    // another try. Only an error-free reply closes it.
                    if (response.body().getError() != null) {
                        Toast errtoast = Toast.makeText(getBaseContext(),
                                response.body().getError(),
                                Toast.LENGTH_LONG); errtoast.show();
                    } else {
                        finish();
                    }
                } else {
                    Toast errtoast = Toast.makeText(getBaseContext(),
                            getResources().getText(R.string.message_network_failed_exception),
                            Toast.LENGTH_LONG); errtoast.show();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast errtoast = Toast.makeText(getBaseContext(),
                        getResources().getText(R.string.message_network_failed_exception),
                        Toast.LENGTH_LONG); errtoast.show();
            }
        });
    }

    /**
     * Switches to edit mode: hides the shown address and the unverified notice, reveals the
     * procedure message and the input, and moves focus into the input.
     */
    private void displayEmailChange() {
        findViewById(R.id.email_display).setVisibility(View.GONE);
        findViewById(R.id.message_email_unverified).setVisibility(View.GONE);
        findViewById(R.id.message_email_verified_procedure).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_email).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_email).requestFocus();
    }


    /**
     * Opens the edit form, after which a save reads the typed address instead of sending null.
     */
    public void onEmailChangeButtonClick(View view) {
        displayEmailChange();
    }

    public void onSaveClick(View view) {
        doChangeEmail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/Home closes the screen, and every item still falls through to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
