/*
 * Shows a list of people returned by the server for a chosen preference and loads the rest of them
 * in batches as the user scrolls. doGetSearch fetches all matching ids plus the first people,
 * fills the adapter, and keeps the ids still missing in personIds, reversed so that the next ones
 * sit at the end. doGetNextUsers takes up to 20 ids from that end. loadingIndex marks how far
 * personIds will shrink once that batch arrives, which also blocks a second request in the
 * meantime. searchCall ties each batch to its search, so replies from before a newer search are
 * ignored.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.ChoiceItem;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.SelnevanApiInterface;
import net.selnevan.zoznamenie.network.representation.TopSearchResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;
import net.selnevan.zoznamenie.network.representation.UserTransformResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopSearchActivity extends BaseActivity {

    // variable to track loading state
    int loadingIndex = 97654321;
    // keep ids for paging
    ArrayList<String> personIds = new ArrayList<>();
    // the latest search; replies to an older one, and batches asked for under it, are dropped
    Call<TopSearchResponse> searchCall;

    //Set adapter where fetched items are set
    QuickSearchActivity.CustomAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topsearch_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ListView listView = (ListView) findViewById(R.id.lvPersons);
        //Create the adapter object
        mAdapter = new QuickSearchActivity.CustomAdapter(this, new ArrayList<>());
        // Opens the tapped person's profile by id, skipping a position for which the adapter has
        // no item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.getItem(position) != null) {
                    Intent intent = new Intent(getBaseContext(), UserTabsActivity.class);
                    intent.putExtra("id", mAdapter.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

        //Attach on scroll listener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads more only once scrolling stops with the last visible row within three of
                // the end. With 20 rows, a last visible position of 17 or more triggers it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() >=
                            mAdapter.getCount() - 3) {
                        //this method will execute when
                        //scrolling stops near the last item
                        doGetNextUsers();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //Attach the adapter to a ListView
        listView.setAdapter(mAdapter);

        Spinner spinnerPreference = (Spinner) findViewById(R.id.spinner_preference);
        // A selection that differs from preference starts a new search. setPreferences assigns
        // preference before setting the spinner, so a selection callback reporting that same key
        // starts no second search.
        spinnerPreference.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long newPreference = UserConstants.getSelectedKey((Spinner) findViewById(R.id.spinner_preference));
                if (!newPreference.equals(preference)) {
                    preference = newPreference;

                    doGetSearch();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // close this activity and return to previous activity (if there is any)
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new search runs on every start, so coming back from a profile reloads the list from
        // the top.
        doGetSearch();
    }

    /**
     * Null until the first search reply sets it, so the first request is made with null.
     */
    Long preference = null;

    /**
     * Fills the spinner only when the reply has both the choices and the current key. Keys are
     * sorted ascending so the spinner order does not depend on the map's iteration order.
     */
    void setPreferences(TopSearchResponse response) {
        if (response.getPreferences() != null && response.getPreference() != null) {
            List<ChoiceItem> choices = new ArrayList<>();

            List<Long> keys = new ArrayList<>(response.getPreferences().keySet());
            Collections.sort(keys);

            for (Long key : keys) {
                choices.add(new ChoiceItem(key, response.getPreferences().get(key)));
            }

            UserConstants.setSpinnerValues((Spinner) findViewById(R.id.spinner_preference), this, choices);

            preference = response.getPreference();
            UserConstants.setSpinnerValue((Spinner) findViewById(R.id.spinner_preference),
                    choices, preference);
        }
    }

    /**
     * Replaces the whole list with a fresh search for preference. The new call becomes searchCall
     * before it is queued, so replies to any older search, and batches begun under it, drop out.
     */
    private void doGetSearch() {
        findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
        SelnevanApiInterface apiService = NetworkUtils.getApiService(getApplicationContext());
        Call<TopSearchResponse> call = apiService.getTopSearch(preference, "json");
        searchCall = call;
        call.enqueue(new Callback<TopSearchResponse>() {
            @Override
            public void onResponse(Call<TopSearchResponse> call, Response<TopSearchResponse> response) {
                // A reply to a search that has since been replaced returns here and leaves the
                // progress bar to the newer search.
                if (call != searchCall) return;
                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                if (!response.isSuccessful() || response.body().getPerson_ids() == null) {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                } else {
                    setPreferences(response.body());
                    // The ids are copied and reversed so that batches can be taken from and
                    // removed at the end. loadingIndex equal to the size means no batch is
                    // pending.
                    personIds = new ArrayList<>(response.body().getPerson_ids());
                    loadingIndex = personIds.size();
                    Collections.reverse(personIds);

                    mAdapter.clear();

                    if (response.body().getPersons() != null) {
                        mAdapter.addAll(response.body().getPersons());
                        mAdapter.notifyDataSetChanged();

                        ArrayList<String> personIdsDownloaded = new ArrayList<>();
                        for (UserFullRepresentation personRep : response.body().getPersons()) {
                            personIdsDownloaded.add(personRep.getId());
                        }
                        // People already included in the reply are removed from the ids still to
                        // load. With 45 ids and 10 of them included, 35 remain and loadingIndex
                        // becomes 35.
                        personIds.removeAll(personIdsDownloaded);
                        loadingIndex = personIds.size();
                    }
                }
            }

            @Override
            public void onFailure(Call<TopSearchResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the next batch of up to 20 people. Returns early when a batch is still pending
     * (more ids than loadingIndex) or when no ids are left.
     */
    public void doGetNextUsers() {
        if (personIds.size() > loadingIndex) {
            return;
        }
        if (personIds.size() == 0) {
            return;
        }

        findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
        // Takes the last 20 ids. With 45 ids the first request is 25..44, then 5..24, then 0..4,
        // each batch turned back into ranking order before it is asked for.
        int startIndex = Math.max(0, personIds.size() - 20);
        // Lowering loadingIndex to the batch start opens the gap that blocks further calls until
        // the reply arrives.
        loadingIndex = startIndex;
        ArrayList<String> batch = new ArrayList<>(personIds.subList(startIndex, personIds.size()));
        Collections.reverse(batch);

        SelnevanApiInterface apiService = NetworkUtils.getApiService(getApplicationContext());
        Call<UserTransformResponse> call = apiService.getUserTransform(batch);
        // Remembers which search this batch belongs to; once a newer search replaces searchCall,
        // this reply must not touch that search's list.
        final Call<TopSearchResponse> search = searchCall;
        call.enqueue(new Callback<UserTransformResponse>() {
            @Override
            public void onResponse(Call<UserTransformResponse> call, Response<UserTransformResponse> response) {
                if (search != searchCall) return;
                if (response.isSuccessful()) {
                    if (response.body().getPersons() != null) {
                        mAdapter.addAll(response.body().getPersons());
                        mAdapter.notifyDataSetChanged();
                    }

                    // Drops the loaded batch from the end, bringing personIds back down to
                    // loadingIndex so the next call is allowed.
                    while (personIds.size() > loadingIndex) {
                        personIds.remove(personIds.size() - 1);
                    }
                } else {
                    // As on a failure, the same batch is retried on the next scroll.
                    loadingIndex = personIds.size();
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }

                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<UserTransformResponse> call, Throwable t) {
                if (search != searchCall) return;
                // Setting loadingIndex back to the size keeps the batch ids and opens the guard
                // again, so the next scroll asks for them again.
                loadingIndex = personIds.size();
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Leaves the list for UserSearchActivity and finishes this screen.
     */
    public void onExplainMessageClick(View v) {
        startActivity(new Intent(getBaseContext(), UserSearchActivity.class));
        finish();
    }
}
