/*
 * Collects the phone number in the last registration step, has an SMS code sent to it, verifies
 * that code and then submits the whole registration. The other answers arrive as intent extras and
 * are kept in fields until sendUserRegistrationToServer sends them together with phone and the
 * code. A code can come from the text field through onContinueClick or from the SMS Retriever
 * broadcast through the receiver's listener. Both paths end in verifySmsCode, which registers only
 * when the server accepts the code. The setUI methods switch the screen between phone entry, code
 * entry and progress, and a successful signup stores the account and moves on to user editing.
 */
package net.selnevan.zoznamenie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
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

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.Utils;
import net.selnevan.zoznamenie.network.SelnevanApiInterface;
import net.selnevan.zoznamenie.network.representation.BasicResponse;
import net.selnevan.zoznamenie.network.representation.SendSmsResponse;
import net.selnevan.zoznamenie.network.representation.SignupResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;
import net.selnevan.zoznamenie.receiver.PeriodicLoginWorker;
import net.selnevan.zoznamenie.utils.AppSignatureHelper;
import net.selnevan.zoznamenie.utils.LocaleManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register6Activity extends BaseActivity {

    /**
     * Created once in onCreate but registered only between onResume and onPause, so an SMS
     * delivered while the screen is paused never reaches verifySmsCode.
     */
    private MySMSBroadcastReceiver smsReceiver;

    String username;
    String password;
    /**
     * The four numeric answers fall back to -1 when the previous step did not put them in the
     * intent; the string fields below stay null in that case.
     */
    Long sex0;
    Long sex1;
    Long area;
    Long age;
    String poet_token;
    String poet_answer;
    String email;

    /**
     * Rewritten from the field on every text change by setSendSmsButtonVisibility. The field is
     * disabled while a code is awaited, so the number that is verified and registered is the one
     * the code was sent to.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sex0 = getIntent().getLongExtra("sex0", -1L);
        sex1 = getIntent().getLongExtra("sex1", -1L);
        area = getIntent().getLongExtra("area", -1L);
        age = getIntent().getLongExtra("age", -1L);

        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        poet_token = getIntent().getStringExtra("poet_token");
        poet_answer = getIntent().getStringExtra("poet_answer");
        email = getIntent().getStringExtra("email_address");

        setContentView(R.layout.register6);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.selnevan);

        ((EditText) findViewById(R.id.phone_number)).setText("");
        ((EditText) findViewById(R.id.phone_number)).append(LocaleManager.getBestPhoneDefault());

        ((EditText) findViewById(R.id.phone_number)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps phone in step with the field and hides the send button while the field is
                // empty.
                setSendSmsButtonVisibility();
            }
        });

        // Runs after the watcher is attached; through setSendSmsButtonVisibility it also reads the
        // prefilled number into phone and shows or hides the send button for it.
        setUIforPhoneInput();

        smsReceiver = new MySMSBroadcastReceiver();

        // The receiver keeps a single listener. A code read from an SMS goes straight to
        // verification without the continue button being hidden or the progress bar shown.
        smsReceiver.addListener(new SmsCodeListener() {
            @Override
            public void onSmsCodeReceived(String smsCode) {
                verifySmsCode(smsCode);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The overload that takes a flag exists only from API 33, hence the version split. The
        // retrieved SMS comes from Play services, another app, so the receiver is exported but only
        // to senders holding the SMS Retriever's permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null, RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        super.onPause();
        // Unregister broadcast receiver.
        unregisterReceiver(smsReceiver);
    }

    private void setSendSmsButtonVisibility() {
        // The only place phone is assigned. An empty field hides the button, and any other text,
        // even a bare prefix, shows it.
        phone = ((EditText) findViewById(R.id.phone_number)).getText().toString();
        boolean enabled = !phone.isEmpty();
        ((Button) findViewById(R.id.button_send_sms)).setVisibility(
                enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests a code for phone. The SMS Retriever is started before the request so it is already
     * listening when the message arrives. The first app signature hash is sent along with the
     * number and the code stored in DataContext. The reply chooses among an error, a code sent
     * (with or without a send time), a returned username, or a code handed back directly.
     */
    public void onSendSmsClick(View v) {
        startSmsRetriever();

        SelnevanApiInterface apiService = NetworkUtils.getApiService(getApplicationContext());
        String appHash = new AppSignatureHelper(this).getAppSignatures().get(0);
        Call<SendSmsResponse> call = apiService.sendsms(Constants.STOKEN, phone, DataContext.getSms_code(getBaseContext()), appHash);
        call.enqueue(new Callback<SendSmsResponse>() {
            @Override
            public void onResponse(Call<SendSmsResponse> call, Response<SendSmsResponse> response) {
                // A successful reply that carries an error is handled like a failed request, and
                // the screen returns to phone entry.
                if (response.isSuccessful() && response.body().getError() != null) {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_send_sms_failed), Toast.LENGTH_LONG).show();
                    setUIforPhoneInput();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                } else if (response.isSuccessful()) {
                    // From here on the continue button replaces the progress bar, whichever branch
                    // follows.
                    setUIRegisterButtonEnabled();
                    TextView messageView = findViewById(R.id.sms_send_message);
                    if (response.body().getSent_timestamp() != null) {
                        // When getAgoString returns an empty string, the message is hidden instead
                        // of being shown with a blank time.
                        String datetimeString = Utils.getAgoString(response.body().getSent_timestamp(),
                                60L, getBaseContext(), "");
                        if (!"".equals(datetimeString)) {
                            messageView.setText(getResources().getString(R.string.sms_code_was_sent_datetime, datetimeString));
                            messageView.setVisibility(View.VISIBLE);
                        } else {
                            messageView.setVisibility(View.GONE);
                        }

                        setUIforVerificationInput();
                    } else if (response.body().getUsername() != null) {
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(getResources().getString(R.string.sms_code_used_username, response.body().getUsername()));

                        setUIonSmsSendFailed();
                    } else if (response.body().getSms_code() != null) {
                        sendUserRegistrationToServer(response.body().getSms_code());
                    } else {
                        setUIforVerificationInput();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_send_sms_failed), Toast.LENGTH_LONG).show();
                    setUIforPhoneInput();
                }
                // Hidden on every path of a reply, including the error branches above.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SendSmsResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_send_sms_failed), Toast.LENGTH_LONG).show();
                setUIforPhoneInput();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    private void startSmsRetriever() {
        // Starts a retrieval session in Play services. A matching SMS is then broadcast as
        // SMS_RETRIEVED_ACTION to the receiver registered in onResume.
        SmsRetriever.getClient(this).startSmsRetriever();
    }

    /**
     * Asks the server whether smsCode is valid for phone and registers only if it is. Called both
     * from onContinueClick and from the SMS receiver.
     */
    private void verifySmsCode(String smsCode) {
        // phone stays null only until setSendSmsButtonVisibility first runs; without a number
        // there is nothing to verify against.
        if (phone == null) {
            return;
        }

        SelnevanApiInterface apiService = NetworkUtils.getApiService(getApplicationContext());
        Call<BasicResponse> call = apiService.verifysms(Constants.STOKEN, phone, smsCode);
        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // An accepted code carries on straight into the signup with the same code.
                if (response.isSuccessful() && response.body().getError() == null) {
                    sendUserRegistrationToServer(smsCode);
                    // The progress stays up until the registration replies.
                    return;
                } else {
                    // A refused code leaves the code entry screen up so that another code can be
                    // typed.
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_sms_code_invalid), Toast.LENGTH_LONG).show();
                }
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                setUIforVerificationInput();
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_register_failed_unknown), Toast.LENGTH_LONG).show();
                // The two calls in a row leave the code entry screen showing. The phone field ends
                // up disabled and the code field focused, and the send-time message is hidden by
                // setUIforPhoneInput.
                setUIforPhoneInput();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                setUIforVerificationInput();
            }
        });
    }

    /**
     * Sends every collected answer with phone and the code in one request. For validation errors,
     * only the first message is shown. A returned person signs out any Firebase session, schedules
     * PeriodicLoginWorker off the main thread and hands over to continueToUserEdit. Every other
     * outcome shows a toast and brings back the continue button for a retry.
     */
    private void sendUserRegistrationToServer(String smsCodeToSend) {
        SelnevanApiInterface apiService = NetworkUtils.getApiService(getApplicationContext());

        Call<SignupResponse> call = apiService.register6(6L, Constants.STOKEN,
                username, password,
                sex0,
                sex1,
                area, age, email,
                poet_token, poet_answer, phone, smsCodeToSend, "json");
        call.enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getValidation_errors() != null && !response.body().getValidation_errors().isEmpty()) {
                        Toast.makeText(getBaseContext(), response.body().getValidation_errors().get(0), Toast.LENGTH_LONG).show();
                    } else if (response.body().getPerson() != null) {
                        FirebaseAuth.getInstance().signOut();
                        // AsyncTask.execute runs the scheduling on its shared serial background
                        // executor, so the main thread moves on to continueToUserEdit at once.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                PeriodicLoginWorker.schedule(getApplicationContext());
                            }
                        });
                        continueToUserEdit(response.body().getPerson());
                        return;
                    } else {
                        Toast.makeText(getBaseContext(), getResources().getText(R.string.message_register_failed_unknown), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_register_failed_unknown), Toast.LENGTH_LONG).show();
                }

                // Reached only when no account came back; the continue button lets the user try
                // again.
                setUIRegisterButtonEnabled();
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_register_failed_unknown), Toast.LENGTH_LONG).show();
                setUIRegisterButtonEnabled();
            }
        });
    }

    public void onContinueClick(View v) {
        // The code is taken exactly as typed, without trimming, whereas a code read from an SMS is
        // trimmed by the receiver.
        String smsCode = ((TextInputEditText) findViewById(R.id.verification_code)).getText().toString();

        // Hides continue while the request runs. A refused code shows it again at once, an
        // accepted one once the registration that follows has failed.
        setUIRegisterButtonProgress();
        verifySmsCode(smsCode);
    }

    /**
     * Reads the code out of a retrieved SMS and passes it to the single listener.
     */
    private class MySMSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                // Any status other than SUCCESS ends here without a callback.
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // Extract one-time code from the message and complete verification
                    // by sending the code back to your server.
                    if (message.indexOf(":") > 0) {
                        // Only messages with a colon after the first character get here, and the
                        // code is the first word after the first colon. For "Your code: 1234
                        // valid", the text after the colon trims to "1234 valid" and is cut at the
                        // space to "1234". For "Code:\n5678\nbye", it trims to "5678\nbye", has no
                        // space, and is cut at the newline to "5678".
                        String tmpmessage = message.substring(message.indexOf(":") + 1).trim();
                        if (tmpmessage.indexOf(" ") >= 0) {
                            tmpmessage = tmpmessage.substring(0, tmpmessage.indexOf(" "));
                        }
                        if (tmpmessage.indexOf("\n") >= 0) {
                            tmpmessage = tmpmessage.substring(0, tmpmessage.indexOf("\n"));
                        }
                        if (listener != null) {
                            listener.onSmsCodeReceived(tmpmessage);
                        }
                    }
                }
            }
        }

        /**
         * Replaces any earlier listener; only one is kept.
         */
        private void addListener(SmsCodeListener listener) {
            this.listener = listener;
        }

        private SmsCodeListener listener;
    }

    /**
     * Callback through which the receiver hands over a parsed code.
     */
    public interface SmsCodeListener {
        void onSmsCodeReceived(String smsCode);
    }

    /**
     * Phone entry: the field is editable and the code widgets are hidden. The send button is made
     * visible first, and then setSendSmsButtonVisibility hides it again if the field is empty, so
     * the order of these two steps matters.
     */
    private void setUIforPhoneInput() {
        ((EditText) findViewById(R.id.phone_number)).setEnabled(true);
        findViewById(R.id.button_send_sms).setVisibility(View.VISIBLE);
        findViewById(R.id.verification_code_outline).setVisibility(View.GONE);
        findViewById(R.id.button_continue).setVisibility(View.GONE);
        findViewById(R.id.button_change).setVisibility(View.GONE);

        ((EditText) findViewById(R.id.phone_number)).requestFocus();
        setSendSmsButtonVisibility();

        ((TextView) findViewById(R.id.sms_send_message)).setVisibility(View.GONE);
    }

    /**
     * Code entry: the phone field is locked so the number cannot change between sending and
     * verifying, and the change button is the way back to editing it. The progress bar and send
     * message are left as they are.
     */
    private void setUIforVerificationInput() {
        ((EditText) findViewById(R.id.phone_number)).setEnabled(false);
        findViewById(R.id.button_send_sms).setVisibility(View.GONE);
        findViewById(R.id.verification_code_outline).setVisibility(View.VISIBLE);
        findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
        findViewById(R.id.button_change).setVisibility(View.VISIBLE);

        ((TextInputEditText) findViewById(R.id.verification_code)).requestFocus();
    }

    /**
     * Leaves only the change button next to the phone field. Typing in the field shows the send
     * button again through the text watcher, as long as the field is not empty.
     */
    private void setUIonSmsSendFailed() {
        ((EditText) findViewById(R.id.phone_number)).setEnabled(true);
        findViewById(R.id.button_send_sms).setVisibility(View.GONE);
        findViewById(R.id.verification_code_outline).setVisibility(View.GONE);
        findViewById(R.id.button_continue).setVisibility(View.GONE);
        findViewById(R.id.button_change).setVisibility(View.VISIBLE);
    }

    /**
     * Swaps continue for the progress bar while a verification runs; setUIRegisterButtonEnabled
     * swaps them back.
     */
    private void setUIRegisterButtonProgress() {
        ((Button) findViewById(R.id.button_continue)).setVisibility(View.GONE);
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
    }

    private void setUIRegisterButtonEnabled() {
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.button_continue)).setVisibility(View.VISIBLE);
    }

    /**
     * Stores the new account in DataContext and marks the user logged in. The id, sex values and
     * username come from the server's person, and the password comes from this screen's intent
     * extra. finish removes this screen so that back does not return to it.
     */
    private void continueToUserEdit(UserFullRepresentation currentUser) {
        DataContext.setUserId(getApplicationContext(), currentUser.getId());
        DataContext.setSex0(getApplicationContext(), currentUser.getSex0());
        DataContext.setSex1(getApplicationContext(), currentUser.getSex1());
        DataContext.setUsername(getApplicationContext(), currentUser.getUsername());
        DataContext.setPassword(getApplicationContext(), password);
        DataContext.setLoggedIn(getApplicationContext(), true);

        Intent intent = new Intent(getApplicationContext(), EditUserActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns to phone entry so another number can be sent.
     */
    public void onChangeClick(View v) {
        setUIforPhoneInput();
    }
}
