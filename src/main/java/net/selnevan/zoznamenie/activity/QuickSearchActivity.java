/*
 * Runs a quick people search and shows the results in a list that loads more as the user scrolls
 * near its end. Four spinners pick area, goal and an age range, and each change saves the choices
 * and starts a search. A search reply gives the first persons plus the ids of all matches, and the
 * ids not yet shown wait in personIds in reverse order. doGetNextUsers cuts pages of up to 20 ids
 * from the end of that list and asks for them by id. loadingIndex marks where the pending page
 * starts, and searchCall ties each reply to the search that asked for it.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.Utils;
import net.selnevan.zoznamenie.network.SelnevanApiInterface;
import net.selnevan.zoznamenie.network.representation.QuickSearchResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;
import net.selnevan.zoznamenie.network.representation.UserTransformResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickSearchActivity extends BaseActivity {

    /**
     * Shared by the search and paging callbacks: a search reply replaces its contents, and a page
     * reply appends to them.
     */
    CustomAdapter mAdapter;
    /**
     * Start of the page in flight within personIds. It equals the queue size when no page is
     * loading and is smaller while one is. The starting value is above any queue size, so paging
     * is not blocked before the first search reply.
     */
    int loadingIndex = 97654321;
    /**
     * Ids from the latest search that have no row yet, kept in reverse server order so the next
     * ids to load sit at the end and can be cut off there.
     */
    ArrayList<String> personIds = new ArrayList<>();
    /**
     * The latest search request. Replies to an older search, and pages asked for under it, are
     * dropped, so they cannot mix into the results of the filters now selected.
     */
    Call<QuickSearchResponse> searchCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quicksearch_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Fills the choices first; the saved values below can only be selected once these lists
        // exist.
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_area), this,
                UserConstants.get(getApplicationContext()).getSelectionArea(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_goal), this,
                UserConstants.get(getApplicationContext()).getSelectionGoal(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_age_down), this,
                UserConstants.get(getApplicationContext()).getSelectionAge(true));
        UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_age_up), this,
                UserConstants.get(getApplicationContext()).getSelectionAge(true));

        // The listeners are attached before the saved values are restored, so restoring them can
        // itself start searches. Only the reply to the latest one is used.
        addListeners();

        // Restores the keys that doGetSearch saved, so the screen reopens with the last filters
        // used.
        UserConstants.setSpinnerValue(findViewById(R.id.spinner_area),
                UserConstants.get(getApplicationContext()).getSelectionArea(true),
                DataContext.getQuickSearchArea(getApplicationContext()));
        UserConstants.setSpinnerValue(findViewById(R.id.spinner_goal),
                UserConstants.get(getApplicationContext()).getSelectionGoal(true),
                DataContext.getQuickSearchGoal(getApplicationContext()));
        UserConstants.setSpinnerValue(findViewById(R.id.spinner_age_down),
                UserConstants.get(getApplicationContext()).getSelectionAge(true),
                DataContext.getQuickSearchAgeMin(getApplicationContext()));
        UserConstants.setSpinnerValue(findViewById(R.id.spinner_age_up),
                UserConstants.get(getApplicationContext()).getSelectionAge(true),
                DataContext.getQuickSearchAgeMax(getApplicationContext()));

        ListView listView = findViewById(R.id.lvPersons);
        mAdapter = new CustomAdapter(this, new ArrayList<>());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // GET SELECTED ITEM
                if (mAdapter.getItem(pos) != null) {
                    // Opens the chosen person's tabs, passing their id under the key "id".
                    Intent intent = new Intent(getBaseContext(), UserTabsActivity.class);
                    intent.putExtra("id", mAdapter.getItem(pos).getId());
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads the next page once scrolling stops within the last three rows;
                        // with 20 rows, a last visible position of 17, 18 or 19 triggers it.
                        if (view.getLastVisiblePosition() >= mAdapter.getCount() - 3) {
                            doGetNextUsers();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The home arrow closes this screen; the item is still passed on to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addListeners() {
        // One listener serves all four spinners, so any filter change runs a full new search.
        AdapterView.OnItemSelectedListener changeListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                doGetSearch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        ((Spinner) findViewById(R.id.spinner_area)).setOnItemSelectedListener(changeListener);
        ((Spinner) findViewById(R.id.spinner_goal)).setOnItemSelectedListener(changeListener);
        ((Spinner) findViewById(R.id.spinner_age_down)).setOnItemSelectedListener(changeListener);
        ((Spinner) findViewById(R.id.spinner_age_up)).setOnItemSelectedListener(changeListener);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs a fresh search each time the screen starts, including after coming back from a
        // profile.
        doGetSearch();
    }

    /**
     * Saves the current spinner keys as the new defaults, then replaces the list with the first
     * result and the queue of ids still to load. Every response to the latest search clears the
     * adapter before filling it.
     */
    private void doGetSearch() {
        findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);

        Long sArea = UserConstants.getSelectedKey((Spinner)findViewById(R.id.spinner_area));
        Long sGoal = UserConstants.getSelectedKey((Spinner)findViewById(R.id.spinner_goal));
        Long sAgeD = UserConstants.getSelectedKey((Spinner)findViewById(R.id.spinner_age_down));
        Long sAgeU = UserConstants.getSelectedKey((Spinner)findViewById(R.id.spinner_age_up));

        DataContext.setQuickSearchArea(getApplicationContext(), sArea);
        DataContext.setQuickSearchGoal(getApplicationContext(), sGoal);
        DataContext.setQuickSearchAgeMin(getApplicationContext(), sAgeD);
        DataContext.setQuickSearchAgeMax(getApplicationContext(), sAgeU);

        SelnevanApiInterface service = NetworkUtils.getApiService(getApplicationContext());
        // A goal key of 0 is sent as null; area and both ages are sent as selected.
        Call<QuickSearchResponse> call = service.getQuickSearch(sArea, sGoal.equals(0L) ? null:sGoal, sAgeD, sAgeU, "new", "json");
        // Stored before enqueueing, so callbacks of any earlier search see a different call and
        // drop their reply.
        searchCall = call;

        call.enqueue(new Callback<QuickSearchResponse>() {
            @Override
            public void onResponse(Call<QuickSearchResponse> call, Response<QuickSearchResponse> response) {
                // A stale reply is ignored entirely, and the progress bar stays visible for the
                // search still running.
                if (call != searchCall) return;
                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    if (response.body().getPerson_ids() == null) {
                        personIds = new ArrayList<>();
                    } else {
                        personIds = new ArrayList<>(response.body().getPerson_ids());
                    }
                    // Set before the persons are checked, so paging reopens even when the reply
                    // carries ids but no persons.
                    loadingIndex = personIds.size();
                    // Reversed so the earliest ids in server order end up at the end of the queue,
                    // where doGetNextUsers takes them.
                    Collections.reverse(personIds);
                    mAdapter.clear();
                    if (response.body().getPersons() != null) {
                        mAdapter.addAll(response.body().getPersons());
                        mAdapter.notifyDataSetChanged();
                        ArrayList<String> ids = new ArrayList<>();
                        for (UserFullRepresentation userInfo : response.body().getPersons()) {
                            ids.add(userInfo.getId());
                        }
                        // Drops the ids that already have rows; removeAll takes out every copy of
                        // each. Example: 50 ids with 10 of them among the persons leave a queue
                        // and boundary of 40, so the first page asks for the 20 earliest remaining
                        // ids.
                        personIds.removeAll(ids);
                        loadingIndex = personIds.size();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<QuickSearchResponse> call, Throwable e) {
                // On a network failure the list and queue keep their previous contents; only the
                // message and progress bar change.
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }
        });
    }

    public void doGetNextUsers() {
        // A smaller boundary means a page is still loading, so repeated scroll stops send no
        // second request.
        if (personIds.size() > loadingIndex) return;
        // Nothing is queued, so no request is made and the progress bar is not shown.
        if (personIds.size() == 0) return;

        findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
        // Example: 45 queued ids give a boundary of 25 and a request for ids 25 to 44; 12 queued
        // ids give 0 and a request for all 12. The page is asked for in the listed order.
        loadingIndex = Math.max(0, personIds.size()-20);
        ArrayList<String> page = new ArrayList<>(personIds.subList(loadingIndex, personIds.size()));
        // Reversing restores server order, because the queue is stored backwards.
        Collections.reverse(page);

        SelnevanApiInterface service = NetworkUtils.getApiService(getApplicationContext());
        Call<UserTransformResponse> call = service.getUserTransform(page);
        // Remembers which search this page belongs to, so its reply can be checked against a later
        // search.
        final Call<QuickSearchResponse> search = searchCall;

        call.enqueue(new Callback<UserTransformResponse>() {
            @Override
            public void onResponse(Call<UserTransformResponse> call, Response<UserTransformResponse> response) {
                // A newer search has already replaced the queue, boundary and rows, so this page
                // must not touch them.
                if (search != searchCall) return;
                if (response.isSuccessful()) {
                    if (response.body().getPersons() != null) {
                        mAdapter.addAll(response.body().getPersons());
                        mAdapter.notifyDataSetChanged();
                    }
                    // Removes the ids just loaded from the end of the queue until the size equals
                    // the boundary, which reopens paging. Example: a queue of 30 with boundary 10
                    // loses 20 ids and then waits with 10.
                    while (personIds.size() > loadingIndex){
                        personIds.remove(personIds.size()-1);
                    }
                } else {
                    // As on a failure, paging reopens and the same ids are asked for again.
                    loadingIndex = personIds.size();
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<UserTransformResponse> call, Throwable e) {
                // Same check as on success: a failure from an earlier search must not reset the
                // newer search's boundary.
                if (search != searchCall) return;
                loadingIndex = personIds.size();
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a comma-separated line of the user's profile attributes. Each attribute is turned
     * into its label, and any attribute whose label is null is skipped.
     */
    public static String getAttributesInline(Context context, UserFullRepresentation user) {
        String attrString = "";

        String selected;

        // The family label is looked up in the list for the user's sex, so its wording can differ
        // by gender.
        selected = UserConstants.getSelectedString(user.getFamily(),
                UserConstants.get(context).getSelectionFamilyWithGender(false, user.getSex0()));
        // Each entry is written with a leading ", " so entries join the same way whichever are
        // present.
        if (selected != null) attrString = attrString + ", " + selected;
        selected = UserConstants.getSelectedString(user.getChildren(),
                UserConstants.get(context).getSelectionChildren(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_children) + " " + selected;
        selected = UserConstants.getSelectedString(user.getBody(),
                UserConstants.get(context).getSelectionBody(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_body) + " " + selected;
        selected = UserConstants.getSelectedString(user.getHeight(),
                UserConstants.get(context).getSelectionHeight(false));
        // Height is shown as its label followed by "cm", with no attribute prefix.
        if (selected != null) attrString = attrString + ", " + selected + "cm";
        selected = UserConstants.getSelectedString(user.getHair(),
                UserConstants.get(context).getSelectionHair(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_hair) + " " + selected;
        selected = UserConstants.getSelectedString(user.getSchool(),
                UserConstants.get(context).getSelectionSchool(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_school) + " " + selected;
        selected = UserConstants.getSelectedString(user.getReligion(),
                UserConstants.get(context).getSelectionReligion(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_religion) + " " + selected;
        selected = UserConstants.getSelectedString(user.getNation(),
                UserConstants.get(context).getSelectionNation(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_nation) + " " + selected;
        selected = UserConstants.getSelectedString(user.getSmoke(),
                UserConstants.get(context).getSelectionSmoke(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_smoke) + " " + selected;
        selected = UserConstants.getSelectedString(user.getAlcohol(),
                UserConstants.get(context).getSelectionAlcohol(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_alcohol) + " " + selected;
        selected = UserConstants.getSelectedString(user.getDiet(),
                UserConstants.get(context).getSelectionDiet(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_diet) + " " + selected;
        selected = UserConstants.getSelectedString(user.getSport(),
                UserConstants.get(context).getSelectionSport(false));
        if (selected != null) attrString = attrString + ", " + context.getResources().getString(R.string.attr_sport) + " " + selected;
        // Goal uses getValueList with the arguments reversed, and its result is skipped when empty
        // as well as when null.
        selected = UserConstants.getValueList(UserConstants.get(context).getSelectionGoal(false),
                user.getGoal());
        if (selected != null && !"".equals(selected)) attrString = attrString + ", " + context.getResources().getString(R.string.seeking) + " " + selected;

        // Cuts the leading ", " from the first entry. Example: only height 180 and a smoke value
        // of "no" give ", 180cm, <smoke prefix> no", returned without its first two characters;
        // with no attributes the result is "".
        if (attrString.length() > 0) attrString = attrString.substring(2);

        return attrString;
    }

    /**
     * Fills one result row. Rows are recycled, so the visited colour, about text, match values and
     * favourite markers are set in both branches to clear values left by an earlier user.
     */
    public static View getUserItemView(UserFullRepresentation user, View convertView, ViewGroup parent,
                                       Context context, LayoutInflater inflater) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; every branch below then
            // overwrites the fields a recycled row may still hold.
            convertView = inflater.inflate(R.layout.quicksearch_user_item, null);
        }

        if (Boolean.TRUE.equals(user.getVisited())) {
            ((TextView) convertView.findViewById(R.id.match)).setTextColor(context.getResources().getColor(R.color.colorVisited));
        } else {
            ((TextView) convertView.findViewById(R.id.match)).setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        ((TextView) convertView.findViewById(R.id.username)).setText(user.getUsername());
        ((TextView) convertView.findViewById(R.id.age)).setText("(" + user.getAge() + ")");
        // The username colour is set only for sex keys 1 and 2.
        if (user.getSex0().longValue() == 1L) {
            ((TextView) convertView.findViewById(R.id.username)).setTextColor(parent.getResources().getColor(R.color.colorGender1));
        }
        if (user.getSex0().longValue() == 2L) {
            ((TextView) convertView.findViewById(R.id.username)).setTextColor(parent.getResources().getColor(R.color.colorGender2));
        }
        // Any exception while building the area text is swallowed, so the row is still filled
        // without an area update.
        try {
            String areaString = UserConstants.getValue(
                    UserConstants.get(context).getSelectionArea(true), user.getArea());
            // The region names are appended after the area only when the user has a non-empty
            // region value.
            if (user.getRegion() != null && !user.getRegion().isEmpty()) {
                areaString += ", " + UserConstants.getValueList(
                        UserConstants.get(context).getSelectionRegion(false), user.getRegion());
            }
            ((TextView) convertView.findViewById(R.id.area)).setText(areaString);
        } catch (Exception ignored) {

        }

        // The about text is shown only when it is marked verified and is non-empty; otherwise the
        // view is hidden and emptied.
        if (Boolean.TRUE.equals(user.getVerified_about())
                && user.getAbout() != null && !user.getAbout().isEmpty()) {
            ((TextView) convertView.findViewById(R.id.about)).setText(user.getAbout());
            ((TextView) convertView.findViewById(R.id.about)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) convertView.findViewById(R.id.about)).setText("");
            ((TextView) convertView.findViewById(R.id.about)).setVisibility(View.GONE);
        }

        // Attributes come from getAttributesInline and stay visible even when the line is empty.
        String attrString = QuickSearchActivity.getAttributesInline(context, user);
        ((TextView) convertView.findViewById(R.id.attributes)).setText(attrString);
        ((TextView) convertView.findViewById(R.id.attributes)).setVisibility(View.VISIBLE);

        // The match fraction is shown as a rounded percentage: 0.876 gives 88%. A null match
        // leaves the text empty.
        if (user.getMatch() != null) {
            ((TextView) convertView.findViewById(R.id.match)).setText(
                    Math.round(100d * user.getMatch()) + "%");
        } else {
            ((TextView) convertView.findViewById(R.id.match)).setText("");
        }
        if (user.getYMatch() != null) {
            ((TextView) convertView.findViewById(R.id.ymatch)).setText(
                    Math.round(100d * user.getYMatch()) + "%");
        } else {
            ((TextView) convertView.findViewById(R.id.ymatch)).setText("");
        }

        // Each favourite marker is shown or hidden independently, so either marker, both or
        // neither can appear.
        if (Boolean.TRUE.equals(user.getFavorite())) {
            convertView.findViewById(R.id.favorite).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.favorite).setVisibility(View.GONE);
        }
        if (Boolean.TRUE.equals(user.getYfavorite())) {
            convertView.findViewById(R.id.yfavorite).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.yfavorite).setVisibility(View.GONE);
        }

        // The last-seen text is written by Utils.setSeenText from the user's seen value.
        Utils.setSeenText((TextView) convertView.findViewById(R.id.seen), user.getSeen(), context,
                null);

        // Return the completed view to render on screen
        return convertView;
    }


    /**
     * Adapter that renders every row through getUserItemView, so this list and any other caller
     * share one row layout.
     */
    static class CustomAdapter extends ArrayAdapter<UserFullRepresentation> {

        public CustomAdapter(Context context, ArrayList<UserFullRepresentation> items) {
            // The layout id 0 is never inflated, because getView builds every row itself.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            UserFullRepresentation user = getItem(position);
            // Inflate the view if it does not already exist
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passes the recycled view through, so getUserItemView decides whether to inflate a
            // new row.
            return QuickSearchActivity.getUserItemView(user, convertView, parent, getContext(), inflater);
        }
    }
}
