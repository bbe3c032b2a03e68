/*
 * Shows the server's poet query, in which each '*' is a blank, and previews it live as the user
 * types. Each typed character fills the next '*'. Continue sends all earlier signup data together
 * with the poet token and the typed answer to the API's register5 call. An answer marked as wrong
 * keeps the user here, and a fresh query and token replace the old ones when the server sends
 * both. Otherwise the returned person decides the next screen: the user-edit screen if a person is
 * present, or Register6Activity if not.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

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
 * The fields carry the state passed in by the previous signup step, and poet_query and poet_token
 * can be replaced by a server response.
 */
public class Register5Activity extends BaseActivity {

    /**
     * As in the previous step, a missing long extra arrives as -1.
     */
    Long sex0, sex1, age, area;
    String username, password, email;
    /**
     * poet_answer is set only on Continue and is forwarded to Register6 by continueToPhone.
     */
    String poet_query, poet_token, poet_answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.sex0 = getIntent().getLongExtra("sex0", -1);
        this.sex1 = getIntent().getLongExtra("sex1", -1);
        this.area = getIntent().getLongExtra("area", -1);
        this.age = getIntent().getLongExtra("age", -1);
        // A missing string extra gives null here.
        this.username = getIntent().getStringExtra("username");
        this.password = getIntent().getStringExtra("password");
        this.poet_token = getIntent().getStringExtra("poet_token");
        this.poet_query = getIntent().getStringExtra("poet_query");
        this.email = getIntent().getStringExtra("email_address");

        setContentView(R.layout.register5);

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

        EditText edittext = (EditText) findViewById(R.id.input_poet_answer);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again instead of using s; both hold the same text after the
                // change.
                String answer = ((EditText) findViewById(R.id.input_poet_answer)).getText().toString();

                // Fill the '*' placeholders of the query with the typed answer characters
                StringBuilder poetQueryCopy = new StringBuilder();

                // Worked example: if poet_query is "a*c*" and the answer is "x", the result is
                // "axc*". The first '*' takes 'x', and the second stays, because the answer is
                // used up. Answer characters beyond the number of '*' are never shown.
                for (int i = 0, next_answer_char = 0; i < poet_query.length(); i++) {
                    // Once every answer character has been used, the rest of the query is copied
                    // unchanged.
                    if (answer.length() == next_answer_char || poet_query.charAt(i) != '*') {
                        poetQueryCopy.append(poet_query.charAt(i));
                    } else {
                        poetQueryCopy.append(answer.charAt(next_answer_char));
                        next_answer_char++;
                    }
                }

                ((TextView) findViewById(R.id.poet_query)).setText(poetQueryCopy);
            }
        });

        // Runs after the watcher is registered, so clearing the field fires afterTextChanged. With
        // an empty answer, the preview equals the raw query.
        initPoet();
    }

    /**
     * Resets the challenge display. It is used at start-up and when the server returns a new query
     * and token after a wrong answer.
     */
    private void initPoet() {
        ((TextView)findViewById(R.id.poet_query)).setText(poet_query);
        ((EditText)findViewById(R.id.input_poet_answer)).setText("");
    }

    /**
     * No check for an empty answer is made here, so an empty string is sent as the answer.
     */
    private void onContinueClick() {

        invalidateRegisterButton();

        EditText editTextAnswer = (EditText) findViewById(R.id.input_poet_answer);

        this.poet_answer = editTextAnswer.getText().toString();

        Call<SignupResponse> call = NetworkUtils.getApiService(getApplicationContext()).register5(5L, Constants.STOKEN, username, password, sex0, sex1, area, age, email, poet_token, poet_answer, "json");

        call.enqueue(new Callback<SignupResponse>() {

            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {

                if (response.isSuccessful()) {
                    if (response.body().getValidation_errors() == null || response.body().getValidation_errors().isEmpty()) {
                        // Only an explicit FALSE counts as a wrong answer. A null ok_poet falls
                        // through to the success path.
                        if (Boolean.FALSE.equals(response.body().getOk_poet())) {
                            // The challenge is replaced only when both query and token are
                            // present; otherwise the old challenge stays on screen.
                            if(response.body().getPoet_query() != null && response.body().getPoet_token() != null) {
                                Register5Activity.this.poet_query = response.body().getPoet_query();
                                Register5Activity.this.poet_token = response.body().getPoet_token();
                                initPoet();
                            }
                            // The toast appears whether or not a new challenge was loaded.
                            Toast.makeText(getBaseContext(), getResources().getText(R.string.message_register_failed_unknown), Toast.LENGTH_LONG).show();
                        } else {
                            continueToNextStep(response.body().getPerson());
                            return;
                        }
                    } else {
                        Toast.makeText(getBaseContext(), response.body().getValidation_errors().get(0), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A non-2xx HTTP status shows the same generic message as a transport failure.
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_register_failed_unknown), Toast.LENGTH_LONG).show();
                }

                // Reached on every path that stays here; the success path returns before this.
                validateRegisterButton();
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable throwable) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_register_failed_unknown), Toast.LENGTH_LONG).show();
                validateRegisterButton();
            }
        });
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
     * A null person means the account is not complete yet, so the phone step follows.
     */
    private void continueToNextStep(UserFullRepresentation userRepr) {
        if (userRepr == null) {
            continueToPhone();
        } else {
            continueToUserEdit(userRepr);
        }
    }

    /**
     * Unlike the intent that Register4 builds for Register6, this one carries poet_answer and
     * leaves out poet_query.
     */
    private void continueToPhone() {
        Intent register6Intent = new Intent(this, Register6Activity.class);
        register6Intent.putExtra("sex0", sex0);
        register6Intent.putExtra("sex1", sex1);
        register6Intent.putExtra("area", area);
        register6Intent.putExtra("age", age);
        register6Intent.putExtra("username", username);
        register6Intent.putExtra("password", password);
        register6Intent.putExtra("poet_token", poet_token);
        register6Intent.putExtra("poet_answer", poet_answer);
        register6Intent.putExtra("email_address", email);
        startActivity(register6Intent);
        finish();
    }

    /**
     * The id and sex values come from the server's person, while the username and password are the
     * copies carried through the signup steps. All of them are stored before the login flag is set
     * and the edit screen opens.
     */
    private void continueToUserEdit(UserFullRepresentation userRepr) {
        DataContext.setUserId(getApplicationContext(), userRepr.getId());
        DataContext.setSex0(getApplicationContext(), userRepr.getSex0());
        DataContext.setSex1(getApplicationContext(), userRepr.getSex1());
        DataContext.setUsername(getApplicationContext(), username);
        DataContext.setPassword(getApplicationContext(), password);
        DataContext.setLoggedIn(getApplicationContext(), true);

        startActivity(new Intent(getApplicationContext(), EditUserActivity.class));
        finish();
    }
}
