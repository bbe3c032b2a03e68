/*
 * Lists the users who are online, read from a Firebase Realtime Database node, grouped by area;
 * tapping a user opens their profile screen. onResume triggers a single read of the node that
 * matches the stored sex1 value. The reply is parsed into UserListItem objects and sorted so the
 * viewer's own area and its related areas come first, then the main layout is cleared and rebuilt.
 * Consecutive items with the same area become one titled grid built by addGrid. The viewer's area
 * comes from the "area" intent extra and drives the sort.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.context.DataContext;

import org.apmem.tools.layouts.FlowLayout;

public class OnlineListActivity extends BaseActivity {

    /**
     * Area of the viewer, taken from the launching intent, or -1 when the extra is absent.
     */
    Long user_area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_list_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        user_area = getIntent().getLongExtra("area", -1L);
    }

    /**
     * One online user parsed from the database, able to build its own view and its click intent.
     */
    private class UserListItem implements Comparable<UserListItem> {
        String username;
        Long sex;
        Long age;
        String personId;
        Long area;

        public UserListItem (String personId, String username, Long sex, Long age, Long area) {
            super();
            this.username = username;
            this.sex = sex;
            this.age = age;
            this.personId = personId;
            this.area = area;
        }

        public Intent onItemClick(Context context) {
            Intent userIntent = new Intent(context, UserTabsActivity.class);
            userIntent.putExtra("id", personId);
            return userIntent;
        }

        /**
         * Inflates one list cell showing the name and "(age)", for example "(27)". Sex values 1
         * and 2 pick their gender colour, and any other value keeps the layout's default colour.
         */
        public View getView(ViewGroup parent, Context context) {
            View item = LayoutInflater.from(context).inflate(R.layout.online_list_user_item, parent, false);
            TextView usernameText = item.findViewById(R.id.username);
            usernameText.setText(username);

            TextView ageText = item.findViewById(R.id.age);
            ageText.setText("("+age.toString()+")");

            if (sex == 1) {
                TextView nameText = item.findViewById(R.id.username);
                nameText.setTextColor(parent.getResources().getColor(R.color.colorGender1));
            }

            if (sex == 2) {
                TextView nameText = item.findViewById(R.id.username);
                nameText.setTextColor(parent.getResources().getColor(R.color.colorGender2));
            }

            return item;
        }

        /**
         * Items in the same area sort by age ascending, then by username. Across areas, the
         * viewer's area comes first, then areas for which hasSameCountry with the viewer's area is
         * true, then the rest by ascending area id. Example with viewer area 5: an item in area 5
         * comes before one in area 3.
         */
        @Override
        public int compareTo(UserListItem b) {
            if (this.area.equals(b.area)) {
                if (!this.age.equals(b.age)) {
                    return this.age.compareTo(b.age);
                } else {
                    return this.username.compareTo(b.username);
                }
            } else {
                // compare based on distance from the current user, first
                if (user_area != null) {
                    if (this.area.equals(user_area)) return -1;
                    if (b.area.equals(user_area)) return 1;
                    if (UserConstants.get(getApplicationContext()).hasSameCountry(this.area, user_area) && !UserConstants.get(getApplicationContext()).hasSameCountry(b.area, user_area)) return -1;
                    if (!UserConstants.get(getApplicationContext()).hasSameCountry(this.area, user_area) && UserConstants.get(getApplicationContext()).hasSameCountry(b.area, user_area)) return 1;
                }
                // if no user location available, just compare areas
                return this.area.compareTo(b.area);
            }
        }
    }

    /**
     * Appends a separator carrying the title, then a flow layout holding one view per item, and
     * each view opens that user's profile on tap.
     */
    private void addGrid(String title, ArrayList<UserListItem> list) {
        final LinearLayout mainLayout = findViewById(R.id.main_layout);

        // Inflated with no parent, and attached to the main layout only after all item views have
        // been added to it.
        final FlowLayout flowLayout = (FlowLayout) LayoutInflater.from(this).inflate(R.layout.online_list_flow, null);
        View separatorView = LayoutInflater.from(this).inflate(R.layout.online_list_separator_item, null);
        final TextView text = separatorView.findViewById(R.id.textSeparator);
        text.setText(title);
        mainLayout.addView(separatorView);

        for (final UserListItem item: list) {
            View userItemGridView = item.getView(flowLayout, this);
            userItemGridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent currentIntent = item.onItemClick(getBaseContext());
                    if (currentIntent != null) startActivity(currentIntent);
                }
            });
            flowLayout.addView(userItemGridView);
        }
        mainLayout.addView(flowLayout);
    }

    void readFirebaseOnline() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        // The node read is online/sex<sex1>, and every item built from it gets this same sex
        // value, which sets the name colour.
        final Long sex_id = DataContext.getSex1(this);

        DatabaseReference reference = database.getReference().child("selnevan").child("online").child("sex"+sex_id.toString());

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);

                Object data = dataSnapshot.getValue();
                // An empty node returns with the progress bar hidden but leaves the groups drawn
                // earlier in place.
                if (data == null) return;

                Map<String, Object> users = (Map<String, Object>) data;
                ArrayList<UserListItem> usersOrdered = new ArrayList<>();

                for (String personId: users.keySet()) {
                    try {
                        String username = (String) ((Map<String, Object>) users.get(personId)).get("username");
                        Long age = (Long) ((Map<String, Object>) users.get(personId)).get("age");
                        Long area = (Long) ((Map<String, Object>) users.get(personId)).get("area");
                        // Entries that lack an age or area are skipped. Entries whose fields have
                        // other types throw ClassCastException and are dropped by the catch.
                        if (age == null || area == null) continue;

                        usersOrdered.add(new UserListItem(personId, username, sex_id, age, area));
                    } catch (Exception e) {
                        // wrong data from firebase, ignore
                    }
                }

                // The grouping loop below expects this sort to keep the items of one area next to
                // each other.
                Collections.sort(usersOrdered);

                final LinearLayout mainLayout = findViewById(R.id.main_layout);
                // Clears the earlier groups so a repeat read from onResume does not duplicate
                // them.
                mainLayout.removeAllViews();


                // -1 marks that no group has started yet, so the first item never flushes an empty
                // group. Example: areas sorted as 5, 5, 3 give a grid for area 5 with two users,
                // then, after the loop, one for area 3 with one user.
                Long previousArea = (long) -1;
                ArrayList<UserListItem> currentGroup = new ArrayList<>();

                for (UserListItem item: usersOrdered) {
                    if (!item.area.equals(previousArea)) {
                        if (!previousArea.equals((long) -1)) {
                            addGrid(UserConstants.get(getBaseContext()).areaToName(previousArea), currentGroup);
                        }

                        currentGroup = new ArrayList<>();
                    }

                    currentGroup.add(item);
                    previousArea = item.area;
                }

                // Flushes the last group, which the loop never flushes itself because a flush
                // happens only when the area changes.
                if (!currentGroup.isEmpty()) {
                    addGrid(UserConstants.get(getBaseContext()).areaToName(previousArea), currentGroup);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast errtoast = Toast.makeText(getBaseContext(),
                        getResources().getText(R.string.message_network_failed_exception),
                        Toast.LENGTH_LONG); errtoast.show();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns to the foreground.
        readFirebaseOnline();
    };
}
