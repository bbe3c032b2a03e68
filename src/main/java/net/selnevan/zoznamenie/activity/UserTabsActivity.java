/*
 * Shows a member's profile and, for another member, a conversation page in a ViewPager2 with tab
 * titles. The intent's id decides the page count before the adapter is set. The loaded member is
 * cached in user and pushed into profileFragment. Because the reply and the fragment's creation
 * can come in either order, each side checks for the other. A failed request or a server error
 * shows a toast and leaves the last loaded profile on screen.
 */
package net.selnevan.zoznamenie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;
import net.selnevan.zoznamenie.network.representation.UserProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A member's profile and, for another member, the conversation with them, as two tabs. Extra "id"
 * names the member (absent: one's own profile, without the conversation tab); extra "purpose"
 * "read_message" opens the conversation tab first. Both fragments read "id" from this intent.
 */
public class UserTabsActivity extends BaseActivity {

    /**
     * Null for one's own profile. Then the adapter has one page, and the profile request passes
     * null as the member.
     */
    String userId;
    /**
     * The last member returned by the server; null until the first successful reply that carries a
     * person.
     */
    UserFullRepresentation user;
    /**
     * The profile fragment the adapter made most recently; null until page 0 is first created.
     */
    UserProfileFragment profileFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_tabs_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        userId = getIntent().getStringExtra("id");

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // Page 1 exists only for another member, so createFragment never gets position 1
                // when userId is null.
                return userId == null ? 1 : 2;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                if (position == 1) {
                    return new ConversationFragment();
                }
                // Each call makes a new fragment and replaces the reference, so later profile
                // replies reach the fragment the pager created last.
                profileFragment = new UserProfileFragment(userId);
                // The profile may have arrived before this tab was first shown.
                if (user != null) {
                    profileFragment.setUser(user);
                }
                return profileFragment;
            }
        });

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                tab.setText(position == 1 ? R.string.tab_conversation : R.string.tab_profile)).attach();
        if (userId == null) {
            // With one page there is nothing to switch between, so the tab strip is hidden.
            tabLayout.setVisibility(View.GONE);
        }

        if ("read_message".equals(getIntent().getStringExtra("purpose"))) {
            // Passing false jumps to the conversation page without the scroll animation.
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded on every start, so the profile is fresh after editing it.
        doUserProfile();
    }

    void doUserProfile() {
        NetworkUtils.getApiService(getApplicationContext()).userProfile(userId, "json").enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                if (response.isSuccessful()) {
                    // Error and person are checked separately, so one reply may show an error
                    // toast and still update the profile.
                    if (response.body().getError() != null) {
                        Toast.makeText(getBaseContext(), response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                    if (response.body().getPerson() != null) {
                        user = response.body().getPerson();
                        // When the fragment does not exist yet, createFragment hands it the stored
                        // user later.
                        if (profileFragment != null) {
                            profileFragment.setUser(user);
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
            }
        });
    }
}
