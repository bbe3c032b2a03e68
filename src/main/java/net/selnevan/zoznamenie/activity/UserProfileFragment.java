/*
 * Shows one user's profile inside a fragment. displayUserProfile fills the inflated layout from a
 * UserFullRepresentation handed over through setUser, and the control buttons send Retrofit
 * requests (flower, favorite, spam). The favorite and spam callbacks change the shared user object
 * and then rerun the button visibility helpers. The view and the user can arrive in either order:
 * onCreateView renders if the user is already stored, and setUser renders if the view already
 * exists. A Firebase Realtime Database listener on the profile owner's seen timestamp is attached
 * in setUser and onResume and removed in onPause, and its value is passed to displaySeen alongside
 * the server's seen value.
 */
package net.selnevan.zoznamenie.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.ChoiceItem;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.Utils;
import net.selnevan.zoznamenie.network.representation.BasicResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;
import net.selnevan.zoznamenie.utils.SelnevanAdmob;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileFragment extends Fragment {

    /**
     * Profile being shown. It is set by setUser, and the favorite and spam callbacks change it in
     * place, so later calls to updateFavoriteButton and updateSpamButton show the confirmed state.
     */
    UserFullRepresentation user;

    /**
     * Copied from the user in displayUserProfile. isAppealAccepted decides whether
     * addSeenTimestampListener attaches anything, and it stays false until a profile has been
     * rendered.
     */
    Boolean isAppealAccepted = false;
    Boolean isAppealSent = false;
    Boolean isAppealReceived = false;

    /**
     * Id of the profile owner, used as the path segment for API calls and the Firebase path. When
     * it is null, displayControlButtons switches the layout to edit mode and the Firebase listener
     * methods return at once.
     */
    String userId;

    /**
     * Last-seen value from the server profile. displaySeen draws nothing while this is null.
     */
    Long seen = null;

    /**
     * Live timestamp read from Firebase. It is null until the first onDataChange and again after a
     * cancellation.
     */
    Long seenFirebase = null;
    /**
     * Kept so the same listener can be detached from the same database path later.
     */
    ValueEventListener seenTimestampListener = null;

    /**
     * Stores the given id, but onCreate later replaces it with the host activity's intent extra.
     */
    public UserProfileFragment(String userId) {
        this.userId = userId;
    }

    /**
     * Uses the fragment's root view rather than the clicked button, because doFavorite looks up
     * the progress bar and other views from that root.
     */
    private void onFavoriteClick(View v) {
        doFavorite(true, getView());
    }

    /**
     * Asks for confirmation before marking a user as spam. Only the positive button sends
     * doSpam(true); the negative button just lets the dialog close.
     */
    private void displayAlertSpamMessage() {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    doSpam(true, getView());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.dialog_title_spam))
                .setMessage(getResources().getString(R.string.dialog_query_spam))
                .setPositiveButton(getResources().getString(R.string.yes), listener)
                .setNegativeButton(getResources().getString(R.string.no), listener)
                .show();
    }

    private void onSpamClick(View v) {
        displayAlertSpamMessage();
    }

    /**
     * Clearing the spam mark needs no confirmation, unlike setting it.
     */
    private void onSpamYesClick(View v) {
        doSpam(false, getView());
    }

    private void onFavoriteYesClick(View v) {
        doFavorite(false, getView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the constructor's id with the activity's "id" extra. If the extra is absent,
        // getStringExtra gives null and the fragment shows its edit-profile mode.
        userId = getActivity().getIntent().getStringExtra("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.user_profile_fragment, container, false);
        // Renders at once only if setUser ran earlier. Otherwise displayUserProfile returns early,
        // and setUser renders once the user arrives.
        displayUserProfile(user, rootView);

        Button buttonEditProfile = rootView.findViewById(R.id.button_edit_profile);
        buttonEditProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onEditProfileClick(view);
            }

        });

        Button buttonSpam = rootView.findViewById(R.id.button_spam);
        buttonSpam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSpamClick(view);
            }

        });

        Button buttonSpamYes = rootView.findViewById(R.id.button_spam_yes);
        buttonSpamYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSpamYesClick(view);
            }

        });

        Button buttonFavorite = rootView.findViewById(R.id.button_favorite);
        buttonFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onFavoriteClick(view);
            }

        });

        Button buttonFavoriteYes = rootView.findViewById(R.id.button_favorite_yes);
        buttonFavoriteYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onFavoriteYesClick(view);
            }

        });

        Button buttonFlower = rootView.findViewById(R.id.button_flower);

        // Tapping the small avatar swaps it for the full-size image.
        ImageView imageAvatar = rootView.findViewById(R.id.image_avatar);
        imageAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onAvatarClick(view);
            }

        });

        buttonFlower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doFlower();
            }

        });
        return rootView;
    }

    /**
     * When getSelectedString finds no text for the selection, the text view keeps the text it
     * already had, so unset fields show the layout's default.
     */
    private void setTextIfNotNull(@NonNull TextView textView, @Nullable Long selection, List<ChoiceItem> items) {
        String text = UserConstants.getSelectedString(selection, items);
        if (text != null) {
            textView.setText(text);
        }
    }

    /**
     * getView is null if this runs before onCreateView, and then nothing is drawn here. Rendering
     * must come before the listener call, because displayUserProfile copies isAppealAccepted,
     * which addSeenTimestampListener checks.
     */
    public void setUser(UserFullRepresentation user) {
        this.user = user;
        View view = getView();

        displayUserProfile(this.user, view);
        addSeenTimestampListener();
    }

    /**
     * With a null userId, every interaction control and both match labels are hidden and the edit
     * button is shown. Otherwise the visibilities set by updateFavoriteButton and updateSpamButton
     * stay as they are. The info and error messages are hidden in both cases.
     */
    public void displayControlButtons(View view) {
        if (view == null)
            return;

        if (userId == null) {
            view.findViewById(R.id.button_edit_profile).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_flower).setVisibility(View.GONE);
            view.findViewById(R.id.button_favorite).setVisibility(View.GONE);
            view.findViewById(R.id.button_favorite_yes).setVisibility(View.GONE);
            view.findViewById(R.id.button_spam).setVisibility(View.GONE);
            view.findViewById(R.id.button_spam_yes).setVisibility(View.GONE);
            view.findViewById(R.id.match).setVisibility(View.GONE);
            view.findViewById(R.id.ymatch).setVisibility(View.GONE);
        }
        view.findViewById(R.id.info_message).setVisibility(View.GONE);
        view.findViewById(R.id.error_message).setVisibility(View.GONE);
    }

    /**
     * Returns early when there is no view or no stored user. Every lookup below goes through the
     * given view, so the same method serves onCreateView's fresh root and setUser's current view.
     */
    private void displayUserProfile(UserFullRepresentation user, View view) {
        if (view == null || this.user == null) {
            return;
        }
        // The activity title follows the shown username.
        getActivity().setTitle(user.getUsername());
        this.user = user;

        updateFavoriteButton(view);
        updateSpamButton(view);

        // The thumbnail is scaled to fit 128x128 without cropping, keeping its aspect ratio.
        Picasso.get().load(Utils.getAvatarUrl(user.getAvatar_url())).resize(128, 128).centerInside().into((ImageView) view.findViewById(R.id.image_avatar));
        ((TextView) view.findViewById(R.id.username)).setText(user.getUsername());
        // Only sex0 values 1 and 2 recolour the username; any other value keeps the layout's
        // colour.
        if (user.getSex0() == 1)
            ((TextView) view.findViewById(R.id.username)).setTextColor(getResources().getColor(R.color.colorGender1));
        if (user.getSex0() == 2)
            ((TextView) view.findViewById(R.id.username)).setTextColor(getResources().getColor(R.color.colorGender2));
        ((TextView) view.findViewById(R.id.age)).setText("(" + user.getAge() + ")");
        ((TextView) view.findViewById(R.id.area)).setText(UserConstants.getValue(UserConstants.get(getContext()).getSelectionArea(true), user.getArea()));

        // The region row is hidden entirely when the user has no regions, rather than left blank.
        if (user.getRegion() != null && !user.getRegion().isEmpty()) {
            view.findViewById(R.id.region).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.region)).setText(UserConstants.getValueList(UserConstants.get(getContext()).getSelectionRegion(false), user.getRegion()));
        } else {
            view.findViewById(R.id.region).setVisibility(View.GONE);
        }

        // Goal and about text are only written when present, so an empty value keeps the layout's
        // default text.
        if (user.getGoal() != null && !user.getGoal().isEmpty()) {
            ((TextView) view.findViewById(R.id.goal)).setText(UserConstants.getValueList(UserConstants.get(getContext()).getSelectionGoal(false), user.getGoal()));
        }

        if (user.getAbout() != null) {
            ((TextView) view.findViewById(R.id.about)).setText(user.getAbout());
        }

        setTextIfNotNull(view.findViewById(R.id.spinner_family), user.getFamily(), UserConstants.get(getContext()).getSelectionFamily(true));

        // A null or zero height counts as unset; for example, 180 is shown as "180" and 0 leaves
        // the field untouched.
        Long height = user.getHeight();
        if (height != null && height != 0l)
            ((TextView) view.findViewById(R.id.spinner_height)).setText("" + user.getHeight());

        setTextIfNotNull(view.findViewById(R.id.spinner_hair), user.getHair(), UserConstants.get(getContext()).getSelectionHair(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_religion), user.getReligion(), UserConstants.get(getContext()).getSelectionReligion(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_nation), user.getNation(), UserConstants.get(getContext()).getSelectionNation(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_smoke), user.getSmoke(), UserConstants.get(getContext()).getSelectionSmoke(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_children), user.getChildren(), UserConstants.get(getContext()).getSelectionChildren(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_body), user.getBody(), UserConstants.get(getContext()).getSelectionBody(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_school), user.getSchool(), UserConstants.get(getContext()).getSelectionSchool(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_sport), user.getSport(), UserConstants.get(getContext()).getSelectionSport(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_diet), user.getDiet(), UserConstants.get(getContext()).getSelectionDiet(true));
        setTextIfNotNull(view.findViewById(R.id.spinner_alcohol), user.getAlcohol(), UserConstants.get(getContext()).getSelectionAlcohol(true));

        // Stored before displaySeen, because displaySeen reads the field and not the user.
        seen = user.getSeen();
        displaySeen(view);

        // Match values are fractions scaled to a whole percentage; for example, 0.834 gives
        // Math.round(83.4) = 83, shown as "83%". A null value leaves the label unchanged.
        if (user.getMatch() != null)
            ((TextView) view.findViewById(R.id.match)).setText(Math.round(user.getMatch() * 100) + "%");
        if (user.getYMatch() != null)
            ((TextView) view.findViewById(R.id.ymatch)).setText(Math.round(user.getYMatch() * 100) + "%");

        // Only an explicit true shows the marker; both null and false hide it.
        if (Boolean.TRUE.equals(user.getFavorite())) {
            view.findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.favorite).setVisibility(View.GONE);
        }

        if (Boolean.TRUE.equals(user.getYfavorite())) {
            view.findViewById(R.id.yfavorite).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.yfavorite).setVisibility(View.GONE);
        }

        // Kept in fields so addSeenTimestampListener can decide without the user object.
        isAppealAccepted = user.getIs_appeal_accepted();
        isAppealReceived = user.getIs_appeal_received();
        isAppealSent = user.getIs_appeal_sent();

        // Runs last so the edit-mode visibilities override those set by the favorite and spam
        // helpers above.
        displayControlButtons(view);
    }

    /**
     * Sends a flower to the profile owner and shows the progress bar until the call returns. A
     * reply carrying an error text shows it as a toast, a clean reply opens a title-less flower
     * dialog, and a non-2xx response or a transport failure shows the generic network message.
     */
    void doFlower() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        Call<BasicResponse> call = NetworkUtils.getApiService(getContext()).doFlower(userId, "json");
        call.enqueue(new Callback<BasicResponse>() {

            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // isAdded guards against touching resources or context after the fragment has been
                // detached while the request was in flight.
                if (view == null || !isAdded()) {
                    return;
                }
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        Toast.makeText(getContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                    } else {
                        AppCompatDialog dialog = new AppCompatDialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_flower);
                        dialog.show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // A null context means the fragment is detached, so no toast can be shown.
                if (getContext() == null) {
                    return;
                }
                if (view == null || !isAdded()) {
                    return;
                }
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Works as a tri-state: true shows the "already favorite" button and marker, false shows the
     * add button, and null leaves every visibility unchanged. It reads the user field, so a user
     * must already be set.
     */
    void updateFavoriteButton(View view) {
        if (view == null) {
            return;
        }
        if (Boolean.TRUE.equals(user.getFavorite())) {
            view.findViewById(R.id.button_favorite).setVisibility(View.GONE);
            view.findViewById(R.id.button_favorite_yes).setVisibility(View.VISIBLE);
            view.findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        } else if (Boolean.FALSE.equals(user.getFavorite())) {
            view.findViewById(R.id.button_favorite).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_favorite_yes).setVisibility(View.GONE);
            view.findViewById(R.id.favorite).setVisibility(View.GONE);
        }
    }

    /**
     * Same tri-state rule as updateFavoriteButton, applied to the spam buttons and spam message.
     */
    void updateSpamButton(View view) {
        if (view == null) {
            return;
        }
        if (Boolean.TRUE.equals(user.getMarked_spam())) {
            view.findViewById(R.id.button_spam).setVisibility(View.GONE);
            view.findViewById(R.id.button_spam_yes).setVisibility(View.VISIBLE);
            view.findViewById(R.id.spam_message).setVisibility(View.VISIBLE);
        } else if (Boolean.FALSE.equals(user.getMarked_spam())) {
            view.findViewById(R.id.button_spam).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_spam_yes).setVisibility(View.GONE);
            view.findViewById(R.id.spam_message).setVisibility(View.GONE);
        }
    }

    /**
     * Sends "add" when value is true and "remove" when it is false. No request is made unless the
     * server has reported a spam state, since the result is written back into the user.
     */
    void doSpam(Boolean value, View view) {
        if (view == null) {
            return;
        }
        if (user != null && user.getMarked_spam() != null) {
            view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            Call<BasicResponse> call = NetworkUtils.getApiService(getContext()).doSpam(userId, value ? "add" : "remove");

            call.enqueue(new Callback<BasicResponse>() {
                @Override
                public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                    // A null context means the fragment is detached, so the view must not be
                    // updated.
                    if (getContext() == null) {
                        return;
                    }
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        if (response.body().getError() != null) {
                            Toast.makeText(getContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                        } else {
                            // Local state changes only after the server confirms, so a failed
                            // request leaves the buttons as they were.
                            user.setMarked_spam(value);
                            updateSpamButton(view);
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BasicResponse> call, Throwable t) {
                    if (getContext() == null) {
                        return;
                    }
                    Toast.makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Sends "1" to add the favorite and "0" to remove it. As with spam, nothing is sent while the
     * server-reported favorite state is null.
     */
    void doFavorite(boolean value, View view) {
        if (view == null) {
            return;
        }
        if (user != null && user.getFavorite() != null) {
            view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            Call<BasicResponse> call = NetworkUtils.getApiService(getContext()).doFavorite(userId, value ? "1" : "0");

            call.enqueue(new Callback<BasicResponse>() {
                @Override
                public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                    if (getContext() == null) {
                        return;
                    }
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        if (response.body().getError() != null) {
                            Toast.makeText(getContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                        } else {
                            // Updated only on confirmed success; updateFavoriteButton then swaps
                            // the buttons to match.
                            user.setFavorite(value);
                            updateFavoriteButton(view);
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BasicResponse> call, Throwable t) {
                    if (getContext() == null) {
                        return;
                    }
                    Toast.makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * v is the tapped avatar, and findViewById on a view returns that view itself when the id
     * matches, so the thumbnail is hidden. The full image then loads at up to 512x512, but only if
     * a user is set.
     */
    public void onAvatarClick(View v) {
        View view = getView();
        if (view == null) {
            return;
        }
        ((ImageView) v.findViewById(R.id.image_avatar)).setVisibility(View.GONE);
        if (user != null) {
            String avatarUrl = user.getAvatar_url_full();
            ImageView imageView = view.findViewById(R.id.image_avatar_full);
            imageView.setVisibility(View.VISIBLE);

            Picasso.get().load(Utils.getAvatarUrl(avatarUrl)).resize(512, 512).centerInside().into(imageView);
        }
    }

    public void onEditProfileClick(View v) {
        startActivity(new Intent(getContext(), EditUserActivity.class));
    }

    /**
     * Detaches the Firebase listener so no updates reach a paused fragment.
     */
    @Override
    public void onPause() {
        removeSeenTimestampListener();
        super.onPause();
    }

    /**
     * Reattaches the listener and redraws the seen text, which may have changed while paused. The
     * ad container is set up again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        addSeenTimestampListener();
        displaySeen(getView());

        FrameLayout adContainerView = getView().findViewById(R.id.ad_view_container);
        SelnevanAdmob.setupAdmob(getActivity(), getContext(), adContainerView, true);
    }

    /**
     * Needs the server's seen value. The Firebase value may still be null and is passed on as it
     * is to Utils.setSeenText.
     */
    void displaySeen(View view) {
        if (view == null || seen == null) {
            return;
        }
        Utils.setSeenText((TextView) view.findViewById(R.id.seen), seen, getContext(), seenFirebase);
    }

    /**
     * Listens to selnevan/users/<userId>/seen/timestamp, but only once the appeal is accepted. Any
     * earlier listener is removed first, so repeated calls from setUser and onResume never stack
     * two listeners on the path.
     */
    void addSeenTimestampListener() {
        if (userId == null) {
            return;
        }

        if (isAppealAccepted) {
            DatabaseReference usersReference = FirebaseDatabase.getInstance().getReference().child("selnevan").child("users").child(userId).child("seen").child("timestamp");
            if(seenTimestampListener != null){
                usersReference.removeEventListener(seenTimestampListener);
                seenTimestampListener = null;
            }
            ValueEventListener timestampListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Every change to the timestamp redraws the seen text at once, using the
                    // fragment's current view, which may be null.
                    seenFirebase = snapshot.getValue(Long.class);
                    displaySeen(getView());
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // After a cancellation the seen text is not redrawn; the next displaySeen
                    // simply gets a null Firebase value.
                    seenFirebase = null;
                }

            };
            usersReference.addValueEventListener(timestampListener);
            seenTimestampListener = timestampListener;
        }
    }

    /**
     * Rebuilds the same path as addSeenTimestampListener, because the listener has to be removed
     * from the reference it was added to.
     */
    void removeSeenTimestampListener() {
        if (userId == null) {
            return;
        }

        DatabaseReference usersReference = FirebaseDatabase.getInstance().getReference().child("selnevan").child("users").child(userId).child("seen").child("timestamp");
        if(seenTimestampListener != null){
            usersReference.removeEventListener(seenTimestampListener);
            seenTimestampListener = null;
        }
    }

    public String getUserId() {
        return userId;
    }

}
