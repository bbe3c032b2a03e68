/*
 * Shows the member's contacts as three titled groups built from one favourites request. The reply
 * clears the main layout and rebuilds it in a fixed order: accepted, received, sent. Each row
 * comes from QuickSearchActivity.getUserItemView and opens UserTabsActivity with that member's id.
 * A failed request only shows a toast and keeps whatever rows were already drawn.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.FavoritesListResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's contacts (favourites) in three titled groups: accepted, received and sent. Rows are
 * drawn as the search results are; a tap opens that profile.
 */
public class ContactsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded on every start, so a contact changed on a profile shows on return.
        doFavoritesList();
    }

    /**
     * Shows the progress bar, then sends the request asynchronously. Both callbacks hide the bar
     * again, so it stays visible only while a request is in flight.
     */
    void doFavoritesList() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        NetworkUtils.getApiService(getApplicationContext()).favoritesList().enqueue(new Callback<FavoritesListResponse>() {
            @Override
            public void onResponse(Call<FavoritesListResponse> call, Response<FavoritesListResponse> response) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    LinearLayout mainLayout = findViewById(R.id.main_layout);
                    // Needed because every onStart reloads. Without clearing, each return to this
                    // screen would append another copy of all three groups.
                    mainLayout.removeAllViews();
                    // A group with a null list still gets its title, so the three titles always
                    // appear, in this order.
                    addGroup(mainLayout, R.string.label_contacts_accepted, response.body().getAccepted());
                    addGroup(mainLayout, R.string.label_contacts_received, response.body().getReceived());
                    addGroup(mainLayout, R.string.label_contacts_sent, response.body().getSent());
                } else {
                    // A non-2xx reply leaves the previous rows in place; only the toast tells the
                    // member.
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FavoritesListResponse> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A title row as the online list draws it, then one row per member; a null list adds only the
     * title.
     */
    private void addGroup(LinearLayout mainLayout, int title, List<UserFullRepresentation> users) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View separatorView = inflater.inflate(R.layout.online_list_separator_item, null);
        ((TextView) separatorView.findViewById(R.id.textSeparator)).setText(title);
        mainLayout.addView(separatorView);
        if (users == null) {
            return;
        }
        // The member is a final loop variable, so each row's listener opens its own profile rather
        // than the last one in the list.
        for (final UserFullRepresentation user : users) {
            View item = QuickSearchActivity.getUserItemView(user, null, mainLayout, this, inflater);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), UserTabsActivity.class);
                    // UserTabsActivity reads this "id" extra. Because it is non-null, that screen
                    // shows the profile together with the conversation tab.
                    intent.putExtra("id", user.getId());
                    startActivity(intent);
                }
            });
            mainLayout.addView(item);
        }
    }
}
