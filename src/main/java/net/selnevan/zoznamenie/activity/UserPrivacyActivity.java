/*
 * Lets the member choose who sees their avatar through one spinner. onCreate builds the three
 * choices, binds them to the spinner and then loads the current setting, whose key selects the
 * matching choice. onSaveClick sends the selected key back and closes the screen once the server
 * answers with a message. avatarChoices is shared by the spinner's adapter and both lookups, so
 * its keys must stay as the server expects them.
 */
package net.selnevan.zoznamenie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.ChoiceItem;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.PlainMessageResponse;
import net.selnevan.zoznamenie.network.representation.UserPrivacyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Who may see the member's avatar: loaded from the server into one spinner and saved back.
 */
public class UserPrivacyActivity extends BaseActivity {

    /**
     * Built once in onCreate, before any request is sent. The load callback looks up the server's
     * value in this same list.
     */
    List<ChoiceItem> avatarChoices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_privacy_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Keys as the server stores privacy_avatar: 0 everyone, 1 members only, 2 contacts only.
        avatarChoices = new ArrayList<>();
        avatarChoices.add(new ChoiceItem(0L, getResources().getString(R.string.privacy_avatar_all)));
        avatarChoices.add(new ChoiceItem(1L, getResources().getString(R.string.privacy_avatar_members)));
        avatarChoices.add(new ChoiceItem(2L, getResources().getString(R.string.privacy_avatar_contacts)));
        // The adapter must be in place before doUserPrivacy, since the reply selects a position in
        // it. Until then the spinner shows its first choice, key 0.
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_privacy_avatar), this, avatarChoices);
        doUserPrivacy();
    }

    void doUserPrivacy() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        NetworkUtils.getApiService(getApplicationContext()).getUserPrivacy("json").enqueue(new Callback<UserPrivacyResponse>() {
            @Override
            public void onResponse(Call<UserPrivacyResponse> call, Response<UserPrivacyResponse> response) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A null or unknown privacy_avatar leaves the current selection, so the
                    // spinner stays on whatever was shown before, at first key 0.
                    UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_privacy_avatar), avatarChoices, response.body().getPrivacy_avatar());
                } else {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UserPrivacyResponse> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onSaveClick(View view) {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // Read at click time, so it is the key of whatever is selected now. If the load has not
        // finished yet, that is still the first choice.
        Long privacyAvatar = UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_privacy_avatar));
        NetworkUtils.getApiService(getApplicationContext()).doEditPrivacy("json", privacyAvatar).enqueue(new Callback<PlainMessageResponse>() {
            @Override
            public void onResponse(Call<PlainMessageResponse> call, Response<PlainMessageResponse> response) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The screen closes only on a reply with a message, as UserSearchActivity does.
                    if (response.body().getMessage() != null) {
                        Toast.makeText(getBaseContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        // Closing only here means a successful reply without a message keeps the
                        // screen open, with the bar hidden and no toast.
                        finish();
                    }
                } else {
                    // On a non-2xx reply or a network failure the screen stays open and keeps the
                    // selection, so the member can press save again.
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PlainMessageResponse> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }
}
