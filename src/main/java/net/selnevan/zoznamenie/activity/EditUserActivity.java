/*
 * Loads the current user's profile from the API service, shows it in spinners, a text box and an
 * avatar image, and sends edits back. onCreate fills every spinner with its list, wires the
 * continue button and then requests the profile. The profile reply selects the stored values and
 * keeps the person in the user field. The button checks isProfileFilled before doUserEdit sends
 * all selections. An avatar click opens an image picker, and onActivityResult passes the picked
 * image to doUploadAvatar. Every request is queued with Retrofit's enqueue, whose callbacks run on
 * the main thread, so they can update views directly.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.gui.multispinnersearch.MultiSpinnerSearch;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.Utils;
import net.selnevan.zoznamenie.network.representation.BasicResponse;
import net.selnevan.zoznamenie.network.representation.PlainMessageResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;
import net.selnevan.zoznamenie.network.representation.UserProfileResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// activity for editing user's profile
public class EditUserActivity extends BaseActivity {
    /**
     * Request code that onAvatarClick passes to the picker and onActivityResult checks; only a
     * result with this code and RESULT_OK starts an upload.
     */
    public static final int GET_FROM_GALLERY = 1;

    /**
     * Set only when a successful profile reply contains a person; it stays null until then, which
     * is why onActivityResult checks it before use.
     */
    private UserFullRepresentation user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the calling thread's policy (the main thread, inside onCreate) with one that
        // permits every operation, so StrictMode reports nothing done on this thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.user_edit_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Button button = (Button) findViewById(R.id.button_continue);
        // Must run before doUserProfile, so each spinner already holds its list when the profile
        // reply selects an entry in it.
        initValues();

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fewer than five chosen fields shows a toast and sends nothing; otherwise the
                // edit request goes out.
                if (!isProfileFilled()) {
                    Toast.makeText(getBaseContext(),
                            EditUserActivity.this.getResources().getText(R.string.message_profile_incomplete_required),
                            Toast.LENGTH_LONG).show();

                } else {
                    doUserEdit();
                }
            }
        });
        // Called last in onCreate; the reply arrives later and overwrites the default selections
        // made by initValues.
        doUserProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen; the item is still passed to the superclass
        // below.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initValues() {
        // Gives each of the fourteen single-choice spinners its list from UserConstants, and the
        // two multi-select spinners below their lists with null in place of preselected values;
        // the boolean each getSelection call takes is passed as it stands.
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_alcohol), this, UserConstants.get(getApplicationContext()).getSelectionAlcohol(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_smoke), this, UserConstants.get(getApplicationContext()).getSelectionSmoke(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_diet), this, UserConstants.get(getApplicationContext()).getSelectionDiet(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_sport), this, UserConstants.get(getApplicationContext()).getSelectionSport(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_nation), this, UserConstants.get(getApplicationContext()).getSelectionNation(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_religion), this, UserConstants.get(getApplicationContext()).getSelectionReligion(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_school), this, UserConstants.get(getApplicationContext()).getSelectionSchool(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_hair), this, UserConstants.get(getApplicationContext()).getSelectionHair(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_body), this, UserConstants.get(getApplicationContext()).getSelectionBody(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_children), this, UserConstants.get(getApplicationContext()).getSelectionChildren(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_family), this, UserConstants.get(getApplicationContext()).getSelectionFamily(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_area), this, UserConstants.get(getApplicationContext()).getSelectionArea(false));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_age), this, UserConstants.get(getApplicationContext()).getSelectionAge(false));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_height), this, UserConstants.get(getApplicationContext()).getSelectionHeight(true));
        
        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_region), this, UserConstants.get(getApplicationContext()).getSelectionRegion(true), null, 3, true);
        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_goal), this, UserConstants.get(getApplicationContext()).getSelectionGoal(false), null, 3, false);
    }
    
    protected void onResume() {
        super.onResume();
    }

    // perform network request
    void doUserProfile() {
        // Only the "json" format argument is set here; the edit and upload requests send the same
        // value.
        Call<UserProfileResponse> call = NetworkUtils.getApiService(getApplicationContext()).userProfile(null, "json");

        call.enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                // isSuccessful means an HTTP 2xx status, and the body is read only in that case.
                if (response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        // A reported error is shown, but the person below is still applied if
                        // present, so a toast and filled fields can appear together.
                        Toast.makeText(getBaseContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                    if (response.body().getPerson() != null) {
                        // Keeps the person for onActivityResult.
                        user = response.body().getPerson();

                        Picasso.get()
                                .load(Utils.getAvatarUrl(response.body().getPerson().getAvatar_url()))
                                .resize(128, 128)
                                .centerInside()
                                .into((ImageView) EditUserActivity.this.findViewById(R.id.image_avatar));

                        // Each call selects, in a spinner's list, the entry matching the person's
                        // stored value; every call passes the same list and flag as initValues so
                        // the entries line up with what the spinner holds.
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_area), UserConstants.get(getApplicationContext()).getSelectionArea(false), response.body().getPerson().getArea());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_age), UserConstants.get(getApplicationContext()).getSelectionAge(false), response.body().getPerson().getAge());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_family), UserConstants.get(getApplicationContext()).getSelectionFamily(true), response.body().getPerson().getFamily());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_height), UserConstants.get(getApplicationContext()).getSelectionHeight(true), response.body().getPerson().getHeight());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_hair), UserConstants.get(getApplicationContext()).getSelectionHair(true), response.body().getPerson().getHair());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_religion), UserConstants.get(getApplicationContext()).getSelectionReligion(true), response.body().getPerson().getReligion());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_nation), UserConstants.get(getApplicationContext()).getSelectionNation(true), response.body().getPerson().getNation());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_smoke), UserConstants.get(getApplicationContext()).getSelectionSmoke(true), response.body().getPerson().getSmoke());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_children), UserConstants.get(getApplicationContext()).getSelectionChildren(true), response.body().getPerson().getChildren());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_body), UserConstants.get(getApplicationContext()).getSelectionBody(true), response.body().getPerson().getBody());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_school), UserConstants.get(getApplicationContext()).getSelectionSchool(true), response.body().getPerson().getSchool());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_sport), UserConstants.get(getApplicationContext()).getSelectionSport(true), response.body().getPerson().getSport());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_diet), UserConstants.get(getApplicationContext()).getSelectionDiet(true), response.body().getPerson().getDiet());
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_alcohol), UserConstants.get(getApplicationContext()).getSelectionAlcohol(true), response.body().getPerson().getAlcohol());

                        // The two multi-select spinners are rebuilt with the same list and
                        // arguments as in initValues, except that the person's current region and
                        // goal values replace null.
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_region), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionRegion(true), response.body().getPerson().getRegion(), 3, true);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_goal), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionGoal(false), response.body().getPerson().getGoal(), 3, false);

                        // check about information
                        if (response.body().getPerson().getAbout() != null) {
                            // When about is null the box keeps whatever text it already had.
                            EditText about = (EditText) findViewById(R.id.edittext_about);
                            about.setText(response.body().getPerson().getAbout());
                        }

                    }
                } else {
                    // On a non-2xx status the error view is made visible and given the network
                    // message, and a toast repeats it; the spinners keep their defaults.
                    EditUserActivity.this.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.error_message)).setText(EditUserActivity.this.getResources().getText(R.string.message_network_failed_exception));

                    Toast.makeText(getBaseContext(), EditUserActivity.this.getResources().getText(R.string.message_network_failed_exception),
                            Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable throwable) {
                // Transport failures such as no connection get the same error view and toast as a
                // non-2xx status.
                EditUserActivity.this.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.error_message)).setText(EditUserActivity.this.getResources().getText(R.string.message_network_failed_exception));

                Toast.makeText(getBaseContext(), EditUserActivity.this.getResources().getText(R.string.message_network_failed_exception),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    // the profile counts as filled when at least 5 of the optional fields are set
    private boolean isProfileFilled() {
        // A selected key of 0 counts as nothing chosen; twelve spinners are checked, while area,
        // age, region, goal and the about text are not counted. For example, with family, height,
        // hair and school chosen the count is 4 and the result is false; choosing diet as well
        // makes it 5 and true.
        Long def = 0L;
        int count = 0;
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_family)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_children)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_height)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_body)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_hair)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_school)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_religion)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_sport)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_nation)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_diet)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_smoke)))) {
            count ++;
        }
        if (!def.equals(UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_alcohol)))) {
            count ++;
        }

        return (count >= 5);
    }

    void doUserEdit() {
        // The progress bar shown here is hidden in both callbacks below.
        findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
        // The arguments go to editUser in this fixed order: area, age, the twelve counted
        // spinners, region ids, goal ids, about text and the format. Area and age are sent even
        // though isProfileFilled ignores them, and the about text is sent even when empty.
        Call<PlainMessageResponse> call = NetworkUtils.getApiService(getApplicationContext()).editUser(
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_area)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_age)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_family)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_children)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_height)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_body)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_hair)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_school)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_religion)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_sport)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_nation)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_diet)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_smoke)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_alcohol)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_region)).getSelectedIds(),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_goal)).getSelectedIds(),
                ((EditText) findViewById(R.id.edittext_about)).getText().toString(),
                "json"
        );

        call.enqueue(new Callback<PlainMessageResponse>() {
            @Override
            public void onResponse(Call<PlainMessageResponse> call, Response<PlainMessageResponse> response) {
                EditUserActivity.this.findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The screen closes only on a 2xx status with a non-null message; a 2xx reply
                    // without a message just hides the progress bar and leaves the screen open
                    // without a toast.
                    if (response.body().getMessage() != null)
                        EditUserActivity.this.finish();
                } else {
                    // A non-2xx status leaves the entered values in place, so the user can press
                    // continue again.
                    Toast.makeText(getBaseContext(), EditUserActivity.this.getResources().getText(R.string.message_network_failed_exception),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PlainMessageResponse> call, Throwable throwable) {
                EditUserActivity.this.findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), EditUserActivity.this.getResources().getString(R.string.message_network_failed_exception),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    void doUploadAvatar(Uri uri) {
        // The whole image is buffered in memory before any request is built.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {

            byte[] data = new byte[1024];
            int count = 0;
            // read returns the number of bytes filled, or -1 at the end; a 2500-byte image takes
            // reads of 1024, 1024 and 452 bytes before -1.
            while (-1 != (count = inputStream.read(data))) {
                bytes.write(data, 0, count);
            }

        } catch (Exception e) {
            // An image that cannot be read in full is not uploaded.
            e.printStackTrace();
            // Returning here happens before the progress bar is shown, so there is nothing to
            // hide.
            return;
        }
        byte[] imageBytes = bytes.toByteArray();

        findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);

        // The image bytes go out as an image part, and the format "json" as a separate plain text
        // part.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageBytes);
        RequestBody formatRequest = RequestBody.create(MediaType.parse("text/plain"), "json");
        // The image is sent in the form field "avatar" with the file name "avatar".
        MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", "avatar", requestFile);

        Call<BasicResponse> call = NetworkUtils.getApiService(getApplicationContext()).uploadAvatar(body, formatRequest);
        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                EditUserActivity.this.findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                // Only a 2xx reply that carries an error shows a toast; a non-2xx status just
                // hides the progress bar.
                if (response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        Toast.makeText(getBaseContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable throwable) {
                // A failed upload shows the same error view and toast as a failed profile load.
                EditUserActivity.this.findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                EditUserActivity.this.findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.error_message)).setText(EditUserActivity.this.getResources().getText(R.string.message_network_failed_exception));

                Toast.makeText(getBaseContext(), EditUserActivity.this.getResources().getText(R.string.message_network_failed_exception),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.user != null)
            if (this.user.getAvatar_url() != null) {
                Picasso.get().load(Utils.getAvatarUrl(this.user.getAvatar_url()));

            }
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result for GET_FROM_GALLERY with RESULT_OK and returned data leads to an
        // upload.
        if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    // do upload
                    doUploadAvatar(uri);
                    // Because the upload is queued and not awaited, the local preview appears at
                    // once, whatever the upload's outcome, scaled to fit within 512 by 512.
                    ImageView imageView = this.findViewById(R.id.image_avatar);
                    Picasso.get().load(uri).resize(512, 512).centerInside().into(imageView);
                } catch (Exception e) {
                    // Any exception from the upload setup or the preview shows this toast and
                    // leaves the old avatar in place.
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    public void onAvatarClick(View v) {
        // Lets the user pick any image through the system chooser; the result comes back to
        // onActivityResult under GET_FROM_GALLERY.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose Picture"), GET_FROM_GALLERY);
    }
}
