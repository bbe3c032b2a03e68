/*
 * Signs the user in with username and password, then stores the account details and opens the
 * dashboard. onCreate prefills the inputs from the stored credentials and shows the form. doLogin
 * swaps the button for a progress bar, sends the credentials and brings the button back when a
 * reply or failure arrives. A successful reply without the failed marker goes to
 * onSuccessfulLogin, which saves the account through DataContext and starts DashboardActivity, and
 * then a fresh Firebase token is sent.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.firebase.FirebaseTokenSender;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.LoginResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Filled in doLogin from the inputs and read back by onSuccessfulLogin, which saves them as
     * the stored credentials.
     */
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.selnevan);
        // Replaces the main thread's StrictMode policy with one that permits all operations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // These locals shadow the fields of the same names, so the fields stay unset until
        // doLogin. The password is prefilled only when a username is stored.
        String username = DataContext.getUsername(getBaseContext());
        String password = DataContext.getPassword(getBaseContext());

        if(username!=null) {
            final EditText usernameEdit = findViewById(R.id.input_username);
            usernameEdit.setText(username);
            if (password != null) {
                final EditText passwordEdit = findViewById(R.id.input_password);
                passwordEdit.setText(password);
            }
        }

        displayInitialContent();
        enableLoginButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    };

    /**
     * Hides the button while a request is in flight, so further taps have nothing to press until a
     * reply arrives.
     */
    private void disableLoginButton() {
        Button loginButton = findViewById(R.id.button_login);
        loginButton.setVisibility(View.GONE);
        ProgressBar progress = findViewById(R.id.progress_bar);
        progress.setVisibility(View.VISIBLE);
    }

    private void enableLoginButton() {
        ProgressBar progress = findViewById(R.id.progress_bar);
        progress.setVisibility(View.GONE);
        Button loginButton = findViewById(R.id.button_login);
        loginButton.setVisibility(View.VISIBLE);
    }

    void displayInitialContent() {
        findViewById(R.id.init_progress_bar).setVisibility(View.GONE);
        final View layout = findViewById(R.id.login_layout_id);
        layout.setVisibility(View.VISIBLE);
    }

    public void doLogin(View view) {
        disableLoginButton();

        // Reads the inputs into the fields before sending, because the success path needs the
        // exact values that were submitted.
        username = ((TextView) findViewById(R.id.input_username)).getText().toString();
        password = ((TextView) findViewById(R.id.input_password)).getText().toString();

        final Call<LoginResponse> call = NetworkUtils.getApiService(getApplicationContext()).loginUser(username, password, Constants.STOKEN, "user", "json");
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    // The failed marker decides the outcome even when the HTTP call succeeds. Its
                    // error message is shown when present, and otherwise a generic unknown-failure
                    // text.
                    if (response.body().getFailed() != null) {
                        if (response.body().getErrorMessage() != null) {
                            Toast errtoast = Toast.makeText(getBaseContext(),
                                    response.body().getErrorMessage(),
                                    Toast.LENGTH_LONG); errtoast.show();
                        } else {
                            Toast errtoast = Toast.makeText(getBaseContext(),
                                    getResources().getText(R.string.message_login_failed_unknown),
                                    Toast.LENGTH_LONG); errtoast.show();
                        }
                    } else {
                        onSuccessfulLogin(response.body().getPerson());
                        // By this point the activity is already finishing, and sendFreshToken
                        // receives the application context rather than this activity.
                        FirebaseTokenSender.sendFreshToken(getApplicationContext());
                    }
                } else {
                    Toast errtoast = Toast.makeText(getBaseContext(), getResources().getText(R.string.message_login_failed_unknown), Toast.LENGTH_LONG);
                    errtoast.show();
                }
                // Runs after every reply, success included, so the button reappears even though
                // the screen may be closing.
                enableLoginButton();
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<LoginResponse> call, @NonNull Throwable t) {
                Toast errtoast = Toast.makeText(getBaseContext(),
                        getResources().getText(R.string.message_login_failed),
                        Toast.LENGTH_LONG);
                // Logs the failure cause, while the toast shows only the generic login-failed
                // text.
                Log.w("logging_error", t.toString());
                errtoast.show();
                enableLoginButton();
            }
        });
    }

    /**
     * Stores the id, both sex values, the credentials and the logged-in flag through DataContext.
     * It then opens the dashboard and finishes, so Back does not return to the login form.
     */
    void onSuccessfulLogin(@NonNull UserFullRepresentation user_data) {
        DataContext.setUserId(getApplicationContext(), user_data.getId());
        DataContext.setSex0(getApplicationContext(), user_data.getSex0());
        DataContext.setSex1(getApplicationContext(), user_data.getSex1());
        DataContext.setUsername(getApplicationContext(), username);
        DataContext.setPassword(getApplicationContext(), password);
        DataContext.setLoggedIn(getApplicationContext(), true);

        Intent startIntent = new Intent(getBaseContext(), DashboardActivity.class);
        startActivity(startIntent);
        finish();
    }

    /**
     * Replaces this screen with the first registration step, and finishing means Back will not
     * return here.
     */
    public void onRegisterClick(View view) {
        Intent register1Intent = new Intent(getBaseContext(), Register1Activity.class);
        startActivity(register1Intent);
        finish();
    }

}
