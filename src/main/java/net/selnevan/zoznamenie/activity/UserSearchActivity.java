/*
 * Builds a screen for editing a user's search preferences. It loads the values saved on the server
 * into the screen's spinners and sends the user's choices back. onCreate fills the single-choice
 * spinners with their option lists, then starts an asynchronous userSearch request. The response
 * fills the multi-select spinners and picks the saved entry in each single-choice spinner.
 * doUserEdit reads every spinner back and posts the whole set in one userSearchEdit call, closing
 * the screen when the server answers with a message. The methods share no fields: all state lives
 * in the views, which each step looks up again by id.
 */
package net.selnevan.zoznamenie.activity;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.gui.multispinnersearch.MultiSpinnerSearch;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.PlainMessageResponse;
import net.selnevan.zoznamenie.network.representation.UserProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields of its own. Every value is read from or written to the layout's views by id, so
 * the layout must contain each id used below or findViewById returns null and the cast call fails.
 */
public class UserSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll builds a thread policy with every StrictMode check allowed, and
        // setThreadPolicy installs it for the thread running onCreate, before any view or network
        // setup below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The layout must be set before any findViewById, including the toolbar lookup and every
        // spinner lookup in initValues.
        setContentView(R.layout.user_search_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // initValues runs before the request is queued. The spinners therefore hold their option
        // lists before the response handler selects saved values in them. Until that response
        // arrives, the screen shows these lists without any saved selection.
        initValues();
        doUserProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen. The call still falls through to super, so the returned
        // value is always the superclass result, even after finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills only the single-choice spinners: fourteen importance spinners plus the lower and upper
     * bounds for age and height, eighteen calls in all. Both age spinners get the same
     * getSelectionAge(false) list, and both height spinners share one height list, so either bound
     * can take any value. The multi-select spinners are not touched here; their options are set
     * only when the profile response arrives.
     */
    private void initValues() {
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_family), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_age_down), this, UserConstants.get(getApplicationContext()).getSelectionAge(false));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_age_up), this, UserConstants.get(getApplicationContext()).getSelectionAge(false));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_age), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_height_down), this, UserConstants.get(getApplicationContext()).getSelectionHeight(false));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_height_up), this, UserConstants.get(getApplicationContext()).getSelectionHeight(false));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_height), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_children), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_body), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_hair), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_school), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_religion), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_nation), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_sport), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_diet), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_smoke), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_alcohol), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_importance_region), this, UserConstants.get(getApplicationContext()).getSelectionImportance());
    }

    /**
     * Queues the request with enqueue, so this method returns at once. Retrofit on Android runs
     * the callbacks on the main thread, which is why they can touch views directly.
     */
    void doUserProfile() {
        NetworkUtils.getApiService(getApplicationContext()).userSearch("json").enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                // isSuccessful covers HTTP 2xx codes. The error and person checks are independent,
                // so one body can both show an error toast and fill the form.
                if (response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        Toast.makeText(getBaseContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                    if (response.body().getPerson() != null) {
                        // Region is the only multi-select given 4 and true. Every other
                        // multi-select below passes 10 and false. Its options come from
                        // getSelectionRegion(false), and the saved ids come from the person's
                        // search_region.
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_region), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionRegion(false), response.body().getPerson().getSearch_region(), 4, true);
                        // Each setSpinnerValue call gets the same option list the spinner was
                        // filled with in initValues, the person's saved value, and a trailing
                        // Long. That Long is 3 for region and age importance, 18 and 99 for the
                        // age bounds, 130 and 230 for height, and 2 for every other importance.
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_region), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_region_importance(), 3L);
                        // Lower and upper age bounds use the same age list but pass different
                        // trailing values, 18 for the minimum and 99 for the maximum.
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_age_down), UserConstants.get(getApplicationContext()).getSelectionAge(false), response.body().getPerson().getSearch_age_min(), 18L);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_age_up), UserConstants.get(getApplicationContext()).getSelectionAge(false), response.body().getPerson().getSearch_age_max(), 99L);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_age), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_age_importance(), 3L);
                        // Height bounds follow the age pattern, with 130 for the minimum and 230
                        // for the maximum.
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_height_down), UserConstants.get(getApplicationContext()).getSelectionHeight(false), response.body().getPerson().getSearch_height_min(), 130L);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_height_up), UserConstants.get(getApplicationContext()).getSelectionHeight(false), response.body().getPerson().getSearch_height_max(), 230L);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_height), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_height_importance(), 2L);
                        // From here on, each attribute is handled as a pair: its multi-select
                        // spinner gets options and saved ids, then its importance spinner gets the
                        // saved importance.
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_family), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionFamily(false), response.body().getPerson().getSearch_family(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_family), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_family_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_children), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionChildren(false), response.body().getPerson().getSearch_children(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_children), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_children_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_body), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionBody(false), response.body().getPerson().getSearch_body(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_body), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_body_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_hair), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionHair(false), response.body().getPerson().getSearch_hair(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_hair), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_hair_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_school), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionSchool(false), response.body().getPerson().getSearch_school(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_school), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_school_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_religion), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionReligion(false), response.body().getPerson().getSearch_religion(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_religion), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_religion_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_nation), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionNation(false), response.body().getPerson().getSearch_nation(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_nation), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_nation_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_sport), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionSport(false), response.body().getPerson().getSearch_sport(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_sport), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_sport_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_diet), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionDiet(false), response.body().getPerson().getSearch_diet(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_diet), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_diet_importance(), 2L);
                        // Alcohol comes before smoke here, while doUserEdit sends smoke earlier.
                        // The order of these calls does not matter, because each one writes only
                        // its own views.
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_alcohol), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionAlcohol(false), response.body().getPerson().getSearch_alcohol(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_alcohol), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_alcohol_importance(), 2L);
                        UserConstants.setSpinnerSearchValues((MultiSpinnerSearch) findViewById(R.id.spinner_smoke), getBaseContext(), UserConstants.get(getApplicationContext()).getSelectionSmoke(false), response.body().getPerson().getSearch_smoke(), 10, false);
                        UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_importance_smoke), UserConstants.get(getApplicationContext()).getSelectionImportance(), response.body().getPerson().getSearch_smoke_importance(), 2L);
                    }
                } else {
                    // For a non-2xx reply, the message is shown both in the error_message view and
                    // as a toast. The spinners keep only what initValues put in them.
                    findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.error_message)).setText(getResources().getText(R.string.message_network_failed_exception));
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                // onFailure covers cases where no HTTP response was obtained or it could not be
                // processed. The user sees the same message and view change as for a non-2xx
                // reply.
                findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.error_message)).setText(getResources().getText(R.string.message_network_failed_exception));
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The View parameter fits the signature of a layout onClick handler and is not read. Hiding
     * both buttons first blocks a second submit or a cancel while the request is in flight. Every
     * callback path below makes them visible again.
     */
    public void doUserEdit(View view) {
        findViewById(R.id.button_cancel).setVisibility(View.GONE);
        findViewById(R.id.button_continue).setVisibility(View.GONE);

        // Age bounds are taken from the single-choice spinners as selected keys, the same way the
        // height bounds are read inline below.
        Long search_age_min = UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_age_down));
        Long search_age_max = UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_age_up));

        // All arguments are positional and must follow the parameter order of userSearchEdit. Each
        // attribute sends a pair of selected ids and importance key, in this order: region,
        // family, children, hair, body, smoke, sport, nation, school, religion, diet, alcohol.
        // Then come height min, max and importance, then age min, max and importance, and finally
        // the "json" format. Swapping two pairs of the same types still compiles but sends values
        // under the wrong fields.
        NetworkUtils.getApiService(getApplicationContext()).userSearchEdit(
                ((MultiSpinnerSearch) findViewById(R.id.spinner_region)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_region)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_family)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_family)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_children)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_children)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_hair)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_hair)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_body)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_body)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_smoke)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_smoke)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_sport)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_sport)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_nation)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_nation)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_school)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_school)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_religion)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_religion)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_diet)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_diet)),
                ((MultiSpinnerSearch) findViewById(R.id.spinner_alcohol)).getSelectedIds(), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_alcohol)),
                UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_height_down)), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_height_up)), UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_height)),
                search_age_min, search_age_max, UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_importance_age)),
                "json").enqueue(new Callback<PlainMessageResponse>() {
            @Override
            public void onResponse(Call<PlainMessageResponse> call, Response<PlainMessageResponse> response) {
                // The buttons are restored before the result is checked, so the user can act again
                // after any outcome.
                findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
                findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    // Only a body with a non-null message closes the screen. A 2xx reply with no
                    // message leaves the form open with its buttons back and shows no toast.
                    if (response.body().getMessage() != null) {
                        finish();
                    }
                } else {
                    // Unlike a failed load, a failed save shows only a toast. The error_message
                    // view is left as it was.
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PlainMessageResponse> call, Throwable t) {
                // A transport or processing failure gets the same handling as a non-2xx reply:
                // buttons back and a toast, with the form left open so the user can retry.
                findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
                findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the screen without sending anything, so any spinner changes made since loading are
     * dropped.
     */
    public void doCancel(View view) {
        finish();
    }

}
