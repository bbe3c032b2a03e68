/*
 * Collects the username, password and optional email for a signup step and sends them, together
 * with the sex0, sex1, area and age values handed in by the previous screen, to the API's
 * register4 call. While the request runs, a progress bar replaces the continue button. The
 * response then picks the next screen: the user-edit screen once a person is returned,
 * Register5Activity when a poet challenge is requested, or Register6Activity when a phone step is
 * requested. Validation errors and network failures keep the user here with toasts and field
 * errors.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.SignupResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the inputs of this signup step so that the asynchronous callback and continueToNextStep
 * can read them after onContinueClick returns.
 */
public class Register4Activity extends BaseActivity {

    /**
     * These come from getLongExtra and are boxed, so a missing extra becomes -1; they are
     * forwarded unchanged to the API and to the next activity.
     */
    Long sex0, sex1, age, area;
    /**
     * Set on each click, so the callbacks and the next step always see the values from the most
     * recent submit.
     */
    String username, password, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No check against -1 is made here; the server receives whatever value arrived.
        this.sex0 = getIntent().getLongExtra("sex0", -1);
        this.sex1 = getIntent().getLongExtra("sex1", -1);
        this.area = getIntent().getLongExtra("area", -1);
        this.age = getIntent().getLongExtra("age", -1);

        // Must run before any findViewById call, or the lookups would return null.
        setContentView(R.layout.register4);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.selnevan);

        Button button = (Button) findViewById(R.id.button_continue);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onContinueClick();
            }
        });
    }

    /**
     * Reads the three fields, rejects empty required ones locally and otherwise starts the
     * asynchronous register4 request.
     */
    private void onContinueClick() {

        EditText editTextUsername = (EditText) findViewById(R.id.input_username);
        EditText editTextPassword = (EditText) findViewById(R.id.input_password);
        EditText editTextEmail = (EditText) findViewById(R.id.input_email);

        this.username = editTextUsername.getText().toString();
        this.password = editTextPassword.getText().toString();
        this.email = editTextEmail.getText().toString();

        // Only username and password are required; an empty email is still sent. Only the first
        // empty field gets an error marker, so a form with both empty shows the error on username
        // alone.
        if (this.username.length() == 0) {
            editTextUsername.setError(getApplicationContext().getResources().getString(R.string.message_required_data));
            return;
        } else if (this.password.length() == 0) {
            editTextPassword.setError(getApplicationContext().getResources().getString(R.string.message_required_data));
            return;
        }

        // Hiding the button stops a second tap from starting a parallel request. Every path that
        // stays on this screen must call validateRegisterButton to bring it back.
        invalidateRegisterButton();

        Call<SignupResponse> call = NetworkUtils.getApiService(getApplicationContext()).register4(4L, Constants.STOKEN, username, password, sex0, sex1, area, age, email, "json");

        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread, so the views can be touched there.
        call.enqueue(new Callback<SignupResponse>() {

            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {

                if (response.isSuccessful()) {

                    // A null error list and an empty one both count as success.
                    if (response.body().getValidation_errors() == null || response.body().getValidation_errors().isEmpty()) {
                        continueToNextStep(response.body().getPoet_token(), response.body().getPoet_query(), response.body().getPerson(), response.body().getShow_poet(), response.body().getShow_phone());
                        return;
                    } else {
                        // Only the first validation error is shown as a toast; the full list is
                        // then searched for a duplicate username.
                        Toast.makeText(getBaseContext(), response.body().getValidation_errors().get(0), Toast.LENGTH_LONG).show();
                        checkRepeatedUsername(response.body().getValidation_errors());
                    }

                } else {
                    // A non-2xx HTTP status reaches this branch, not onFailure.
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed), Toast.LENGTH_LONG).show();
                }

                // Reached after validation errors and HTTP errors; the success path has already
                // returned above.
                validateRegisterButton();
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                // Called for transport problems such as no connection, where no HTTP response
                // exists.
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed), Toast.LENGTH_LONG).show();
                validateRegisterButton();
            }
        });
    }

    /**
     * Marks the username field when any entry equals "username" exactly. For example, ["username"]
     * sets the field error, while ["Username taken"] does not.
     */
    private void checkRepeatedUsername(List<String> validation_errors) {
        boolean hasUsernameError = false;

        for (int i = 0; i < validation_errors.size(); i++) {

            String val_error = validation_errors.get(i);

            if ("username".equals(val_error)) {
                hasUsernameError = true;
            }
        }

        if (hasUsernameError) {
            // The message string is formatted with the username the user typed.
            String errorMsg = getString(R.string.message_username_exists, username);
            ((TextView)findViewById(R.id.input_username)).setError(errorMsg);
            validateRegisterButton();
            Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void invalidateRegisterButton() {
        ((Button) findViewById(R.id.button_continue)).setVisibility(Button.GONE);
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(ProgressBar.VISIBLE);
    }

    private void validateRegisterButton() {
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(ProgressBar.GONE);
        ((Button) findViewById(R.id.button_continue)).setVisibility(Button.VISIBLE);
    }

    /**
     * The order of checks sets the priority: a returned person wins over show_poet, and show_poet
     * wins over show_phone. Boolean.TRUE.equals treats a null flag as false.
     */
    private void continueToNextStep(String poetToken, String poetQuery, UserFullRepresentation userRepr, Boolean showPoet, Boolean showPhone) {
        if (userRepr != null) {
            DataContext.setUserId(getApplicationContext(), userRepr.getId());
            DataContext.setSex0(getApplicationContext(), userRepr.getSex0());
            DataContext.setSex1(getApplicationContext(), userRepr.getSex1());
            DataContext.setUsername(getApplicationContext(), username);
            DataContext.setPassword(getApplicationContext(), password);
            DataContext.setLoggedIn(getApplicationContext(), true);

            // finish removes this step, so Back does not return to the registration form.
            startActivity(new Intent(getApplicationContext(), EditUserActivity.class));
            finish();
        } else if (Boolean.TRUE.equals(showPoet)) {
            // The extra keys, including "email_address", must match the keys that
            // Register5Activity reads in onCreate.
            Intent register5Intent = new Intent(this, Register5Activity.class);
            register5Intent.putExtra("sex0", sex0);
            register5Intent.putExtra("sex1", sex1);
            register5Intent.putExtra("area", area);
            register5Intent.putExtra("age", age);
            register5Intent.putExtra("email_address", email);
            register5Intent.putExtra("username", username);
            register5Intent.putExtra("password", password);
            register5Intent.putExtra("poet_token", poetToken);
            register5Intent.putExtra("poet_query", poetQuery);
            startActivity(register5Intent);
            finish();
        } else if (Boolean.TRUE.equals(showPhone)) {
            // Register6 gets poet_token and poet_query here, but it gets no poet answer, because
            // none was asked for.
            Intent register6Intent = new Intent(this, Register6Activity.class);
            register6Intent.putExtra("sex0", sex0);
            register6Intent.putExtra("sex1", sex1);
            register6Intent.putExtra("area", area);
            register6Intent.putExtra("age", age);
            register6Intent.putExtra("email_address", email);
            register6Intent.putExtra("username", username);
            register6Intent.putExtra("password", password);
            register6Intent.putExtra("poet_token", poetToken);
            register6Intent.putExtra("poet_query", poetQuery);
            startActivity(register6Intent);
            finish();
        } else {
            // Nowhere to go: the button comes back so that the user can try again.
            validateRegisterButton();
        }
    }

}
